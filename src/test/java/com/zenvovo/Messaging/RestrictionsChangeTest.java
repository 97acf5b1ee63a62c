/*
 * Runs the app under managed restrictions. A debuggable build takes its server from CortextSilo.
 * Then DisableCortextPIN, changed while signed in, keeps the inbox up after 16 idle minutes, and
 * an empty restriction set brings the PIN lock back. Each change is set with restrict and
 * announced with the restrictions-changed broadcast before settle.
 */
package com.zenvovo.Messaging;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;

import com.zenvovo.Messaging.jobs.AppRestrictionsTest;
import com.zenvovo.standin.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A debuggable build takes the silo from the restrictions; a restriction changed while running turns the idle lock off, and removing them all turns it on again. */
@RunWith(RobolectricTestRunner.class)
public class RestrictionsChangeTest {

    @Test
    public void siloOnDebugBuildThenPinTurnedOffWhileRunning() {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        // A debuggable build is needed for the silo, so the flag is set before launch.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(pkg).applicationInfo.flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        Bundle restrictions = new Bundle();
        restrictions.putString("CortextSilo", "stage");
        AppRestrictionsTest.restrict(restrictions);

        App app = App.launch().clickText("Sign in");
        assertEquals("stage", app.text(R.id.login_server_spinner));
        app.signIn("chen", "ChenWei2024").enterPin("4831").enterPin("4831").top(cortext.class);

        restrictions.putBoolean("DisableCortextPIN", true);
        AppRestrictionsTest.restrict(restrictions);
        // The broadcast tells the running app to read the new restrictions.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_APPLICATION_RESTRICTIONS_CHANGED));
        app.settle();
        // 16 * 60 * 1000 ms is 16 minutes of idle time.
        StandIn.idle(16 * 60 * 1000L);
        app.settle().top(cortext.class);

        AppRestrictionsTest.restrict(new Bundle());    // all restrictions removed: the idle lock is back
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_APPLICATION_RESTRICTIONS_CHANGED));
        app.settle();
        StandIn.idle(16 * 60 * 1000L);
        app.settle().top(PinLockForce.class);
    }
}
