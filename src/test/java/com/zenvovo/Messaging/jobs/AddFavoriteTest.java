/*
 * Signs in as alice and uses the Favorites add screen twice: one picked contact becomes a
 * Colleagues favorite, and two picked contacts with a name become a saved group under Groups.
 */
package com.zenvovo.Messaging.jobs;

import static org.junit.Assert.assertTrue;

import com.zenvovo.Messaging.AddFavorite;
import com.zenvovo.Messaging.App;
import com.zenvovo.Messaging.R;
import com.zenvovo.Messaging.cortext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A favorite added from the search, then a saved group of two contacts with a name. */
@RunWith(RobolectricTestRunner.class)
public class AddFavoriteTest {

    @Test
    public void addAFavoriteThenASavedGroupOfTwo() {
        App.allowPermissions();
        App app = App.launch().signIn("alice", "Alice2024", null).nav("Favorites");
        app.menu(R.id.menu_add_contact).top(AddFavorite.class);
        // Typing filters the search results, and the pick is taken from the android.R.id.list
        // rows.
        app.type(R.id.search_edittext, "gus").clickRow(android.R.id.list, "Gus Lindqvist, RRT");
        app.menu(R.id.menu_done).top(cortext.class);
        app.tab("Colleagues");
        assertTrue(app.hasRow("Gus Lindqvist, RRT"));

        app.menu(R.id.menu_add_contact);
        app.type(R.id.search_edittext, "bruno").clickRow(android.R.id.list, "Bruno Silva, RN");
        app.type(R.id.search_edittext, "chen").clickRow(android.R.id.list, "Chen Wei, MD");
        app.type(R.id.favorite_add_group_name, "Night team");
        // With two contacts picked and a name typed, the screen shows Add group and the count 140.
        assertTrue(app.texts(), app.texts().contains("Add group") && app.texts().contains("140"));
        app.menu(R.id.menu_done).top(cortext.class);
        // Opening the group lists both members.
        app.tab("Groups").clickRow("Night team");
        assertTrue(app.hasRow("Bruno Silva, RN") && app.hasRow("Chen Wei, MD"));
    }
}
