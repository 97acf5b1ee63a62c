/*
 * Reads and writes preference and entitlement values held in this store's Python-side context,
 * named "Preferences". Numeric limits are parsed from attribute strings with fixed fallbacks, and
 * flags are parsed as booleans. Each paid feature maps through MonitizedFeature to its own
 * attribute key and its own default. The PIN policy is the one value taken from elsewhere: it
 * comes from the current user's contact in SelfInfoStore. Writes go straight to the same context
 * through the two set overloads.
 */
package com.zenvovo.Messaging.UI.Model.context.store;

import com.zenvovo.Messaging.PYTHON_MESSAGING_APPLICATION;
import com.zenvovo.Messaging.UI.Model.context.ContextStoreBase;
import com.zenvovo.Messaging.UI.Model.object.OneContact;

public class PreferencesInfoStore extends ContextStoreBase {
    
    private static PreferencesInfoStore _instance = null;

    /**
     * Lazily creates the shared instance, and is synchronized so that concurrent first calls get
     * the same object. The constructor is public, so separate instances can also be built
     * directly.
     */
    public static synchronized PreferencesInfoStore getInstance() {
        if (_instance == null) {
            _instance = new PreferencesInfoStore();
        }
        return _instance;
    }

    public PreferencesInfoStore() {
        super("Preferences");
    }
    
    public int getManagedGroupLimit() {
        try {
            String sStr = (String) (PYTHON_MESSAGING_APPLICATION.Get_Context_Attributes(_pythonContext, null,
                    "configuration-send-max-groups"));
            // Any failure falls to the fallback below, such as a missing attribute
            // (Integer.valueOf(null) throws NumberFormatException), a non-numeric string or a
            // value that is not a String. For example, "5" gives 5 and "abc" gives 3.
            return Integer.valueOf(sStr);
        } catch (Exception e) {
        }
        
        return 3;  // default 3
    }

    public int getParticipantLimit() {
        try {
            String sStr = (String) (PYTHON_MESSAGING_APPLICATION.Get_Context_Attributes(_pythonContext, null,
                    "configuration-send-max-recipients"));
            // Uses the same parse-with-fallback scheme as getManagedGroupLimit, with 120 as the
            // fallback.
            return Integer.valueOf(sStr);
        } catch (Exception e) {
        }

        return 120;  // default 120
    }

    public String getPinPolicy() {
        String policy = null;
        // Returns null when no current-user contact is loaded or the contact has no policy;
        // otherwise it returns the policy's text.
        OneContact self = SelfInfoStore.getInstance().getContact();
        if (self != null) {
            CharSequence policyCS = self.getPinPolicy();
            if (policyCS != null) {
                policy = policyCS.toString();
            }
        }
        return policy;
    }

    public boolean isPinPolicyStrong() {
        String sStr = null;
        if (_pythonContext != null) {
            sStr = (String) PYTHON_MESSAGING_APPLICATION.Get_Context_Attributes(_pythonContext, null, "pin-strong-required");
        }

        // parseBoolean yields true only for "true" in any letter case, so a null context, an
        // absent attribute or any other text all read as not strong.
        return Boolean.parseBoolean(sStr);
    }


    
    /**
     * Each constant names a paid feature: toPayLevel gives the context attribute that enables it,
     * and defaultValue gives the answer used when that attribute is absent.
     */
    public enum MonitizedFeature {

        SOUND,
        MULTI_CLIENT,
        REPEATABLE_SOUND,
        AVAILABILITY,
        OOB_MESSAGING,
        OOB_MESSAGING_API,
        OOB_IMAGE,
        QUICK_TEXT,
        MOBILE_SIGNOUT,
        AD_AUTH,
        SPEECH,
        PRIORITY_MESSAGING,
        SILENT_OVERRIDE,
        ONCALL_LIST;
        
        public String toPayLevel () {
            // Every current constant has a case below, so this empty initial value is never
            // returned; a constant added without a case would return it.
            String s = "";
            
            switch (this) {
            case SOUND : s = "configuration-enable.selectable-sounds"; break;
            case REPEATABLE_SOUND: s = "configuration-enable.persistent-sounds"; break;
            case MULTI_CLIENT : s = "configuration-enable.multi-client";break;
            case AVAILABILITY: s = "configuration-enable.availability";break;
            case OOB_MESSAGING: s = "configuration-enable.out-of-band"; break;
            case OOB_MESSAGING_API: s = "configuration-enable.out-of-band-api"; break;
            case OOB_IMAGE: s = "configuration-enable.out-of-band-photos";break;
            case QUICK_TEXT: s = "configuration-enable.quick-text";break;
            case MOBILE_SIGNOUT: s = "configuration-enable.mobile-signout"; break;
            case AD_AUTH: s = "configuration-enable.ad-auth";break;
            case SPEECH : s = "configuration-enable.speech";break;
            case PRIORITY_MESSAGING : s = "configuration-enable.priority";break;
            case SILENT_OVERRIDE : s = "configuration-enable.break-through-push";break;
            case ONCALL_LIST : s = "configuration-enable.on-call-list";break;
            }
            return s;
        }
        
        /**
         * Only mobile sign-out and priority messaging default to enabled.
         */
        public boolean defaultValue() {
            switch (this) {
            case MOBILE_SIGNOUT :
            case PRIORITY_MESSAGING : return true;
            default : return false;
            }
        }
        

    };
    
    public boolean getMonetizationLevel(MonitizedFeature f) {
        // speech is always disabled
        if (f == MonitizedFeature.SPEECH) {
           return false;
        }
        String str = null;
        // With no context the attribute lookup is skipped, so str stays null and the feature's
        // default applies.
        if (_pythonContext != null) {
            str = (String) PYTHON_MESSAGING_APPLICATION.Get_Context_Attributes(_pythonContext, null, f.toPayLevel());
        }
        // A present value is parsed strictly: "true" enables the feature, while "yes" or "1"
        // disables it rather than falling back to the default.
        return (str == null) ? f.defaultValue() : Boolean.parseBoolean(str);
    }

    public void set (String attr, Object value) {
        PYTHON_MESSAGING_APPLICATION.Set_Context_Attributes(_pythonContext, null, attr, value);
    }
    
    /**
     * Batch form of set, which hands both arrays to the context in a single call.
     */
    public void set(String[] attributes, Object[] values) {
        PYTHON_MESSAGING_APPLICATION.Set_Context_Attributes(_pythonContext, null, attributes, values);
   }
}
