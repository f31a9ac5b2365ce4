/*
 * Pronounces words by playing downloaded audio through a one-stream SoundPool or by speaking them
 * with text-to-speech. playSound resolves the language, then, based on AppUtils.isAutomaticSync
 * and network quality, either starts a SoundDownloadTask or tries offline speech first. The task
 * downloads in the background into a per-language cache under the app's sounds directory, trying
 * each configured URL and then a general URL. On the UI thread it plays the file, falls back to
 * speech when allowed, and shows a language toast. The shared instance keeps the last loaded
 * sample id and the last toast, and clearSounds and getSoundCacheSize work on the same cache
 * directory.
 */
package com.dalvifen.dictbox;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.AsyncTask;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;
import android.text.format.Formatter;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;
import java.util.Locale;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;

import com.dalvifen.dictbox.model.DictItem;

public class SoundManager implements TextToSpeech.OnInitListener {
    SoundPool soundPool;
    /**
     * The language toast last shown; it is cancelled before a new one is shown so toasts do not
     * pile up.
     */
    Toast toast;
    TextToSpeech tts;
    private static SoundManager instance = null;
    /**
     * Sample id currently loaded in soundPool, 0 when none; each new load unloads it first so the
     * pool holds one sample.
     */
    private int lastSoundId = 0;

    /*----------------------
    * CLASS FUNCTIONS
    *----------------------*/
    private SoundManager() {
        soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        //for tts engine
        initTts();
    }

    public static SoundManager getInstance() {
        if (instance == null) {
            instance = new SoundManager();
        }
        return instance;
    }

    private void initTts() {
        try {
            if (DictBoxApp.isPackageInstalled("com.google.android.tts", DictBoxApp.getInstance().getApplicationContext()))
                tts = new TextToSpeech(DictBoxApp.getInstance().getApplicationContext(), this, "com.google.android.tts");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*----------------------
    * private TASKS
    *----------------------*/
    public class SoundDownloadTask extends AsyncTask {
        String lang;
        int loadedSoundId;
        boolean playAfter;
        volatile String word;
        boolean showLangToast;
        /**
         * Identifies the request; a DictItem built from it is posted when the task finishes so
         * listeners can match it to their call.
         */
        long eventId;
        boolean retryOffline = false;

        public SoundDownloadTask(long eventId) {
            super();
            this.eventId = eventId;
        }

        /**
         * The system calls this to perform work in a worker thread and delivers it the parameters given to AsyncTask
         * execute()
         */
        protected File downloadSound(String... params) {
            // params must hold five strings in this order: word, language, playAfter,
            // showLangToast and retryOffline; the last three are parsed as booleans, where
            // anything other than "true" (ignoring case) reads as false.
            word = params[0];
            lang = params[1];
            playAfter = Boolean.parseBoolean(params[2]);
            showLangToast = Boolean.parseBoolean(params[3]);
            retryOffline = Boolean.parseBoolean(params[4]);
            // getSoundPath is given the language, so the cache has one folder per language, e.g.
            // lang "fr" and word "chat" give <files dir>/sounds/fr/chat.
            String path = getSoundPath(lang);

            File dir = new File(path);
            dir.mkdirs();

            File targetFile = new File(path + "/" + word);
            int i = 0;
            // An already cached file skips both download stages.
            if (!targetFile.exists()) {
                // try each configured url of the language until one downloads
                while (true) {
                    // urls is re-read from settings on each attempt; if that lookup throws, urls
                    // stays null and the loop ends.
                    JSONArray urls = null;
                    try {

                        urls = DictBoxApp.getSettingsJson()
                                .getJSONObject(AppConstants.APP_CONFIG_NAME)
                                .getJSONObject("sound_urls_and_langs")
                                .getJSONArray(lang);

                        // __WORD__ is replaced by the URI-encoded word, e.g. "ice cream" becomes
                        // "ice%20cream".
                        String str_url = urls.getString(i).replace(
                                "__WORD__", Uri.encode(word));
                        URL url = new URL(str_url);

                        downloadFile(url, targetFile, 3000, 3000);
                        break;

                    } catch (Exception e) {
                        e.printStackTrace();
                        // Moves to the next URL until the last one has failed; with three URLs
                        // where the first two fail, i goes 0, 1, 2 and the third download ends the
                        // loop.
                        if (urls != null && i < urls.length() - 1)
                            i++;
                        else
                            break;

                    }
                }
            }
            // The general URL is tried only when no language-specific URL produced a file, and it
            // fills both __LANG__ and __WORD__.
            if (!targetFile.exists()) {
                // general sound
                try {
                    String str_url = (String) DictBoxApp.getSettingsJson()
                            .getJSONObject(AppConstants.APP_CONFIG_NAME)
                            .getJSONObject("general-sound-url-and-langs")
                            .get("url");

                    str_url = str_url.replace("__LANG__", lang).replace(
                            "__WORD__", Uri.encode(word));
                    URL url = new URL(str_url);

                    downloadFile(url, targetFile, 3000, 3000);

                } catch (Exception e) {
                    e.printStackTrace();

                }
            }

            // The file is returned whether or not it exists; handleDownloaded decides by checking
            // for it.
            return targetFile;
        }

        /**
         * The system calls this to perform work in the UI thread and delivers the result from doInBackground()
         */
        protected void handleDownloaded(File result) {
            // Runs on the UI thread through onPostExecute; the DictItem for eventId is posted
            // before any playback, so listeners learn of completion even when nothing plays.
            super.onPostExecute(result);

            boolean played = false;
            EventBus.getDefault().post(
                    new DictItem(eventId));
            {
                // load target sound
                if (result.exists()) {
                    // preload file
                    if (playAfter) {
                        // The listener is set before loading so it fires for this sample, and it
                        // plays loadedSoundId, the id returned by load.
                        soundPool
                                .setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                                    @Override
                                    public void onLoadComplete(SoundPool soundPool,
                                                               int sampleId, int status) {
                                        soundPool.play(loadedSoundId, 1, 1, 1, 0,
                                                AppUtils.getTextScale());

                                    }
                                });
                        if (lastSoundId != 0) soundPool.unload(lastSoundId);
                        loadedSoundId = soundPool.load(result.getAbsolutePath(), 1);
                        lastSoundId = loadedSoundId;
                        // played is set once the load is started; the sound itself plays in the
                        // load-complete callback.
                        played = true;
                    }
                }
            }
            // Speech is a fallback only for a missing file when automatic sync is on and the
            // request allowed offline retry, which playSound sets only on its automatic-sync
            // download path.
            if (!result.exists() && AppUtils.isAutomaticSync()) {
                // fall back method
                if (lang != null
                        && word != null) {
                    if (retryOffline)
                        played = speakWithTts(word, lang, true, -1);
                }

            }

            // Shows the language's display name when playback started and the language toast is
            // wanted (the language was detected and the caller did not skip the toast).
            if (showLangToast && playAfter && played) {
                Locale loc = new Locale(lang);
                // A hyphenated tag such as "en-GB" becomes a language plus country locale, so the
                // toast reads e.g. English (United Kingdom).
                if (lang != null && lang.length() > 2) {
                    String[] loc_parts = lang.split("-");
                    if (loc_parts.length >= 2)
                        loc = new Locale(loc_parts[0], loc_parts[1]);
                }

                if (toast != null) toast.cancel();
                toast = Toast
                        .makeText(DictBoxApp.getInstance().getApplicationContext(), loc.getDisplayName(),
                                Toast.LENGTH_SHORT);
                toast.show();
            }

        }

        @Override
        protected Object doInBackground(Object[] params) {
            // AsyncTask hands over Object[]; copying into String[] fits downloadSound's varargs
            // and throws ArrayStoreException if any element is not a String.
            return downloadSound(Arrays.copyOf(params, params.length, String[].class));
        }

        @Override
        protected void onPostExecute(Object result) {
            handleDownloaded((File) result);
        }
    }


