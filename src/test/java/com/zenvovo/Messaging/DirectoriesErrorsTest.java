/*
 * Joins directories from Settings by invite code and reads back the toast that each refusal
 * leaves, then checks that no directory row was added.
 */
package com.zenvovo.Messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.zenvovo.standin.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A wrong, an expired, an already joined code and no network each give their message; nothing is joined. */
@RunWith(RobolectricTestRunner.class)
public class DirectoriesErrorsTest {

    /**
     * Returns the latest toast, so if a click shows none, this gives the toast from an earlier
     * call.
     */
    private static String join(App app, String code) {
        app.type(R.id.directories_invite_code, code).click(R.id.directories_add).later(1600);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void refusedCodes() {
        App.allowPermissions();
        App app = App.launch().signIn("alice", "Alice2024", null).nav("Settings").click(R.id.settings_account_directories);
        assertEquals("This invite code is not valid.", join(app, "XYZ-0000"));
        // A refused code stays in the field so it can be corrected.
        assertEquals("XYZ-0000", app.<android.widget.EditText>view(R.id.directories_invite_code).getText().toString());
        assertEquals("This invite code has expired.", join(app, "NGH-1180"));
        // A space in place of the dash is refused like an unknown code.
        assertEquals("This invite code is not valid.", join(app, "RMC 7305"));
        assertEquals("An unknown error occurred", join(app, "NGH-4821"));
        StandIn.setServerReachable(false);
        // With the server unreachable, even a well-formed code gives the network error.
        assertEquals("A network error occurred. Check your connection and try again.", join(app, "RMC-7305"));
        assertFalse(app.hasRow("Riverside Medical Center"));
    }
}
