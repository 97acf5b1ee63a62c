package com.zenvovo.Messaging.jobs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.PowerManager;

import com.zenvovo.Messaging.App;
import com.zenvovo.Messaging.UI.Model.ModelInterfaceSystem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ForegroundRulesTest {

    @Test
    public void onlyAShownUnlockedScreenCountsAsForeground() {
        App.allowPermissions();
        App app = App.launch().signIn("alice", "Alice2024");
        assertFalse(ModelInterfaceSystem.isFrameworkInBackground());

        app.screenOff();
        assertTrue(ModelInterfaceSystem.isFrameworkInBackground());
        // the screen comes on behind the keyguard: the app shows, but is not in front of the user yet
        shadowOf((PowerManager) RuntimeEnvironment.getApplication().getSystemService(Context.POWER_SERVICE)).setIsScreenOn(true);
        app.interrupt();
        assertTrue(ModelInterfaceSystem.isFrameworkInBackground());
        app.unlock();
        assertFalse(ModelInterfaceSystem.isFrameworkInBackground());

        // losing the focus to something on top (the notification shade) with the screen on and unlocked is not hiding
        app.top().onWindowFocusChanged(false);
        app.settle();
        assertFalse(ModelInterfaceSystem.isFrameworkInBackground());
    }
}
