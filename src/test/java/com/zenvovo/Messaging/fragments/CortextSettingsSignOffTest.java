/*
 * Switches the configuration-enable.mobile-signout preference through Set_Context_Attributes and
 * checks whether Settings lists Sign out. It then signs out while StandIn reports the server
 * unreachable.
 */
package com.zenvovo.Messaging.fragments;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zenvovo.Messaging.App;
import com.zenvovo.Messaging.PYTHON_MESSAGING_APPLICATION;
import com.zenvovo.Messaging.cortext;
import com.zenvovo.standin.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Settings' sign-off: hidden on a private device without mobile sign-out; a sign-out the server can't take names the user. */
@RunWith(RobolectricTestRunner.class)
public class CortextSettingsSignOffTest {

    @Test
    public void signOffVisibilityAndFailure() {
        App app = App.launch().signIn("alice", "Alice2024").clickText("OK");
        PYTHON_MESSAGING_APPLICATION.Set_Context_Attributes("Preferences", null, "configuration-enable.mobile-signout", "false");
        app.nav("Settings");
        assertFalse(app.texts(), app.texts().contains("Sign out"));

        PYTHON_MESSAGING_APPLICATION.Set_Context_Attributes("Preferences", null, "configuration-enable.mobile-signout", "true");
        // Settings is opened again through Inbox after the preference changes, rather than read
        // from the screen that was already open.
        app.nav("Inbox").nav("Settings");
        StandIn.setServerReachable(false);
        app.clickText("Sign out").clickText("Sign out");
        // The failed sign-out does not exit. The main activity stays on top, and the error dialog
        // names the user by full name.
        assertFalse(app.exited);
        app.top(cortext.class);
        assertTrue(app.texts(), app.texts().contains("[dialog] Sign out failed | Could not sign out Alice Moreau"));
    }
}
