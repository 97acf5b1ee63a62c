/*
 * Checks that an installed sign-on app, bound as a service, fills in Login and signs its user in.
 * It then checks that a logout started in that sign-on app ends the session and this app, so the
 * next launch opens Login again.
 */
package com.zenvovo.Messaging.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.zenvovo.Messaging.App;
import com.zenvovo.Messaging.Login;
import com.zenvovo.Messaging.R;
import com.zenvovo.Messaging.cortext;
import com.zenvovo.standin.SignOnApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SignOnAppTest {

    @Test
    public void theSignOnAppSignsInAndItsLogoutSignsOut() {
        App.allowPermissions();
        SignOnApp signOn = new SignOnApp();
        App.signOnAppInstalled = true;
        // Robolectric answers a bindService for SignOnApp.COMPONENT with this very instance, so
        // the app talks to the object the test keeps and later drives.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(SignOnApp.COMPONENT, signOn);
        App app = App.launch().clickText("Sign in");
        app.top(Login.class);
        app.later(1500);
        assertEquals("chen", app.text(R.id.login_edit_username));
        app.later(1000).top(cortext.class);
        assertTrue(app.texts(), app.texts().contains("Chen Wei"));

        signOn.userLogout();
        app.settle();
        assertTrue(app.exited);
        app.relaunch().top(Login.class);
    }
}
