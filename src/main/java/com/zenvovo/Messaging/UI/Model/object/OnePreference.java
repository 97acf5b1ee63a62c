/*
 * Keeps app settings in two stores: attributes of the "Preferences" context reached through
 * PYTHON_MESSAGING_APPLICATION, and Android SharedPreferences files. For the Context-taking
 * accessors, getPreferencesName picks the file per key: keys in mMultipleSessionKeys go to the
 * multiple-session file, keys in _messagingKey to Messaging_Preferences, and every other key to
 * the single-session file. handleUpgradeEvent runs when the legacy login file is present. It
 * copies true legacy flags into context attributes, deletes the legacy files, then re-files
 * entries from two other legacy files through the same per-key routing.
 */
package com.zenvovo.Messaging.UI.Model.object;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenvovo.Messaging.PYTHON_MESSAGING_APPLICATION;
import com.zenvovo.Messaging.UI.Model.context.store.PreferencesInfoStore;
import com.zenvovo.Messaging.cortext;

import java.io.File;
import java.util.Map;

public class OnePreference implements IOnePreference{
	/**
	 * Files emptied and deleted on upgrade; LOGIN_PREF is among them, so its file is gone
	 * afterwards and handleUpgradeEvent does nothing on later calls.
	 */
	private static final String[] OLD_PREFS = { "com.zenvovo.messaging.login.PREFS", "com.zenvovo.messaging.pinlock.PREFS", "com.zenvovo.messaging.recovery.PREFS", "eula" };
	/**
	 * Files whose entries are copied into the routed files and then deleted; they are not in
	 * OLD_PREFS, so removeAllLocalPreferences leaves them for moveOldPreferences.
	 */
	private static final String[] OLD_PREFS_TO_MOVE = { "com.zenvovo.Messaging.pref", "com.zenvovo.cortextWidget.proxy" };
	private static final String LOGIN_PREF = "com.zenvovo.messaging.login.PREFS";
    private static final String PIN_PREF = "com.zenvovo.messaging.pinlock.PREFS";
    private static final String MULTIPLE_SESSION_PREF = "com.zenvovo.messaging.multiplesession.PREFS";
    private static final String Messaging_PREF = "Messaging_Preferences";
    private static final String PREFERENCES_EULA = "eula";
    private static final String SINGLE_SESSION_PREF = "com.zenvovo.messaging.singlesession.PREFS";
    private static final String ACCOUNT_PREF = "com.zenvovo.messaging.recovery.PREFS";
    /**
     * Keys stored in the multiple-session file rather than the single-session one, so
     * clearSingleSessionData does not erase them.
     */
    private static final String[] mMultipleSessionKeys = {"show_screen", 
    													  "current_user_name",
    													  "display_shared_device",
    													  "device_type" };
    /**
     * Keys stored in Messaging_Preferences, the file that clearMessagingPreferences wipes.
     */
    private static final String[] _messagingKey = {
    	"messaging.Background_Sound",
        "messaging.Level_5_Sound",
        "messaging.login-id"
        };
    // if the pin restriction is disabled, set no-pin
    // otherwise, if policy is null, take policy from preference store
    public static void updatePinPolicy(String pinpolicy){
		// A null policy is resolved here: an app restriction that disables the pin forces "no-pin"
		// ahead of the stored policy, so with that restriction set, isPinSet comes out false.
		if(pinpolicy == null) {
			cortext.Restrictions restriction = cortext.getAppRestrictions();
			if(restriction!=null && restriction.getDisablePinRestriction())
				pinpolicy = "no-pin";
			else
				pinpolicy = PreferencesInfoStore.getInstance().getPinPolicy();
		}
        // Null, "" and "no-pin" all count as no pin; any other non-empty string sets the flag
        // true.
        boolean isPinSet = (pinpolicy !=null && pinpolicy.length() > 0 && !pinpolicy.equals("no-pin"));
        OnePreference.setPreferences("LKJH123FDSAhsh33457", isPinSet);
    }
    public static void setPreferences(String key, Object value) {
		PYTHON_MESSAGING_APPLICATION.Set_Context_Attributes("Preferences", null, key,value);
    }

