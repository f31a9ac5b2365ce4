/*
 * Tests live translation, where a floating service looks up copied words in the offline
 * dictionaries. Each test turns the feature on through LiveTranslationActivity's action-bar
 * switch. It then finds the resulting start intent with startedService and runs ServiceFloating by
 * hand through Robolectric's service controller. Copies go through the real ClipboardManager, and
 * the bubble or result window is located through the shadow window manager and dialogs. The
 * checkbox chooses between a bubble that must be tapped and a window that opens at once. The
 * overlay permission is set through ShadowSettings, and the window's menu can open the word in the
 * app or stop the service.
 */
package com.dalvifen.dictbox.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.dalvifen.dictbox.AppConstants;
import com.dalvifen.dictbox.DictBoxApp;
import com.dalvifen.dictbox.DictDownloadTest;
import com.dalvifen.dictbox.MainActivity;
import com.dalvifen.dictbox.WordListManager;
import com.dalvifen.dictbox.activity.LiveTranslationActivity;
import com.dalvifen.dictboxar.R;

import app.drawer.NavigationItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

/** Live translation: the floating quick search looks up a copied word in the offline dictionaries. */
@RunWith(RobolectricTestRunner.class)
public class LiveTranslationTest {
    /**
     * Set before each test; the application instance and its word lists outlive a single test.
     */
    DictBoxApp app;

