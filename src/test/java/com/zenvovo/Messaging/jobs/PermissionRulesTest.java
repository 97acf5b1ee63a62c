package com.zenvovo.Messaging.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.provider.Settings;

import com.zenvovo.Messaging.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PermissionRulesTest {

    @Test
    public void deniedForGoodGoesToAppSettingsOptionalOnesAreNotNeededDecliningSignsOut() {
        App app = App.launch().signIn("alice", "Alice2024").clickText("OK");
        app.clickText("Settings");
        // denied with "don't ask again": the next time the system asks no more, the app settings open
        app.interrupt().clickText("Settings");
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, app.outside.get(app.outside.size() - 1).getAction());

        // contacts and notifications may stay denied
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA);
        assertNull(app.interrupt().texts(), app.dialog());

        // a needed one withdrawn and the request declined: the app signs out and ends
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        app.interrupt().clickText("Exit");
        assertTrue(app.exited);
    }
}
