/*
 * Signs in without a PIN and opens Settings. The availability row must read Available, and no PIN
 * row may show. Each remaining row must open its screen, and About must show the build's version
 * name with no shared-device note.
 */
package com.zenvovo.Messaging.jobs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.zenvovo.Messaging.AccountSettingsHelp;
import com.zenvovo.Messaging.App;
import com.zenvovo.Messaging.AvailabilitySettingsActivity;
import com.zenvovo.Messaging.BuildConfig;
import com.zenvovo.Messaging.CortextSound;
import com.zenvovo.Messaging.Directories;
import com.zenvovo.Messaging.R;
import com.zenvovo.Messaging.cortext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Settings page, its rows, and About with the app's version. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Clicks a row, requires the given activity on top, then goes back and requires cortext again,
     * so every row is checked from the same starting screen.
     */
    private static void opens(App app, int row, Class<? extends Activity> screen) {
        app.click(row).top(screen);
        app.back().top(cortext.class);
    }

    @Test
    public void rowsAndAbout() {
        App app = App.launch().signIn("alice", "Alice2024").later(2000);
        app.nav("Settings");
        assertTrue(app.texts(), app.texts().contains("My availability | Available"));
        assertFalse(app.texts(), app.view(R.id.settings_account_pin).isShown());
        opens(app, R.id.setting_user_status, AvailabilitySettingsActivity.class);
        opens(app, R.id.urgent_alerts, CortextSound.class);
        opens(app, R.id.routine_alerts, CortextSound.class);
        opens(app, R.id.settings_account_directories, Directories.class);
        opens(app, R.id.settings_help_topics, AccountSettingsHelp.class);

        app.click(R.id.settings_about);
        // The text is matched up to the separator after the version name, so whatever follows it
        // does not matter.
        assertTrue(app.texts(), app.texts().contains("Version " + BuildConfig.VERSION_NAME + " | "));
        assertFalse(app.texts(), app.texts().contains("shared"));
    }
}
