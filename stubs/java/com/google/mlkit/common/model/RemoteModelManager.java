/*
 * Stand-in for ML Kit on-device translation (com.google.mlkit:translate), which no registry
 * serves: a plain stand-in with the members the app calls, not the translation engine. Downloading
 * a language's model writes that language's words of a small glossary into the app's files
 * (RemoteModelManager); models are listed and deleted there, English is built in, and a Translator
 * translates word by word through English with the two models of its pair.
 */
package com.google.mlkit.common.model;

import android.app.ActivityThread;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.nl.translate.TranslateRemoteModel;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import remotemodel.TranslateRequest;

public class RemoteModelManager {
    static final RemoteModelManager INSTANCE = new RemoteModelManager();
    /** What the models hold: each language's word for an English word (a row), one column a language. */
    static final String[] GLOSSARY = {
            "en\tes\tfr\tvi",
            "a\tun\tun\tmột",
            "and\ty\tet\tvà",
            "apple\tmanzana\tpomme\ttáo",
            "book\tlibro\tlivre\tsách",
            "friend\tamigo\tami\tbạn",
            "good\tbueno\tbon\ttốt",
            "hello\thola\tbonjour\txin chào",
            "house\tcasa\tmaison\tnhà",
            "i\tyo\tje\ttôi",
            "is\tes\test\tlà",
            "language\tidioma\tlangue\tngôn ngữ",
            "love\tamo\taime\tyêu",
            "morning\tmañana\tmatin\tbuổi sáng",
            "my\tmi\tmon\tcủa tôi",
            "school\tescuela\técole\ttrường học",
            "teacher\tprofesor\tprofesseur\tgiáo viên",
            "the\tel\tle",
            "this\teste\tce\tnày",
            "today\thoy\taujourd'hui\thôm nay",
            "water\tagua\teau\tnước",
            "word\tpalabra\tmot\ttừ",
            "world\tmundo\tmonde\tthế giới",
            "you\ttú\ttu\tbạn",
    };

    public static RemoteModelManager getInstance() {
        return INSTANCE;
    }

    /** The model file of a language (its key), in the app's files. */
    public static File modelFile(String key) {
        return new File(ActivityThread.currentApplication().getFilesDir(), "mlkit_models/" + key);
    }

    public Task<Void> download(TranslateRequest model, DownloadConditions conditions) {
        String key = model.getModelKey();
        if (key == null)
            return Tasks.forException(new IllegalArgumentException("no model for this language"));
        if (key.equals("en"))
            return Tasks.forResult(null);
        int column = Arrays.asList(GLOSSARY[0].split("\t")).indexOf(key);
        StringBuilder words = new StringBuilder();
        for (int i = 1; i < GLOSSARY.length && column > 0; i++) {
            String[] row = GLOSSARY[i].split("\t");
            if (row.length > column)
                words.append(row[0]).append('\t').append(row[column]).append('\n');
        }
        try {
            File file = modelFile(key);
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), words.toString().getBytes(StandardCharsets.UTF_8));
            return Tasks.forResult(null);
        } catch (IOException e) {
            return Tasks.forException(e);
        }
    }

    public Task<Void> deleteDownloadedModel(TranslateRequest model) {
        File file = modelFile(model.getModelKey());
        if (file.exists() && !file.delete())
            return Tasks.forException(new IOException("can't delete " + file));
        return Tasks.forResult(null);
    }

    public <T> Task<Set<T>> getDownloadedModels(Class<T> type) {
        Set<T> models = new HashSet<>();
        models.add((T) new TranslateRemoteModel.Builder("en").build());
        String[] keys = modelFile("").list();
        for (int i = 0; keys != null && i < keys.length; i++)
            models.add((T) new TranslateRemoteModel.Builder(keys[i]).build());
        return Tasks.forResult(models);
    }
}
