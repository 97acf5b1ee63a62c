package com.zenvovo.Messaging.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zenvovo.Messaging.App;
import com.zenvovo.Messaging.R;
import com.zenvovo.standin.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

/** A text sent in a conversation shows there and reaches the recipient. */
@RunWith(RobolectricTestRunner.class)
public class ConversationTest {

    @Test
    public void sentTextShowsAndReachesRecipient() throws Exception {
        App.allowPermissions();
        App app = App.launch().signIn("alice", "Alice2024").clickText("OK");
        StandIn.sendMessage("bruno", "Hello Alice");
        app.settle().clickRow("Hello Alice").type(R.id.compose_edittext, "Hi Bruno").click(R.id.compose_send);
        assertTrue(app.texts(), app.texts().contains("Hello Alice") && app.texts().contains("Hi Bruno"));
        List<Map<String, Object>> bruno = StandIn.messagesFor("bruno");
        assertEquals("Hi Bruno", bruno.get(1).get("Text"));
        assertEquals("Alice Moreau", bruno.get(1).get("Sender_Name"));

        // The page under a new message to bruno from his info shows its conversation again, and a reply reaches him.
        app.top().getActionBar().getCustomView().performClick();    // the title
        app.settle().click(R.id.contact_send_message_action);
        app.type(R.id.compose_edittext, "Consult booked").click(R.id.compose_send).back();
        app.type(R.id.compose_edittext, "See you").click(R.id.compose_send);
        assertTrue(app.texts(), app.hasRow("Hello Alice") && app.hasRow("Consult booked"));
        assertEquals("See you", StandIn.messagesFor("bruno").get(3).get("Text"));

        // A new message left open by Home, then a tap on bruno's notification: his conversation, and the reply reaches him alone.
        app.back().menu(R.id.menu_compose).type(R.id.search_edittext, "Gus").clickRow("Gus Lindqvist, RRT");
        app.type(R.id.search_edittext, "Chen").clickRow("Chen Wei, MD");
        app.type(R.id.compose_edittext, "Extubation trial at 10").click(R.id.compose_send).home();
        StandIn.sendMessage("bruno", "Bed 5 sats are dropping");
        app.settle();
        NotificationTest.shown().get(0).contentIntent.send();
        app.settle().type(R.id.compose_edittext, "On my way to bed 5").click(R.id.compose_send);
        assertTrue(app.texts(), app.hasRow("Bed 5 sats are dropping") && !app.hasRow("Extubation trial at 10"));
        assertEquals("On my way to bed 5", StandIn.messagesFor("bruno").get(5).get("Text"));
        assertEquals(1, StandIn.messagesFor("gus").size());
    }
}
