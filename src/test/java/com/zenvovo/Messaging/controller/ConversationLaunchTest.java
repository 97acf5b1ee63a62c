/*
 * Opens conversation links through App.open and checks the dialog each failure shows, then
 * requests a callback from the contact info screen. In app.texts() a dialog appears as [dialog]
 * followed by its title and message, separated by a bar.
 */
package com.zenvovo.Messaging.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.zenvovo.Messaging.App;
import com.zenvovo.Messaging.R;
import com.zenvovo.Messaging.cortext;
import com.zenvovo.standin.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** MainController's other ways into a conversation: links that fail, and the contact_info intent. */
@RunWith(RobolectricTestRunner.class)
public class ConversationLaunchTest {

    @Test
    public void unknownContactMissingCallbackAndContactIntent() {
        App.allowPermissions();
        App app = App.launch().signIn("alice", "Alice2024").clickText("OK");

        // A user the server does not know gives the Contact not found dialog, and dismissing it
        // leaves the empty inbox.
        app.open(App.link("cortext://conversation?user=nobody"));
        assertTrue(app.texts(), app.texts().contains("[dialog] Contact not found | This contact could not be found."));
        app.clickText("OK");
        assertTrue(app.texts(), app.texts().contains("No conversations yet"));

        // A callback parameter with an empty value gives the No callback number dialog.
        app.open(App.link("cortext://conversation?user=bruno&callback="));
        assertTrue(app.texts(), app.texts().contains("[dialog] No callback number | Set a callback number in My info first."));
        app.clickText("OK");

        // contact info, "Request callback", a number: the conversation opens with the callback ready to send
        StandIn.sendMessage("bruno", "Call me when free");
        app.settle().click(R.id.item_info).click(R.id.contact_request_callback_action).clickText("Mobile: 617-555-0101");
        app.top(cortext.class);
        ViewGroup bar = (ViewGroup) ((ViewGroup) app.view(R.id.compose_attachment_scroll)).getChildAt(0);
        assertEquals(1, bar.getChildCount());
        app.click(R.id.compose_send);
        // The callback is sent as the chosen number's digits without dashes, on the message after
        // bruno's, at index 1.
        assertEquals("6175550101", StandIn.messagesFor("bruno").get(1).get("Callback_Number"));
    }
}
