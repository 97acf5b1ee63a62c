/*
 * Exercises the info screen of a saved group, reached from the Groups tab of favorites. It checks
 * the participant list, composing to the group, and unsaving and then resaving the group under a
 * new name. Finally it builds an unsaved group from a new conversation, names it on its info
 * screen, and composes from it. The last assertion reads each member's received messages through
 * StandIn.messagesFor, so the check runs on what was delivered rather than on what the screen
 * shows.
 */
package com.zenvovo.Messaging.jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zenvovo.Messaging.App;
import com.zenvovo.Messaging.ComposeMessage;
import com.zenvovo.Messaging.ContactInfo;
import com.zenvovo.Messaging.GroupInfo;
import com.zenvovo.Messaging.R;
import com.zenvovo.standin.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A saved group's info: members, compose to the group, unsave it and save it again under a name; compose to a group just named there. */
@RunWith(RobolectricTestRunner.class)
public class GroupInfoTest {

    @Test
    public void membersComposeUnsaveAndSave() {
        App.allowPermissions();
        App app = App.launch().signIn("alice", "Alice2024", null).nav("Favorites").tab("Groups").clickRow("Cardiac Night Shift");
        app.top(GroupInfo.class);
        assertTrue(app.texts(), app.texts().startsWith("Cardiac Night Shift | Saved group | Northgate General Hospital | Participants"));
        assertTrue(app.hasRow("Bruno Silva, RN") && app.hasRow("Gus Lindqvist, RRT"));

        app.clickRow("Gus Lindqvist, RRT").top(ContactInfo.class);
        app.back().menu(R.id.menu_compose);
        // The saved group reaches compose as a single entry in the "contacts" extra. That array is
        // kept so the test can later show that resaving under a new name still yields the same
        // recipients.
        String[] to = app.top(ComposeMessage.class).getIntent().getStringArrayExtra("contacts");
        assertEquals(1, to.length);
        app.back().clickActionView(R.id.menu_favorite);
        assertTrue(app.texts(), app.texts().contains("Remove this group from your favorites?"));
        app.clickText("OK").later(600);
        // Once unsaved, the header no longer shows the group name; it shows a member count
        // followed by the members' names.
        assertTrue(app.texts(), app.texts().startsWith("(2) Bruno Silva, Gus Lindqvist |"));

        app.clickActionView(R.id.menu_favorite);
        assertTrue(app.texts(), app.texts().contains("Enter a name for this group"));
        // Resaving asks for a name in the dialog's edit field. The test waits with later(600)
        // before reading the header, as it did after the unsave.
        app.type(android.R.id.edit, "Night crew").clickText("OK").later(600);
        assertTrue(app.texts(), app.texts().startsWith("Night crew | Saved group"));
        app.menu(R.id.menu_compose);
        assertArrayEquals(to, app.top(ComposeMessage.class).getIntent().getStringArrayExtra("contacts"));

        app.back().back().tab("All");
        assertTrue(app.hasRow("Night crew"));
        assertFalse(app.hasRow("Cardiac Night Shift"));

        // a group written to, then named on its info: compose reaches its members
        app.nav("Inbox").menu(R.id.menu_compose).type(R.id.search_edittext, "Chen").clickRow("Chen Wei, MD");
        app.type(R.id.search_edittext, "Gus").clickRow("Gus Lindqvist, RRT").type(R.id.compose_edittext, "Bed 4 first").click(R.id.compose_send);
        app.back().clickInRow("(2) Chen Wei, Gus Lindqvist", R.id.item_info).clickActionView(R.id.menu_favorite);
        app.type(android.R.id.edit, "Triage Desk").clickText("OK").later(600).menu(R.id.menu_compose);
        app.type(R.id.compose_edittext, "Triage now").click(R.id.compose_send);
        // Both members already received the earlier message sent to the unnamed pair, so the
        // message sent after naming is read at index 1 for each of them.
        for (String member : new String[] {"chen", "gus"})
            assertEquals("Triage now", StandIn.messagesFor(member).get(1).get("Text"));
    }
}
