/*
 * Holds one alert sound profile, made of a clip, a repeat count, a period and repeat, vibration
 * and sound flags, mirrored to attributes of the "Preferences" context. The constructor applies
 * setDefaults, then read overlays stored values unless local changes are pending. Setters raise
 * _dirty; write pushes all five option values in one call only while dirty and then clears the
 * flag. setSoundClip flushes at once, while repeat count and period changes wait for
 * syncWithServer. Urgent swaps in its own defaults, Level_5_ option names and accepted clip names;
 * Empty turns read and write into no-ops so it keeps its defaults.
 */
package com.zenvovo.Messaging.UI.Model.object;

import com.zenvovo.Messaging.PYTHON_MESSAGING_APPLICATION;

import org.json.JSONException;
import org.json.JSONObject;

public class OneSoundProfile implements IOneSoundProfile {
	
	/**
	 * Fetched on the first read and kept; later reads skip the fetch once it is non-null.
	 */
	protected String 	_version = null;
	/**
	 * True while the fields hold changes not yet stored; it stops read from overwriting them and
	 * lets write push them.
	 */
	protected boolean	_dirty = false;
	
	// Object members
	protected String	_soundClip;
	protected int		_repetition;
	protected int		_period;
	protected boolean	_repeatEnabled;
	protected boolean	_vibrationEnabled;
	protected boolean	_soundEnabled;
	
	
	//
	// Constants and statics
	//
	//
	// Used for JSON object keys
	//
	static final String	KeySoundClipName		= "sound";
	/**
	 * Keys inside the JSON text stored under the first sound option, which bundles the clip name
	 * with the vibration and sound flags.
	 */
	static final String KeyVibrationOn			= "vibration";
	static final String KeySoundEnabled			= "soundEnabled";
	
	// The one and only single instance
	private static OneSoundProfile _instance = null;
	
	// Either return an existing instance or allocate a new one if none exist
	public static OneSoundProfile getInstance() {
		// Created on first call; Urgent keeps its own separate static instance, so the two
		// getInstance methods return different objects.
		if (null == _instance)
			_instance = new OneSoundProfile();
		return _instance;
	}
	
	
	//
	// Constructor
	//
	public OneSoundProfile() {
		// Defaults come first so that any option missing from storage keeps its default; both
		// calls are virtual, so a subclass's overrides run here.
		setDefaults();
		
		read();
	}
	
	
    /**
     * Never touches storage: setters still raise _dirty, but syncWithServer's write does nothing
     * before the flag is cleared.
     */
    public static class Empty extends OneSoundProfile {
        @Override
        public OneSoundProfile read() {
            return this;
        }

        @Override
        public OneSoundProfile write() {
            return this;
        }
    }

	//
	// Sub-class used for the Urgent profile
	//
    public static class Urgent extends OneSoundProfile {
		/**
		 * This field hides the parent's _instance, which keeps the urgent profile separate from
		 * the normal one.
		 */
		private static Urgent _instance;
		
		public static OneSoundProfile getInstance() {
			if (null == _instance)
				_instance = new Urgent();
			return _instance;
		};
		
		
		@Override
		protected void setDefaults() {
			// Sound file
			_soundClip = "fastbeeps_short_loud";
			
			// Repetition
			_repetition = 3;
			
			// Minute interval
			_period = 180;
			
			// Repetition of sound enabled
			_repeatEnabled = true;
			_vibrationEnabled = true;
			_soundEnabled = true;
		}

		@Override
		protected String[] getSoundOptionsToRead() {
			// Same order as the base lists, since read and write address the values by index 0 to
			// 4.
			return new String[] { 
					"Level_5_Sound",						// Sound clip
					"Level_5_Sound_Repeat",					// Repeat times
					"Level_5_Sound_Repeat_Interval",		// Minute
					"Level_5_Sound_Enabled",				// Sound enabled
					"Level_5_Sound_Repeat_Enabled"			// Repeat is enabled
					};
		}
		@Override
		protected String[] getSoundOptionsToWrite() {
			return new String[] { 
					"Level_5_Sound",						// Sound clip
					"Level_5_Sound_Repeat",					// Repeat times
					"Level_5_Sound_Repeat_Interval",		// Minute
					"Level_5_Sound_Enabled",				// Sound enabled
					"Level_5_Sound_Repeat_Enabled"			// Repeat is enabled
					};
		}

		@Override
		public String getCompatibleSound(String sound){
			// Only these four names, with case ignored, are kept as given; any other name becomes
			// fastbeeps_short_loud and raises _dirty so the next write stores the replacement.
			if(!"highlow_fastbeeps_short_loud".equalsIgnoreCase(sound) && !"piercing_beeps_short_loud".equalsIgnoreCase(sound) 
					&& !"fast_piercing_beeps_short_loud".equalsIgnoreCase(sound) && !"pagersound_short_loud".equalsIgnoreCase(sound)){
				_dirty = true;
				sound = "fastbeeps_short_loud";
			}
			return sound;
		}	

