package com.zenvovo.Messaging.UI.Model.object;

import static org.junit.Assert.assertEquals;

import com.zenvovo.Messaging.PYTHON_MESSAGING_APPLICATION;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J34: the sound a stored profile reads back as, at the next launch. */
@RunWith(RobolectricTestRunner.class)
public class OneSoundProfileTest {

    private static String stored(String key, String sound) {
        PYTHON_MESSAGING_APPLICATION.Set_Context_Attributes("Preferences", null, key,
                "{\"sound\":\"" + sound + "\",\"vibration\":true,\"soundEnabled\":true}");
        return (key.startsWith("Level_5") ? new OneSoundProfile.Urgent() : new OneSoundProfile()).getSoundClip();
    }

    @Test
    public void storedSounds() {
        assertEquals("threebeeps_short_loud", stored("Background_Sound", "threebeeps_short_loud"));
        assertEquals("music_short_loud", stored("Background_Sound", "low_music.mp3"));
        assertEquals("ascendingbeeps_short_loud", stored("Background_Sound", "unknown"));
        assertEquals("pagersound_short_loud", stored("Level_5_Sound", "pagersound_short_loud"));
        assertEquals("fastbeeps_short_loud", stored("Level_5_Sound", "music_short_loud"));
    }
}
