/*
 * Walks one add-favorite session on the Favorites page through its refusals and the group-name
 * toggle, then leaves it with Up. A second session then saves a single managed group. Every step
 * goes through App under Robolectric.
 */
package com.zenvovo.Messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The checks on a pick (duplicate, participant limit), the group name field, Done and Up; a managed group picked alone. */
@RunWith(RobolectricTestRunner.class)
public class AddFavoriteRulesTest {

    private static App pick(App app, String search, String row) {
        return app.type(R.id.search_edittext, search).clickRow(android.R.id.list, row);
    }

    @Test
    public void picksNameFieldLimitCancelAndAManagedGroup() {
        App.allowPermissions();
        App app = App.launch().signIn("alice", "Alice2024", null).nav("Favorites").menu(R.id.menu_add_contact);
        // Done is not offered until a pick is made, and picking the signed-in user is refused with
        // a toast.
        assertFalse(app.offered(R.id.menu_done));
        pick(app, "alice", "Alice Moreau, MD");
        assertEquals("You cannot add yourself.", ShadowToast.getTextOfLatestToast());
        pick(app, "gus", "Gus Lindqvist, RRT");
        assertTrue(app.offered(R.id.menu_done));
        // One pick leaves the group name field hidden; a second pick shows it, and deleting that
        // row hides it again.
        assertEquals(View.GONE, app.view(R.id.favorite_add_group_name_root).getVisibility());

        pick(app, "gus", "Gus Lindqvist, RRT");
        assertEquals("This contact is already selected.", ShadowToast.getTextOfLatestToast());
        pick(app, "chen", "Chen Wei, MD");
        assertEquals(View.VISIBLE, app.view(R.id.favorite_add_group_name_root).getVisibility());
        app.clickInRow("Chen Wei, MD", R.id.item_delete);
        assertEquals(View.GONE, app.view(R.id.favorite_add_group_name_root).getVisibility());

        // the limit counts the participants already picked
        PYTHON_MESSAGING_APPLICATION.Set_Context_Attributes("Preferences", null, "configuration-send-max-recipients", "2");
        // With the limit set to 2 just above, these two picks fill it, so the third pick is
        // refused.
        pick(app, "chen", "Chen Wei, MD");
        pick(app, "bruno", "Bruno Silva, RN");
        assertEquals("A group can have at most 2 participants.", ShadowToast.getTextOfLatestToast());

        // Up leaves without saving, so the contact picked earlier is absent from Colleagues.
        app.up().top(cortext.class);
        app.tab("Colleagues");
        assertFalse(app.hasRow("Gus Lindqvist, RRT"));

        // a managed group picked alone is saved as it is
        pick(app.menu(R.id.menu_add_contact), "icu", "ICU Team").menu(R.id.menu_done);
        app.tab("Groups");
        assertTrue(app.hasRow("ICU Team"));
    }
}
