/*
 * Signs in as alice on Favorites and exercises multi-select. A long press starts it, taps add
 * rows, and back ends it. The delete menu asks for confirmation, where Cancel keeps the rows and
 * Remove drops a contact and a saved group together.
 */
package com.zenvovo.Messaging.fragments;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zenvovo.Messaging.App;
import com.zenvovo.Messaging.R;
import com.zenvovo.Messaging.cortext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Multi-select on the favorites list: taps select, back leaves select mode, Cancel keeps, Remove removes both kinds. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesRemoveTest {

    @Test
    public void selectModeCancelAndRemoveOfAContactAndASavedGroup() {
        App.allowPermissions();
        App app = App.launch().signIn("alice", "Alice2024", null).nav("Favorites");

        // in select mode a tap selects instead of opening; back leaves select mode
        app.longClickText("Chen Wei, MD").clickRow("Bruno Silva, RN");
        // cortext still on top shows that the tap on Bruno selected him rather than opening a
        // conversation.
        app.top(cortext.class);
        assertTrue(app.texts(), app.texts().contains("2 Items Selected"));
        app.back();
        assertFalse(app.texts().contains("Items Selected"));

        app.longClickText("Chen Wei, MD").menu(R.id.menu_delete).clickText("Cancel");
        assertTrue(app.hasRow("Chen Wei, MD"));

        // A group and a contact are selected together, so the dialog counts 2 and one Remove must
        // handle both kinds.
        app.longClickText("Cardiac Night Shift").clickRow("Bruno Silva, RN").menu(R.id.menu_delete);
        assertTrue(app.texts(), app.texts().contains("Remove these 2 favorites?"));
        app.clickText("Remove");
        assertFalse(app.hasRow("Bruno Silva, RN"));
        assertFalse(app.hasRow("Cardiac Night Shift"));
        app.tab("Groups");
        // The group is checked on its own tab too, and with both removed the list there is empty.
        assertFalse(app.hasRow("Cardiac Night Shift"));
        assertTrue(app.texts(), app.texts().contains("No favorites yet"));
    }
}
