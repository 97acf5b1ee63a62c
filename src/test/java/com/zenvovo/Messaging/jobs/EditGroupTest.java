/*
 * Edits a saved group by renaming it, removing one member and adding another. After saving it
 * checks both GroupInfo and the Groups tab. Adding the removed member back gives the group the
 * same members as a managed group. The test checks that the group still shows as a saved group and
 * still offers editing.
 */
package com.zenvovo.Messaging.jobs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zenvovo.Messaging.App;
import com.zenvovo.Messaging.EditGroup;
import com.zenvovo.Messaging.GroupInfo;
import com.zenvovo.Messaging.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A saved group renamed, one member removed and one added; group info shows the new group. */
@RunWith(RobolectricTestRunner.class)
public class EditGroupTest {

    @Test
    public void renameRemoveAndAddAMember() {
        App.allowPermissions();
        App app = App.launch().signIn("alice", "Alice2024", null).nav("Favorites").tab("Groups").clickRow("Cardiac Night Shift");
        app.menu(R.id.menu_edit_group).top(EditGroup.class);
        assertTrue(app.texts(), app.texts().startsWith("Cardiac Night Shift | 131 | Bruno Silva, RN"));
        app.clickInRow("Bruno Silva, RN", R.id.item_delete);
        // The pick is made in the search results list, passed as android.R.id.list, rather than in
        // the member rows.
        app.type(R.id.search_edittext, "chen").clickRow(android.R.id.list, "Chen Wei, MD");
        // Done saves the name and members and lands on GroupInfo.
        app.type(R.id.favorite_add_group_name, "Cardiac Nights").menu(R.id.menu_done);

        app.top(GroupInfo.class);
        assertTrue(app.texts(), app.texts().startsWith("Cardiac Nights | Saved group"));
        assertTrue(app.hasRow("Gus Lindqvist, RRT") && app.hasRow("Chen Wei, MD"));
        assertFalse(app.hasRow("Bruno Silva, RN"));
        app.back().tab("Groups");
        assertTrue(app.hasRow("Cardiac Nights"));
        // The old name is gone from the Groups tab, so the rename replaced it rather than adding a
        // group.
        assertFalse(app.hasRow("Cardiac Night Shift"));

        // with bruno back its members are those of the managed ICU Team: still this saved group
        app.clickRow("Cardiac Nights").menu(R.id.menu_edit_group);
        // Bruno is added back, which matches the managed ICU Team's members.
        app.type(R.id.search_edittext, "bruno").clickRow(android.R.id.list, "Bruno Silva, RN").menu(R.id.menu_done);
        assertTrue(app.texts(), app.texts().startsWith("Cardiac Nights | Saved group"));
        // Matching a managed group's members does not turn this into a managed group; editing is
        // still offered.
        assertTrue(app.offered(R.id.menu_edit_group));
    }
}
