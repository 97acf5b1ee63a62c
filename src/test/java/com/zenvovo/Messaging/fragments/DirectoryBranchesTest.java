/*
 * Signs in as chen and walks the Directory screen through its up menu: one directory narrows the
 * rows to its own people, a search narrows them again, All Directories widens them, and a refresh
 * tried against an unreachable server must end idle.
 */
package com.zenvovo.Messaging.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.zenvovo.Messaging.App;
import com.zenvovo.Messaging.R;
import com.zenvovo.standin.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The list of directories of a user in two, one picked, all of them, a search in one, a failed refresh. */
@RunWith(RobolectricTestRunner.class)
public class DirectoryBranchesTest {

    @Test
    public void directoriesListSearchAndFailedRefresh() {
        App.allowPermissions();
        App app = App.launch().signIn("chen", "ChenWei2024", "4831").nav("Directory").menu(R.id.menu_up);
        // texts() is also the failure message, and its entries read as one ' | '-separated string,
        // so the order of the three choices is checked too.
        assertTrue(app.texts(), app.texts().contains("All Directories | Northgate General Hospital | Riverside Medical Center"));

        app.clickRow("Riverside Medical Center");
        assertTrue(app.texts(), app.texts().contains("Riverside Medical Center | Last Updated"));
        assertTrue(app.hasRow("Dana Okafor, PharmD") && app.hasRow("Hana Sato, MD"));
        // Gus appears under All Directories below, so his absence here shows that the picked
        // directory filters the rows.
        assertFalse(app.hasRow("Gus Lindqvist, RRT"));
        app.menu(R.id.menu_search).search("pharm");
        assertTrue(app.hasRow("Dana Okafor, PharmD"));
        assertFalse(app.hasRow("Hana Sato, MD"));

        app.back().menu(R.id.menu_up).clickRow("All Directories");
        assertTrue(app.hasRow("Dana Okafor, PharmD") && app.hasRow("Gus Lindqvist, RRT"));

        StandIn.setServerReachable(false);
        app.click(R.id.directory_refresh);
        assertEquals(View.VISIBLE, app.view(R.id.directory_refresh).getVisibility());
        // The progress view is INVISIBLE rather than GONE: after the failed refresh the spinner is
        // stopped and the button is back.
        assertEquals(View.INVISIBLE, app.view(R.id.directory_refresh_progress).getVisibility());
    }
}
