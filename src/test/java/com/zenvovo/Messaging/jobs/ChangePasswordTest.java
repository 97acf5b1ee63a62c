/*
 * Changes the password from the Account page and proves that the new one works. After a successful
 * change the app returns to cortext with a toast. The user then signs out, a fresh launch lands on
 * Login, and the new password signs in to the Inbox.
 */
package com.zenvovo.Messaging.jobs;

import static org.junit.Assert.assertTrue;

import com.zenvovo.Messaging.App;
import com.zenvovo.Messaging.ChangePassword;
import com.zenvovo.Messaging.Login;
import com.zenvovo.Messaging.R;
import com.zenvovo.Messaging.cortext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Account → change password; after signing out, the new password signs in. */
@RunWith(RobolectricTestRunner.class)
public class ChangePasswordTest {

    @Test
    public void changeThenSignInWithTheNewOne() {
        App app = App.launch().signIn("alice", "Alice2024").later(2000);
        app.nav("Account").click(R.id.account_settings_change_password);
        app.top(ChangePassword.class);
        Steps.focus(app, R.id.old_password_edit_text).type(R.id.old_password_edit_text, "Alice2024");
        Steps.focus(app, R.id.new_password_edit_text).type(R.id.new_password_edit_text, "Sunrise2025");
        Steps.focus(app, R.id.new_password_confirm_edit_text).type(R.id.new_password_confirm_edit_text, "Sunrise2025");
        // A successful change leaves ChangePassword and shows "Password changed" as a toast on
        // cortext.
        app.click(R.id.change_password_button).top(cortext.class);
        assertTrue(app.texts(), app.texts().contains("[toast] Password changed"));

        // "Sign out" is clicked twice: the second click answers the prompt raised by the first,
        // which carries the same label.
        app.nav("Settings").clickText("Sign out").clickText("Sign out");
        App again = App.launch();
        again.top(Login.class);
        // The password goes into the field with the login_edit_invite id.
        again.type(R.id.login_edit_username, "alice").type(R.id.login_edit_invite, "Sunrise2025").click(R.id.login_button_signin);
        again.top(cortext.class);
        assertTrue(again.texts(), again.texts().contains("Inbox"));
    }
}
