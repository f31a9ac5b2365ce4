package com.dalvifen.dictbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dalvifen.dictbox.model.DictItem;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import stubs.server.StubServer;

/**
 * The main screen's speakers (OnlineSoundManager.enqueueDownload, as handleDictDownload calls it;
 * MainActivityTest taps one from the app's start): a newer request replaces a pending one.
 */
@RunWith(RobolectricTestRunner.class)
public class OnlineSoundManagerTest {
    private final List<DictItem> handedBack = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        String config = AppUtils.fetchQuietly(AppUtils.buildUrl("/dictboxapp/appconfig_3.json?"));
        DictBoxApp.putSetting(AppConstants.APP_CONFIG_NAME, new JSONObject(config));
        OnlineSoundManager.instance = null; // the singleton of an earlier test holds that test's application
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onHandedBack(DictItem item) {
        if (item.word.equals("STOP_DOWNLOAD_ANIMATION")) // not the billing check's REMOVE_ADS of the app's start
            handedBack.add(item);
    }

    private static DictItem speakerItem(int speaker, String word, boolean speakIfLate) {
        return new DictItem("STOP_DOWNLOAD_ANIMATION", speaker, "", false, word, "en", speakIfLate);
    }

    @Test
    public void aNewerSpeakerSilencesTheOlderAndALateSoundIsHandedBackForSpeech() {
        OnlineSoundManager sounds = OnlineSoundManager.getInstance();
        sounds.enqueueDownload("qwzx", "en", "true", false, speakerItem(1, "qwzx", true), true);
        sounds.enqueueDownload("zzqx", "en", "true", false, speakerItem(2, "zzqx", true), true);
        assertEquals(1, handedBack.size());
        assertEquals(1, handedBack.get(0).timestamp);
        assertFalse(handedBack.get(0).starred); // the older one's animation stops, it is not spoken

        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(2, handedBack.size());
        assertTrue(handedBack.get(1).starred); // MainActivity speaks it with text to speech
    }
}
