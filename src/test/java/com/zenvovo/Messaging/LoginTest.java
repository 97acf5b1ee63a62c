/*
 * Signs in with two accounts that the server refuses and checks that Login stays on top with the
 * matching dialog text. After the disabled account the username field is empty; after the
 * unlicensed one the invite field is empty. OK closes the first dialog before the second try.
 */
package com.zenvovo.Messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Login's answers to the server's refusals: a disabled and an unlicensed account each get their dialog and empty fields. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void disabledAndUnlicensedAccountsAreRefusedWithTheirDialogs() {
        App app = App.launch().signIn("eli", "Eli2024x");
        app.top(Login.class);
        assertTrue(app.texts(), app.texts().contains("[dialog] Sign in failed | This account is disabled. Contact your administrator."));
        assertEquals("", app.text(R.id.login_edit_username));
        app.clickText("OK");

        app.signIn("fatima", "Fatima2024").top(Login.class);
        assertTrue(app.texts(), app.texts().contains("[dialog] No license | Your organization has no license for this account."));
        assertEquals("", app.text(R.id.login_edit_invite));
    }
}