		@Override
		protected String _getPreferenceKey(String key) {
			// Prefixes keys for isEnabled and _setEnabled lookups, so "Sent_Sound" is stored as
			// "Level_5_Sent_Sound".
			return "Level_5_" + key;
		}
	};
	
	
	//
	// Setup defaults
	//
	protected void setDefaults() {
		// Sound file
		_soundClip = "ascendingbeeps_short_loud";
		
		// Repetition
		_repetition = 5;
		
		// Minute interval
		_period = 10;
		
		// Repetition of sound enabled
		_repeatEnabled = true;
		
		_vibrationEnabled = true;
		_soundEnabled = true;
	}
	
	
	//
	// Sound clip
	//
	public String getSoundClip() {
		return _soundClip;
	}
	public String setSoundClip(String clip) {
		// An unchanged clip causes no write; a changed one is stored at once, and that write also
		// carries any pending repeat count or period change.
		if (!_soundClip.equals(clip)) {
			_soundClip = clip;
			_dirty = true;
			syncWithServer();
		}
		return getSoundClip();
	}
	
	
	//
	// Repetition
	//
	public int getRepetition() {
		return _repetition;
	}
	public int setRepetition(int repetition) {
		// Only marks the profile dirty; nothing is stored until syncWithServer or write runs.
		if (_repetition != repetition) {
			_repetition = repetition;
			_dirty = true;
		}
		return getRepetition();
	}
	
	
	//
	// Period
	//
	public int getPeriod() {
		return _period;
	}
	public int setPeriod(int period) {
		if (_period != period) {
			_period = period;
			_dirty = true;
		}
		
		return getPeriod();
	}

	
	//
	// Sync to server
	//	Writes pending changes, if any
	//
	public void syncWithServer() {
		if (_dirty) {
			write();
			_dirty = false;
		}
	}

	protected String[] getSoundOptionsToRead() {
		// Order fixes the indexes read uses: 0 the clip JSON, 1 repeat count, 2 interval, 3 sound
		// enabled, 4 repeat enabled.
		return new String[] { 
				"Background_Sound",						// Sound clip
				"Sound_Repeat",						// Repeat times
				"Sound_Repeat_Interval",			// Minute
				"Sound_Enabled",
				"Sound_Repeat_Enabled"
				};
	}
	public static String FindCompatibleSound(String nativeSound) {
		// Remap old sound file names to native code values
		int index = 0;
		// OldSoundFiles and CompatibleSoundFiles are walked in step by index, and a match on
		// either the old or the new name, case ignored, returns the new name; a null nativeSound
		// throws.
		for (String oldSound : OldSoundFiles) {
            String newSound = CompatibleSoundFiles[index];
			if (oldSound.equalsIgnoreCase(nativeSound) || nativeSound.equalsIgnoreCase(newSound)) {
				return CompatibleSoundFiles[index];
			}
			index++;
		}
		
		return null;
	}
	public String getCompatibleSound(String nativeSound) {
		String retSound = FindCompatibleSound(nativeSound);
		// A match that changes the name marks the profile dirty; with no match the first
		// compatible entry is returned without marking it dirty.
		if (null != retSound) {
			if (!retSound.equals(nativeSound))
				_dirty = true;
			return retSound;
		}
		return CompatibleSoundFiles[0];
	}
	public static boolean isUrgentSound(String sound_name){
		for (String s : UrgentSounds) {
			// Matches by substring, so any name that contains one of the UrgentSounds entries
			// counts as urgent.
			if (sound_name.contains(s))
				return true;
		}
		return false;
	}
	
	public OneSoundProfile read() {
		
		if (null == _version) {
			_version = (String)PYTHON_MESSAGING_APPLICATION.Get_Context_Attributes("Preferences", null, "sound_profile_version");
		}
		
		// While changes are pending the stored values are not read, so unsaved local edits
		// survive.
		if (!_dirty) {
			Object[] settings = PYTHON_MESSAGING_APPLICATION.Get_Context_Attributes("Preferences", null, getSoundOptionsToRead());

			if (null != settings) {

				if (null != settings[0]) {
					try {
						JSONObject soundJson = new JSONObject(settings[0].toString());
						
						// Remapping the clip may raise _dirty, and the next syncWithServer then
						// writes the new name. A missing key or malformed JSON throws
						// JSONException, which is swallowed, leaving any fields set before the
						// failure with their new values.
						_soundClip = getCompatibleSound(soundJson.getString(KeySoundClipName));
						_vibrationEnabled = soundJson.getBoolean(KeyVibrationOn);
						_soundEnabled = soundJson.getBoolean(KeySoundEnabled);
					} catch (JSONException e) {
						
					}
				}
				
				if (null != settings[1])
					_repetition = Integer.parseInt(settings[1].toString());
				
				if (null != settings[2]) 
					_period = Integer.parseInt(settings[2].toString());
				
				if (null != settings[3]) 
					_soundEnabled = Boolean.parseBoolean(settings[3].toString());
				
				if (null != settings[4]) 
					_repeatEnabled = Boolean.parseBoolean(settings[4].toString());
			}
		}
		return this;
	}
	
