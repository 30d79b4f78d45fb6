/*
 * OneSignal extender service that takes over the display of each incoming push notification. On
 * Android O and later it first creates a notification channel named after the app, with default
 * importance, vibration and the default notification sound. It then displays the notification
 * through an extender that assigns that channel and enables the default sound and vibration.
 * Returning true tells OneSignal the notification has been handled here, so OneSignal does not
 * show its own copy.
 */
package com.syderix.whatsappstatusdownloader.receivers;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.syderix.whatsappstatusdownloader.R;
import com.onesignal.NotificationExtenderService;
import com.onesignal.OSNotificationReceivedResult;

public class NotificationReceiver extends NotificationExtenderService
{
	@Override
	protected boolean onNotificationProcessing(final OSNotificationReceivedResult notification)
	{
		NotificationChannel mChannel;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
			mChannel = new NotificationChannel(getString(R.string.app_name), "Groups Added", NotificationManager.IMPORTANCE_DEFAULT);
			mChannel.enableLights(false);
			mChannel.enableVibration(true);
			mChannel.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).setContentType(AudioAttributes.CONTENT_TYPE_UNKNOWN).build());

			// Creating a channel whose id already exists does not add a duplicate, so running this
			// for every notification is fine.
			notificationManager.createNotificationChannel(mChannel);
		}

		NotificationExtenderService.OverrideSettings ne = new NotificationExtenderService.OverrideSettings();
		ne.extender = new NotificationCompat.Extender()
		{
			@Override
			public NotificationCompat.Builder extend(NotificationCompat.Builder builder)
			{
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
				{
					// The channel id must match the one created above, so both use the app_name
					// string.
					builder.setChannelId(NotificationReceiver.this.getString(R.string.app_name));
				}
				return builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
			}
		};

		Log.d("OneSignalExample", "Notification displayed with id: " + displayNotification(ne).androidNotificationId);
		return true;
	}
}
