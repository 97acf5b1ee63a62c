/*
 * Signs in with a PIN and relaunches. It checks the PIN lock at launch, the toast and attempts
 * count after a wrong PIN, a new message arriving after the unlock, and the lock coming back after
 * idling.
 */
package com.zenvovo.Messaging.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zenvovo.Messaging.App;
import com.zenvovo.Messaging.PinLockForce;
import com.zenvovo.Messaging.cortext;
import com.zenvovo.standin.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UnlockWithPinTest {

    @Test
    public void thePinUnlocksAtLaunchAndAfterTheIdleTimeout() {
        App.allowPermissions();
        App app = App.launch().signIn("chen", "ChenWei2024", "4831").relaunch();
        app.top(PinLockForce.class);
        app.enterPin("1111");
        assertEquals("Incorrect unlock code", ShadowToast.getTextOfLatestToast());
        assertTrue(app.texts(), app.texts().contains("4 attempts left"));
        app.enterPin("4831").top(cortext.class);
        // A message that arrives after the unlock must reach the inbox list.
        StandIn.sendMessage("bruno", "After the relaunch");
        assertTrue(app.settle().texts(), app.hasRow("After the relaunch"));

        // Fifteen minutes of idleness; after it the lock screen must be on top again.
        StandIn.idle(15 * 60_000);
        app.settle().top(PinLockForce.class);
        app.enterPin("4831").top(cortext.class);
    }
}
