package com.zenvovo.Messaging.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.zenvovo.Messaging.App;
import com.zenvovo.Messaging.Login;
import com.zenvovo.Messaging.R;
import com.zenvovo.Messaging.UI.Model.object.OnePreference;
import com.zenvovo.Messaging.cortext;
import com.zenvovo.standin.SignOnApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SignOnRulesTest {

    @Test
    public void noUserOptionsDeviceLockAnotherUserAndScreenOff() {
        App.allowPermissions();
        SignOnApp signOn = new SignOnApp();
        signOn.signOn(null, null);
        App.signOnAppInstalled = true;
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(SignOnApp.COMPONENT, signOn);

        // nobody signed on: emergency mode, nothing filled in
        App app = App.launch().clickText("Sign in").later(3000);
        app.top(Login.class);
        assertTrue(OnePreference.getPreferencesBoolean(app.top(), "imda_emergency_mode_status", false));
        assertEquals("", app.text(R.id.login_edit_username));

        // an option with no value is passed over
        signOn.signOn("chen;s= noauto", "ChenWei2024");
        app.interrupt().later(3000).top(Login.class);
        assertEquals("chen", app.text(R.id.login_edit_username));

        // a user name with options: silo set, no automatic sign-in
        signOn.signOn("chen;s=stage noauto", "ChenWei2024");
        app.interrupt().later(3000).top(Login.class);
        assertEquals("chen", app.text(R.id.login_edit_username));
        assertEquals("stage", app.text(R.id.login_server_spinner));
        assertFalse(OnePreference.getPreferencesBoolean(app.top(), "imda_emergency_mode_status", true));
        app.click(R.id.login_button_signin).top(cortext.class);
        assertFalse(app.exited);

        // the device locks: the screen closes
        signOn.deviceLocked();
        assertNull(app.settle().top());

        // someone else signs on to the device: the inbox signs out and the app ends
        app = app.relaunch();
        app.top(cortext.class);
        signOn.signOn("dana", "Dana2024");
        app.interrupt();
        assertTrue(app.exited);

        // the screen goes off while the sign-on app is up: the screen on top closes
        app = app.relaunch();
        Login login = app.top(Login.class);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        app.settle();
        assertTrue(login.isDestroyed());
    }
}
