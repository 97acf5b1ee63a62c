package com.zenvovo.Messaging.UI.Model.object;

import static org.junit.Assert.assertEquals;

import com.zenvovo.Messaging.PYTHON_MESSAGING_APPLICATION;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** What a stored sound reads back as at the next launch: old names map to new ones, unknown ones to the default. */
@RunWith(RobolectricTestRunner.class)
public class OneSoundProfileTest {

    private static String stored(String key, String sound) {
        PYTHON_MESSAGING_APPLICATION.Set_Context_Attributes("Preferences", null, key,
                "{\"sound\":\"" + sound + "\",\"vibration\":true,\"soundEnabled\":true}");
        return (key.startsWith("Level_5") ? new OneSoundProfile.Urgent() : new OneSoundProfile()).getSoundClip();
    }

    @Test
    public void storedSounds() {
        assertEquals("music_short_loud", stored("Background_Sound", "low_music.mp3"));
        assertEquals("ascendingbeeps_short_loud", stored("Background_Sound", "unknown"));
        assertEquals("fastbeeps_short_loud", stored("Level_5_Sound", "music_short_loud"));
    }
}
