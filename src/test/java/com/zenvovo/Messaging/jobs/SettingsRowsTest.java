/*
 * Signs in through the Login form with an account that must set a PIN, then marks the device
 * shared in the preferences. In Settings, the PIN and directories rows must show, About must
 * mention the shared device, and the PIN row must open the forced lock screen. After
 * App.paid("ad-auth"), the directories row must be hidden once Settings is opened again.
 */
package com.zenvovo.Messaging.jobs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zenvovo.Messaging.App;
import com.zenvovo.Messaging.PinLock;
import com.zenvovo.Messaging.PinLockForce;
import com.zenvovo.Messaging.R;
import com.zenvovo.Messaging.UI.Model.object.OnePreference;
import com.zenvovo.Messaging.cortext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Rules: the PIN row with a PIN, the shared-device note in About, no directories row with AD sign-in. */
@RunWith(RobolectricTestRunner.class)
public class SettingsRowsTest {

    @Test
    public void pinRowSharedDeviceAndAdAuth() {
        App app = App.launch();
        app.clickText("Sign in");
        app.type(R.id.login_edit_username, "chen").type(R.id.login_edit_invite, "ChenWei2024").click(R.id.login_button_signin);
        app.top(PinLock.class);
        // The new PIN is entered twice, and only after that does cortext appear.
        app.enterPin("4831").enterPin("4831");
        app.later(2000).top(cortext.class);
        OnePreference.setPreferencesString(RuntimeEnvironment.getApplication(), "device_type", "shared");

        app.nav("Settings");
        assertTrue(app.view(R.id.settings_account_pin).isShown());
        assertTrue(app.view(R.id.settings_account_directories).isShown());
        app.click(R.id.settings_about);
        assertTrue(app.texts(), app.texts().contains("This device is set up as a shared device."));
        ShadowDialog.getLatestDialog().cancel();
        app.click(R.id.settings_account_pin).top(PinLockForce.class);
        app.back().top(cortext.class);

        App.paid("ad-auth");
        // Leaving for Inbox and coming back rebuilds Settings, so the directories row reflects the
        // paid feature.
        app.nav("Inbox");
        app.nav("Settings");
        assertFalse(app.view(R.id.settings_account_directories).isShown());
    }
}
