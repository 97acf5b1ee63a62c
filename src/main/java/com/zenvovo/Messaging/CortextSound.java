package com.zenvovo.Messaging;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.FragmentTransaction;

import com.zenvovo.Messaging.UI.Model.object.IOnePreference;
import com.zenvovo.Messaging.UI.Model.object.IOneSoundProfile;
import com.zenvovo.Messaging.UI.Model.object.OnePreference;
import com.zenvovo.Messaging.UI.Model.object.OneSoundProfile;
import com.zenvovo.Messaging.UI.Utils.MediaEngine;
import com.zenvovo.Messaging.fragments.FragmentSoundSettings;
import com.zenvovo.compatibility.ActionBarController;
import com.zenvovo.compatibility.CortextActivity;

/**
 * Sound settings screen for the routine or, with the "urgent" extra, the urgent profile. The
 * settings panel and the panels it opens share fragment_container_sound.
 * <p>
 * Also the static sound helper: maps sound names to bundled raw sounds and plays the message
 * alerts. The enabled flags are those of the profile last passed to useSoundProfile.
 */
public class CortextSound extends CortextActivity {

    /**
     * Alert sounds. Each carries the sound name stored in the profile and its raw resource.
     */
    public enum ALERT_TYPE {
        ASCENDING_BEEPS(IOneSoundProfile.sounds_file_ascending_beeps, R.raw.ascendingbeeps_short_loud, R.string.cortext_sound_ascending_beeps),
        ASCENDING_MUSIC(IOneSoundProfile.sounds_file_ascending_music, R.raw.ascendingmusic_short_loud, R.string.cortext_sound_ascending_music),
        BELL_BEEPS(IOneSoundProfile.sounds_file_bell_n_beeps, R.raw.bellbeeps_short_loud, R.string.cortext_sound_bell_beeps),
        BELL_CHIMES(IOneSoundProfile.sounds_file_bell_n_chimes, R.raw.bellchimes_short_loud, R.string.cortext_sound_bell_chimes),
        FLOURISH_CHIRP(IOneSoundProfile.sounds_file_flourish_n_chrip, R.raw.flourishchirp_short_loud, R.string.cortext_sound_flourish_chirp),
        HILO_BEEPS(IOneSoundProfile.sounds_file_hilo_beeps, R.raw.highlowbeeps_short_loud, R.string.cortext_sound_hilo_beeps),
        MUSIC(IOneSoundProfile.sounds_file_music, R.raw.music_short_loud, R.string.cortext_sound_music),
        SINGLE_BEEPS(IOneSoundProfile.sounds_file_single_beeps, R.raw.singlebeep_short_loud, R.string.cortext_sound_single_beeps),
        SWISH_BEEPS(IOneSoundProfile.sounds_file_swish_n_beeps, R.raw.swishbeeps_short_loud, R.string.cortext_sound_swish_beeps),
        THREE_BEEPS(IOneSoundProfile.sounds_file_sounds_three_beeps, R.raw.threebeeps_short_loud, R.string.cortext_sound_three_beeps),
        FASTBEEPS(IOneSoundProfile.sounds_file_fast_beeps, R.raw.fastbeeps_short_loud, R.string.cortext_sound_fastbeeps),
        HILO_FASTBEEPS(IOneSoundProfile.sounds_file_hilo_fast_beeps, R.raw.highlow_fastbeeps_short_loud, R.string.cortext_sound_hilo_fastbeeps),
        PIERCING_BEEPS(IOneSoundProfile.sounds_file_piercing_beeps, R.raw.piercing_beeps_short_loud, R.string.cortext_sound_piercing_beeps),
        FAST_PIERCING_BEEPS(IOneSoundProfile.sounds_file_fast_piercing_beeps, R.raw.fast_piercing_beeps_short_loud, R.string.cortext_sound_fast_piercing_beeps),
        PAGER_SOUND(IOneSoundProfile.sounds_file_pager_sound, R.raw.pagersound_short_loud, R.string.cortext_sound_pager_sound);

