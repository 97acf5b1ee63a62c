/*
 * Runs the add-favorite flow on the Favorites page under Robolectric through App. After signing in
 * with a PIN, two contacts are picked, a group name is typed and Done is chosen, which leads to an
 * organization prompt.
 */
package com.zenvovo.Messaging;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Picks from two directories ask for the group's organization; the group is saved in the chosen one. */
@RunWith(RobolectricTestRunner.class)
public class AddFavoriteDomainTest {

    @Test
    public void aGroupAcrossDirectoriesIsSavedInTheChosenOne() {
        App.allowPermissions();
        App app = App.launch().signIn("chen", "ChenWei2024", "4831").nav("Favorites").menu(R.id.menu_add_contact);
        app.type(R.id.search_edittext, "dana").clickRow(android.R.id.list, "Dana Okafor, PharmD");
        app.type(R.id.search_edittext, "bruno").clickRow(android.R.id.list, "Bruno Silva, RN");
        app.type(R.id.favorite_add_group_name, "Meds round").menu(R.id.menu_done);
        assertTrue(app.texts(), app.texts().contains("Choose the organization for this group"));
        // The prompt shows over AddFavorite. Choosing an organization row and then Done returns to
        // the main screen, whose Groups tab then lists the group with that organization.
        app.top(AddFavorite.class);
        app.clickRow("Riverside Medical Center").clickText("Done").top(cortext.class);
        app.tab("Groups");
        assertTrue(app.hasRow("Meds round"));
        app.clickRow("Meds round");
        assertTrue(app.texts(), app.texts().contains("Meds round | Saved group | Riverside Medical Center"));
    }
}
