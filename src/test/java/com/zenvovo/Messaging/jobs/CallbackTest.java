package com.zenvovo.Messaging.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.zenvovo.Messaging.App;
import com.zenvovo.Messaging.R;
import com.zenvovo.Messaging.cortext;
import com.zenvovo.standin.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/** A callback request on one of the user's numbers reaches the contact; its call button dials it. */
@RunWith(RobolectricTestRunner.class)
public class CallbackTest {

    @Test
    public void requestCallbackThenDialFromTheBubble() {
        App.allowPermissions();
        App app = App.launch().signIn("alice", "Alice2024").clickText("OK");
        StandIn.sendMessage("bruno", "Hello Alice");
        app.settle().clickRow("Hello Alice").back();    // a conversation page shown and closed before
        app.clickInRow("Hello Alice", R.id.item_info).click(R.id.contact_request_callback_action);
        app.clickRow("Mobile: 617-555-0101").top(cortext.class);
        app.click(R.id.compose_send);
        // Index 1, because bruno's list already holds the setup message at index 0.
        Map<String, Object> request = StandIn.messagesFor("bruno").get(1);
        // The request carries bare digits, while the bubble below shows the formatted "(617)
        // 555-0101".
        assertEquals("6175550101", request.get("Callback_Number"));
        assertTrue(app.texts(), app.texts().contains("Call requested | Mobile | (617) 555-0101"));

        app.clickInRow("Call requested", R.id.message_callback_button);
        Intent dial = app.outside.get(0);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:6175550101", dial.getDataString());
    }
}
