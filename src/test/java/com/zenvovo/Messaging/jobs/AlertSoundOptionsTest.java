/*
 * Signs in as alice and works the urgent-alert options in Settings. The silent-override row
 * appears once break-through-push is licensed and leads to the system notification-policy page.
 * The repetition count and the conversation sent sound are stored as preferences. An urgent
 * message arriving while the phone is silent raises the ringer and the notification volume.
 */
package com.zenvovo.Messaging.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.AudioManager;
import android.provider.Settings;
import android.widget.Spinner;

import com.zenvovo.Messaging.App;
import com.zenvovo.Messaging.PYTHON_MESSAGING_APPLICATION;
import com.zenvovo.Messaging.R;
import com.zenvovo.Messaging.UI.Model.object.OneSoundProfile;
import com.zenvovo.standin.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Options: silent override (paid) breaks through a silent phone; repetitions; in-conversation sounds. */
@RunWith(RobolectricTestRunner.class)
public class AlertSoundOptionsTest {

    @Test
    public void silentOverrideRepeatAndConversationSounds() {
        App app = App.launch().signIn("alice", "Alice2024").later(2000);
        app.nav("Settings").click(R.id.urgent_alerts);
        assertFalse(app.view(R.id.silent_override_linear_layout).isShown());
        app.back();

        App.paid("break-through-push");
        app.click(R.id.urgent_alerts).click(R.id.silent_override_click);
        assertEquals(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS, app.outside.get(0).getAction());
        app.back();
        assertTrue(app.texts(), app.texts().contains("Volume"));
        ((Spinner) app.view(R.id.sounds_chooser_number_of_repetitions)).setSelection(4);
        // Spinner position 4 is stored as 10 repetitions, which OneSoundProfile.Urgent reads back
        // below; later(2000) gives the choice time to be saved.
        app.later(2000);
        app.click(R.id.alert_conversation).click(R.id.message_sent_sound_layout);
        app.back();
        assertEquals(1, app.outside.size());    // the panel shown again does not ask for the access by itself
        app.back();
        assertEquals(10, new OneSoundProfile.Urgent().getRepetition());
        // The sent sound chosen under alert_conversation is kept under Level_5_Sent_Sound, and the
        // plain Sent_Sound key stays unset.
        assertEquals("true", PYTHON_MESSAGING_APPLICATION.Get_Context_Attributes("Preferences", null, "Level_5_Sent_Sound").toString());
        assertEquals(null, PYTHON_MESSAGING_APPLICATION.Get_Context_Attributes("Preferences", null, "Sent_Sound"));

        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        app.home();
        StandIn.sendMessage("bruno", "Room 4 now", "urgent");
        app.settle();
        // With the app in the background and the ringer silent, the urgent message switches the
        // ringer to normal and sets the notification stream to its maximum.
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION), audio.getStreamVolume(AudioManager.STREAM_NOTIFICATION));
    }
}
