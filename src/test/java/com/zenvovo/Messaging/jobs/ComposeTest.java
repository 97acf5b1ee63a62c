package com.zenvovo.Messaging.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zenvovo.Messaging.App;
import com.zenvovo.Messaging.ComposeMessage;
import com.zenvovo.Messaging.R;
import com.zenvovo.Messaging.cortext;
import com.zenvovo.standin.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J16: a new message to two people found by search starts their conversation. */
@RunWith(RobolectricTestRunner.class)
public class ComposeTest {

    @Test
    public void searchPickTwoAndSend() {
        App.allowPermissions();
        App app = App.launch().signIn("alice", "Alice2024").clickText("OK");
        StandIn.sendMessage("bruno", "Just us");
        app.settle().menu(R.id.menu_compose).top(ComposeMessage.class);
        app.type(R.id.search_edittext, "Br").clickRow("Bruno Silva, RN");
        app.type(R.id.search_edittext, "Chen").clickRow("Chen Wei, MD");
        app.type(R.id.compose_edittext, "Hello both").click(R.id.compose_send);
        assertTrue(app.texts(), app.texts().contains("Hello both") && app.texts().contains("(2) Bruno Silva, Chen Wei"));
        assertEquals("Hello both", StandIn.messagesFor("bruno").get(1).get("Text"));
        assertEquals("Hello both", StandIn.messagesFor("chen").get(0).get("Text"));

        app.back().top(cortext.class);
        assertTrue(app.texts().contains("(2) Bruno Silva, Chen Wei") && app.texts().contains("Me: Hello both"));

        // The conversation opened next shows and sends to its own people only.
        app.clickRow("Just us").type(R.id.compose_edittext, "Only Bruno").click(R.id.compose_send);
        assertTrue(app.texts(), app.texts().contains("Just us") && !app.texts().contains("Hello both"));
        assertEquals(1, StandIn.messagesFor("chen").size());
    }
}
