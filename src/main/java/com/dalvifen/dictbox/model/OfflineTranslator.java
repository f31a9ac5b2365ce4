/*
 * Translates text on the device with ML Kit, for language pairs whose models the download manager
 * reports as present. Both language codes are normalized first. An unavailable pair fails at once;
 * otherwise onStart is sent and the translation runs asynchronously. Results and errors are
 * written to the inherited info record and passed to the listener under service id 9.
 */
package com.dalvifen.dictbox.model;

import android.content.Context;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.mlkit.nl.translate.Translation;
import com.google.mlkit.nl.translate.Translator;
import com.google.mlkit.nl.translate.TranslatorOptions;
import com.dalvifen.dictbox.DictDownloadManager;
import com.dalvifen.dictboxar.R;

public class OfflineTranslator extends WebTranslator {

    public OfflineTranslator(Context ctx) {
        super(ctx);
        // Matches the id 9 given to the info record in initInfo, so listener callbacks and the
        // info agree.
        serviceId = 9;
    }

    @Override
    void initInfo() {
        info = new TranslatorInfo("Offline Translator", 9, R.drawable.ic_icon_firebase);
    }

    @Override
    public void translate(String q, String from, String to) {

        from = DictDownloadManager.getInstance().normalizeLanguage(from);
        to = DictDownloadManager.getInstance().normalizeLanguage(to);

        // An unavailable pair reports an error without calling onStart or creating a translator.
        if (!DictDownloadManager.getInstance().isPairDownloaded(from, to)) {
            // not supported
            info.mode = 2;
            info.message = context.getString(R.string.msg_translate_fail);

            if (listener != null) listener.onError(serviceId);
            return;
        }

        TranslatorOptions options =
                new TranslatorOptions.Builder()
                        .setSourceLanguage(from)
                        .setTargetLanguage(to)
                        .build();
        final Translator translator =
                Translation.getClient(options);
        // State 2 is set while a translation is in flight and is replaced by 1 on success.
        info.state = 2;
        if (listener != null) {
            listener.onStart(serviceId);
        }
        if (translator == null) {
            info.mode = 2;
            info.message = context.getString(R.string.msg_translate_fail);
            if (listener != null) listener.onError(serviceId);
            return;
        }

        translator
                .translate(q)
                .addOnSuccessListener(
                        new OnSuccessListener<String>() {
                            @Override
                            public void onSuccess(String translatedText) {
                                // Each translate call creates its own translator, so it is closed
                                // in both the success and failure handlers.
                                translator.close();
                                info.state = 1;
                                // Mode 1 with the translated text marks success, while every
                                // failure path sets mode 2 with the failure message.
                                info.mode = 1;
                                info.message = translatedText;
                                listener.onResult(serviceId, translatedText, true);
                            }
                        })
                .addOnFailureListener(
                        new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {
                                translator.close();
                                info.mode = 2;
                                info.message = context.getString(R.string.msg_translate_fail);
                                if (listener != null) listener.onError(serviceId);
                            }
                        });
    }

    /**
     * Uses the same normalization and check as translate, with no effect on info or the listener.
     */
    public boolean canTranslate(String from, String to) {

        from = DictDownloadManager.getInstance().normalizeLanguage(from);
        to = DictDownloadManager.getInstance().normalizeLanguage(to);

        if (DictDownloadManager.getInstance().isPairDownloaded(from, to)) {
            // supported pair
            return true;
        } else {
            // not supported
            return false;
        }
    }
}
