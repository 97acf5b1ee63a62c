package com.zenvovo.Messaging.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.UserManager;

import com.zenvovo.Messaging.App;
import com.zenvovo.Messaging.PinLock;
import com.zenvovo.Messaging.PinLockForce;
import com.zenvovo.Messaging.R;
import com.zenvovo.Messaging.cortext;
import com.zenvovo.standin.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Managed app restrictions name the user on Login and turn the PIN off (no PIN creation for chen's strong policy), and on again while running. */
@RunWith(RobolectricTestRunner.class)
public class AppRestrictionsTest {

    public static void restrict(Bundle restrictions) {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf((UserManager) context.getSystemService(Context.USER_SERVICE)).setApplicationRestrictions(context.getPackageName(), restrictions);
    }

    @Test
    public void restrictionsFillUserNameAndTurnPinOff() {
        Bundle restrictions = new Bundle();
        restrictions.putString("CortextUserName", "chen");
        restrictions.putBoolean("DisableCortextPIN", true);
        restrict(restrictions);

        App app = App.launch().relaunch().clickText("Sign in");    // the tour's process ended: a new one
        assertEquals("chen", app.text(R.id.login_edit_username));
        app.type(R.id.login_edit_invite, "ChenWei2024").click(R.id.login_button_signin);
        app.top(cortext.class);
        assertTrue(app.texts(), app.texts().contains("Chen Wei, MD | Available"));
        app.clickText("OK");    // the directory sync warning: a later warning waits for it

        // turned off while running: the policy in force asks for a new (strong) PIN, also after a relaunch, then locks when idle
        restrictions.putBoolean("DisableCortextPIN", false);
        restrict(restrictions);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_APPLICATION_RESTRICTIONS_CHANGED));
        assertTrue(app.settle().texts(), app.texts().contains("Security policy changed"));
        app.clickText("Continue").top(PinLock.class);
        app = app.relaunch();
        app.enterPin("1234");
        assertTrue(app.texts(), app.texts().contains("requires a stronger unlock code"));
        app.clickText("OK").enterPin("4831").enterPin("4831").top(cortext.class);
        StandIn.idle(16 * 60 * 1000L);
        app.settle().top(PinLockForce.class);
    }
}
