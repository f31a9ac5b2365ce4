/*
 * Posts a persistent notification built from a custom layout. Its settings button opens the
 * preferences screen, and tapping its body opens the main activity. On Android O and above,
 * showNotification first registers the "db_chanel_quick_translate_notification" channel, using
 * high importance when bypass is requested. Below O the channel id stays empty. Showing and
 * cancelling share notification id 9099, so cancelNotification removes exactly what
 * showNotification posted. isChannelDisabled inspects the same channel id.
 */
package notify.dictbox;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.dalvifen.dictbox.MainActivity;
import com.dalvifen.dictbox.activity.PreferenceActivity;
import com.dalvifen.dictboxar.R;

public class QuickSearchNotifier {

    private static QuickSearchNotifier instance = null;

    /**
     * The channel is registered on every show, with importance chosen by the flag. The returned id
     * must stay equal to the literal used in isChannelDisabled.
     */
    private String createChannel(Context context,boolean isHigherPrio) {
        NotificationChannel mChannel;
        if(!isHigherPrio){ mChannel =    new NotificationChannel("db_chanel_quick_translate_notification","Dict Box on Notification Bar", NotificationManager.IMPORTANCE_DEFAULT); }
        else{mChannel = new NotificationChannel("db_chanel_quick_translate_notification", "Dict Box on Notification Bar",  NotificationManager.IMPORTANCE_HIGH); }

        // registering the channel with the system
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.createNotificationChannel(mChannel);

        String CHANNEL_ID = "db_chanel_quick_translate_notification";
        return CHANNEL_ID;
    }

    /**
     * Lazily creates the single instance on the first call.
     */
    public static QuickSearchNotifier getInstance() {
        if(instance == null) {
            instance = new QuickSearchNotifier();
        }
        return instance;
    }

    public boolean areNotificationsEnabled(Context ctxt) {

        return NotificationManagerCompat.from(ctxt).areNotificationsEnabled();
    }

    public void showNotification (Context ctxt,boolean isBypassDnD) {
        // Channels exist only from API 26, so older versions build the notification with an empty
        // channel id.
        String CHANNEL_ID = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CHANNEL_ID = createChannel(ctxt,isBypassDnD);
        }

        RemoteViews contentView = new RemoteViews(ctxt.getPackageName(), R.layout.notification_search);

        Intent intSettings = new Intent(ctxt, PreferenceActivity.class);
        // NEW_TASK is needed because the intent is launched from outside an activity. CLEAR_TASK
        // replaces any existing task with the preferences screen.
        intSettings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pIntentSettings;
        // From Android 12 a PendingIntent must declare its mutability, so FLAG_IMMUTABLE is used
        // there and FLAG_UPDATE_CURRENT on older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Request code 9098 is kept apart from the 9099 used for the main-activity intent.
            pIntentSettings = PendingIntent.getActivity(ctxt, 9098, intSettings, PendingIntent.FLAG_IMMUTABLE);
        } else  {
            pIntentSettings = PendingIntent.getActivity(ctxt, 9098, intSettings, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        contentView.setOnClickPendingIntent(R.id.quick_search_settings, pIntentSettings);


        // A launcher-style intent, so tapping the body opens the app the same way as its home
        // icon.
        Intent intentMain = new Intent(ctxt, MainActivity.class);
        intentMain.setAction(Intent.ACTION_MAIN);
        intentMain.addCategory(Intent.CATEGORY_LAUNCHER);
        intentMain.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);


        PendingIntent pIntentMain;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pIntentMain = PendingIntent.getActivity(ctxt, 9099, intentMain, PendingIntent.FLAG_IMMUTABLE);
        } else  {
            pIntentMain = PendingIntent.getActivity(ctxt, 9099, intentMain, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        Notification status = new NotificationCompat.Builder(ctxt, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_statusbar)
                .setShowWhen(false)
                .setContentIntent(pIntentMain)
                .setCustomContentView(contentView).build();

        // ONGOING_EVENT together with NO_CLEAR keeps the notification from being swiped away or
        // removed by clear-all. Only cancelNotification takes it down.
        status.flags |= Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;

        NotificationManager notificationManager = (NotificationManager) ctxt.getSystemService(Context.NOTIFICATION_SERVICE);
        // This id must match the one cancelled in cancelNotification.
        int notifyID = 9099;
        notificationManager.notify(notifyID, status);

    }

    public  boolean isChannelDisabled(Context ctx) {
        NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel channel = notificationManager.getNotificationChannel("db_chanel_quick_translate_notification");
        // Returns false when the channel was never registered (null). It returns true only when
        // the channel's importance was set to none.
        return (channel != null && channel.getImportance() == NotificationManager.IMPORTANCE_NONE);
    }

    public void cancelNotification(Context ctxt) {
        NotificationManager notificationManager = (NotificationManager) ctxt.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(9099);
    }
}