	public static String getPreferencesString(String key) {
		Object value = PYTHON_MESSAGING_APPLICATION.Get_Context_Attributes("Preferences", null, key);
		// A missing attribute reads as "", so callers cannot tell an unset key from an empty
		// value.
		return value == null ? "": value.toString();
	}
	public static Boolean getPreferencesBoolean(String key) {

        // Get the value from python
	    Object value = PYTHON_MESSAGING_APPLICATION.Get_Context_Attributes("Preferences",null,key);
	    
	    // Since for this preff we don't have any default value
		// String value it would out error in get context atrr
		// by default we fix it to true
		if("show_screen".equals(key))
		{
			// Only "show_screen" defaults to true when unset; every other key defaults to false,
			// and any stored text other than "true" (case ignored) parses to false.
			return (value == null) ? true : Boolean.parseBoolean(value.toString());
		}
		return (value == null) ? false : Boolean.parseBoolean(value.toString());
	}
    
	private static boolean isMultipleSessionKey(final String key) {
		for (String mulSessionkey : mMultipleSessionKeys) {
			if (mulSessionkey.equals(key))
				return true;
		}
		return false;
	}
	
	private static boolean isMessagingPreference(final String key) {
        for (String mulSessionkey :  _messagingKey) {
            if (mulSessionkey.equals(key))
                return true;
        }
        return false;
    }
    
    private static String getPreferencesName(final String key) {
		String preferenceName = "";
		
		// The multiple-session list is checked first, so a key listed in both arrays would go to
		// the multiple-session file.
		if (isMultipleSessionKey(key)) {
			preferenceName = MULTIPLE_SESSION_PREF;
		} else if(isMessagingPreference(key)) {
            preferenceName = Messaging_PREF;
        } else {
			preferenceName = SINGLE_SESSION_PREF;
		}
		
		return preferenceName;
	}
    
    /**
     * bReset is the value returned when the key is absent from its routed file.
     */
    public static boolean getPreferencesBoolean(Context context, final String key, final boolean bReset) {
		final SharedPreferences prefs = context.getSharedPreferences(getPreferencesName(key), 0);
		return prefs.getBoolean(key, bReset);
	}

    public static void setPreferencesBoolean(Context context, final String key, final boolean value) {
		final SharedPreferences prefs = context.getSharedPreferences(getPreferencesName(key), 0);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(key, value);
		// commit writes synchronously, so the value is on disk before the method returns.
		editor.commit();
	}

	/**
	 * Removes the key only from the file it is routed to; a copy left in another file stays.
	 */
	public static void clearPrefValus(Context context,final String key) {
		final SharedPreferences prefs = context.getSharedPreferences(getPreferencesName(key), 0);
		SharedPreferences.Editor editor = prefs.edit();
		editor.remove(key);
		editor.commit();
	}
    
	public static String getPreferencesString(Context context, final String key) {
		final SharedPreferences prefs = context.getSharedPreferences(getPreferencesName(key), 0);
		// An absent key reads as ""; a key stored under another type makes getString throw
		// ClassCastException.
		String data = prefs.getString(key, "");
		return data;
	}

	public static void setPreferencesString(Context context, final String key, final String value) {
		final SharedPreferences prefs = context.getSharedPreferences(getPreferencesName(key), 0);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(key, value);
		editor.commit();
	}

	public static int getPreferencesInteger(Context context, final String key) {
		final SharedPreferences prefs = context.getSharedPreferences(getPreferencesName(key), 0);
		// An absent key reads as 0.
		return prefs.getInt(key, 0);
	}

	public static void setPreferencesInteger(Context context, final String key, final int value) {
		final SharedPreferences prefs = context.getSharedPreferences(getPreferencesName(key), 0);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(key, value);
		editor.commit();
	}

    public static boolean preferenceContains(Context context, String key) {
        return context.getSharedPreferences(getPreferencesName(key), 0).contains(key);
    }

	/**
	 * Runs only while the legacy login file exists in the app's shared_prefs directory. Flags are read before
	 * removeAllLocalPreferences deletes their files, and that deletion makes later calls skip the
	 * upgrade. Only true flags are copied; a false flag leaves the context attribute untouched.
	 */
	public static void handleUpgradeEvent(Context context) {
		// SharedPreferences files live as "<name>.xml" in the shared_prefs folder beside the files
		// directory, so the existence of this file marks preferences left from the login store.
		final File loginPref = new File(context.getFilesDir().getParent() + "/shared_prefs/" + LOGIN_PREF + ".xml");
		if(loginPref.exists()) { // upgrade from previous version happened
			if(getAutoLoginStatus(context))
				OnePreference.setPreferences("autologin",true);
			if(isPinLockRequired(context))
				OnePreference.setPreferences("LKJH123FDSAhsh33457",true);
			if(isPinLockSet(context))
				OnePreference.setPreferences("initial_pin_set",true);
			if(isPinLockPolicyChanged(context))
				OnePreference.setPreferences("policy_changed",true);
			if(isInAccountRecoveryMode(context))
				OnePreference.setPreferences("account_recovery",true);
			if(isAccountLocked(context))
				OnePreference.setPreferences("locked",true);
			// The flags must all be read before this call, because it clears and deletes the files
			// they come from.
			removeAllLocalPreferences(context);
			moveOldPreferences(context);
		}
	}