    /** The last start of the service (the billing library's bind is among the started services). */
    public static Intent startedService(Class<?> service) {
        // The loop keeps overwriting found, so the last start of the matching class wins. Intents
        // with no component are skipped.
        Intent found = null;
        for (Intent intent : shadowOf(DictBoxApp.getInstance()).getAllStartedServices()) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(service.getName())) found = intent;
        }
        assertNotNull(found);
        return found;
    }

    /** The bubble on the screen (the one floating view that takes taps), or null. */
    static View bubble(ServiceFloating service) {
        // Takes the last floating view with a click listener in the service's window manager, or
        // null when none is attached.
        View found = null;
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(service.getSystemService(Context.WINDOW_SERVICE))).getViews())
            if (view.hasOnClickListeners()) found = view;
        return found;
    }

    @Before
    public void firstRunInstallEnds() throws InterruptedException {
        app = DictBoxApp.getInstance();
        // Lookups need the installed dictionaries, and the overlay permission is granted by
        // default so the switch can start the service.
        DictDownloadTest.waitFor(() -> app.dictsTask == null);
        ShadowSettings.setCanDrawOverlays(true);
    }

    @Test
    public void aCopiedWordShowsItsMeaningInTheFloatingWindow() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Same drawer walk as the reminders test, this time clicking the item in group 14.
        ListView drawer = (ListView) ((ViewGroup) main.findViewById(R.id.navigation_drawer_container)).getChildAt(1);
        for (int i = 0; i < drawer.getCount(); i++) {
            if (drawer.getItemAtPosition(i) instanceof NavigationItem && ((NavigationItem) drawer.getItemAtPosition(i)).group == 14)
                drawer.performItemClick(drawer.getAdapter().getView(i, null, drawer), i, i); // Live translation
        }
        Intent live = shadowOf(main).getNextStartedActivity();
        assertEquals(LiveTranslationActivity.class.getName(), live.getComponent().getClassName());
        LiveTranslationActivity screen = Robolectric.buildActivity(LiveTranslationActivity.class, live).setup().get();
        // The switch lives in the action bar's custom view, not in the activity's content.
        CompoundButton liveSwitch = screen.getSupportActionBar().getCustomView().findViewById(R.id.switchButton);
        liveSwitch.setChecked(true);
        Intent start = LiveTranslationTest.startedService(ServiceFloating.class);
        // Robolectric only records a startService call, so the service is created and given a
        // start command by hand, with flags 0 and start id 1.
        ServiceFloating service = Robolectric.buildService(ServiceFloating.class, start).create().startCommand(0, 1).get();
        // The service runs in the foreground, so it must have posted a notification.
        assertNotNull(shadowOf(service).getLastForegroundNotification());

        DictBoxApp.putSetting(AppConstants.PREF_DISABLED_CLIPBOARD_LOOKUP, false); // the user's consent in the settings
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // one step off (as it starts): a copy shows the bubble, and a tap on it opens the window
        clipboard.setPrimaryClip(ClipData.newPlainText("", "went"));
        // Idling lets the clipboard listener react to the new clip.
        ShadowLooper.idleMainLooper();
        // In two-step mode a copy only shows the bubble; the window stays closed.
        assertNull(service.searchDialog);
        View bubble = bubble(service);
        // A DOWN and an UP at the same point (10,10) make a tap, which the bubble's touch handling
        // turns into a click.
        bubble.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        bubble.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        ShadowLooper.idleMainLooper();
        assertTrue(service.searchDialog.isShowing());
        // The looked-up word's meaning from the offline dictionary ends up in the service's result
        // HTML.
        assertTrue(service.resultHtml.contains("to move or travel"));
        // Dismissing this window lets the next lookup be checked in a window of its own.
        service.searchDialog.dismiss();

        ((CheckBox) screen.findViewById(R.id.checkBox)).setChecked(true); // one step: the window opens without the bubble
        clipboard.setPrimaryClip(ClipData.newPlainText("", "apple"));
        ShadowLooper.idleMainLooper();
        // In one-step mode no bubble is attached.
        assertNull(bubble(service));
        Dialog window = ShadowDialog.getLatestDialog();
        assertTrue(window.isShowing());
        assertTrue(service.resultHtml.contains("the round fruit of a tree"));
        WebView meanings = window.findViewById(R.id.webViewMeanings);
        // The window's WebView must have been asked to load the service's meaning page.
        assertEquals(service.getMeaningPageUrl(), shadowOf(meanings).getLastLoadedUrl());
        // Robolectric's WebView never finishes loading by itself, so the page-finished callback is
        // called directly.
        shadowOf(meanings).getWebViewClient().onPageFinished(meanings, service.getMeaningPageUrl()); // the meanings go in

        // The star toggles, so the test records the current state and expects the opposite after
        // the click.
        boolean starred = WordListManager.getInstance().bookmarkList.containsWord("apple"); // the lists outlive an earlier test's app
        window.findViewById(R.id.buttonBookmarkAddRemove).performClick(); // enabled once they are in
        assertEquals(!starred, WordListManager.getInstance().bookmarkList.containsWord("apple"));

        window.findViewById(R.id.imgMenu).performClick();
        // Item 0 of the window's menu starts MainActivity from the application context with the
        // word as an extra.
        shadowOf((ListView) window.findViewById(R.id.listViewMenu)).performItemClick(0); // open in app
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("apple", open.getStringExtra("word"));

        liveSwitch.setChecked(false);
        // Turning the switch off must stop this particular service.
        assertEquals(ServiceFloating.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void switchedOnWithoutThePermissionItTurnsOnOnceTheUserGrantsIt() {
        ActivityController<LiveTranslationActivity> controller = Robolectric.buildActivity(LiveTranslationActivity.class).setup();
        CompoundButton liveSwitch = controller.get().getSupportActionBar().getCustomView().findViewById(R.id.switchButton);
        liveSwitch.setChecked(true);
        // Turning the switch on and then off saves the feature as off before the permission is
        // taken away.
        liveSwitch.setChecked(false); // saved as off
        ShadowSettings.setCanDrawOverlays(false); // revoked in the system settings
        liveSwitch.setChecked(true);
        // Without the overlay permission, switching on shows an alert. Its positive button is
        // pressed before the permission is granted.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowSettings.setCanDrawOverlays(true); // granted there
        // Clearing the started services makes sure startedService can only find a start made after
        // the grant.
        shadowOf(app).clearStartedServices();
        // On resume the activity is expected to see the new permission and turn the switch on.
        controller.pause().resume();
        assertTrue(liveSwitch.isChecked());
        // startedService asserts that a matching start exists, so this line fails if no new start
        // was made.
        startedService(ServiceFloating.class);
    }

    @Test
    public void exitInTheWindowsMenuStopsTheService() {
        LiveTranslationActivity screen = Robolectric.buildActivity(LiveTranslationActivity.class).setup().get();
        ((CompoundButton) screen.getSupportActionBar().getCustomView().findViewById(R.id.switchButton)).setChecked(true);
        ((CheckBox) screen.findViewById(R.id.checkBox)).setChecked(false); // a copy brings up the bubble
        ServiceController<ServiceFloating> started = Robolectric.buildService(ServiceFloating.class, startedService(ServiceFloating.class)).create().startCommand(0, 1);
        ServiceFloating service = started.get();
        // Clipboard lookup is enabled here, as in the first test.
        DictBoxApp.putSetting(AppConstants.PREF_DISABLED_CLIPBOARD_LOOKUP, false);
        ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("", "went"));
        ShadowLooper.idleMainLooper();
        View bubble = bubble(service);
        bubble.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        bubble.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        ShadowLooper.idleMainLooper();
        service.searchDialog.findViewById(R.id.imgMenu).performClick();
        // Menu item 1 is Exit.
        shadowOf((ListView) service.searchDialog.findViewById(R.id.listViewMenu)).performItemClick(1); // Exit
        // Destroying the service stands in for the system's teardown after stopSelf, and the
        // shadow keeps the stop flag.
        started.destroy(); // as the system does once it has stopped
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
