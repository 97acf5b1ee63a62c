/*
 * Each nav call switches section, and each assertion looks for one text only that section shows.
 * Back from Account returns to the empty inbox, where an incoming message must raise the unread
 * count.
 */
package com.zenvovo.Messaging.jobs;

import static org.junit.Assert.assertTrue;

import com.zenvovo.Messaging.App;
import com.zenvovo.standin.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The navigation list switches the main sections; the inbox title counts unread messages. */
@RunWith(RobolectricTestRunner.class)
public class MainSectionsTest {

    @Test
    public void navigationListSwitchesSectionsAndInboxTitleCountsUnread() {
        App.allowPermissions();
        App app = App.launch().signIn("alice", "Alice2024").clickText("OK");
        assertTrue(app.nav("Favorites").texts().contains("Cardiac Night Shift"));
        assertTrue(app.nav("Directory").texts().contains("Last Updated"));
        assertTrue(app.nav("Settings").texts().contains("Urgent message alerts"));
        assertTrue(app.nav("Account").texts().contains("My callback numbers"));
        assertTrue(app.back().texts().contains("No conversations yet"));

        StandIn.sendMessage("bruno", "Hello Alice");
        // settle lets the incoming message reach the inbox before the title is read. The assertion
        // message prints every screen text if the check fails.
        assertTrue(app.settle().texts(), app.texts().contains("Inbox (1)"));
    }
}