	/**
	 * Empties only Messaging_Preferences, which holds the _messagingKey keys.
	 */
	public static void clearMessagingPreferences(Context context) {
        SharedPreferences settings = context.getSharedPreferences(Messaging_PREF, 0);
        settings.edit().clear().commit();
    }

    /**
     * The single-session file holds every key not in either routing list, so this clears most
     * per-key values.
     */
    public static void clearSingleSessionData(Context context) {
        SharedPreferences settings = context.getSharedPreferences(SINGLE_SESSION_PREF, 0);
        settings.edit().clear().commit();
    }

	private static boolean getAutoLoginStatus(Context context){
		SharedPreferences settings = context.getSharedPreferences(LOGIN_PREF, 0);
		return  settings.getBoolean("autoLogin", false);	
	}

	/**
	 * The pin flags come from the pin-lock file, while the account-lock flag comes from the
	 * recovery file.
	 */
	private static boolean isPinLockRequired(Context context){
		SharedPreferences settings = context.getSharedPreferences(PIN_PREF, 0);
		return  settings.getBoolean("pin_required", false);	
	}

	private static boolean isPinLockSet(Context context){
		SharedPreferences settings = context.getSharedPreferences(PIN_PREF, 0);
		return  settings.getBoolean("initial_pin_set", false);	
	}

	private static boolean isPinLockPolicyChanged(Context context){
		SharedPreferences settings = context.getSharedPreferences(PIN_PREF, 0);
		return  settings.getBoolean("policy_changed", false);	
	}

	private static boolean isInAccountRecoveryMode(Context context){
		SharedPreferences settings = context.getSharedPreferences(PIN_PREF, 0);
		return  settings.getBoolean("account_recovery", false);	
	}

	private static boolean isAccountLocked(Context context){
		SharedPreferences settings = context.getSharedPreferences(ACCOUNT_PREF, 0);
		return  settings.getBoolean("locked", false);	
	}

	private static void removeAllLocalPreferences(Context context){
	    for (String prefName: OLD_PREFS) {
	        SharedPreferences preference = context.getSharedPreferences(prefName,0);
	        // Clearing through the SharedPreferences object first empties the in-memory copy that
	        // getSharedPreferences keeps; deleting only the XML file would leave the old values
	        // readable in the running process.
	        preference.edit().clear().commit();
	        
	        File pref = new File(context.getFilesDir().getParent() + "/shared_prefs/" + prefName + ".xml");
	        pref.delete();
	    }
	}
	
	/**
	 * Each entry is written under the same key to whichever file getPreferencesName routes it to,
	 * not to the old file name. Only Integer, Boolean and String values are copied; entries of
	 * other types are dropped when the old file is deleted afterwards.
	 */
	private static void moveOldPreferences(Context context){
		for (String oldPrefs: OLD_PREFS_TO_MOVE){
			File oldPref = new File(context.getFilesDir().getParent() + "/shared_prefs/" + oldPrefs + ".xml");
			if (oldPref.exists()){
				SharedPreferences pref = context.getSharedPreferences(oldPrefs, 0);
				Map<String,?> prefs = pref.getAll();
				for(Map.Entry<String,?> prefEntry : prefs.entrySet())
				{
					Object obj = prefEntry.getValue();
					final String key = prefEntry.getKey();
					if(obj instanceof Integer)
					{
						setPreferencesInteger(context, key ,((Integer)obj).intValue());
					}
					else if(obj instanceof Boolean)
					{
						setPreferencesBoolean(context, key ,((Boolean)obj).booleanValue());
					}
					else if(obj instanceof String)
					{
						setPreferencesString(context, key, (String)obj);
					}
				}
				oldPref.delete();
			}
		}
	}

}
