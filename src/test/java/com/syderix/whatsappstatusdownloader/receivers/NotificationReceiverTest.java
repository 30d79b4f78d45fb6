/*
 * Checks under Robolectric that a pushed message reaches the notification tray through the app's
 * NotificationReceiver service. The test builds the intent the push service expects, with its
 * action and the "title" and "body" extras, and lets the package manager find which manifest
 * service answers it. It then creates and starts that service once. Last, it reads back from the
 * notification manager the "Statuses" channel the receiver must have made and the first posted
 * notification, whose title, text and channel id must match the push.
 */
package com.syderix.whatsappstatusdownloader.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.media.RingtoneManager;

import com.syderix.whatsappstatusdownloader.AppHost;
import com.syderix.whatsappstatusdownloader.controller.AppController;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class NotificationReceiverTest extends AppHost {

    @Test
    public void pushedMessageIsShownInTheAppsChannel() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof AppController);
        Intent push = new Intent("com.onesignal.NotificationExtender").setPackage(app.getPackageName())
                .putExtra("title", "New statuses").putExtra("body", "3 new photos");
        // resolveService picks the service the manifest declares for this action and package, so
        // the test covers the manifest entry as well as the class.
        ResolveInfo receiver = app.getPackageManager().resolveService(push, 0);

        // asSubclass fails at once if the resolved service is not a NotificationReceiver, and
        // startCommand then runs onStartCommand with start id 1.
        Robolectric.buildService(Class.forName(receiver.serviceInfo.name).asSubclass(NotificationReceiver.class), push)
                .create().startCommand(0, 1);

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel channel = manager.getNotificationChannel("Statuses");
        assertEquals("Groups Added", channel.getName());
        assertEquals(NotificationManager.IMPORTANCE_DEFAULT, channel.getImportance());
        assertTrue(channel.shouldVibrate());
        assertFalse(channel.shouldShowLights());
        assertEquals(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), channel.getSound());
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("New statuses", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("3 new photos", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Statuses", shown.getChannelId());
    }
}
