/*
 * Sends two messages to the signed-in user, the first while the app is in front and the second
 * after pressing Home. It then opens the app the way the launcher does and checks that the
 * notification is gone.
 */
package com.zenvovo.Messaging.notification;

import static org.junit.Assert.assertEquals;

import android.content.ComponentName;
import android.content.Intent;

import com.zenvovo.Messaging.App;
import com.zenvovo.Messaging.cortext;
import com.zenvovo.Messaging.jobs.NotificationTest;
import com.zenvovo.standin.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** No notification while the app is on screen; back from the launcher, the session start clears it. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    @Test
    public void foregroundThenBackgroundThenLauncher() {
        App.allowPermissions();
        App app = App.launch().signIn("alice", "Alice2024").clickText("OK");
        StandIn.sendMessage("bruno", "Seen the labs?");
        app.settle();
        assertEquals(0, NotificationTest.shown().size());

        app.home();
        StandIn.sendMessage("bruno", "Potassium is high");
        app.settle();
        // The count reads two because the message received while the app was in front also counts
        // toward it, even though it raised no notification.
        assertEquals("Bruno Silva | Potassium is high | 2 new messages", NotificationTest.notification());

        // A launcher-style MAIN intent for cortext; after it, the shown notification must be
        // cleared.
        app.open(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setComponent(new ComponentName(RuntimeEnvironment.getApplication(), cortext.class)));
        assertEquals(0, NotificationTest.shown().size());
    }
}
