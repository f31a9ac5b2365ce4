/*
 * Tests the floating translator. With the switch on, TranslatorServiceFloating runs; copying text
 * to the clipboard makes it add an icon window, and tapping that icon opens a dialog whose
 * translation comes from StubServer. The second test covers overlay permission revoked in the
 * system settings. Turning the switch on then asks the user, and when the screen resumes with
 * permission granted the switch ends checked and the service is started. Overlay permission is set
 * through ShadowSettings, and windows are read from ShadowWindowManagerImpl.
 */
package com.dalvifen.dictbox.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dalvifen.dictbox.DictBoxApp;
import com.dalvifen.dictbox.R;
import com.dalvifen.dictbox.service.TranslatorServiceFloating;

import com.dalvifen.dictbox.service.LiveTranslationTest;

import org.junit.Test;

import java.util.List;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import stubs.server.StubServer;

/** The floating translator: copied text is translated online and shown in its window. */
@RunWith(RobolectricTestRunner.class)
public class LiveTranslationTranslatorTest {

    @Test
    public void copiedTextIsTranslatedInTheFloatingWindow() throws Exception {
        StubServer.start();
        // With overlay permission the switch starts the service instead of asking for the
        // permission.
        ShadowSettings.setCanDrawOverlays(true);
        DictBoxApp app = DictBoxApp.getInstance();
        LiveTranslationTranslatorActivity screen = Robolectric.buildActivity(LiveTranslationTranslatorActivity.class).setup().get();
        screen.switchButton.setChecked(true);
        // Robolectric only records service starts, so the service is created and started by hand
        // with the recorded intent.
        Intent start = LiveTranslationTest.startedService(TranslatorServiceFloating.class);
        Robolectric.buildService(TranslatorServiceFloating.class, start).create().startCommand(0, 1);

        ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("", "apple and water"));
        ShadowLooper.idleMainLooper();
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
        // The icon is taken as the last window added, since copying adds it after any earlier
        // windows.
        View icon = windows.get(windows.size() - 1); // the icon that copied text brings up
        // A down event comes before the click, as in a real tap on the icon.
        icon.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
        icon.performClick();
        TextView yandex = ShadowDialog.getLatestDialog().findViewById(R.id.txtTranslatedYandex);
        // Polls up to 500 times at 10 ms, about 5 s, until the online translation fills the view.
        for (int i = 0; i < 500 && yandex.getText().length() == 0; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("manzana y agua", yandex.getText().toString());

        screen.switchButton.setChecked(false);
        // Switching off must stop the floating service.
        assertEquals(TranslatorServiceFloating.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void switchedOnWithoutThePermissionItTurnsOnOnceTheUserGrantsIt() {
        ShadowSettings.setCanDrawOverlays(true);
        ActivityController<LiveTranslationTranslatorActivity> controller = Robolectric.buildActivity(LiveTranslationTranslatorActivity.class).setup();
        LiveTranslationTranslatorActivity screen = controller.get();
        screen.switchButton.setChecked(true);
        // Turning on and then off leaves off saved, so the check after resume shows that the
        // resume turned it on.
        screen.switchButton.setChecked(false); // saved as off
        ShadowSettings.setCanDrawOverlays(false); // revoked in the system settings
        screen.switchButton.setChecked(true);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowSettings.setCanDrawOverlays(true); // granted there
        // Cleared so that only a service start made on resume can be found afterwards.
        shadowOf(DictBoxApp.getInstance()).clearStartedServices();
        // Pausing and resuming stands for coming back from the system's permission screen.
        controller.pause().resume();
        assertTrue(screen.switchButton.isChecked());
        LiveTranslationTest.startedService(TranslatorServiceFloating.class);
    }
}
