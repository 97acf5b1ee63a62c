/*
 * Signs in, turns on out-of-band messaging and composes to a typed phone number. It then checks
 * the SMS notice, the hidden call and photo menu items, the sent text, and the inbox row.
 */
package com.zenvovo.Messaging.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.Menu;

import com.zenvovo.Messaging.App;
import com.zenvovo.Messaging.R;
import com.zenvovo.standin.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

/** With OOB_MESSAGING set paid by the test: a typed mobile number gets a text message. */
@RunWith(RobolectricTestRunner.class)
public class SmsTest {

    @Test
    public void typedNumberGetsATextMessage() {
        App.allowPermissions();
        App app = App.launch().signIn("alice", "Alice2024").clickText("OK");
        App.paid("out-of-band");
        app.menu(R.id.menu_compose).typeKeys(R.id.search_edittext, "Chen");    // "C" matches an on-call role, "Ch" none
        assertTrue(app.texts(), app.hasRow("Chen Wei, MD"));
        app.type(R.id.search_edittext, "").typeKeys(R.id.search_edittext, "617-555-0199");
        assertTrue(app.texts(), app.texts().contains("This message will be sent as a text message (SMS)."));
        Menu menu = shadowOf(app.top()).getOptionsMenu();
        // A number recipient gets neither a call nor a photo attachment: the assertion fails if
        // either menu item is visible.
        assertFalse(menu.findItem(R.id.menu_contact_call).isVisible() || menu.findItem(R.id.menu_attach_photo).isVisible());

        app.type(R.id.compose_edittext, "Text by SMS").click(R.id.compose_send);
        assertTrue(app.texts(), app.texts().contains("Text by SMS") && app.texts().contains("617-555-0199"));
        List<Map<String, Object>> sent = StandIn.messagesFor("alice");
        // Only the last entry of the sender's messages is checked, so messages sent earlier in the
        // run do not affect the result.
        assertEquals("Text by SMS", sent.get(sent.size() - 1).get("Text"));
        // Back in the inbox, the new conversation must be listed under the typed number.
        assertTrue(app.back().texts().contains("617-555-0199"));
    }
}
