package com.zenvovo.Messaging.jobs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import com.zenvovo.Messaging.App;

import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Steps the settings and account jobs share: the notification shown, other apps, a field's focus. */
final class Steps {

    private Steps() {
    }

    /** The channel of the notification shown, or null when none is. */
    static NotificationChannel notificationChannel() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = NotificationTest.shown();
        return shown.isEmpty() ? null : manager.getNotificationChannel(shown.get(shown.size() - 1).getChannelId());
    }

    /** Another app on the device handles this intent (shown in the app's choosers under the label). */
    static void installed(Intent intent, String label) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "org.example." + label.toLowerCase();
        info.activityInfo.name = info.activityInfo.packageName + ".Main";
        info.nonLocalizedLabel = label;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    /** Moves the focus to a field (the one that had it loses it), as a tap into the field does. */
    static App focus(App app, int id) {
        app.view(id).requestFocus();
        return app.settle();
    }
}
