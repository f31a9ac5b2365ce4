/*
 * Background WorkManager job that makes sure a pronunciation file for a word exists under its
 * language's sound directory. It reads the word, language and several flags from its input data.
 * If the file is already present it skips downloading; otherwise it tries each URL configured for
 * the language in order, then a general URL template. The output echoes every input value plus the
 * file path and whether the file now exists, so the observer can decide what to do with the sound.
 */
package com.dalvifen.dictbox;

import android.content.Context;
import android.net.Uri;

import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.io.File;
import java.io.IOException;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

public class DownloadSoundWorker extends Worker {
    String word;
    String lang;
    /**
     * Apart from word and lang, these values are only carried from input to output unchanged.
     */
    boolean playAfter, showLangToast, extSound, retryOffline;
    String dictId;
    long soundId;

    public DownloadSoundWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);

    }

    @Override
    public Result doWork() {
        this.word = getInputData().getString("SOUND_WORD_KEY");
        this.lang = getInputData().getString("SOUND_LANG_KEY");
        // Unlike the other flags this one arrives as a string; a missing value parses to false.
        this.playAfter = Boolean.parseBoolean(getInputData().getString("SOUND_PLAY_AFTER_KEY"));
        this.showLangToast = getInputData().getBoolean("SOUND_SHOW_LANG_TOAST_KEY", false);
        this.extSound = getInputData().getBoolean("SOUND_EXTSOUND_KEY", false);
        this.dictId = getInputData().getString("SOUND_DICTID_KEY");
        this.soundId = getInputData().getLong("SOUND_SOUNDID_KEY", -1L);
        this.retryOffline = getInputData().getBoolean("SOUND_RETRY_OFFLINE_KEY", false);

        String soundDir = OnlineSoundManager.getSoundPath(lang);
        new File(soundDir).mkdirs();
        // The word is joined into the path as given, so isInsideDir below decides whether it may
        // be used. For example, "../x" resolves outside soundDir and is never fetched.
        String savedFilePath = soundDir + "/" + this.word;

        boolean downloaded = false;
        int triedIndex = 0;
        File file = new File(savedFilePath);
        boolean inSoundDir = isInsideDir(new File(soundDir), file);
        if (!inSoundDir) {
            downloaded = false;
        } else if (!file.exists()) {
            // try each configured sound URL of the language in turn
            while (true) {
                JSONArray urls = null;
                String url_str = "";
                try {


                    urls = DictBoxApp.getSettingsJson().getJSONObject(AppConstants.APP_CONFIG_NAME)
                            .getJSONObject("sound_urls_and_langs")
                            .getJSONArray(lang);

                    url_str = urls.getString(triedIndex);
                    // The word is URI-encoded before substitution, so "ice cream" becomes
                    // "ice%20cream" in the URL.
                    url_str = url_str.replace("__WORD__", Uri.encode(word));
                    URL url = new URL(url_str);

                    int connectTimeout = 3000;
                    int readTimeout = 3000;
                    OnlineSoundManager.downloadFile(url, file, connectTimeout, readTimeout);
                    downloaded = true;
                    break;
                } catch (Exception ex) {
                    ex.printStackTrace();

                    if (urls != null && triedIndex < urls.length() - 1) {
                        triedIndex += 1;
                    } else {
                        downloaded = false;
                        break;
                    }
                }
            }
        } else {
            downloaded = true;
        }

        // This second stage runs only if the file is still absent after the per-language URLs. It
        // fills both __LANG__ and __WORD__ in the general template.
        if (!inSoundDir) {
            downloaded = false;
        } else if (!file.exists()) {
            // fall back to the general sound URL
            try {

                JSONObject obj = DictBoxApp.getSettingsJson().getJSONObject(AppConstants.APP_CONFIG_NAME).getJSONObject("general-sound-url-and-langs");
                String url_str = (String) obj.get("url");
                url_str = url_str.replace("__LANG__", lang);
                url_str = url_str.replace("__WORD__", Uri.encode(word));
                URL url = new URL(url_str);

                int connectTimeout = 3000;
                int readTimeout = 3000;
                OnlineSoundManager.downloadFile(url, file, connectTimeout, readTimeout);

                downloaded = true;
            } catch (Exception ex) {
                ex.printStackTrace();

            }
        } else {
            downloaded = true;
        }

        // The path is returned even when no file exists; SOUND_FILE_EXISTING_KEY tells the caller
        // whether it can be used.
        Data filePathOutData = new Data.Builder()
                .putString("SOUND_FILEPATH_KEY", savedFilePath)
                .putBoolean("SOUND_FILE_EXISTING_KEY", downloaded)
                .putLong("SOUND_SOUNDID_KEY", this.soundId)
                .putString("SOUND_DICTID_KEY", this.dictId)
                .putString("SOUND_LANG_KEY", this.lang)
                .putBoolean("SOUND_EXTSOUND_KEY", this.extSound)
                .putBoolean("SOUND_RETRY_OFFLINE_KEY", this.retryOffline)
                .putString("SOUND_WORD_KEY", this.word)
                .putBoolean("SOUND_SHOW_LANG_TOAST_KEY", this.showLangToast)
                .putBoolean("SOUND_PLAY_AFTER_KEY", this.playAfter)
                .build();


        // Download failures are never thrown out of doWork; the outcome travels only in the output
        // data.
        return Result.success(filePathOutData);
    }

    /**
     * Canonical paths resolve ".." and symbolic links before comparing. The trailing separator
     * stops "/snd/en2/x" from matching base "/snd/en". Any IOException counts as outside.
     */
    private static boolean isInsideDir(File dir, File f) {
        try {
            String base = dir.getCanonicalPath();
            String path = f.getCanonicalPath();
            return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }
}
