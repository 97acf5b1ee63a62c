package com.zenvovo.Messaging.jobs;

import static org.junit.Assert.assertTrue;

import com.zenvovo.Messaging.App;
import com.zenvovo.Messaging.Login;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A wrong password keeps the user on Login and says so; the right one signs in (FirstSignInTest). */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Test
    public void wrongPasswordStaysOnLoginWithItsError() {
        App app = App.launch().signIn("alice", "Alice2025");
        app.top(Login.class);
        assertTrue(app.texts(), app.texts().contains("[dialog] Sign in failed | The user name or password is not correct."));
        app.clickText("OK").top(Login.class);
    }
}
