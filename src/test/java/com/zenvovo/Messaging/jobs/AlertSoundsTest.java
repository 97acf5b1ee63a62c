/*
 * Signs in as alice and sets alert sounds in Settings. Each sound row opens its channel's system
 * page, and the urgent foreground vibration is switched off. Arriving messages then show the
 * effect: a silent channel for a routine message in the background, and no vibration for an urgent
 * one in front. The profile objects read the stored choices back.
 */
package com.zenvovo.Messaging.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Vibrator;
import android.provider.Settings;

import com.zenvovo.Messaging.App;
import com.zenvovo.Messaging.R;
import com.zenvovo.Messaging.UI.Model.object.OneSoundProfile;
import com.zenvovo.Messaging.cortext;
import com.zenvovo.standin.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Each sound's system channel page; routine sound off, urgent vibration off; the notifications and the in-app alert follow; the choices are stored. */
@RunWith(RobolectricTestRunner.class)
public class AlertSoundsTest {

    @Test
    public void routineSilentUrgentWithoutVibration() {
        App app = App.launch().signIn("alice", "Alice2024").later(2000);
        app.nav("Settings").click(R.id.routine_alerts);
        app.click(R.id.sound_os_linear_layout).back();    // from Android 8 the sound is chosen on the channel's system page
        // outside records each intent sent out of the app. The routine page comes first and
        // carries channel RoutineID; the urgent page comes second with UrgentID.
        assertEquals("RoutineID", app.outside.get(0).getStringExtra(Settings.EXTRA_CHANNEL_ID));
        app.click(R.id.alert_linear_layout);
        assertTrue(app.texts(), app.texts().contains("Repeat alert"));   // from Android 8 the section stays with the sound off
        app.back().click(R.id.urgent_alerts);
        app.click(R.id.sound_os_linear_layout);
        assertEquals("UrgentID", app.outside.get(1).getStringExtra(Settings.EXTRA_CHANNEL_ID));
        app.back().click(R.id.alert_foreground).click(R.id.message_foreground_vibrate_layout);
        app.back().back().top(cortext.class);

        StandIn.sendMessage("bruno", "Room 4 now", "urgent");
        app.settle();
        Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
        // With the app in front and urgent foreground vibration off, the urgent message does not
        // vibrate.
        assertFalse(shadowOf(vibrator).isVibrating());

        app.home();
        StandIn.sendMessage("bruno", "Lunch?");
        app.settle();
        // With routine sound off, the background routine message goes on SilentID, whose sound is
        // null, while urgent messages still use UrgentID.
        assertEquals("SilentID", Steps.notificationChannel().getId());
        assertNull(Steps.notificationChannel().getSound());
        StandIn.sendMessage("bruno", "Room 4 again", "urgent");
        app.settle();
        assertEquals("UrgentID", Steps.notificationChannel().getId());

        // what the next launch reads back
        assertFalse(new OneSoundProfile().isEnabled("Sound_Enable"));
        assertFalse(new OneSoundProfile.Urgent().isEnabled("Vibrate_Enable"));
    }
}
