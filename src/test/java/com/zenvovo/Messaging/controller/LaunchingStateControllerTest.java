/*
 * Calls nextState on LaunchingState values directly with the signed-in main activity. After each
 * call it checks the state returned and which activity, if any, was started. Preference flags are
 * set one at a time and never cleared, so each later PIN check runs with all earlier flags still
 * set, and the newest flag must win.
 */
package com.zenvovo.Messaging.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.zenvovo.Messaging.App;
import com.zenvovo.Messaging.Login;
import com.zenvovo.Messaging.PinLock;
import com.zenvovo.Messaging.PinLockForce;
import com.zenvovo.Messaging.PinLockRecovery;
import com.zenvovo.Messaging.UI.Model.object.OnePreference;
import com.zenvovo.Messaging.controller.LaunchingStateController.LaunchingState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The launch branches past onboarding, called on the signed-in main screen as a launch would call them. */
@RunWith(RobolectricTestRunner.class)
public class LaunchingStateControllerTest {

    /**
     * Takes the next started-activity intent off the application's queue and returns its class
     * name, or null if none was started. Each call consumes one entry, so reading it after every
     * step keeps the steps apart.
     */
    private static String started() {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void launchAndPinPolicyBranches() {
        Activity main = App.launch().signIn("alice", "Alice2024").top();

        // the PIN checks go by priority: nothing pending, PIN to enter, policy changed, locked
        assertEquals(LaunchingState.INBOX_CONVERSATION_STATE, LaunchingState.CHECK_PIN_POLICY_STATE.nextState(main));
        // With no flag set, the PIN check goes on to the inbox and starts nothing.
        assertNull(started());
        OnePreference.setPreferences("pin-required", true);
        assertEquals(LaunchingState.ENTER_PIN_CODE_STATE, LaunchingState.CHECK_PIN_POLICY_STATE.nextState(main));
        assertEquals(PinLockForce.class.getName(), started());
        OnePreference.setPreferences("policy_changed", true);
        // policy_changed outranks pin-required, since both are set here.
        assertEquals(LaunchingState.CREATE_PIN_CODE_STATE, LaunchingState.CHECK_PIN_POLICY_STATE.nextState(main));
        Intent pinLock = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PinLock.class.getName(), pinLock.getComponent().getClassName());
        // Reading with a default of true and getting false shows that allow_exit is present and
        // set to false.
        assertFalse(pinLock.getBooleanExtra("allow_exit", true));
        OnePreference.setPreferences("locked", true);
        // locked outranks both earlier flags.
        assertEquals(LaunchingState.RECOVERY_PIN_CODE_STATE, LaunchingState.CHECK_PIN_POLICY_STATE.nextState(main));
        assertEquals(PinLockRecovery.class.getName(), started());

        // a launch carrying the signed-in user's password goes to the PIN checks; another user's to Login
        Intent same = new Intent().putExtra("username", "alice").putExtra("password", "Alice2024");
        // A matching user name and password skip Login and start nothing.
        assertEquals(LaunchingState.CHECK_PIN_POLICY_STATE, LaunchingState.LAUNCH_MODE_STATE.nextState(main, same));
        assertNull(started());
        Intent other = new Intent().putExtra("username", "bruno").putExtra("password", "Bruno2024");
        assertEquals(LaunchingState.LOGIN_STATE, LaunchingState.LAUNCH_MODE_STATE.nextState(main, other));
        Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Login.class.getName(), login.getComponent().getClassName());
        // Login receives the other user's name, and autologin is off afterwards.
        assertEquals("bruno", login.getStringExtra("username"));
        assertFalse(OnePreference.getPreferencesBoolean("autologin"));

        // a failed login stays in LOGIN_STATE and stores nothing
        assertEquals(LaunchingState.LOGIN_STATE, LaunchingState.LOGIN_STATE.nextState(main, false, "bruno"));
        assertEquals("alice", OnePreference.getPreferencesString(main, "current_account_user_name"));
        assertFalse(main.isFinishing());
    }
}
