/*
 * Checks, in order, each refusal on the change-password screen. The checks are a wrong current
 * password, a weak new one, a confirmation that does not match, and a server that cannot be
 * reached. Each refusal is read from the latest toast, so every check must follow directly the
 * action that raised it.
 */
package com.zenvovo.Messaging.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.zenvovo.Messaging.App;
import com.zenvovo.Messaging.ChangePassword;
import com.zenvovo.Messaging.R;
import com.zenvovo.standin.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Rules: a wrong current password, a weak or unconfirmed new one, and no connection all refuse the change. */
@RunWith(RobolectricTestRunner.class)
public class ChangePasswordRulesTest {

    /**
     * Only the most recent toast is compared, so a later toast from another step would hide the
     * one under test.
     */
    private static void toast(App app, String text) {
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refusals() {
        App app = App.launch().signIn("alice", "Alice2024").later(2000);
        app.nav("Account").click(R.id.account_settings_change_password);
        Steps.focus(app, R.id.old_password_edit_text).type(R.id.old_password_edit_text, "Alice2023");
        // The current password is judged when focus leaves its field, so moving focus on is what
        // raises the toast.
        Steps.focus(app, R.id.new_password_edit_text);
        toast(app, "The current password is not correct.");
        // The button stays disabled while the current password is wrong, and re-enables once a
        // correct one is focused away from.
        assertFalse(app.view(R.id.change_password_button).isEnabled());
        // Tapping the indicator empties the field, which is why the correct password can be typed
        // fresh afterwards.
        app.click(R.id.old_password_indicator);
        assertEquals("", ((EditText) app.view(R.id.old_password_edit_text)).getText().toString());
        app.type(R.id.old_password_edit_text, "Alice2024");
        Steps.focus(app, R.id.new_password_edit_text);
        assertTrue(app.view(R.id.change_password_button).isEnabled());

        // This differs from the accepted "Sunrise2025" only by its lowercase first letter. It is
        // judged when focus moves to the confirm field.
        app.type(R.id.new_password_edit_text, "sunrise2025");
        Steps.focus(app, R.id.new_password_confirm_edit_text);
        toast(app, "The new password does not meet the requirements.");
        Steps.focus(app, R.id.new_password_edit_text).type(R.id.new_password_edit_text, "Sunrise2025");
        // The confirmation swaps the last two digits (2025 against 2052). The mismatch is caught
        // only on pressing the button, and the screen stays on ChangePassword.
        Steps.focus(app, R.id.new_password_confirm_edit_text).type(R.id.new_password_confirm_edit_text, "Sunrise2052");
        app.click(R.id.change_password_button).top(ChangePassword.class);
        toast(app, "The new passwords do not match.");

        Steps.focus(app, R.id.new_password_confirm_edit_text).type(R.id.new_password_confirm_edit_text, "Sunrise2025");
        // Both passwords now match, so the unreachable server is the only reason left for
        // refusing.
        StandIn.setServerReachable(false);
        app.click(R.id.change_password_button).top(ChangePassword.class);
        toast(app, "Not connected. The password was not changed.");
    }
}
