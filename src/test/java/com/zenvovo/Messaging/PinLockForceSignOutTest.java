package com.zenvovo.Messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * On a shared device the PIN screen offers "Sign out <user>" instead of "Forgot code"; signing out
 * there resets the app, and Login no longer offers to change the device type.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp")
public class PinLockForceSignOutTest {

    @Test
    public void sharedDeviceSignsOutFromThePinScreen() {
        App app = App.launch().clickText("Sign in");
        app.swipe(R.id.ten_tap_layout, 640, 440).click(R.id.shared_device_text).click(R.id.shared_device_preference).back();
        app.signIn("chen", "ChenWei2024").enterPin("4831").enterPin("4831").clickText("OK").back();

        App again = app.relaunch();
        again.top(PinLockForce.class);
        assertEquals(View.GONE, again.view(R.id.pinlock_forgot_code).getVisibility());
        again.clickText("Sign out Chen Wei, MD").clickText("Stay signed in").top(PinLockForce.class);
        again.clickText("Sign out Chen Wei, MD").clickText("Sign out");
        assertTrue(again.exited);

        App third = again.relaunch();
        third.top(Login.class);
        third.swipe(R.id.ten_tap_layout, 640, 440);
        assertFalse(third.texts(), third.texts().contains("shared device"));
    }
}
