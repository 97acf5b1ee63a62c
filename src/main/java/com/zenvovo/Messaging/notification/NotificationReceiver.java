package com.zenvovo.Messaging.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the broadcast sent when the user dismisses the message notification.
 */
public class NotificationReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		if (Notifications.NOTIFICATION_ACTION_DELETED.equals(intent.getAction()))
		{
			Notifications.handleNotificationDeleted(context);
		}
	}
}
