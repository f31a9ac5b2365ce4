/*
 * Drives the settings screen through its list rows as a user would, and checks each change where
 * the app reads it back: AppUtils getters, the shared settings JSON, the ttsInitPending flag, or
 * the next started activity. The screen is opened from the main screen's drawer under the
 * Vietnamese resource qualifier. The helpers share the screen and list fields, so both must be set
 * before any tap, pick or slide, and most helpers idle the main looper so posted work runs before
 * the assertions. The theme row comes last because picking a theme ends the process, which the
 * test intercepts with a temporary security manager.
 */
package com.dalvifen.dictbox.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.dalvifen.dictbox.AppConstants;
import com.dalvifen.dictbox.AppUtils;
import com.dalvifen.dictbox.DictBoxApp;
import com.dalvifen.dictbox.ImageSearchSource;
import com.dalvifen.dictbox.MainActivity;
import com.dalvifen.dictboxar.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

/**
 * Settings from the main screen's drawer: each row changes its setting and what reads it follows;
 * the rows that open screens open them; a theme change is kept and restarts the app.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "vi")
public class PreferenceActivityTest {

    private PreferenceActivity screen;
    private ListView list;

    /**
     * Builds a new view for the position from the adapter instead of reading a laid-out child, so
     * any row can be reached even when the list has not been laid out.
     */
    private View row(int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private void tap(int position) {
        // The position doubles as the id, and the looper is idled so the popup or activity start
        // the click posts is in place before the next step.
        list.performItemClick(row(position), position, position);
        ShadowLooper.idleMainLooper();
    }

    /** Picks an entry of the popup list that the tapped row opened. */
    private void pick(String tag, int position) {
        // The tag must match the one the screen shows the popup under: ListPopup for the
        // single-choice rows, VoiceLangDialog for the voice language.
        DialogFragment popup = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(tag);
        ListView choices = popup.getView().findViewById(R.id.listWords);
        // No row view is passed, so this relies on the popup's item listener going by position.
        choices.performItemClick(null, position, position);
        ShadowLooper.idleMainLooper();
    }

    private void slide(int position, int progress) {
        SeekBar bar = row(position).findViewById(R.id.seekBar);
        // Calls the bar's listener directly with fromUser true instead of moving the bar, so only
        // what the listener stores changes.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, progress, true);
    }

    /**
     * Presses the most recent alert dialog, so it must come right after the step that showed the
     * confirmation.
     */
    private static void confirm() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void rowsChangeTheirSettingsAndOpenTheirScreens() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        screen = Robolectric.buildActivity(PreferenceActivity.class, RelatedAppActivityTest.openFromDrawer(main, "Settings")).setup().get();
        list = screen.findViewById(R.id.listWords);
        // One reference kept for the whole test; the later reads see each write only if the app
        // updates this same object.
        JSONObject settings = DictBoxApp.getSettingsJson();

        // Picking the second accent is expected to switch the language code, rewrite the row's
        // description in place and set ttsInitPending, which TranslatorActivityTest shows restarts
        // speech on the next resume.
        tap(1);  // accent
        pick("ListPopup", 1);
        assertEquals("en-GB", AppUtils.getLanguageCode());
        assertEquals("British English", ((TextView) row(1).findViewById(R.id.tv_Des)).getText().toString());
        assertTrue(DictBoxApp.getInstance().ttsInitPending);
        tap(2);  // sound source
        pick("ListPopup", 1);
        assertFalse(AppUtils.isAutomaticSync());
        tap(3);  // voice input language
        pick("VoiceLangDialog", 1);
        assertEquals("vi", settings.getString(AppConstants.PREF_VOICE_LANG_DETECTION));

        row(8).findViewById(R.id.switchButton).performClick();  // clipboard lookup: asks first
        confirm();
        // The key stays present with false only after the confirmation is accepted.
        assertFalse(settings.getBoolean(AppConstants.PREF_DISABLED_CLIPBOARD_LOOKUP));
        row(9).findViewById(R.id.switchButton).performClick();  // auto pronounce on
        assertFalse(settings.getBoolean(AppConstants.PREF_DISABLED_AUTO_PRONOUNCE));
        row(10).findViewById(R.id.switchButton).performClick(); // suggestions off
        // Turning these off is checked with has, so only the key's presence is relied on.
        assertTrue(settings.has(AppConstants.PREF_DISABLED_WORD_SUGGESTIONS));
        row(11).findViewById(R.id.switchButton).performClick(); // preview definition off
        assertTrue(settings.has(AppConstants.PREF_DISABLED_PREVIEW_DEFINITION));
        // Progress 5 on the font size row is expected to store 150, and progress 10 on the text
        // scale row a scale of 2.0.
        slide(13, 5);
        assertEquals(150, settings.getInt(AppConstants.PREF_FONT_SIZE));
        slide(14, 10);
        assertEquals(2.0f, AppUtils.getTextScale(), 0.001f);

        // An empty file at the cached picture path for a word, so the clear row has something to
        // delete; createNewFile returning true also shows nothing was left there before.
        File picture = new File(ImageSearchSource.getOriginPath("cat"));
        picture.getParentFile().mkdirs();
        assertTrue(picture.createNewFile());
        tap(16);
        confirm();
        assertFalse(picture.exists());

        // getNextStartedActivity consumes the intent it returns, so each assert checks only the
        // start caused by the tap just before it.
        tap(4);
        assertEquals(OfflineTranslationActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        tap(5);
        assertEquals(ReOrderActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        tap(7);
        assertEquals(WordOverlaySettingActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        tap(0);  // theme: saved, then the app starts again in a new task and the process ends
        SecurityManager host = System.getSecurityManager(); // the test's JVM outlives the app's System.exit
        // Every permission check passes except exitVM, so only the app's exit call becomes a
        // SecurityException that unwinds out of pick.
        System.setSecurityManager(new SecurityManager() {
            public void checkPermission(java.security.Permission perm) {
                if (perm.getName().startsWith("exitVM")) throw new SecurityException("exit");
            }
        });
        try {
            pick("ListPopup", 2);
            // Reached only if no exit was tried; an AssertionError is not a SecurityException, so
            // it escapes the catch while finally still restores the host manager.
            throw new AssertionError("the process goes on");
        } catch (SecurityException exited) {
        } finally {
            System.setSecurityManager(host);
        }
        // These pass only if the theme was saved and the restart started before the exit call,
        // since nothing after the blocked exit runs.
        assertEquals(2, AppUtils.getThemeMode(screen));
        Intent restart = shadowOf(screen).getNextStartedActivity();
        // Exactly these two flags, so the main screen comes up in a fresh task with the old one
        // cleared.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.getFlags());
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
    }
}
