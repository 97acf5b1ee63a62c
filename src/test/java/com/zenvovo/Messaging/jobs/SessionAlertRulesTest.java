/*
 * Checks three server-driven rules in one session. A reply refused for too many recipients shows
 * an error and is stored as undelivered. Withdrawn mobile access shows a message and exits the
 * app. A disabled account shows a message, exits, and leaves the app on Login at the next launch.
 */
package com.zenvovo.Messaging.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zenvovo.Messaging.App;
import com.zenvovo.Messaging.Login;
import com.zenvovo.Messaging.R;
import com.zenvovo.Messaging.cortext;
import com.zenvovo.standin.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SessionAlertRulesTest {

    @Test
    public void refusedMessageNoMobileAccessAndDisabledAccount() {
        App.allowPermissions();
        App app = App.launch().signIn("alice", "Alice2024", null);

        // the server refuses a reply: too many recipients for the organization now
        StandIn.sendMessage("bruno", "Can you cover bed 4?");
        // A recipient limit of 0 for the organization means any reply exceeds it.
        StandIn.setRecipientLimit("northgate.example", 0);
        app.settle().clickText("Can you cover bed 4?").type(R.id.compose_edittext, "Yes").click(R.id.compose_send);
        assertTrue(app.texts(), app.texts().contains("This message has too many recipients."));
        // Entry 1 of the account's stored messages is taken to be the refused reply, which follows
        // the incoming message at 0.
        assertEquals("undelivered", StandIn.messagesFor("alice").get(1).get("Status"));
        app.clickText("OK");

        // mobile access withdrawn: the app says so, signs out and ends
        StandIn.setMobileAccess("alice", false);
        assertTrue(app.settle().texts(), app.texts().contains("Your account is not allowed to use mobile devices."));
        app.clickText("OK");
        assertTrue(app.exited);

        // the account disabled: the app says so and is reset, signed out
        StandIn.setMobileAccess("alice", true);
        app = app.relaunch().signIn("alice", "Alice2024");
        app.top(cortext.class);
        StandIn.disableUser("alice");
        assertTrue(app.settle().texts(), app.texts().contains("Your account has been disabled."));
        app.clickText("OK");
        assertTrue(app.exited);
        app.relaunch().top(Login.class);
    }
}
