/*
 * Opens the hidden panel on Login with a swipe and turns the shared-device preference on in
 * LoginSetup. It then signs in with an account whose organization refuses shared devices. The
 * refusal dialog must appear and the switch must read off again. A second sign-in must then reach
 * cortext.
 */
package com.zenvovo.Messaging.jobs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.Switch;

import com.zenvovo.Messaging.App;
import com.zenvovo.Messaging.Login;
import com.zenvovo.Messaging.LoginSetup;
import com.zenvovo.Messaging.R;
import com.zenvovo.Messaging.cortext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The device is marked shared from Login's swipe-up panel; sign-in sends it, and the server refuses
 * it for an organization without shared devices (Riverside), after which the device is private again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp")
public class SharedDeviceTest {

    @Test
    public void sharedDeviceIsSentWithTheSignIn() {
        App app = App.launch().clickText("Sign in");
        app.swipe(R.id.ten_tap_layout, 640, 440);
        assertTrue(app.texts(), app.texts().contains("Set up this device as a shared device"));
        app.click(R.id.shared_device_text).top(LoginSetup.class);
        app.click(R.id.shared_device_preference);
        assertTrue(sharedSwitch(app).isChecked());
        app.back().top(Login.class);

        app.signIn("dana", "Dana2024").top(Login.class);
        assertTrue(app.texts(), app.texts().contains("[dialog] Shared devices are not enabled for your organization."));
        // The setup screen is opened again only to read the switch after the refusal.
        app.clickText("OK").click(R.id.shared_device_text);
        assertFalse(sharedSwitch(app).isChecked());
        app.back().signIn("dana", "Dana2024").top(cortext.class);
    }

    private static Switch sharedSwitch(App app) {
        // The Switch is the first child of the toggle view, not the view itself.
        return (Switch) ((ViewGroup) app.view(R.id.shared_device_toggle)).getChildAt(0);
    }
}
