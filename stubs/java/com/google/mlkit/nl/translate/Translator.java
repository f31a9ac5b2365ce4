/*
 * Stand-in for ML Kit on-device translation (com.google.mlkit:translate), which no registry
 * serves: a plain stand-in with the members the app calls, not the translation engine. Downloading
 * a language's model writes that language's words of a small glossary into the app's files
 * (RemoteModelManager); models are listed and deleted there, English is built in, and a Translator
 * translates word by word through English with the two models of its pair.
 */
package com.google.mlkit.nl.translate;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.common.model.DownloadConditions;
import com.google.mlkit.common.model.RemoteModelManager;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Translator {
    final TranslatorOptions options;

    Translator(TranslatorOptions options) {
        this.options = options;
    }

    /** A model's words, keyed by English (toEnglish false) or by its own language; null if not downloaded. */
    static Map<String, String> model(String language, boolean toEnglish) throws IOException {
        Map<String, String> words = new HashMap<>();
        String key = TranslateLanguage.fromLanguageTag(language);
        if ("en".equals(key))
            return words;
        File file = RemoteModelManager.modelFile(key);
        if (key == null || !file.exists())
            return null;
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
            String[] pair = line.split("\t");
            words.put(pair[toEnglish ? 1 : 0], pair[toEnglish ? 0 : 1]);
        }
        return words;
    }

    public Task<String> translate(String text) {
        try {
            Map<String, String> toEnglish = model(options.source, true);
            Map<String, String> fromEnglish = model(options.target, false);
            if (toEnglish == null || fromEnglish == null)
                return Tasks.forException(new IllegalStateException("no on-device model for " + options.source + "-" + options.target));
            Matcher words = Pattern.compile("\\p{L}[\\p{L}']*").matcher(text);
            StringBuffer result = new StringBuffer();
            while (words.find()) {
                String word = words.group().toLowerCase();
                String english = toEnglish.isEmpty() ? word : toEnglish.getOrDefault(word, word);
                words.appendReplacement(result, Matcher.quoteReplacement(fromEnglish.isEmpty() ? english : fromEnglish.getOrDefault(english, word)));
            }
            return Tasks.forResult(words.appendTail(result).toString());
        } catch (IOException e) {
            return Tasks.forException(e);
        }
    }

    public Task<Void> downloadModelIfNeeded(DownloadConditions conditions) {
        Task<Void> source = RemoteModelManager.getInstance().download(new TranslateRemoteModel.Builder(options.source).build(), conditions);
        return source.isSuccessful() ? RemoteModelManager.getInstance().download(new TranslateRemoteModel.Builder(options.target).build(), conditions) : source;
    }

    /** Holds nothing open: the models are read per call. */
    public void close() {
    }
}
