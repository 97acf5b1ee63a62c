/*
 * With the screen off, an incoming message raises exactly one notification. The notification is
 * cleared once the device is unlocked and cortext is on top. A second screen-off lasting 16
 * minutes ends on the forced lock screen.
 */
package com.zenvovo.Messaging.jobs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;

import com.zenvovo.Messaging.App;
import com.zenvovo.Messaging.PinLockForce;
import com.zenvovo.Messaging.cortext;
import com.zenvovo.standin.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScreenAndForegroundTest {

    @Test
    public void hiddenTheAppIsNotifiedShownItClearsAndUnlockedAfterIdleItLocks() {
        App.allowPermissions();
        App app = App.launch().signIn("chen", "ChenWei2024", "4831");
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);

        app.screenOff();
        StandIn.sendMessage("alice", "Bed 4 is asking for you");
        app.settle();
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        app.unlock().top(cortext.class);
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());

        // Sixteen minutes is past the 15-minute idle time used elsewhere in these tests, so
        // unlocking must show the lock screen.
        app.screenOff().later(16 * 60_000).unlock().top(PinLockForce.class);
    }
}
