/*
 * Walks a first launch from start to finish: the welcome tour, then sign-in with a username and
 * invite code, then PIN creation, and finally the main screen showing the inbox.
 */
package com.zenvovo.Messaging.jobs;

import static org.junit.Assert.assertTrue;

import com.zenvovo.Messaging.App;
import com.zenvovo.Messaging.Login;
import com.zenvovo.Messaging.PinLock;
import com.zenvovo.Messaging.R;
import com.zenvovo.Messaging.WelcomeSliders;
import com.zenvovo.Messaging.cortext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FirstSignInTest {

    @Test
    public void welcomeTourThenSignInThenPinCreationThenInbox() {
        App app = App.launch();
        app.top(WelcomeSliders.class);
        app.clickText("Sign in");
        app.top(Login.class);
        app.type(R.id.login_edit_username, "chen").type(R.id.login_edit_invite, "ChenWei2024").click(R.id.login_button_signin);
        app.top(PinLock.class);
        // The PIN is typed twice, once to choose it and once to confirm it; only after both does
        // the main screen come to the top.
        app.enterPin("4831").enterPin("4831");
        app.top(cortext.class);
        System.out.println(app.texts());
        assertTrue(app.texts(), app.texts().contains("Inbox"));
    }
}
