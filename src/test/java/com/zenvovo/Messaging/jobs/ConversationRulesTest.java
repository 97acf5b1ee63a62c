package com.zenvovo.Messaging.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.zenvovo.Messaging.App;
import com.zenvovo.Messaging.PYTHON_MESSAGING_APPLICATION;
import com.zenvovo.Messaging.R;
import com.zenvovo.standin.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

/**
 * Rules: no empty text goes out; urgent (PRIORITY_MESSAGING, on by default) marks one message; an
 * undelivered message is resent by a tap; quick text shows only when paid and adds to the text.
 */
@RunWith(RobolectricTestRunner.class)
public class ConversationRulesTest {

    @Test
    public void emptyUrgentResendAndQuickText() {
        App.allowPermissions();
        App app = App.launch().signIn("alice", "Alice2024").clickText("OK");
        StandIn.sendMessage("bruno", "Hello Alice");
        app.settle().clickRow("Hello Alice");
        // Send is not clickable on an empty box, and stays so when the box holds only spaces.
        assertFalse(app.view(R.id.compose_send).isClickable());
        assertFalse(app.type(R.id.compose_edittext, "   ").view(R.id.compose_send).isClickable());
        assertEquals(1, StandIn.messagesFor("bruno").size());

        // The priority toggle marks only the next message: "Urgent one" carries "urgent" and
        // "Routine one" carries no priority.
        app.click(R.id.compose_priority).type(R.id.compose_edittext, "Urgent one").click(R.id.compose_send);
        app.type(R.id.compose_edittext, "Routine one").click(R.id.compose_send);
        List<Map<String, Object>> bruno = StandIn.messagesFor("bruno");
        assertEquals("urgent", bruno.get(1).get("Priority"));
        assertEquals(null, bruno.get(2).get("Priority"));

        StandIn.setServerReachable(false);
        app.type(R.id.compose_edittext, "Lost one").click(R.id.compose_send);
        assertTrue(app.texts().contains("Lost one | Not Sent"));
        assertEquals(3, StandIn.messagesFor("bruno").size());
        StandIn.setServerReachable(true);
        // Tapping the failed row resends it, so it arrives at index 3 and loses its "Not Sent"
        // mark.
        app.settle().clickRow("Lost one");
        assertFalse(app.texts().contains("Not Sent"));
        assertEquals("Lost one", StandIn.messagesFor("bruno").get(3).get("Text"));

        assertFalse(shadowOf(app.top()).getOptionsMenu().findItem(R.id.menu_quick_text).isVisible());
        App.paid("quick-text");
        // The options menu must be rebuilt for the newly paid feature to appear.
        app.top().invalidateOptionsMenu();
        app.type(R.id.compose_edittext, "Yes,").menu(R.id.menu_quick_text).clickRow("On my way");
        // The picked quick text is appended after a space to what was already typed.
        assertEquals("Yes, On my way", app.<EditText>view(R.id.compose_edittext).getText().toString());
    }
}
