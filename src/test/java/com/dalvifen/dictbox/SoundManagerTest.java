/*
 * Runs SoundManager.speak end to end under Robolectric. setUp makes a connected Wi-Fi network
 * active, installs a text-to-speech engine package with UK and US voices, loads the app config
 * from StubServer, sets the accent to GB, and clears the private singleton by reflection so
 * getInstance binds to this test's application. The speak helper waits for a DictItem carrying the
 * call's event id on the default EventBus, and played reports the cached file as loaded to the
 * ShadowSoundPool before asking whether it was played. The tests cover download then cache, replay
 * from cache, the fallback to text to speech, and playback rate, cache size and clearing.
 */
package com.dalvifen.dictbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.format.Formatter;

import com.dalvifen.dictbox.model.DictItem;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import stubs.server.StubServer;

/**
 * The speaker of word lists, flash cards and the floating window (SoundManager.speak): sounds come
 * from the app config's URL templates, answered by the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class SoundManagerTest {
    /**
     * Event ids (DictItem.timestamp) of every DictItem posted on the default EventBus while this
     * test is registered; speak polls this list.
     */
    private final List<Long> finished = new ArrayList<>();
    private SoundManager sounds;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // A package with the Google TTS engine's name plus UK and US language availability lets
        // the fallback in the first test speak with Locale.UK.
        PackageInfo engine = new PackageInfo();
        engine.packageName = "com.google.android.tts";
        shadowOf(app.getPackageManager()).installPackage(engine);
        ShadowTextToSpeech.addLanguageAvailability(Locale.UK);
        ShadowTextToSpeech.addLanguageAvailability(Locale.US);
        // The sound URL templates live in this config, so it must be stored before SoundManager is
        // created below.
        String config = AppUtils.fetchQuietly(AppUtils.buildUrl("/dictboxapp/appconfig_3.json?"));
        DictBoxApp.putSetting(AppConstants.APP_CONFIG_NAME, new JSONObject(config));
        // The GB accent selects the "en-GB" cache folder that the first test reads.
        DictBoxApp.putSetting(AppConstants.PREF_ACCENT, AppConstants.LOCALE_GB_TAG);
        // The field is private, so it is cleared through reflection.
        Field instance = SoundManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null); // the singleton of an earlier test holds that test's application
        sounds = SoundManager.getInstance();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onSoundFinished(DictItem event) {
        // Any DictItem is recorded, whatever its word, so each test must use event ids that no
        // other post reuses.
        finished.add(event.timestamp);
    }

    /** Speaks as the word lists do and waits for the download task to report its event id. */
    private void speak(String word, long eventId) throws InterruptedException {
        sounds.speak(word, false, eventId);
        // Up to 500 rounds of 10 ms, about 5 seconds: sleeping lets the download thread progress
        // and idling the main looper delivers what it posted back to the main thread.
        for (int i = 0; i < 500 && !finished.contains(eventId); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue("no end reported for " + word, finished.contains(eventId));
    }

    /** Plays the file once the pool reports it loaded, as the device does. */
    private boolean played(File file) {
        // shadowOf works on the manager's own soundPool field, so it has to be created before this
        // is called.
        ShadowSoundPool pool = shadowOf(sounds.soundPool);
        pool.notifyPathLoaded(file.getAbsolutePath(), true);
        // True if the path was played at any time since the last clearPlayed.
        return pool.wasPathPlayed(file.getAbsolutePath());
    }

    @Test
    public void speakerFetchesCachesAndPlaysThenPlaysFromCacheElseSpeaksWithTheAccent() throws Exception {
        speak("answer", 1);
        File cached = new File(sounds.getSoundPath("en-GB"), "answer");
        // ISO-8859-1 maps each byte to one character, so the file's first four bytes can be
        // compared with the "RIFF" header.
        assertTrue(new String(Files.readAllBytes(cached.toPath()), "ISO-8859-1").startsWith("RIFF"));
        assertTrue(played(cached));

        // Overwriting the cached file with "cached" shows the second speak reuses the file: had it
        // downloaded again, the content would change back.
        Files.write(cached.toPath(), "cached".getBytes());
        // Clears earlier plays so played() below counts only the second speak.
        shadowOf(sounds.soundPool).clearPlayed();
        speak("answer", 2);
        assertEquals("cached", new String(Files.readAllBytes(cached.toPath())));
        assertTrue(played(cached));

        // No file is cached for a word the server cannot answer, and the word is spoken by text to
        // speech in the UK locale chosen in setUp.
        speak("qwzx", 3); // the server has no sound for it
        assertFalse(new File(sounds.getSoundPath("en-GB"), "qwzx").exists());
        assertEquals("qwzx", shadowOf(sounds.tts).getLastSpokenText());
        assertEquals(Locale.UK, shadowOf(sounds.tts).getCurrentLanguage());
    }

    @Test
    public void accentAndSpeechRateShapeThePronunciationAndClearingEmptiesTheCache() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        DictBoxApp.putSetting(AppConstants.PREF_ACCENT, AppConstants.LOCALE_US_TAG);
        // A stored rate of 10 shows up below as a SoundPool playback rate of 2.0.
        DictBoxApp.putSetting(AppConstants.PREF_SOUND_SPEED_RATE, 10);
        // Size of the empty cache, taken before any download, so it can be compared again after
        // clearSounds.
        String empty = sounds.getSoundCacheSize(app);
        speak("above", 4);
        File cached = new File(sounds.getSoundPath("en-US"), "above");
        assertTrue(played(cached));
        assertEquals(2.0f, shadowOf(sounds.soundPool).getPathPlaybacks(cached.getAbsolutePath()).get(0).rate, 0f);

        String full = sounds.getSoundCacheSize(app);
        // The formatted cache size equals that of this one file, so the US download is the only
        // thing in the cache.
        assertEquals(Formatter.formatShortFileSize(app, cached.length()), full);
        assertNotEquals(empty, full);
        // After clearing, the file is gone and the size reads as it did before the download.
        sounds.clearSounds();
        assertFalse(cached.exists());
        assertEquals(empty, sounds.getSoundCacheSize(app));
    }
}
