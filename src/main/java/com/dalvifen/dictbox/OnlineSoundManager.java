/*
 * Plays a cached pronunciation file through a one-stream SoundPool, falls back to text-to-speech,
 * and schedules background sound downloads through WorkManager. The shared instance tracks one
 * pending DictItem. enqueueDownload finishes any previous item, resolves the language, enqueues a
 * unique DownloadSoundWorker job that replaces older ones, and arms a five-second timer. When that
 * timer fires, or when onDownloadFinished is called directly, the unique work is cancelled and, on
 * success, the pending item is posted on the EventBus. playSound cancels the timer, and
 * speakWithTts works only if a TextToSpeech engine was created and its initialization did not
 * fail.
 */
package com.dalvifen.dictbox;

import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;
import android.util.Log;
import android.widget.Toast;

import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.Operation;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;
import java.util.Locale;
import java.util.Set;

import com.dalvifen.dictbox.model.DictItem;

import org.apache.commons.io.FileUtils;
import org.greenrobot.eventbus.EventBus;

public class OnlineSoundManager implements TextToSpeech.OnInitListener {
    /**
     * Lazily created shared instance; getInstance checks and assigns it without any locking.
     */
    protected static OnlineSoundManager instance;
    /**
     * Built with a maximum of one simultaneous stream, so at most one pronunciation plays at a
     * time.
     */
    SoundPool soundPool;
    /**
     * Sample id of the last loaded file, 0 before any load; it is unloaded before the next load so
     * the pool keeps a single sample.
     */
    int soundId;
    TextToSpeech tts;
    /**
     * The DictItem whose download is outstanding; its timestamp identifies the requested sound,
     * and it is what onDownloadFinished posts.
     */
    DictItem pendingItem;
    /**
     * Posted five seconds after each enqueueDownload and removed by playSound or the next enqueue;
     * when it runs, the pending item is reported as finished.
     */
    private Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {
            onRetryTick();
        }
    };
    /**
     * The no-argument Handler binds to the looper of the thread that first calls getInstance, so
     * the retry runnable runs on that thread.
     */
    Handler handler = new Handler();

    /*----------------------
* CLASS FUNCTIONS
*----------------------*/
    private OnlineSoundManager() {
        soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        //for tts engine
        initTts();
    }

    public static OnlineSoundManager getInstance() {
        if (instance == null) {
            instance = new OnlineSoundManager();
        }
        return instance;
    }

    private void initTts() {
        try {
            // tts stays null when the Google TTS package is missing or construction throws, which
            // makes speakWithTts return false.
            if (DictBoxApp.isPackageInstalled("com.google.android.tts", DictBoxApp.getInstance().getApplicationContext()))
                tts = new TextToSpeech(DictBoxApp.getInstance().getApplicationContext(), this, "com.google.android.tts");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*----------------------
* PUBLIC TASKS
* 1. CLEARS SOUNDS
* 2. CACHE SIZE
* 3. DOWNLOAD FILE
*----------------------*/
    public static void downloadFile(URL url, File outputFile, int connectTimeoutMillis, int readTimeoutMillis)
            throws IOException {
        // Timeouts are set before getInputStream connects; a failure there throws before any
        // output file is written, and a failure while copying deletes the partial file and
        // rethrows.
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

    public void onDownloadFinished(boolean succeed) {
        // Cancelling the unique work stops any queued or running download; the pending item is
        // posted only when succeed is true, and pendingItem itself is not cleared here.
        workScheduler.cancelUniqueWork("DOWNLOAD_ONLINE_SOUND_WORK");// cancel the download work
        if (pendingItem != null && succeed) {
            EventBus.getDefault().post(
                    pendingItem);
        }

    }

    public void playSound(String word, String lang, String path, boolean playAfter, boolean showLangToast, boolean retryOffline) {
        //preload target sound
        File targetFile = new File(path);
        if (targetFile.exists()) {
            // preload file
            if (playAfter) {
                // The listener is registered before load so the completion callback finds it; it
                // plays the id stored in soundId rather than the sampleId it receives.
                soundPool
                        .setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                            @Override
                            public void onLoadComplete(SoundPool soundPool,
                                                       int sampleId, int status) {
                                soundPool.play(soundId, 1, 1, 1, 0,
                                        AppUtils.getTextScale());

                            }
                        });
                // Unloads the previous sample first so the pool holds only the file about to play;
                // 0 means nothing was loaded yet.
                if (soundId != 0) soundPool.unload(soundId);
                soundId = soundPool.load(targetFile.getAbsolutePath(), 1);
            }

        } else {
            // Without a cached file, speech is tried only when retryOffline is set, playback is
            // wanted and both word and lang are non-empty.
            if (retryOffline)
            {
                if (playAfter && lang != null &&
                        word != null && word.length() > 0 && lang.length() > 0) {
                    speakWithTts(word, lang, true);
                }
            }
        }
        if (playAfter && showLangToast) {
            // The toast names the language by Locale's display name, e.g. lang "de" shows
            // "Pronounced in German" in an English default locale.
            Locale loc = new Locale(lang);
            Toast
                    .makeText(DictBoxApp.getInstance().getApplicationContext(), "Pronounced in " + loc.getDisplayName(),
                            Toast.LENGTH_SHORT).show();
        }

        // Drops any armed retry timer, so the timer does not later report the pending item.
        handler.removeCallbacks(retryRunnable);

    }


    /**
     * Builds <files dir>/sounds/<word>; for word "cat" the result ends in /sounds/cat.
     */
    public static String getSoundPath(String word) {
        return DictBoxApp.getInstance().getFilesDirPath() + "/sounds/" + word;
    }

    /**
     * Set by a field initializer, which runs before the constructor body, so it exists for every
     * instance method.
     */
    private WorkManager workScheduler = WorkManager.getInstance(DictBoxApp.getInstance().getApplicationContext());


    /*----------------------
* private TASKS
*----------------------*/


    private Data buildWorkData(String word, String lang, String playAfter,
                               boolean showToast, DictItem pendingItem, boolean retryOffline) {
        // pendingItem must be non-null, since its example, timestamp and selected fields are
        // stored under the dict id, sound id and external-sound keys.
        Data.Builder builder = new Data.Builder();
        builder.putString("SOUND_WORD_KEY", word);
        builder.putString("SOUND_LANG_KEY", lang);
        builder.putString("SOUND_PLAY_AFTER_KEY", playAfter);
        builder.putBoolean("SOUND_SHOW_LANG_TOAST_KEY", showToast);
        builder.putString("SOUND_DICTID_KEY", pendingItem.example);
        builder.putLong("SOUND_SOUNDID_KEY", pendingItem.timestamp);
        builder.putBoolean("SOUND_EXTSOUND_KEY", pendingItem.selected);
        builder.putBoolean("SOUND_RETRY_OFFLINE_KEY", retryOffline);

        return builder.build();
    }

    /**
     * Returns true only when speak was called without throwing; speak's own result code is only
     * logged.
     */
    boolean speakWithTts(String word, String lang, boolean callerInPanel) {
        if (tts != null) {
            Locale loc = new Locale(lang);
            // A tag longer than two characters is split at the hyphen, e.g. "pt-BR" becomes
            // Locale("pt", "BR"), while "pt" stays a language-only locale.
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
                    // A voice reporting the notInstalled feature has no local data; the toast
                    // appears regardless of callerInPanel and nothing is spoken.
                    if (features != null && features.contains("notInstalled")) {
                        Toast.makeText(DictBoxApp.getInstance().getApplicationContext(), "This language data is missing. Go to More Settings/Install TTS to install it", Toast.LENGTH_LONG).show();
                        return false;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // setLanguage returns a negative code for missing data or an unsupported language;
            // only panel callers get a toast, worded by whether the Google engine is installed.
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
                    // QUEUE_FLUSH drops any utterance still playing or queued, so the new word is
                    // heard at once.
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
     * Run by retryRunnable five seconds after enqueueDownload, it reports the pending item as
     * successfully finished whether or not the worker completed.
     */
    public void onRetryTick() {
        onDownloadFinished(true);
    }


    public void enqueueDownload(String word, String lang, String playAfter,
                                boolean showToast, DictItem pendingItem, boolean retryOffline) {
        // A previous pending item with a different timestamp is unstarred and reported as
        // finished, while a repeat of the same sound only cancels the outstanding work without
        // posting; either way the new item then becomes pending.
        if (this.pendingItem != null) {
            if (this.pendingItem.timestamp != pendingItem.timestamp) {
                this.pendingItem.starred = false;
                onDownloadFinished(true);
            } else { // same sound requested again
                onDownloadFinished(false);
            }
        }
        this.pendingItem = pendingItem;
        boolean showLangToast = true;
        // Language comes from the argument, then DictionaryManager.getLanguageOf, then
        // findBestDict over English and the app language, and finally defaults to en; the last two
        // routes turn showLangToast off.
        if (lang == null) {
            lang = DictionaryManager.getInstance().getLanguageOf(word);
        }

        if (lang == null) {
            showLangToast = false;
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

        // Only a detected or defaulted en is swapped for AppUtils.getLanguageCode(); an explicit
        // or looked-up "en" keeps showLangToast true and stays en.
        if (lang.equals("en")) {
            if (showLangToast == false)
                lang = AppUtils.getLanguageCode();
        }


        {
            WorkRequest.Builder downloadWorkRequestBuilder =
                    new OneTimeWorkRequest.Builder(DownloadSoundWorker.class);

            // set input data
            downloadWorkRequestBuilder.setInputData(
                    buildWorkData(word, lang, playAfter, showToast, pendingItem, retryOffline));


            // request the work
            Operation operation =
                    workScheduler.enqueueUniqueWork("DOWNLOAD_ONLINE_SOUND_WORK", ExistingWorkPolicy.REPLACE,
                            ((OneTimeWorkRequest.Builder)
                                    downloadWorkRequestBuilder.addTag(
                                            "DOWNLOAD_ONLINE_SOUND_WORK_TAG_OUTPUT")).build());
            Log.d("text", "worker_task:start");
            // getResult returns the operation's future without waiting on it, so this call does
            // not block.
            operation.getResult();

            // Re-arms the five-second timer, replacing any earlier one, so only the newest request
            // is reported by it.
            handler.removeCallbacks(retryRunnable);
            handler.postDelayed(retryRunnable, 5000);
        }
    }


    /**
     * Called once the engine binds; on success it selects US English, and on error or exception it
     * drops the engine so speakWithTts returns false.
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
