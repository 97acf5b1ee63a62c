/*
 * Launches fresh and checks the tour's first text. It then goes to Login, backs out of the app,
 * and relaunches to land on Login directly.
 */
package com.zenvovo.Messaging.jobs;

import static org.junit.Assert.assertTrue;

import com.zenvovo.Messaging.App;
import com.zenvovo.Messaging.Login;
import com.zenvovo.Messaging.WelcomeSliders;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The welcome tour leads to Login and is not shown on the next launch. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeTourTest {

    @Test
    public void tourLeadsToLoginAndIsNotShownAgain() {
        App app = App.launch();
        app.top(WelcomeSliders.class);
        assertTrue(app.texts(), app.texts().contains("Secure messaging"));
        app.clickText("Sign in").top(Login.class);
        // Back on Login after the tour ends the app instead of returning to the tour.
        app.back();
        assertTrue(app.exited);

        app.relaunch().top(Login.class);
    }
}
