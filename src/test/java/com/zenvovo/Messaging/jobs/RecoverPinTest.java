/*
 * Locks the app out with wrong PINs, then unlocks it with the recovery code and sets a new PIN.
 * lockedOut is shared with RecoveryRulesTest. A wrong recovery code leaves the recovery screen in
 * place with a toast. The right code leads to PIN setup, where the new PIN is entered twice. After
 * 15 idle minutes, the new PIN opens the app.
 */
package com.zenvovo.Messaging.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zenvovo.Messaging.App;
import com.zenvovo.Messaging.PinLock;
import com.zenvovo.Messaging.PinLockRecovery;
import com.zenvovo.Messaging.R;
import com.zenvovo.Messaging.cortext;
import com.zenvovo.standin.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RecoverPinTest {

    @Test
    public void theRecoveryCodeUnlocksTheAppForANewPin() {
        App.allowPermissions();
        App app = lockedOut(App.launch().signIn("chen", "ChenWei2024", "4831"));
        app.type(R.id.recovery_code, "CHEN-0000").click(R.id.button_signin).top(PinLockRecovery.class);
        assertEquals("Incorrect recovery code", ShadowToast.getTextOfLatestToast());
        app.type(R.id.recovery_code, "CHEN-5068").click(R.id.button_signin).top(PinLock.class);
        assertTrue(app.texts(), app.texts().contains("Your account was found."));
        app.enterPin("7315").enterPin("7315").top(cortext.class);

        StandIn.idle(15 * 60_000);
        app.settle().enterPin("7315").top(cortext.class);
    }

    /** Five wrong codes on the idle lock screen (confirming the warning before the last): the app is locked. */
    static App lockedOut(App app) {
        // Fifteen idle minutes bring up the lock screen before any PIN is entered.
        StandIn.idle(15 * 60_000);
        app.settle();
        for (int i = 0; i < 4; i++)
            app.enterPin("1111");
        // The warning must be answered with "yes" before the fifth try is accepted.
        app.type(android.R.id.edit, "yes").clickText("Confirm");
        return app.enterPin("1111");
    }
}
