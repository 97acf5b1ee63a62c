/*
 * Covers recovery from the lock screen and the reset path. A relaunch after sign-in shows the
 * forced lock screen, whose forgotten-code link accepts a recovery code and leads to setting a new
 * PIN. After a lock-out, back exits the app, and a relaunch returns to the recovery screen. A
 * confirmed reset deletes the data, ends the app and schedules an alarm to start cortext again. A
 * relaunch after that shows Login.
 */
package com.zenvovo.Messaging.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import com.zenvovo.Messaging.App;
import com.zenvovo.Messaging.Login;
import com.zenvovo.Messaging.PinLock;
import com.zenvovo.Messaging.PinLockForce;
import com.zenvovo.Messaging.PinLockRecovery;
import com.zenvovo.Messaging.cortext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RecoveryRulesTest {

    @Test
    public void forgottenCodeFromTheLockScreenBackLeavesAndResetStartsAfresh() {
        App.allowPermissions();
        App app = App.launch().signIn("chen", "ChenWei2024", "4831").relaunch();
        app.top(PinLockForce.class);
        app.clickText("Forgot your unlock code?").type(android.R.id.edit, "CHEN-0000").clickText("Continue");
        assertEquals("Incorrect recovery code", ShadowToast.getTextOfLatestToast());
        // This is the lower-case form of the code RecoverPinTest types, so the code is accepted in
        // either case.
        app.type(android.R.id.edit, "chen-5068").clickText("Continue").top(PinLock.class);
        assertTrue(app.texts(), app.texts().contains("Your account was found."));
        app.enterPin("7315").enterPin("7315").top(cortext.class);

        // locked out: back leaves the app, and the recovery screen is what the next launch shows
        RecoverPinTest.lockedOut(app).top(PinLockRecovery.class);
        app.back();
        assertTrue(app.exited);
        app = app.relaunch();
        app.top(PinLockRecovery.class);

        // reset: confirmed, the app data goes, the app ends and is started again, signed out
        app.clickText("Reset the application");
        assertTrue(app.texts(), app.texts().contains("All messages on this device will be deleted."));
        app.clickText("Continue");
        assertTrue(app.exited);
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        // The restart is checked through the next scheduled alarm, whose PendingIntent must name
        // the cortext activity.
        assertEquals(cortext.class.getName(), shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent().getComponent().getClassName());
        app.relaunch().top(Login.class);
    }
}
