/*
 * Posts one of three notifications for a broadcast, chosen by the int extra under
 * notificationIdKey: backupNotificationId gives a backup prompt, reminderNotificationId a
 * word-list reminder, and any other id, 0 when the extra is absent, a notification for the word in
 * the "word" extra. Each notification opens MainActivity in a fresh task with extras that say what
 * to show, uses the notification id as both the notify id and the PendingIntent request code, and
 * cancels itself when tapped. On Android 8.0 and later all of them go to the one channel made by
 * createChannel.
 */
package com.dalvifen.dictbox.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;

import com.dalvifen.dictbox.DictBoxApp;
import com.dalvifen.dictbox.DictionaryManager;
import com.dalvifen.dictbox.MainActivity;
import com.dalvifen.dictboxar.R;

public class DictBoxNotificationReceiver extends BroadcastReceiver {
    /**
     * Extra name and ids shared with whatever sends these broadcasts; the ids also serve as notify
     * ids, so a new notification with the same id replaces the one already shown.
     */
    public static String notificationIdKey = "notification-id";
    public static int backupNotificationId = 5000;
    public static int reminderNotificationId = 5001;

    // Create Notification Channel for Android 8.0+
    private String createChannel(Context context) {
        // Calling createNotificationChannel again with the same id does not add a second channel,
        // so running this on every broadcast is allowed.
        String channelId = "db_chanel_word_notification";
        String channelName = "Dict Box on Notification Bar";

        NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
        NotificationManager notificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.createNotificationChannel(notificationChannel);
        return channelId;
    }

    public void onReceive(Context context, Intent intent) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        int notificationId = intent.getIntExtra(notificationIdKey, 0);

        // Below API 26 there are no channels, and the builders below take the channel id only on
        // API 26 and later, so the empty id is never used.
        String channelId = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? createChannel(context) : "";

        // Handle backup notification
        if (notificationId == backupNotificationId) {
            // When mainScreenCreations is positive the backup notification is skipped and
            // showDropboxDeprecated is called instead.
            if (DictBoxApp.getInstance().mainScreenCreations > 0) {
                DictBoxApp.getInstance().showDropboxDeprecated();
            } else {
                @SuppressWarnings("deprecation")
                Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                        ? new Notification.Builder(context, channelId)
                        : new Notification.Builder(context);

                builder.setContentTitle("Auto Backup");
                builder.setContentText("It's time to backup your words.");

                // Puts backup=1 in the extras for MainActivity; NEW_TASK is needed when starting
                // an activity from a receiver's context, and CLEAR_TASK clears the existing task
                // before MainActivity starts.
                Intent notifyIntent = new Intent(context, MainActivity.class);
                Bundle notificationData = new Bundle();
                notificationData.putInt("backup", 1);
                notifyIntent.putExtras(notificationData);
                notifyIntent.setAction(Intent.ACTION_MAIN);
                notifyIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                notifyIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                // API 31 and later require an explicit mutability flag, so FLAG_IMMUTABLE is used
                // there; without UPDATE_CURRENT an existing PendingIntent for the same request
                // code keeps its extras, which here are always the same.
                PendingIntent pendingIntent = Build.VERSION.SDK_INT >= 31
                        ? PendingIntent.getActivity(context, notificationId, notifyIntent, PendingIntent.FLAG_IMMUTABLE)
                        : PendingIntent.getActivity(context, notificationId, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                builder.setSmallIcon(R.drawable.ic_statusbar);
                builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher));
                builder.setContentIntent(pendingIntent);
                builder.setAutoCancel(true);

                notificationManager.notify(notificationId, builder.build());
            }
            return;
        }

        // Handle reminder notification
        if (notificationId == reminderNotificationId) {
            @SuppressWarnings("deprecation")
            Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    ? new Notification.Builder(context, channelId)
                    : new Notification.Builder(context);

            builder.setContentTitle("Word Reminder");
            builder.setContentText("Select new word list to learn more words.");

            Intent intent2 = new Intent(context, MainActivity.class);
            Bundle extras2 = new Bundle();
            extras2.putInt("show_notification_list", 1);
            intent2.putExtras(extras2);
            intent2.setAction(Intent.ACTION_MAIN);
            intent2.addCategory(Intent.CATEGORY_LAUNCHER);
            intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

            PendingIntent contentIntent2 = Build.VERSION.SDK_INT >= 31
                    ? PendingIntent.getActivity(context, notificationId, intent2, PendingIntent.FLAG_IMMUTABLE)
                    : PendingIntent.getActivity(context, notificationId, intent2, PendingIntent.FLAG_UPDATE_CURRENT);

            builder.setSmallIcon(R.drawable.ic_statusbar);
            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher));
            builder.setContentIntent(contentIntent2);
            builder.setAutoCancel(true);

            notificationManager.notify(notificationId, builder.build());
            return;
        }

        // Handle word notification
        String item = "";
        // An exception while reading the extra is ignored and leaves item empty, so nothing is
        // posted; a missing extra gives null, which the check below skips too.
        try {
            item = intent.getStringExtra("word");
        } catch (Exception ignored) {}

        if (item != null && !item.equals("")) {
            @SuppressWarnings("deprecation")
            Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    ? new Notification.Builder(context, channelId)
                    : new Notification.Builder(context);

            builder.setContentTitle(item);
            // The text is cut to its first 99 characters only when longer than 100: a
            // 150-character meaning shows 99 characters, while one of exactly 100 is shown whole.
            String description = DictionaryManager.getInstance().getMeaningText(item);
            if (description.length() > 100) {
                description = description.substring(0, 99);
            }
            builder.setContentText(description);

            Intent intent2 = new Intent(context, MainActivity.class);
            Bundle extras2 = new Bundle();
            // The word and open_from_notification=true travel in the extras so the opened
            // MainActivity receives the word this notification showed.
            extras2.putString("word", item);
            extras2.putBoolean("open_from_notification", true);
            intent2.putExtras(extras2);
            intent2.setAction(Intent.ACTION_MAIN);
            intent2.addCategory(Intent.CATEGORY_LAUNCHER);
            intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

            // The request code is the notification id, so word notifications that share an id also
            // share one PendingIntent slot: its extras are replaced by this word's.
            PendingIntent contentIntent2 = Build.VERSION.SDK_INT >= 31
                    ? PendingIntent.getActivity(context, notificationId, intent2, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT)
                    : PendingIntent.getActivity(context, notificationId, intent2, PendingIntent.FLAG_UPDATE_CURRENT);

            builder.setSmallIcon(R.drawable.ic_statusbar);
            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher));
            builder.setContentIntent(contentIntent2);
            builder.setAutoCancel(true);

            notificationManager.notify(notificationId, builder.build());
        }
    }
}
