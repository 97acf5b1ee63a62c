/*
 * Drives the signed-in app through the Favorites section. It checks which favorites each tab
 * keeps, that a group row opens group info and a colleague row opens contact info, and that
 * removing a favorite asks for confirmation first. Each chained App call acts on whatever screen
 * the previous step left on top, so the order of the steps matters.
 */
package com.zenvovo.Messaging.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zenvovo.Messaging.App;
import com.zenvovo.Messaging.ContactInfo;
import com.zenvovo.Messaging.GroupInfo;
import com.zenvovo.Messaging.R;
import com.zenvovo.Messaging.cortext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The favorites tabs list alice's seeded favorites; a row opens it; a long-press removes one. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {

    @Test
    public void listOpenAndRemoveAFavorite() {
        // Permissions are granted before launch so no permission prompt covers the list, as
        // happens in PermissionsTest when they are not.
        App.allowPermissions();
        App app = App.launch().signIn("alice", "Alice2024", null).nav("Favorites");
        assertTrue(app.hasRow("Bruno Silva, RN") && app.hasRow("Chen Wei, MD") && app.hasRow("Cardiac Night Shift"));
        app.tab("Colleagues");
        assertTrue(app.hasRow("Chen Wei, MD"));
        assertFalse(app.hasRow("Cardiac Night Shift"));
        app.tab("Groups");
        assertTrue(app.hasRow("Cardiac Night Shift"));
        assertFalse(app.hasRow("Chen Wei, MD"));

        app.clickRow("Cardiac Night Shift");
        app.top(GroupInfo.class);
        app.back().tab("All").clickRow("Chen Wei, MD");
        assertEquals("Chen Wei, MD", ((ContactInfo) app.top(ContactInfo.class)).getContact().getDisplayName());

        // The long-press and delete item act on one favorite, and the confirmation text is checked
        // before Remove. Afterwards only that row may go: the colleague favorite must still be
        // listed.
        app.back().longClickText("Bruno Silva, RN").menu(R.id.menu_delete);
        assertTrue(app.texts(), app.texts().contains("Remove this favorite?"));
        app.clickText("Remove");
        app.top(cortext.class);
        assertFalse(app.hasRow("Bruno Silva, RN"));
        assertTrue(app.hasRow("Chen Wei, MD"));
    }
}
