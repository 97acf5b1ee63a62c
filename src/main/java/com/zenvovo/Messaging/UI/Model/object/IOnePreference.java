/*
 * Shared key names and fixed values for stored settings, covering current account details, device
 * type, badge counts, PIN, sound and silent-override settings, plus Android permission names. Some
 * keys are readable words and others are opaque strings. Code that reads and writes an entry
 * should use the same constant so that the names match.
 */
package com.zenvovo.Messaging.UI.Model.object;

public interface IOnePreference {

    String KEY_CURRENT_USER_NAME = "current_user_name";
    String KEY_CURRENT_ACCOUNT_USER_NAME = "current_account_user_name";
    String KEY_DEVICE_TYPE = "device_type";
    String KEY_SERVER = "server";
    String KEY_AUTO_LOGIN = "autologin";
    String KEY_INITIAL_PIN_SET = "initial_pin_set";

    String KEY_DISPLAY_SHARED_DEVICE = "display_shared_device";
    String KEY_TOTAL_NUMBER_SHOWN_BADGES = "total_number_shown_badges";
    String KEY_TOTAL_NUMBER_UNREAD_MESSAGES = "total_number_unread_messages";

    String KEY_ACCOUNT_RECOVERY = "account_recovery";
    String KEY_ACCOUNT_LOCKED = "locked";

    String KEY_SHOW_WELCOME_SCREEN = "show_screen";

    /**
     * Keys from here on are declared public static final, which interface fields already are
     * implicitly, so the extra modifiers change nothing.
     */
    public static final String KEY_LOGIN_ID = "messaging.login-id";

    /**
     * These two are fixed values rather than keys: the two device type strings.
     */
    public static final String DEVICE_TYPE_SHARED = "shared";
    public static final String DEVICE_TYPE_PRIVATE = "private";

    // SMS Warning Pref
    String KEY_SMS_WARNING = "sms_warning";

    // Use to set the background ringtone
    public static final String Key_Level_5_Sound_Profile = "messaging.Level_5_Sound";
    public static final String Key_Sound_Profile = "messaging.Background_Sound";

    // Check to see if device has XMPP credential
    public static final String KEY_Has_XMPP_Credential = "LKJH123FDSAhsh334513";

    // keep track of log enable setting
    public static final String KEY_LOG_ENABLE_SWITCH = "LKJH123FDSAhsh33456";

    // set pin policy
    public static final String KEY_PIN_REQUIRED = "LKJH123FDSAhsh33457";
    // set pin policy
    public static final String FW_KEY_PIN_DEFINED = "pin-required";
    public static final String KEY_PIN_POICY_CHANGED = "policy_changed";

    // set silent override
    public static final String KEY_SILENT_OVERRIDE = "LKJH123FDSAhsh33459";
    public static final String KEY_URGENT_SILENT_OVERRIDE = "LKJH123FDSAhsh334510";
    public static final String KEY_SILENT_OVERRIDE_VOLUME = "LKJH123FDSAhsh334511";
    public static final String KEY_URGENT_SILENT_OVERRIDE_VOLUME = "LKJH123FDSAhsh334512";

    //Permissions
    public static final String KEY_PERMISSIONS_POST_NOTIFICATIONS = "android.permission.POST_NOTIFICATIONS";
    public static final String KEY_PERMISSIONS_READ_CONTACTS = "android.permission.READ_CONTACTS";
    public static final String KEY_PERMISSIONS_CALL_PHONE = "android.permission.CALL_PHONE";
    public static final String KEY_PERMISSIONS_READ_PHONE_STATE = "android.permission.READ_PHONE_STATE";
    public static final String KEY_PERMISSIONS_CAMERA = "android.permission.CAMERA";
    public static final String KEY_PERMISSIONS_WRITE_EXTERNAL_STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";

    public static final String KEY_IMDA_EMERGENCY_MODE_STATUS = "imda_emergency_mode_status";

}
