/*
 * Goes through GroupInfo for two kinds of group: a managed group from the Directory, and a saved
 * group that becomes an ad hoc inbox group once unsaved. For each, it checks what the screen
 * offers and how many contacts compose gets.
 */
package com.zenvovo.Messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A managed group (favorite toggle, addressed by its key) and an ad hoc group (addressed by its members, named to save). */
@RunWith(RobolectricTestRunner.class)
public class GroupInfoBranchesTest {

    @Test
    public void managedAndAdHocGroups() {
        App.allowPermissions();
        App app = App.launch().signIn("alice", "Alice2024", null).nav("Directory").clickRow("ICU Team");
        app.top(GroupInfo.class);
        assertTrue(app.texts(), app.texts().startsWith("ICU Team | Managed group"));
        // Managed groups can't be edited.
        assertFalse(app.offered(R.id.menu_edit_group));
        app.clickActionView(R.id.menu_favorite).menu(R.id.menu_compose);
        // Compose gets one contact for the managed group rather than one per member.
        assertEquals(1, app.top(ComposeMessage.class).getIntent().getStringArrayExtra("contacts").length);
        app.back().back().nav("Favorites").tab("Groups");
        assertTrue(app.hasRow("ICU Team"));

        // the saved group, unsaved and written to, is an ad hoc group in the inbox
        app.clickRow("Cardiac Night Shift");
        assertTrue(app.offered(R.id.menu_edit_group));
        app.clickActionView(R.id.menu_favorite).clickText("OK").later(600).menu(R.id.menu_compose);
        app.type(R.id.compose_edittext, "Hello both").click(R.id.compose_send).later(600);
        // The sent message makes an inbox row named from the members. Its info button opens
        // GroupInfo without the edit item.
        app.back().nav("Inbox").clickInRow("(2) Bruno Silva, Gus Lindqvist", R.id.item_info).top(GroupInfo.class);
        assertFalse(app.offered(R.id.menu_edit_group));
        app.menu(R.id.menu_compose);
        assertEquals(2, app.top(ComposeMessage.class).getIntent().getStringArrayExtra("contacts").length);

        // Cancel on the name prompt leaves the group unsaved.
        app.back().clickActionView(R.id.menu_favorite).clickText("Cancel").later(600);
        assertFalse(app.texts(), app.texts().contains("Saved group"));
        app.clickActionView(R.id.menu_favorite).type(android.R.id.edit, "").clickText("OK");
        // An empty name is refused with a toast, and the prompt stays open for another try.
        assertEquals("Enter at least one character.", ShadowToast.getTextOfLatestToast());
        app.type(android.R.id.edit, "Night crew").clickText("OK").later(600);
        // The name becomes the title, and the group is listed under the Groups tab.
        assertTrue(app.texts(), app.texts().startsWith("Night crew | Saved group"));
        app.back().nav("Favorites").tab("Groups");
        assertTrue(app.hasRow("Night crew"));
    }
}
