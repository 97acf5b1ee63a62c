/*
 * Opens sign-in links while a user is signed in and checks the stored account name, the reset to
 * Login, and the pre-filled fields.
 */
package com.zenvovo.Messaging.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zenvovo.Messaging.App;
import com.zenvovo.Messaging.Login;
import com.zenvovo.Messaging.R;
import com.zenvovo.Messaging.UI.Model.object.OnePreference;
import com.zenvovo.Messaging.cortext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A cortext:// link for another user than the signed-in one resets the app and pre-fills Login. */
@RunWith(RobolectricTestRunner.class)
public class WebLinkTest {

    @Test
    public void linkForAnotherUserResetsAndPrefillsLogin() {
        App app = App.launch().signIn("alice", "Alice2024").clickText("OK");
        app.open(App.link("cortext://signin?password=Alice2024")).top(cortext.class);    // no user name: the same user
        assertEquals("alice", OnePreference.getPreferencesString(app.top(), "current_account_user_name"));
        // This link names a user other than the signed-in one, so the current session is dropped
        // before Login opens, unlike the earlier link that named no user.
        app.open(App.link("cortext://signin?username=bruno&password=Bruno2024"));
        app.top(Login.class);
        assertEquals("", OnePreference.getPreferencesString(app.top(), "current_account_user_name"));	// alice's session reset
        assertEquals("bruno", app.text(R.id.login_edit_username));
        assertEquals("Bruno2024", app.text(R.id.login_edit_invite));

        // Signing in with the pre-filled values must succeed and show the second user's inbox.
        app.click(R.id.login_button_signin).top(cortext.class);
        assertTrue(app.texts(), app.texts().contains("Bruno Silva"));

        app.open(App.link("cortext://signin?username=chen&password=Chen%25Wei"));    // the query decoded once
        app.top(Login.class);
        // Worked value: the link's password Chen%25Wei arrives in the field as Chen%Wei, with one
        // % left after a single decoding pass.
        assertEquals("Chen%Wei", app.text(R.id.login_edit_invite));
    }
}