    /*----------------------
    * PUBLIC TASKS
    * 1. CLEARS SOUNDS
    * 2. CACHE SIZE
    * 3. DOWNLOAD FILE
    *----------------------*/
    public void downloadFile(URL url, File outputFile, int connectTimeoutMillis, int readTimeoutMillis)
            throws IOException {
        // Timeouts are set before getInputStream connects; a failure there throws before any file
        // is written, and a copy failure deletes the partial file before rethrowing, so a failed
        // copy leaves no file for downloadSound's existence checks.
        URLConnection u = url.openConnection();
        u.setConnectTimeout(connectTimeoutMillis);
        u.addRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 14) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.6099.144 Mobile Safari/537.36");
        u.setRequestProperty("Accept-Language", "en-US,en;q=0.5");

        u.setReadTimeout(readTimeoutMillis);
        InputStream in = u.getInputStream();
        try {
            FileUtils.copyInputStreamToFile(in, outputFile);
        } catch (IOException e) {
            outputFile.delete();
            throw e;
        }
    }

    /**
     * Deletes the whole sounds directory, including every per-language folder; an IOException is
     * only printed.
     */
    public void clearSounds() {
        String path = DictBoxApp.getInstance().getFilesDirPath() + "/sounds/";
        File dir = new File(path);
        try {
            FileUtils.deleteDirectory(dir);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public String getSoundPath(String word) {
        return DictBoxApp.getInstance().getFilesDirPath() + "/sounds/" + word;
    }

    /**
     * Returns the sounds directory size in short human-readable form; any exception, for example a
     * missing directory, leaves the default "0MB".
     */
    public String getSoundCacheSize(Context context) {
        String size = "0MB";
        try {
            String path = DictBoxApp.getInstance().getFilesDirPath() + "/sounds/";
            size = Formatter.formatShortFileSize(context, FileUtils.sizeOfDirectory(new File(path)));
        } catch (Exception e) {

        }
        return size;
    }

    /**
     * Always plays after loading and leaves language detection to playSound.
     */
    public void speak(String word, boolean skipLangToast, long eventId) {
        playSound(word, null, true, skipLangToast, eventId);
    }

    /**
     * Returns true only when speak was called without throwing; it returns false when there is no
     * engine, the voice data is not installed or setLanguage gives a negative code.
     */
    boolean speakWithTts(String word, String lang, boolean callerInPanel, long eventId) {
        if (tts != null) {
            Locale loc = new Locale(lang);
            if (lang.length() > 2) {
                String[] loc_parts = lang.split("-");
                if (loc_parts.length >= 2)
                    loc = new Locale(loc_parts[0], loc_parts[1]);
            }
            int result = tts.setLanguage(loc);
            try {
                Voice voice = tts.getVoice();
                if (voice != null) {
                    Set<String> features = voice.getFeatures();
                    if (features != null && features.contains("notInstalled")) {
                        Toast.makeText(DictBoxApp.getInstance().getApplicationContext(), "This language data is missing. Go to More Settings/Install TTS to install it", Toast.LENGTH_LONG).show();
                        return false;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (result < 0) {
                if (callerInPanel) {
                    if (DictBoxApp.isPackageInstalled("com.google.android.tts", DictBoxApp.getInstance().getApplicationContext()))
                        Toast.makeText(DictBoxApp.getInstance().getApplicationContext(), "Voice is not available", Toast.LENGTH_LONG).show();
                    else
                        Toast.makeText(DictBoxApp.getInstance().getApplicationContext(), "Voice is not available. Please go to More Settings/Install TTS to play offline sound", Toast.LENGTH_LONG).show();

                }
                return false;
            } else {
                try {
                    tts.setSpeechRate(AppUtils.getTextScale());
                    // QUEUE_FLUSH interrupts any earlier utterance so the new word plays at once.
                    int textToSpeechResult = tts.speak(word, TextToSpeech.QUEUE_FLUSH, null, null);
                    Log.v("", "code: " + textToSpeechResult);

                    return true;
                } catch (Exception e) {
                    Log.v("", "err");
                }
                return false;
            }
        }
        return false;
    }

    /**
     * Each path past the null-language return ends with a DictItem for eventId posted on the
     * EventBus, either directly here or from the download task.
     */
    public void playSound(final String word, String lang, final boolean playAfter, boolean skipLangToast, long eventId) {
        if (lang == null) {
            lang = DictionaryManager.getInstance().getLanguageOf(word);
        }
        boolean showLangToast = true;
        // When neither the argument nor DictionaryManager gives a language, findBestDict chooses
        // between English and the app language; a null result or an exception defaults to en with
        // no toast.
        if (lang == null) {
            // detect language
            try {
                final String[] itemLangs = {
                        "en",
                        DictBoxApp.getInstance().getLanguageCode(),
                };
                lang = DictionaryManager.getInstance().findBestDict(word,
                        Arrays.asList(itemLangs));
                if (lang == null) {
                    lang = "en";
                    showLangToast = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                lang = "en";
                showLangToast = false;
            }
        }
        // Any en, whether given or detected, is swapped for AppUtils.getLanguageCode(); if that
        // yields null, the method returns below without posting.
        if (lang.equals("en")) {
            lang = AppUtils.getLanguageCode();
        }
        if (skipLangToast) showLangToast = false;
        if (lang == null) return;
        // With automatic sync on, a good network leads to a download that may fall back to speech
        // (retryOffline "true"), otherwise speech is used at once; with sync off, speech comes
        // first and a download with retryOffline "false" is the fallback.
        if (AppUtils.isAutomaticSync()) {
            boolean isConnectedToGoodNetwork = false;
            try {
                isConnectedToGoodNetwork = AppUtils
                        .isConnectedToGoodNetwork(DictBoxApp.getInstance().getApplicationContext());
            } catch (Exception e) {
                e.printStackTrace();
                isConnectedToGoodNetwork = false;
            }
            if (isConnectedToGoodNetwork) {
                AppUtils.executeTaskParallel(new SoundDownloadTask(eventId), word, lang,
                        (playAfter ? "true" : "false"),
                        (showLangToast ? "true" : "false"), "true");
            } else {
                // speak offline and report completion
                speakWithTts(word, lang, true, eventId);
                // Completion is reported even if speakWithTts returned false.
                EventBus.getDefault().post(
                        new DictItem(eventId));

            }

        } else {
            // download the sound when offline speech is not available
            if (!speakWithTts(word, lang, true, eventId)) {
                AppUtils.executeTaskParallel(new SoundDownloadTask(eventId), word, lang,
                        (playAfter ? "true" : "false"),
                        (showLangToast ? "true" : "false"), "false");

            } else {
                // report playSound complete to UI
                EventBus.getDefault().post(
                        new DictItem(eventId));

            }
        }
    }


    /**
     * Called once the engine binds; on success it selects US English, and on error or exception
     * the engine is dropped so later speech attempts return false.
     */
    @Override
    public void onInit(int status) {
        try {
            if (status == TextToSpeech.SUCCESS) {

                if (tts != null) {
                    tts.setLanguage(Locale.US);
                }

            } else if (status == TextToSpeech.ERROR) {
                tts = null;
            }
        } catch (Exception e) {
            tts = null;

        }

    }


}
