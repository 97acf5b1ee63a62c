/*
 * Checks notifications raised while the app is in the background. There is one per conversation,
 * and its text and count update with each message; its tap intent opens the conversation and its
 * delete intent clears it. The channel depends on urgency and on whether an urgent message was
 * already seen, and a tap on another sender's notification opens that sender's conversation. The
 * helpers read what Robolectric's NotificationManager shadow recorded, and notification also
 * demands exactly one shown.
 */
package com.zenvovo.Messaging.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;

import com.zenvovo.Messaging.App;
import com.zenvovo.Messaging.R;
import com.zenvovo.Messaging.cortext;
import com.zenvovo.standin.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

    /**
     * Returns every notification posted so far, as recorded by the Robolectric shadow of the
     * NotificationManager.
     */
    public static List<Notification> shown() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications();
    }

    /** "title | text | sub-text" of the one notification shown. */
    public static String notification() {
        // Requiring exactly one makes index 0 unambiguous; with two conversations notified the
        // helper fails instead of picking one.
        assertEquals(1, shown().size());
        Notification n = shown().get(0);
        // The title is read as a String, while text and sub-text are read as CharSequence; a
        // missing extra joins in as "null".
        return n.extras.getString(Notification.EXTRA_TITLE) + " | " + n.extras.getCharSequence(Notification.EXTRA_TEXT)
                + " | " + n.extras.getCharSequence(Notification.EXTRA_SUB_TEXT);
    }

    @Test
    public void aNotificationPerConversationTapToOpenSwipeToClear() throws PendingIntent.CanceledException {
        App.allowPermissions();
        // home() takes the app off screen before any message arrives, so the incoming messages
        // raise notifications.
        App app = App.launch().signIn("alice", "Alice2024").clickText("OK").home();

        StandIn.sendMessage("bruno", "Hello Alice");
        app.settle();
        assertEquals("Bruno Silva | Hello Alice | 1 new message", notification());
        StandIn.sendMessage("bruno", "Are you there?");
        app.settle();
        // A second message from the same sender updates the notification rather than adding one:
        // there is still one, with the newest text and a count of 2.
        assertEquals("Bruno Silva | Are you there? | 2 new messages", notification());

        // Sending the contentIntent acts as a tap, and the opened conversation must hold both
        // messages.
        shown().get(0).contentIntent.send();
        app.settle().top(cortext.class);
        assertTrue(app.texts(), app.texts().contains("Hello Alice | ") && app.texts().contains("Are you there? | "));

        app.home();
        StandIn.sendMessage("bruno", "Never mind");
        app.settle();
        // Sending the deleteIntent acts as a swipe away; afterwards no notification may remain.
        shown().get(0).deleteIntent.send();
        app.settle();
        assertEquals(0, shown().size());

        // urgent, with no alert sound chosen yet: the urgent channel
        StandIn.sendMessage("bruno", "Room 4 now", "urgent");
        app.settle();
        // Steps.notificationChannel() gives the channel that is compared here by its id.
        assertEquals("UrgentID", Steps.notificationChannel().getId());

        // an urgent message seen in the app, then a routine one in the background: the routine channel
        shown().get(0).contentIntent.send();
        app.settle().top(cortext.class);
        StandIn.sendMessage("bruno", "Room 5 too", "urgent");
        app.settle().home();
        StandIn.sendMessage("bruno", "Please renew the vancomycin order");
        app.settle();
        assertEquals("RoutineID", Steps.notificationChannel().getId());

        // A tap on another sender's notification opens that sender's conversation over the page left open.
        StandIn.sendMessage("dana", "Inhaler teaching done for bed 9");
        app.settle();
        // Only the notification whose title starts with the new sender's name is tapped, because
        // the earlier sender's notification may still be shown.
        for (Notification n : shown()) {
            if (n.extras.getString(Notification.EXTRA_TITLE).startsWith("Dana")) n.contentIntent.send();
        }
        app.settle().top(cortext.class);
        app.type(R.id.compose_edittext, "Thanks, which inhaler?").click(R.id.compose_send);
        // The open conversation must be the new sender's, not the page left open before. The reply
        // must reach that sender as their second stored message.
        assertTrue(app.texts(), app.hasRow("Inhaler teaching done for bed 9") && !app.hasRow("Please renew the vancomycin order"));
        assertEquals("Thanks, which inhaler?", StandIn.messagesFor("dana").get(1).get("Text"));
    }
}
