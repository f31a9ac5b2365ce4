/*
 * Starts ServiceFloating on any broadcast it receives when live translation is on, then asks
 * DictBoxApp to schedule reminders whether or not the service was started.
 */
package com.dalvifen.dictbox.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.dalvifen.dictbox.DictBoxApp;
import com.dalvifen.dictbox.service.ServiceFloating;

/**
 * Runs at boot and restarts the floating service only when DictBoxApp.isLiveTranslationOn()
 * allows it.
 */
public class OnBoot extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (DictBoxApp.isLiveTranslationOn()) {
            // From API 26 a background start must use startForegroundService, after which Android
            // expects the service to call startForeground within a few seconds.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(new Intent(context, ServiceFloating.class));
            } else {
                context.startService(new Intent(context, ServiceFloating.class));
            }
        }
        DictBoxApp.getInstance().scheduleRemindersIfEnabled();
    }
}
