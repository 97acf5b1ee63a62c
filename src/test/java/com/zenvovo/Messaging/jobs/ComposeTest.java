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

/** A new message to two people found by search starts their conversation. */
@RunWith(RobolectricTestRunner.class)
public class ComposeTest {

    @Test
    public void searchPickTwoAndSend() {
        App.allowPermissions();
        // alice has saved a group of bruno and gus under a name of her own, which bruno doesn't see
        App app = App.launch().signIn("bruno", "Bruno2024").clickText("OK");
        StandIn.sendMessage("alice", "Just us");
        app.settle().menu(R.id.menu_compose).top(ComposeMessage.class);
        app.type(R.id.search_edittext, "Al").clickRow("Alice Moreau, MD");
        app.type(R.id.search_edittext, "Gus").clickRow("Gus Lindqvist, RRT");
        app.type(R.id.compose_edittext, "Hello both").click(R.id.compose_send);
        assertTrue(app.texts(), app.texts().contains("Hello both") && app.texts().contains("(2) Alice Moreau, Gus Lindqvist"));
        assertEquals("Hello both", StandIn.messagesFor("alice").get(1).get("Text"));
        assertEquals("Hello both", StandIn.messagesFor("gus").get(0).get("Text"));
        // A recreated screen keeps its conversation.
        app.recreate();
        assertTrue(app.texts(), app.texts().contains("Hello both"));

        app.back().top(cortext.class);
        assertTrue(app.texts().contains("(2) Alice Moreau, Gus Lindqvist") && app.texts().contains("Me: Hello both"));

        // The conversation opened next shows and sends to its own people only.
        app.clickRow("Just us").type(R.id.compose_edittext, "Only Alice").click(R.id.compose_send);
        assertTrue(app.texts(), app.texts().contains("Just us") && !app.texts().contains("Hello both"));
        assertEquals(1, StandIn.messagesFor("gus").size());
    }
}
