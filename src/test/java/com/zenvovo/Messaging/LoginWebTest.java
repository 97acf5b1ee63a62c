/*
 * Opens the same sign-in link twice. On a fresh app it lands on Login with the username filled in.
 * While alice is signed in, it keeps the inbox on top without exiting or showing a contact error.
 */
package com.zenvovo.Messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A link on a new device skips the tour and pre-fills Login; a link for the signed-in user changes nothing. */
@RunWith(RobolectricTestRunner.class)
public class LoginWebTest {

    @Test
    public void linkOnNewDeviceThenForTheSignedInUser() {
        App app = App.launch(App.link("cortext://signin?username=alice&password=Alice2024"));
        app.top(Login.class);
        assertEquals("alice", app.text(R.id.login_edit_username));
        app.click(R.id.login_button_signin).top(cortext.class);
        // No contact error follows the first sign-in.
        assertFalse(app.texts(), app.texts().contains("Contact not found"));
        app.clickText("OK");

        app.open(App.link("cortext://signin?username=alice&password=Alice2024"));
        app.top(cortext.class);
        assertFalse(app.exited);
        assertTrue(app.texts(), app.texts().contains("Alice Moreau"));
        assertFalse(app.texts(), app.texts().contains("Contact not found"));
    }
}
