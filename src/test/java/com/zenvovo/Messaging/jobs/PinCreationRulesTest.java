package com.zenvovo.Messaging.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zenvovo.Messaging.App;
import com.zenvovo.Messaging.PinLock;
import com.zenvovo.Messaging.cortext;
import com.zenvovo.standin.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PinCreationRulesTest {

    @Test
    public void noWayBackUntilCreatedAndAStricterPolicyAsksForANewPin() {
        App.allowPermissions();
        App app = App.launch().signIn("chen", "ChenWei2024");
        app.back().top(PinLock.class);
        assertEquals("Create an unlock code first.", ShadowToast.getTextOfLatestToast());
        app.clickText("What is this?");
        assertTrue(app.texts(), app.texts().contains("The unlock code protects your messages."));
        app.dialog().cancel();
        app.enterPin("4831").enterPin("4831").top(cortext.class);
        app.clickText("OK");    // the directory sync warning: a later warning waits for it

        // a policy without a PIN asks for nothing; a policy with one asks for a new PIN, and there is no way back
        StandIn.setPinPolicy("chen", "no-pin");
        assertFalse(app.settle().texts(), app.texts().contains("Security policy changed"));
        StandIn.setPinPolicy("chen", "pin-strong");
        assertTrue(app.settle().texts(), app.texts().contains("Security policy changed"));
        app.clickText("Continue").top(PinLock.class);
        app.back().top(PinLock.class);
        app.enterPin("6142").enterPin("6142").top(cortext.class);
        assertFalse(app.texts(), app.texts().contains("Security policy changed"));
    }
}
