/*
 * Runs one sign-in, a sign-out from Settings through its confirmation dialog, and a relaunch, in
 * that order.
 */
package com.zenvovo.Messaging.jobs;

import static org.junit.Assert.assertTrue;

import com.zenvovo.Messaging.App;
import com.zenvovo.Messaging.Login;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Settings' sign-out ends the session and the app; the next launch opens Login. */
@RunWith(RobolectricTestRunner.class)
public class SignOutTest {

    @Test
    public void signOutFromSettingsThenNextLaunchOpensLogin() {
        App app = App.launch().signIn("alice", "Alice2024").clickText("OK");
        app.nav("Settings").clickText("Sign out");
        // The dialog must offer both choices before anything ends; the session ends only at the
        // second Sign out click.
        assertTrue(app.texts(), app.texts().contains("[dialog] Sign out? | Sign out | Stay signed in"));
        app.clickText("Sign out");
        assertTrue(app.exited);

        app.relaunch().top(Login.class);
    }
}
