/*
 * Constants for alert sounds and alert settings: a name for the silent choice, older sound file
 * names that carry .wav or .mp3 extensions, newer sound names without extensions, three arrays
 * grouping those names, and string keys for sound, vibrate and repeat switches. None of it holds
 * state or logic, so code that uses it reads the values directly.
 */
package com.zenvovo.Messaging.UI.Model.object;

public interface IOneSoundProfile {

    /**
     * The silent name is in none of the arrays below, so code that walks those arrays never meets
     * it.
     */
    public static final String SOUND_OFF_RESOURCE_NAME = "silent";
    /**
     * Old names keep their file extension and the newer names do not, so an old name never equals
     * a newer one as a string.
     */
    public static final String old_file_quiet = "quiet_bg.wav";
    public static final String old_file_loud = "loud_bg.wav";
    public static final String old_file_normal = "normal_bg.wav";
    public static final String old_file_beeps = "high_beeper.mp3";
    public static final String old_file_bellchimesbeeps = "high_chimebeeps.mp3";
    public static final String old_file_bellbeeps = "medium_bellbeeps.mp3";
    public static final String old_file_music = "low_music.mp3";
    public static final String old_file_rampup = "low_rampup.mp3";
    public static final String old_file_chirping = "medium_chirping.mp3";
    public static final String old_file_swishchrips = "medium_swishchirps.mp3";

    // New sound files:
    // Single beep
    public static final String sounds_file_single_beeps = "singlebeep_short_loud";
    public static final String sounds_file_hilo_beeps = "highlowbeeps_short_loud";
    public static final String sounds_file_sounds_three_beeps = "threebeeps_short_loud";
    public static final String sounds_file_ascending_beeps = "ascendingbeeps_short_loud";
    // Fast beeps
    public static final String sounds_file_fast_beeps = "fastbeeps_short_loud";
    public static final String sounds_file_hilo_fast_beeps = "highlow_fastbeeps_short_loud";

    // Piercing beeps
    public static final String sounds_file_piercing_beeps = "piercing_beeps_short_loud";
    public static final String sounds_file_fast_piercing_beeps = "fast_piercing_beeps_short_loud";

    public static final String sounds_file_pager_sound  = "pagersound_short_loud";

    // Other group
    public static final String sounds_file_bell_n_chimes = "bellchimes_short_loud";
    public static final String sounds_file_bell_n_beeps = "bellbeeps_short_loud";
    public static final String sounds_file_flourish_n_chrip  = "flourishchirp_short_loud";
    public static final String sounds_file_swish_n_beeps  = "swishbeeps_short_loud";
    public static final String sounds_file_ascending_music  = "ascendingmusic_short_loud";
    public static final String sounds_file_music  = "music_short_loud";


    /**
     * Holds ten of the newer names, starting with ascending beeps. The fast, piercing and pager
     * sounds are left out here and appear only in UrgentSounds.
     */
    public static final String[] CompatibleSoundFiles = {
            sounds_file_ascending_beeps,
            sounds_file_single_beeps,
            sounds_file_sounds_three_beeps,
            sounds_file_hilo_beeps,
            sounds_file_bell_n_chimes,
            sounds_file_bell_n_beeps,
            sounds_file_flourish_n_chrip,
            sounds_file_swish_n_beeps,
            sounds_file_music,
            sounds_file_ascending_music
    };

    /**
     * Holds five names. Together with CompatibleSoundFiles, it lists each of the fifteen newer
     * names exactly once.
     */
    public static final String[] UrgentSounds = {
            sounds_file_fast_beeps,
            sounds_file_hilo_fast_beeps,
            sounds_file_piercing_beeps,
            sounds_file_fast_piercing_beeps,
            sounds_file_pager_sound
    };

    /**
     * Holds each of the ten old names once, in an order that differs from their declarations.
     * Nothing shown links position i here to position i in CompatibleSoundFiles.
     */
    public static final String[] OldSoundFiles = {
            old_file_loud,
            old_file_normal,
            old_file_quiet,
            old_file_beeps,
            old_file_bellchimesbeeps,
            old_file_bellbeeps,
            old_file_chirping,
            old_file_swishchrips,
            old_file_music,
            old_file_rampup
    };

    /**
     * Sound and vibrate each have an overall key plus separate sent and received keys, while
     * repeat has a single key with no sent or received split.
     */
    public static final String KEY_ALERT_ENABLED_SOUND = "Sound_Enable";
    public static final String KEY_ALERT_ENABLED_SENT_SOUND = "Sent_Sound";
    public static final String KEY_ALERT_ENABLED_RECEIVED_SOUND = "Received_Sound";
    public static final String KEY_ALERT_ENABLED_VIBRATE = "Vibrate_Enable";
    public static final String KEY_ALERT_ENABLED_SENT_VIBRATE = "Sent_Vibrate";
    public static final String KEY_ALERT_ENABLED_RECEIVED_VIBRATE = "Received_Vibrate";
    public static final String KEY_ALERT_ENABLED_REPEAT = "Sound_Repeat_Enabled";

}
