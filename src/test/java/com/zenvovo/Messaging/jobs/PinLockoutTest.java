package com.zenvovo.Messaging.jobs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zenvovo.Messaging.App;
import com.zenvovo.Messaging.PinLockForce;
import com.zenvovo.Messaging.PinLockRecovery;
import com.zenvovo.Messaging.cortext;
import com.zenvovo.standin.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PinLockoutTest {

    @Test
    public void theLastTryWarnsAndNoneLeftLocksTheAppUntilRecovered() {
        App.allowPermissions();
        App app = App.launch().signIn("chen", "ChenWei2024", "4831");

        // locked while in use: no way back, the lock screen warns on the last try itself
        StandIn.idle(15 * 60_000);
        app.settle().back().top(PinLockForce.class);
        for (int i = 0; i < 4; i++)
            app.enterPin("1111");
        assertTrue(app.texts(), app.texts().contains("You have one attempt left."));
        app.type(android.R.id.edit, "yes").clickText("Confirm");
        app.enterPin("4831").top(cortext.class);

        // locked at launch: the start-up sequence warns, and the last wrong code locks the app
        app = app.relaunch();
        for (int i = 0; i < 4; i++)
            app.enterPin("2222");
        assertTrue(app.texts(), app.texts().contains("You have one attempt left."));
        app.type(android.R.id.edit, "yes").clickText("Confirm");
        app.enterPin("2222").top(PinLockRecovery.class);
        assertFalse(app.texts(), app.texts().contains("Enter your unlock code"));

        app.relaunch().top(PinLockRecovery.class);
    }
}
