/*
 * Signs in without granting permissions first and checks the prompt and the exact permission
 * request. It then grants the permissions and waits for the notification channels to appear.
 */
package com.zenvovo.Messaging.jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Context;

import com.zenvovo.Messaging.App;
import com.zenvovo.Messaging.cortext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PermissionsTest {

    @Test
    public void theAppAsksForItsPermissionsAndOnceAllowedSetsUpItsChannels() throws Exception {
        App app = App.launch().signIn("alice", "Alice2024").clickText("OK");
        assertTrue(app.texts(), app.texts().contains("Permission needed"));
        app.clickText("Settings");
        // Robolectric records the last permission request made by the main activity. The request
        // must list these five permissions in this order.
        assertArrayEquals(new String[] { Manifest.permission.READ_CONTACTS, Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CAMERA, Manifest.permission.POST_NOTIFICATIONS },
                shadowOf(app.top(cortext.class)).getLastRequestedPermission().requestedPermissions);

        App.allowPermissions();
        // interrupt is called after granting and before the dialog check, which must then find no
        // dialog.
        app.interrupt();
        assertNull(app.texts(), app.dialog());
        NotificationManager channels = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Channel creation may finish on another thread, so the loop polls up to 100 times with 20
        // ms sleeps, about two seconds in all, until three channels exist.
        for (int i = 0; i < 100 && channels.getNotificationChannels().size() < 3; i++)
            Thread.sleep(20);
        assertEquals(3, channels.getNotificationChannels().size());
    }
}