        /**
         * Raw resource of the sound.
         */
        public final int _resourceBG;
        private final String _soundName;
        private final int _nameResId;

        ALERT_TYPE(String soundName, int resourceBG, int nameResId) {
            _soundName = soundName;
            _resourceBG = resourceBG;
            _nameResId = nameResId;
        }

        /**
         * Name shown to the user. Also part of the sound file names written for notification
         * channels.
         */
        public String toName(Context context) {
            return context.getString(_nameResId);
        }

        /**
         * Raw resource to play, or -1 when the sound is switched off.
         */
        public int toSoundResourceId(boolean soundOn) {
            return soundOn ? _resourceBG : -1;
        }
    }

    /**
     * Used when the sound length cannot be read.
     */
    private static final long DEFAULT_VIBRATION = 1000;

    private static OneSoundProfile _soundProfile;

    private ActionBarController _actionBarController;
    private boolean _bUrgent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sound);

        _actionBarController = ActionBarController.getNewInstance(this);
        _actionBarController.setHomeUpEnabled(true);

        // "routine", or no extra at all, opens the routine profile.
        _bUrgent = getIntent().getBooleanExtra("urgent", false);

        // Also after a re-creation, so the panels get the controller of this instance.
        showSettingsPanel();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Repetition and period changes are only marked dirty by the profile; they are written
        // here.
        (_bUrgent ? OneSoundProfile.Urgent.getInstance() : OneSoundProfile.getInstance()).syncWithServer();
    }

    @Override
    public void onBackPressed() {
        // The settings panel opens the other panels without a back stack entry, so Back returns
        // to it from them, and leaves the screen only from the settings panel.
        if (isSettingsPanelShown()) {
            super.onBackPressed();
        } else {
            showSettingsPanel();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home && !isSettingsPanelShown()) {
            showSettingsPanel();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private boolean isSettingsPanelShown() {
        return getSupportFragmentManager().findFragmentById(R.id.fragment_container_sound) instanceof FragmentSoundSettings;
    }

    private void showSettingsPanel() {
        FragmentSoundSettings panel = _bUrgent ? new FragmentSoundSettings.Urgent() : new FragmentSoundSettings();
        panel.setActionBarController(_actionBarController);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_container_sound, panel);
        transaction.commit();
    }

    //==========================================================================================
    // Static sound helper

    /**
     * Selects the profile the enabled flags and the profile sound are taken from.
     */
    public static void useSoundProfile(OneSoundProfile profile) {
        _soundProfile = profile;
    }

    private static OneSoundProfile getSoundProfile() {
        if (_soundProfile == null) {
            _soundProfile = OneSoundProfile.getInstance();
        }
        return _soundProfile;
    }

    public static boolean isEnabled(String key) {
        return getSoundProfile().isEnabled(key);
    }

    public static boolean setEnabled(String key, boolean enabled) {
        return getSoundProfile().setEnabled(key, enabled);
    }

    /**
     * Returns the type of a sound name, or null for "silent" and unknown names.
     */
    public static ALERT_TYPE getAlertType(String soundName) {
        for (ALERT_TYPE type : ALERT_TYPE.values()) {
            if (type._soundName.equalsIgnoreCase(soundName)) {
                return type;
            }
        }
        return null;
    }

    public static ALERT_TYPE getProfileAlertType() {
        return toAlertType(getSoundProfile());
    }

    public static int getProfileBGSoundResId() {
        return getProfileAlertType()._resourceBG;
    }

    /**
     * Stores the sound in the current profile, and keeps it as the notification sound of that
     * profile.
     */
    public static void setAlertType(Context context, ALERT_TYPE type) {
        OneSoundProfile profile = getSoundProfile();
        profile.setSoundClip(type._soundName);
        OnePreference.setPreferencesString(context,
                (profile instanceof OneSoundProfile.Urgent) ? IOnePreference.Key_Level_5_Sound_Profile : IOnePreference.Key_Sound_Profile,
                type._soundName);
    }

    public static boolean isUrgetSound(String soundName) {
        return soundName != null && OneSoundProfile.isUrgentSound(soundName);
    }

    /**
     * Resource Uri of a sound; null for "silent". An unknown or empty name gives the sound of the
     * current profile.
     */
    public static Uri getSoundUri(Context context, String soundName) {
        ALERT_TYPE type = toPlayableType(soundName);
        return (type == null) ? null : getResourceUri(context, type._resourceBG);
    }

    /**
     * Vibration length for a sound: the length of the sound itself, or 0 for "silent" or when the
     * profile of that sound has vibration switched off.
     */
    public static long getVibrationDuration(Context context, String soundName) {
        ALERT_TYPE type = toPlayableType(soundName);
        if (type == null) {
            return 0;
        }
        OneSoundProfile profile = isUrgetSound(type._soundName) ? OneSoundProfile.Urgent.getInstance() : OneSoundProfile.getInstance();
        return profile.isEnabled(IOneSoundProfile.KEY_ALERT_ENABLED_VIBRATE) ? getSoundLength(context, type._resourceBG) : 0;
    }

    /**
     * Alert for a received message: the "received" switches while its conversation is shown,
     * otherwise the app-open switches of the profile.
     */
    public static void playMessageReceived(Context context, boolean conversationVisible, boolean urgent) {
        OneSoundProfile profile = urgent ? OneSoundProfile.Urgent.getInstance() : OneSoundProfile.getInstance();
        String soundKey = conversationVisible ? IOneSoundProfile.KEY_ALERT_ENABLED_RECEIVED_SOUND : IOneSoundProfile.KEY_ALERT_ENABLED_SOUND;
        String vibrateKey = conversationVisible ? IOneSoundProfile.KEY_ALERT_ENABLED_RECEIVED_VIBRATE : IOneSoundProfile.KEY_ALERT_ENABLED_VIBRATE;
        ALERT_TYPE type = toAlertType(profile);

        playAlert(context, type.toSoundResourceId(profile.isEnabled(soundKey)),
                profile.isEnabled(vibrateKey) ? getSoundLength(context, type._resourceBG) : 0);
    }

    public static void playMessageSent(Context context, boolean urgent) {
        OneSoundProfile profile = urgent ? OneSoundProfile.Urgent.getInstance() : OneSoundProfile.getInstance();

        playAlert(context, profile.isEnabled(IOneSoundProfile.KEY_ALERT_ENABLED_SENT_SOUND) ? R.raw.message_sent : -1,
                profile.isEnabled(IOneSoundProfile.KEY_ALERT_ENABLED_SENT_VIBRATE) ? getSoundLength(context, R.raw.message_sent) : 0);
    }

    private static void playAlert(Context context, int soundResId, long vibration) {
        if (soundResId != -1) {
            MediaEngine.getInstance().playSound(context, soundResId);
        }
        if (vibration > 0) {
            MediaEngine.getInstance().startVibration(context, vibration);
        }
    }

    /**
     * A profile sound that no type knows falls back to the first sound of the profile's own set.
     */
    private static ALERT_TYPE toAlertType(OneSoundProfile profile) {
        ALERT_TYPE type = getAlertType(profile.getSoundClip());
        if (type == null) {
            type = (profile instanceof OneSoundProfile.Urgent) ? ALERT_TYPE.FASTBEEPS : ALERT_TYPE.ASCENDING_BEEPS;
        }
        return type;
    }

    private static ALERT_TYPE toPlayableType(String soundName) {
        if (IOneSoundProfile.SOUND_OFF_RESOURCE_NAME.equals(soundName)) {
            return null;
        }
        ALERT_TYPE type = getAlertType(soundName);
        return (type == null) ? getProfileAlertType() : type;
    }

    private static Uri getResourceUri(Context context, int resId) {
        return Uri.parse("android.resource://" + context.getPackageName() + "/" + resId);
    }

    private static long getSoundLength(Context context, int resId) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(context, getResourceUri(context, resId));
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return (duration != null) ? Long.parseLong(duration) : DEFAULT_VIBRATION;
        } catch (RuntimeException e) {
            return DEFAULT_VIBRATION;
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                // Nothing is held after a failed release.
            }
        }
    }
}
