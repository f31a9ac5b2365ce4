/*
 * Starts ServiceFloating on any broadcast it receives while live translation is on, and otherwise
 * does nothing.
 */
package com.dalvifen.dictbox.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.dalvifen.dictbox.DictBoxApp;
import com.dalvifen.dictbox.service.ServiceFloating;

/**
 * Same restart logic as OnBoot, but without the scheduleRemindersIfEnabled call.
 */
public class RestartLiveTranslationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (DictBoxApp.isLiveTranslationOn()) {
            // From API 26, starting a service from a receiver needs startForegroundService; older
            // versions use startService.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(new Intent(context, ServiceFloating.class));
            } else {
                context.startService(new Intent(context, ServiceFloating.class));
            }
        }
    }
}
