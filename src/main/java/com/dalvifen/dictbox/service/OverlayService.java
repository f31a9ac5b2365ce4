package com.dalvifen.dictbox.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.dalvifen.dictbox.activity.OverlayActivity;
import com.dalvifen.dictboxar.R;

/**
 * The word overlay, started by WordOverlaySettingActivity (and at each start of MainActivity while
 * it is on) and stopped when it is turned off: each time the screen goes off it opens
 * OverlayActivity, whose card (OverlayFragment) shows a word of the chosen list over the lock
 * screen when the screen comes back on. It runs in the foreground, with its own notification.
 */
public class OverlayService extends Service {

    final BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Intent card = new Intent(context, OverlayActivity.class);
            card.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(card);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("db_service_overlay", "DB Word Overlay", NotificationManager.IMPORTANCE_MIN);
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(channel);
            Notification notification = new NotificationCompat.Builder(this, channel.getId())
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setContentTitle("Dict Box")
                    .setContentText(getString(R.string.text_word_overlay_enable))
                    .setCategory(Notification.CATEGORY_SERVICE)
                    .build();
            // As in the floating services: where the system refuses a foreground service, it runs
            // in the background.
            try {
                startForeground(1002, notification);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        registerReceiver(screenOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(screenOffReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
