/*
 * Opens the Directory page and checks its header, its rows, search, the refresh button's progress
 * swap, and opening a contact. The page's whole text must match a pattern whose time of day
 * varies, for example "Last Updated: 9:05AM Today".
 */
package com.zenvovo.Messaging.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.zenvovo.Messaging.App;
import com.zenvovo.Messaging.ContactInfo;
import com.zenvovo.Messaging.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The home directory: browse, search by name or role, refresh with progress, open a contact. */
@RunWith(RobolectricTestRunner.class)
public class DirectoryTest {

    @Test
    public void browseSearchRefreshAndOpen() {
        App.allowPermissions();
        App app = App.launch().signIn("alice", "Alice2024", null).nav("Directory");
        assertTrue(app.texts(), app.texts().matches("Connected \\| Northgate General Hospital \\| Last Updated: \\d+:\\d\\d[AP]M Today \\| A \\| Alice Moreau, MD .*"));
        assertTrue(app.hasRow("Gus Lindqvist, RRT") && app.hasRow("ICU Team") && app.hasRow("Eli Novak"));

        // "res" keeps Gus and drops Bruno. Going back clears the search and restores the full
        // list.
        app.menu(R.id.menu_search).search("res");
        assertTrue(app.hasRow("Gus Lindqvist, RRT"));
        assertFalse(app.hasRow("Bruno Silva, RN"));
        app.back();
        assertTrue(app.hasRow("Bruno Silva, RN"));

        View refresh = app.view(R.id.directory_refresh), progress = app.view(R.id.directory_refresh_progress);
        // While refreshing, the progress view replaces the button. INVISIBLE, rather than GONE,
        // keeps both views' space in the layout.
        refresh.performClick();
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(View.INVISIBLE, refresh.getVisibility());
        // Once work settles, the button and progress view swap back.
        app.settle();
        assertEquals(View.INVISIBLE, progress.getVisibility());
        assertEquals(View.VISIBLE, refresh.getVisibility());

        app.clickRow("Chen Wei, MD").top(ContactInfo.class);
    }
}
