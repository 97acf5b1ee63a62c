/*
 * After the invite code is entered, the test first sees the join in progress, then sees it finish
 * with a toast, a new list row and a confirmation dialog. Last, it browses into the new directory
 * from the Directory section.
 */
package com.zenvovo.Messaging.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.ProgressDialog;

import com.zenvovo.Messaging.App;
import com.zenvovo.Messaging.Directories;
import com.zenvovo.Messaging.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Joining a directory with the seeded invite code from Settings; the new directory shows. */
@RunWith(RobolectricTestRunner.class)
public class JoinDirectoryTest {

    /**
     * True while any dialog Robolectric recorded as shown is a ProgressDialog still on screen. It
     * shows the join's progress indicator appearing and then closing.
     */
    private static boolean joining() {
        return ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog && d.isShowing());
    }

    @Test
    public void joinWithAnInviteCode() {
        App.allowPermissions();
        App app = App.launch().signIn("alice", "Alice2024", null).nav("Settings").click(R.id.settings_account_directories);
        app.top(Directories.class);
        app.type(R.id.directories_invite_code, "RMC-7305").click(R.id.directories_add);
        assertTrue(joining());
        // Right after Add the join must still be running; after later(1600) it must have ended.
        app.later(1600);
        assertFalse(joining());
        assertEquals("Directory added.", ShadowToast.getTextOfLatestToast());
        assertTrue(app.hasRow("Riverside Medical Center"));
        assertTrue(app.texts(), app.texts().contains("You have been added to the directory Riverside Medical Center."));

        // menu_up moves up a level in the directory screen so the new directory can be picked from
        // the list there.
        app.clickText("OK").back().nav("Directory").menu(R.id.menu_up).clickRow("Riverside Medical Center");
        assertTrue(app.hasRow("Dana Okafor, PharmD"));
    }
}
