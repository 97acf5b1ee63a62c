/*
 * Covers both launch routes. A first launch shows the tour and goes on to sign-in with a PIN. Back
 * from the main screen ends the app, and a relaunch then demands that PIN before the main screen.
 */
package com.zenvovo.Messaging.jobs;

import static org.junit.Assert.assertTrue;

import com.zenvovo.Messaging.App;
import com.zenvovo.Messaging.PinLockForce;
import com.zenvovo.Messaging.WelcomeSliders;
import com.zenvovo.Messaging.cortext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The launcher routes a first launch to the tour and a relaunch after sign-in to the PIN screen. */
@RunWith(RobolectricTestRunner.class)
public class LaunchRoutingTest {

    @Test
    public void firstLaunchShowsTourRelaunchWithPinAsksForIt() {
        App app = App.launch();
        app.top(WelcomeSliders.class);
        app.clickText("Sign in").signIn("chen", "ChenWei2024", "4831");
        app.top(cortext.class);
        // Back from the main screen must end the app, which App records in exited, before the
        // relaunch.
        app.back();
        assertTrue(app.exited);

        // relaunch returns a new App. The earlier sign-in with a PIN makes it open on the forced
        // PIN screen, and one entry of that PIN reaches the main screen.
        App again = app.relaunch();
        again.top(PinLockForce.class);
        again.enterPin("4831");
        again.top(cortext.class);
        assertTrue(again.texts(), again.texts().contains("Chen Wei"));
    }
}
