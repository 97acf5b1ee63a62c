/*
 * Checks that settings kept in four separate preference files are carried into the app's own store
 * on relaunch, and that those files are then deleted. The test writes the files itself after a
 * normal sign-in and relaunches. Their lock-out flag must send the relaunch to PIN recovery, and
 * their settings must read back through OnePreference.
 */
package com.zenvovo.Messaging.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import com.zenvovo.Messaging.App;
import com.zenvovo.Messaging.PinLock;
import com.zenvovo.Messaging.PinLockRecovery;
import com.zenvovo.Messaging.R;
import com.zenvovo.Messaging.UI.Model.object.OnePreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MigrationTest {

    @Test
    public void whatAnOlderVersionLeftCarriesOverAndItsFilesGo() {
        App.allowPermissions();
        App app = App.launch().signIn("chen", "ChenWei2024", "4831");
        // the older version kept its sign-in, PIN and lock-out flags and its settings in files of its own
        Context context = RuntimeEnvironment.getApplication();
        // Mode 0 is Context.MODE_PRIVATE. commit writes synchronously, so each file exists on disk
        // before the relaunch.
        context.getSharedPreferences("com.zenvovo.messaging.login.PREFS", 0).edit().putBoolean("autoLogin", true).commit();
        context.getSharedPreferences("com.zenvovo.messaging.pinlock.PREFS", 0).edit().putBoolean("pin_required", true).commit();
        context.getSharedPreferences("com.zenvovo.messaging.recovery.PREFS", 0).edit().putBoolean("locked", true).commit();
        context.getSharedPreferences("com.zenvovo.Messaging.pref", 0).edit().putString("device_type", "shared").putInt("sound_volume", 7).commit();

        app = app.relaunch();
        // With the lock-out flag set, the relaunch lands on recovery rather than on the PIN
        // screen.
        app.top(PinLockRecovery.class);
        // Robolectric keeps shared preferences as XML files in a shared_prefs directory beside the
        // files directory, so each name can be checked for deletion there.
        File prefs = new File(context.getFilesDir().getParent(), "shared_prefs");
        for (String old : new String[] { "com.zenvovo.messaging.login.PREFS", "com.zenvovo.messaging.pinlock.PREFS",
                "com.zenvovo.messaging.recovery.PREFS", "com.zenvovo.Messaging.pref" })
            assertFalse(old, new File(prefs, old + ".xml").exists());
        assertEquals("shared", OnePreference.getPreferencesString(context, "device_type"));
        assertEquals(7, OnePreference.getPreferencesInteger(context, "sound_volume"));

        // A recovery code accepted on the recovery screen leads on to PIN creation.
        app.type(R.id.recovery_code, "CHEN-5068").click(R.id.button_signin).top(PinLock.class);
    }
}