	protected String[] getSoundOptionsToWrite() {
		return new String[] { 
				"Background_Sound",						// Sound clip
				"Sound_Repeat",						// Repeat times
				"Sound_Repeat_Interval",			// Minute
				"Sound_Enabled",
				"Sound_Repeat_Enabled"};
	}
	

	public OneSoundProfile write() {
		
		
		if (_dirty) {
			// JSON the sound clip name
			JSONObject soundJson = new JSONObject();
			
			// Sound clip and vibration
			String soundClipJson = "silent";
			try {
				soundJson.put(KeySoundClipName, _soundClip.toString());
				soundJson.put(KeyVibrationOn, _vibrationEnabled);
				soundJson.put(KeySoundEnabled, _soundEnabled);
				soundClipJson = soundJson.toString();
			}
			catch (JSONException jsonException) {
				
			}
			
			// Values are stringified in the same order as getSoundOptionsToWrite, so both arrays
			// must change together.
			Object[] valueArray = { soundClipJson,						// Sound clip
					Integer.toString(_repetition),						// Repeat times
					Integer.toString(_period),							// Minute 
					Boolean.toString(_soundEnabled),
					Boolean.toString(_repeatEnabled)
					};
			
			PYTHON_MESSAGING_APPLICATION.Set_Context_Attributes("Preferences",  null, getSoundOptionsToWrite(), valueArray);
			_dirty = false;
		}
	
		return this;
	}

	
	private boolean _checkKey(String key, String compareString) {
		return (compareString.equalsIgnoreCase(key));
	}
	
	public boolean isEnabled(String key) {

		// Keys are compared with case ignored. The three field-backed keys are answered from
		// memory; any other key is read from storage under _getPreferenceKey and reads false when
		// absent.
		if (_checkKey(key, "Vibrate_Enable"))
			return _vibrationEnabled;
		else if (_checkKey(key, "Sound_Enable"))
			return _soundEnabled;
		else if (_checkKey(key, "Sound_Repeat_Enabled"))
			return _repeatEnabled;
		
        Object value = PYTHON_MESSAGING_APPLICATION.Get_Context_Attributes("Preferences", null, _getPreferenceKey(key));


		if (null == value) {
			if (_checkKey(key, "Vibrate_Enable") || _checkKey(key, "Sound_Enable"))
				return true;
			else return false;
		}
		else
			return Boolean.parseBoolean(value.toString());
	}
	
    public boolean setEnabled(String key, boolean value) {

    	// Only the three field-backed keys update a field and pass sync as true; any other key
    	// goes straight to _setEnabled with sync false.
    	if (_checkKey(key, "Vibrate_Enable")) {
        	_vibrationEnabled = value;
        } 
        else if (_checkKey(key, "Sound_Enable")) {
        	_soundEnabled = value;
        }
        else if (_checkKey(key, "Sound_Repeat_Enabled")) {
        	_repeatEnabled = value;
        }
        
        return _setEnabled(key, value,
        		(_checkKey(key, "Vibrate_Enable") || _checkKey(key, "Sound_Enable") || _checkKey(key, "Sound_Repeat_Enabled")));
	}
    
	
	public boolean _setEnabled(String key, boolean value, boolean sync) {
		// OR-assignment keeps an earlier pending change dirty even when this call does not sync.
		_dirty |= sync;
		
        // Only these four keys are stored directly, each under its prefixed name; a key outside
        // them and outside the field-backed three is neither stored nor synced. For example,
        // setEnabled("Sent_Sound", true) on Urgent stores Level_5_Sent_Sound and returns the value
        // read back.
        if (_checkKey(key, "Received_Sound") || _checkKey(key, "Received_Vibrate") ||
        		_checkKey(key, "Sent_Sound") || _checkKey(key, "Sent_Vibrate"))
		    PYTHON_MESSAGING_APPLICATION.Set_Context_Attributes("Preferences",  null, _getPreferenceKey(key), value);

		if (sync)
			syncWithServer();
		
		return isEnabled(key);
	}
	
	protected String _getPreferenceKey(String key) {
		return key;
	}


}
