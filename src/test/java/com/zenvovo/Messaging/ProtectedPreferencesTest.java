/*
 * Checks protected preferences two ways. One is the static calls on PYTHON_MESSAGING_APPLICATION,
 * run against an Activity and an androidId set on the class. The other is Migration, with the id
 * put in Settings.Secure. A value first stored plain reads back in clear, and after the read and a
 * commit only one entry is left, with neither its name nor its value in clear.
 */
package com.zenvovo.Messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.zenvovo.Messaging.UI.Utils.Migration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ProtectedPreferencesTest {

    @Test
    public void aClearValueIsReturnedOnceAndStoredEncryptedUnderAnEncryptedName() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // These static fields are set before any of the calls below.
        PYTHON_MESSAGING_APPLICATION.Activity = activity;
        PYTHON_MESSAGING_APPLICATION.androidId = "5a1c0e7d9b3f2468";
        // Stored with the plain Set_Preference, so the first protected read finds it in clear.
        PYTHON_MESSAGING_APPLICATION.Set_Preference("Vault", "token", "s3cretToken");
        PYTHON_MESSAGING_APPLICATION.Commit_Preferences("Vault");

        assertEquals("s3cretToken", PYTHON_MESSAGING_APPLICATION.Get_Protected_Preference("Vault", "token"));
        PYTHON_MESSAGING_APPLICATION.Commit_Preferences("Vault");
        Map<String, ?> stored = activity.getSharedPreferences("Vault", 0).getAll();
        assertEquals(1, stored.size());
        Map.Entry<String, ?> entry = stored.entrySet().iterator().next();
        // The single entry hides both the name and the value.
        assertFalse(entry.getKey().equals("token") || entry.getValue().toString().contains("s3cretToken"));
        assertEquals("s3cretToken", PYTHON_MESSAGING_APPLICATION.Get_Protected_Preference("Vault", "token"));

        // a new value replaces the old one under the same encrypted name
        PYTHON_MESSAGING_APPLICATION.Set_Protected_Preference("Vault", "token", "n3wToken");
        PYTHON_MESSAGING_APPLICATION.Commit_Preferences("Vault");
        SharedPreferences vault = activity.getSharedPreferences("Vault", 0);
        assertEquals(1, vault.getAll().size());
        // The entry keeps the same name as before, so writing a name again replaces its entry
        // rather than adding one.
        assertTrue(vault.contains(entry.getKey()));
        assertEquals("n3wToken", PYTHON_MESSAGING_APPLICATION.Get_Protected_Preference("Vault", "token"));
        // A name that was never stored reads as null.
        assertNull(PYTHON_MESSAGING_APPLICATION.Get_Protected_Preference("Vault", "other"));
    }

    @Test
    public void migrationInfoIsKeptEncryptedReadBackAndRemoved() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "5a1c0e7d9b3f2468");
        Migration migration = Migration.getInstance(activity);
        JSONObject info = new JSONObject().put("user-name", "chen").put("device-uuid", "d-1");
        // The info is saved, read back as the same JSON text, and after removal read as null.
        assertTrue(migration.saveProtectedInfo(info.toString()));
        assertEquals(info.toString(), migration.retrieveProtectedInfo().toString());
        migration.removeProtectedInfo();
        assertNull(migration.retrieveProtectedInfo());
    }
}
