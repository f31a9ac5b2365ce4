/*
 * Runs under Robolectric, so the application that the manifest names is created before each test.
 * The first test checks that a second onCreate on the same application reloads only the settings
 * saved to its files and counts one more open. The second builds a camera screen through its full
 * lifecycle and checks that its ad container exists.
 */
package com.dalvifen.dictbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import com.dalvifen.dictbox.activity.CameraActivity;
import com.dalvifen.dictboxar.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DictBoxAppTest {

    @Test
    public void appStartsFromManifestAndKeepsSavedSettingsAcrossRestart() {
        DictBoxApp app = (DictBoxApp) RuntimeEnvironment.getApplication();
        assertSame(app, DictBoxApp.getInstance());
        assertEquals(1, app.getAppOpenCount());

        // Only the first key is written out before the restart; the second lives in memory only,
        // so it must be gone once onCreate has reloaded the settings.
        DictBoxApp.putSetting("saved", "yes");
        DictBoxApp.saveSettings();
        DictBoxApp.putSetting("unsaved", "lost");

        app.onCreate(); // a restart reads the settings back from the app's files
        assertEquals("yes", DictBoxApp.getSettingsJson().optString("saved"));
        assertFalse(DictBoxApp.getSettingsJson().has("unsaved"));
        // The open count goes from 1 to 2 because onCreate ran a second time.
        assertEquals(2, app.getAppOpenCount());
    }

    @Test
    public void builtScreenOpens() {
        // setup() runs the screen through create, start and resume.
        CameraActivity activity = Robolectric.buildActivity(CameraActivity.class).setup().get();
        assertNotNull(activity.findViewById(R.id.viewAdsContainer));
    }
}
