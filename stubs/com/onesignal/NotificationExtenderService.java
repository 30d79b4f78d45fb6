// Stand-in for the push SDK's NotificationExtenderService (the push service can't be had here). A
// pushed message arrives as an intent for the action com.onesignal.NotificationExtender with the
// extras "title" and "body"; it is handed to onNotificationProcessing, and displayNotification
// posts it through the notification manager.
package com.onesignal;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

public abstract class NotificationExtenderService extends Service {

    private static int lastNotificationId = 0;
    private OSNotificationReceivedResult received;

    public static class OverrideSettings {

        public NotificationCompat.Extender extender;
    }

    protected abstract boolean onNotificationProcessing(OSNotificationReceivedResult notification);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            received = new OSNotificationReceivedResult(intent.getStringExtra("title"), intent.getStringExtra("body"));
            onNotificationProcessing(received);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    protected OSNotificationDisplayedResult displayNotification(OverrideSettings overrideSettings) {
        // This stub always uses a fixed system chat icon, where OneSignal uses the app's own
        // notification icon. Any channel or style comes only from the override extender.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(received.title)
                .setContentText(received.body)
                .setAutoCancel(true);
        if (overrideSettings != null && overrideSettings.extender != null)
            builder.extend(overrideSettings.extender);

        OSNotificationDisplayedResult result = new OSNotificationDisplayedResult();
        result.androidNotificationId = ++lastNotificationId;
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE))
                .notify(result.androidNotificationId, builder.build());
        return result;
    }
}
