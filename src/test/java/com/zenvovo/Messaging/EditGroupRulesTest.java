/*
 * Edits a saved group from GroupInfo and checks each way out of EditGroup: Done, Up, a refused
 * Done, the discard prompt, and an emptied name.
 */
package com.zenvovo.Messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Fewer than two members refused, unchanged Done and Up, discarding changes, an empty name. */
@RunWith(RobolectricTestRunner.class)
public class EditGroupRulesTest {

    @Test
    public void membersUnchangedDiscardAndEmptyName() {
        App.allowPermissions();
        App app = App.launch().signIn("alice", "Alice2024", null).nav("Favorites").tab("Groups").clickRow("Cardiac Night Shift");
        // With nothing changed, Done and Up both return to GroupInfo without a prompt.
        app.menu(R.id.menu_edit_group).menu(R.id.menu_done).top(GroupInfo.class);
        app.menu(R.id.menu_edit_group).up().top(GroupInfo.class);

        // Removing one member leaves fewer than two, so Done is refused with a toast and EditGroup
        // stays open.
        app.menu(R.id.menu_edit_group).clickInRow("Bruno Silva, RN", R.id.item_delete).menu(R.id.menu_done);
        assertEquals("A group needs at least two participants.", ShadowToast.getTextOfLatestToast());
        app.up();
        assertTrue(app.texts(), app.texts().contains("Your changes to this group will be lost. Discard them?"));
        app.clickText("No").top(EditGroup.class);
        app.up().clickText("Yes").top(GroupInfo.class);
        assertTrue(app.texts(), app.texts().startsWith("Cardiac Night Shift | Saved group"));
        // Bruno is still listed, which shows that Yes discarded the removal.
        assertTrue(app.hasRow("Bruno Silva, RN"));

        // an empty name is not kept: the group gets one made of its members' names
        app.menu(R.id.menu_edit_group).type(R.id.favorite_add_group_name, "").menu(R.id.menu_done);
        // The generated name is the member count in brackets, then the names without the RN and
        // RRT suffixes shown on the contact rows.
        assertTrue(app.texts(), app.texts().startsWith("(2) Bruno Silva, Gus Lindqvist | Saved group"));
    }
}
