/*
 * Takes a new user through creating an unlock code, changing it from Settings, and unlocking after
 * a long idle period. Creation rejects a weak code, and it rejects a confirmation that does not
 * match, which also starts one animation on the entry view. A matching strong code opens cortext.
 * Changing the code first asks for the current one. After 15 idle minutes PinLockForce appears and
 * accepts only the new code.
 */
package com.zenvovo.Messaging.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.zenvovo.Messaging.App;
import com.zenvovo.Messaging.PinLock;
import com.zenvovo.Messaging.PinLockForce;
import com.zenvovo.Messaging.R;
import com.zenvovo.Messaging.cortext;
import com.zenvovo.standin.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CreateAndChangePinTest {

    @Test
    public void aStrongPinEnteredTwiceIsStoredAndChangedFromSettings() {
        App.allowPermissions();
        App app = App.launch().signIn("chen", "ChenWei2024");
        PinLock create = app.top(PinLock.class);
        // "1234" is refused with a dialog that must be dismissed with OK.
        app.enterPin("1234");
        assertTrue(app.texts(), app.texts().contains("requires a stronger unlock code"));
        app.clickText("OK").enterPin("4831").enterPin("4832");
        assertEquals("The unlock codes do not match.", ShadowToast.getTextOfLatestToast());
        View root = create.findViewById(R.id.pinlock_enter_root);
        // The mismatch also starts exactly one animation on the entry root.
        assertEquals(1, shadowOf(root).getAnimations().size());
        app.enterPin("4831").enterPin("4831");
        app.top(cortext.class);

        // The current code must be entered before a new one can be set.
        app.nav("Settings").clickText("Change unlock code").enterPin("4831");
        app.top(PinLock.class);
        app.enterPin("5931").enterPin("5931");
        app.top(cortext.class);

        // Fifteen minutes of idle time, given in milliseconds, bring up the forced lock.
        StandIn.idle(15 * 60_000);
        app.settle().top(PinLockForce.class);
        app.enterPin("5931");
        app.top(cortext.class);
    }
}
