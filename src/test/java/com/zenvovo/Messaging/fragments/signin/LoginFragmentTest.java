package com.zenvovo.Messaging.fragments.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.InputType;
import android.widget.EditText;

import com.zenvovo.Messaging.App;
import com.zenvovo.Messaging.Login;
import com.zenvovo.Messaging.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** LoginFragment's own checks before anything reaches the server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp")
public class LoginFragmentTest {

    @Test
    public void inputChecks() {
        App app = App.launch().clickText("Sign in");
        // Sign in waits for a password
        assertFalse(app.view(R.id.login_button_signin).isEnabled());
        app.type(R.id.login_edit_invite, "Alice2024");
        assertTrue(app.view(R.id.login_button_signin).isEnabled());
        // an empty user name only shows a toast
        app.click(R.id.login_button_signin).top(Login.class);
        assertEquals("Enter your user name.", ShadowToast.getTextOfLatestToast());
        // a silo outside the built-in list is refused and cleared
        for (int i = 0; i < 10; i++)
            app.tap(R.id.ten_tap_layout, 600);
        app.type(R.id.login_edit_username, "alice").type(R.id.login_server_spinner, "mars").click(R.id.login_button_signin);
        app.top(Login.class);
        assertEquals("The server name is not correct.", ShadowToast.getTextOfLatestToast());
        assertEquals("", app.text(R.id.login_server_spinner));
        // the show-password switch makes the password readable
        EditText password = app.view(R.id.login_edit_invite);
        assertEquals(InputType.TYPE_TEXT_VARIATION_PASSWORD, password.getInputType() & InputType.TYPE_MASK_VARIATION);
        app.click(R.id.login_show_password);
        assertEquals(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, password.getInputType() & InputType.TYPE_MASK_VARIATION);
    }
}
