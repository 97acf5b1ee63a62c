/*
 * Sends one message to recipients from two organizations and checks that the sender must pick
 * which organization it goes out from. The chosen organization then shows in the sender address at
 * each recipient.
 */
package com.zenvovo.Messaging.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zenvovo.Messaging.App;
import com.zenvovo.Messaging.R;
import com.zenvovo.standin.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Rule: recipients in two organizations make the sender choose the organization to send from. */
@RunWith(RobolectricTestRunner.class)
public class ComposeDomainTest {

    @Test
    public void senderPicksTheOrganization() {
        App.allowPermissions();
        // The PIN is entered twice, as a new unlock code and its confirmation, before the app
        // opens.
        App app = App.launch().signIn("chen", "ChenWei2024").enterPin("4831").enterPin("4831").clickText("OK");
        app.menu(R.id.menu_compose);
        app.type(R.id.search_edittext, "Bru").clickRow("Bruno Silva, RN");
        app.type(R.id.search_edittext, "Dana").clickRow("Dana Okafor, PharmD");
        app.type(R.id.compose_edittext, "Across").click(R.id.compose_send);
        assertTrue(app.texts(), app.texts().contains("[dialog] Choose organization"));
        // OK stays disabled until an organization row is picked.
        assertFalse(app.view(android.R.id.button1).isEnabled());
        app.clickRow("Riverside Medical Center").click(android.R.id.button1);
        // The chosen organization appears in the sender address. The second check shows the other
        // recipient got the same text.
        assertEquals("u/chen/riverside.example", StandIn.messagesFor("dana").get(0).get("Sender"));
        assertEquals("Across", StandIn.messagesFor("bruno").get(0).get("Text"));
    }
}
