package com.zenvovo.Messaging.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.zenvovo.Messaging.App;
import com.zenvovo.Messaging.R;
import com.zenvovo.Messaging.UI.Model.object.OneSoundProfile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * J34 sound choice (the list Android before 8 shows; later ones choose in the system's channel page):
 * locked without the SOUND licence; a chosen routine and urgent sound is what the next launch reads.
 */
@RunWith(RobolectricTestRunner.class)
public class AlertSoundChoiceTest {

    @Test
    public void chooseSounds() {
        App app = App.launch().signIn("alice", "Alice2024").later(2000);
        app.nav("Settings").click(R.id.urgent_alerts).click(R.id.sound_details);
        assertFalse(app.view(R.id.sounds_alerts_sound_5).isShown());
        app.back().back();

        App.paid("selectable-sounds");
        app.click(R.id.urgent_alerts).click(R.id.sound_details).clickText("Pager");
        app.back().back().click(R.id.routine_alerts).click(R.id.sound_details).clickText("Three beeps");
        app.back().back();
        assertEquals("pagersound_short_loud", new OneSoundProfile.Urgent().getSoundClip());
        assertEquals("threebeeps_short_loud", new OneSoundProfile().getSoundClip());
    }
}
