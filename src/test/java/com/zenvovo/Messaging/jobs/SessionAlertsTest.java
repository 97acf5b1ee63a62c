package com.zenvovo.Messaging.jobs;

import static org.junit.Assert.assertTrue;

import com.zenvovo.Messaging.App;
import com.zenvovo.Messaging.Login;
import com.zenvovo.standin.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SessionAlertsTest {

    @Test
    public void signedInElsewhereTheAppSaysSoAndSignsOut() {
        App.allowPermissions();
        App app = App.launch().signIn("alice", "Alice2024", null);
        StandIn.signInElsewhere("alice");
        assertTrue(app.settle().texts(), app.texts().contains("Alice Moreau, MD has signed in on another device. You are signed out here."));
        app.clickText("Sign out");
        assertTrue(app.exited);
        // A new launch opens Login, so the signed-out session is not restored.
        app.relaunch().top(Login.class);
    }
}
