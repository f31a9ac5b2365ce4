/*
 * Toggles the quick-search switch in the settings list and checks what appears in the app's
 * NotificationManager. With the switch on, the first active notification must have id 9099 and be
 * ongoing. Its content intent must open MainActivity, and the settings button in its custom view
 * must start PreferenceActivity. With the switch off, no active notification may remain.
 */
package notify.dictbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.dalvifen.dictbox.DictBoxApp;
import com.dalvifen.dictbox.MainActivity;
import com.dalvifen.dictbox.activity.PreferenceActivity;
import com.dalvifen.dictboxar.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The quick-search notification from the settings: shown with its search and settings actions, removed when off. */
@RunWith(RobolectricTestRunner.class)
public class QuickSearchNotifierTest {
    @Test
    public void switchedOnInTheSettingsItIsShownWithItsActionsAndOffItIsRemoved() {
        DictBoxApp app = DictBoxApp.getInstance();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        PreferenceActivity settings = Robolectric.buildActivity(PreferenceActivity.class).setup().get();
        ListView rows = settings.findViewById(R.id.listWords);
        // The switch is taken from the view the adapter builds for position 6, so the test depends
        // on the quick-search row staying at that position.
        CompoundButton quickSearch = rows.getAdapter().getView(6, null, rows).findViewById(R.id.switchButton);

        quickSearch.setChecked(true);
        // The notification is read straight after checking the switch, with no looper idle, so it
        // must be posted synchronously.
        StatusBarNotification posted = manager.getActiveNotifications()[0];
        assertEquals(9099, posted.getId());
        Notification shown = posted.getNotification();
        assertTrue((shown.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        Intent search = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), search.getComponent().getClassName());
        // The RemoteViews layout is inflated against a throwaway FrameLayout, so its settings
        // button can be clicked like an ordinary view.
        View bar = shown.contentView.apply(app, new FrameLayout(app));
        bar.findViewById(R.id.quick_search_settings).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PreferenceActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        quickSearch.setChecked(false);
        assertEquals(0, manager.getActiveNotifications().length);
    }
}
