/*
 * Holds the string constants that the UI model and the framework share: key names for contact,
 * message and directory dictionaries, signal names with the lowercase values grouped under them,
 * notification payload keys, feature switch names and preference keys. String arrays near the end
 * group those keys into fixed sets for contacts, directories, messages and federations. There are
 * no methods and no instance state; everything is a static final field read by qualified name.
 * Several constants in different groups hold the same string, so a value is only meaningful
 * together with the dictionary or signal it came from.
 */
package com.zenvovo.Messaging.UI.Model;

/**
  * constant strings for framework keys, signals and attributes.
  */

public final class IPyResource {
    /**
     * Private and empty; with the final class modifier this means no instance or subclass can
     * exist, and every member is reached statically as IPyResource.NAME.
     */
    private  IPyResource() {
    }

    /**
     * Category labels such as "Login" or "MAM". "Directory" here is also the value of
     * CONTACT_contact_type_directory, so equal strings from the two groups can only be told apart
     * by where they are used.
     */
    public static final String APPD_KEY_APPD_EVENT = "AppD-Event";
    public static final String APPD_KEY_FW_READY_EVENT = "FWReady-Event";
    public static final String APPD_KEY_APP_EVENT = "App-Event";
    public static final String APPD_KEY_CALL_PYTHON = "Call-Python";
    public static final String APPD_KEY_JID = "JID";
    public static final String APPD_KEY_LOGIN = "Login";
    public static final String APPD_KEY_LOGOUT = "Logout";
    public static final String APPD_KEY_CONNECTIVITY = "Connectivity";
    public static final String APPD_KEY_DIRECTORY = "Directory";
    public static final String APPD_KEY_MESSAGES = "Messages";
    public static final String APPD_KEY_NOTIFICATIONS = "Notifications";
    public static final String APPD_KEY_PERMISSIONS = "Permissions";
    public static final String APPD_KEY_MAM = "MAM";
    public static final String APPD_KEY_FCM = "FCM";
    public static final String APPD_KEY_ERROR = "ErrorLog";
    public static final String APPD_KEY_DND_EXPIRED = "DND";

    /**
     * Contact dictionary key for the latest message time; it differs from the message key
     * CONVERSATION_msg_timestamp ("Timestamp_String"), so the two timestamps are separate keys.
     */
    public static final String CONTACT_timestamp = "Most_Recent_Message_Timestamp_String";


    /**
     * Name parts; the key arrays below list suffix, degree, title, specialty and salutation
     * individually next to the combined CONTACT_name ("Name").
     */
    public static final String CONTACT_first_name = "Given_Name";
    public static final String CONTACT_last_name = "Family_Name";
    public static final String CONTACT_suffix = "Name_Suffix";
    public static final String CONTACT_degree = "Degree";
    public static final String CONTACT_title = "Title";
    public static final String CONTACT_specialty = "Specialty";
    public static final String CONTACT_salutation = "Salutation";

    //!message dictionary
    public static final String CONVERSATION_msg_state = "Status";
    /**
     * Message dictionary keys. The "Status" used for message state equals
     * CONTACT_signed_up_status, so a bare "Status" key means message state or sign-up status
     * depending on whether the dictionary holds a message or a contact.
     */
    public static final String CONVERSATION_msg_sender_name = "Sender_Name";
    public static final String CONVERSATION_msg_sender_id = "Sender";
    public static final String CONVERSATION_msg_id = "UUID";
    /**
     * Lowercase "id" and "thread" equal NOTIFICATIONS_KEY_ID and NOTIFICATIONS_KEY_THREAD exactly,
     * while the message's own identifier key is "UUID"; CONVERSATION_all includes "thread" but
     * neither "id" nor "urgent".
     */
    public static final String CONVERSATION_msg_id_push = "id";
    public static final String CONVERSATION_msg_thread_id = "thread";
    public static final String CONVERSATION_msg_receiver_id = "Receiver";
    public static final String CONVERSATION_msg_urgent = "urgent";
    public static final String CONVERSATION_msg_timestamp = "Timestamp_String";
    public static final String CONVERSATION_msg_text = "Text";
    public static final String CONVERSATION_msg_response_timestamp = "Response_Timestamp_String";
    public static final String CONVERSATION_msg_response_status = "Response_Status";
    public static final String CONVERSATION_msg_response = "Form_Response";
    public static final String CONVERSATION_msg_form_class = "Form_Class";
    public static final String CONVERSATION_msg_form = "Form";
    public static final String CONVERSATION_msg_priority = "Priority";
    public static final String CONVERSATION_msg_callback_type = "Callback_Type";
    public static final String CONVERSATION_msg_callback_number = "Callback_Number";
    /**
     * Same string as CONTACT_buddy_icon ("Photo_Native_Image"), so a message photo and a contact
     * photo use one key name in their own dictionaries.
     */
    public static final String CONVERSATION_msg_photo_data = "Photo_Native_Image";
    /**
     * Read-receipt counters; CONVERSATION_all lists the requested count before the actual one.
     */
    public static final String CONVERSATION_msg_num_read_reciepts = "Number_Of_Read_Receipts";
    public static final String CONVERSATION_msg_num_requested_read_reciepts = "Number_Of_Requested_Read_Receipts";


    //! Response status for Form messages
    public static final String CONVERSATION_msg_response_sent = "sent";

    //! KV signals / events:
    //Important business signales
    public static final String FW_SIGNAL_framework_ready = "Framework-Ready";
    /**
     * Signal names are capitalised hyphenated words; the lowercase constants named with a signal's
     * prefix (here started, home-downloaded, completed, success) are the values grouped under it.
     * Words like "completed" and "success" recur under several signals as identical strings, so a
     * value alone does not identify its signal.
     */
    public static final String FW_SIGNAL_dir_refreshed = "Directories-Refresh";
    public static final String FW_SIGNAL_dir_refreshed_started = "started";
    public static final String FW_SIGNAL_dir_refreshed_home_downloaded = "home-downloaded";
    public static final String FW_SIGNAL_dir_refreshed_completed = "completed";
    public static final String FW_SIGNAL_dir_refreshed_success = "success";
    /**
     * Join-Domain's values by name: waiting-to-connect with network-unreachable under it,
     * completed with success or error, four error variants, and timeout.
     */
    public static final String FW_SIGNAL_join_domain = "Join-Domain";
    public static final String FW_SIGNAL_join_domain_waiting = "waiting-to-connect";
    public static final String FW_SIGNAL_join_domain_waiting_network_unreachable = "network-unreachable";
    public static final String FW_SIGNAL_join_domain_completed = "completed";
    public static final String FW_SIGNAL_join_domain_comp_success = "success";
    public static final String FW_SIGNAL_join_domain_comp_err = "error";
    public static final String FW_SIGNAL_join_domain_comp_err_expired_invite = "expired-invite";
    public static final String FW_SIGNAL_join_domain_comp_err_invalid_invite = "invalid-invite";
    public static final String FW_SIGNAL_join_domain_comp_err_invalid_format = "invalid-format";
    public static final String FW_SIGNAL_join_domain_comp_err_network = "network-error";
    public static final String FW_SIGNAL_join_domain_comp_timeout = "timeout";
    /**
     * PIN values are declared before their signal name FW_SIGNAL_pin_verification_result.
     * "failure", "success" and "success-using-recovery-pin" are three distinct strings, so an
     * equals() check for "success" does not match the recovery-pin case.
     */
    public static final String FW_SIGNAL_pin_verification_failure = "failure";
    public static final String FW_SIGNAL_pin_verification_success = "success";
    public static final String FW_SIGNAL_pin_verification_success_recovery_pin = "success-using-recovery-pin";
    public static final String FW_SIGNAL_pin_verification_result = "PIN-Verification-Result";
    //Background/foreground changes
    public static final String FW_SIGNAL_in_background = "In-Background";
    /**
     * Each direction has two names, for example "In-Background" and "Running-In-Background"; all
     * four strings differ from one another.
     */
    public static final String FW_SIGNAL_in_background_running = "Running-In-Background";
    public static final String FW_SIGNAL_in_foreground = "In-Foreground";
    public static final String FW_SIGNAL_in_foreground_completed = "Entered-Foreground-Completed";

    //Session
    public static final String FW_SIGNAL_session_started = "Session-Started";
    /**
     * Equal to FW_SIGNAL_session_started; because both are the compile-time constant
     * "Session-Started", equals() treats them as one signal and a Java switch on strings cannot
     * use both as case labels, since that would be a duplicate label.
     */
    public static final String FW_SIGNAL_network_status_session_started = "Session-Started";
    public static final String FW_SIGNAL_stream_error_conflict = "Stream-Error-Conflict";
    public static final String FW_SIGNAL_network_status_change = "Network-Connection-Status-Change";
    public static final String FW_SIGNAL_new_incoming_message = "New-Incoming-Message";
    /**
     * Written with underscores, "Set_Conversation_Contact", unlike the hyphenated signal names
     * around it, so comparisons must use this exact spelling.
     */
    public static final String FW_SIGNAL_update_conversation_contact = "Set_Conversation_Contact";
    public static final String FW_SIGNAL_contact_has_server_information = "Contact-Has-Server-Information";
    public static final String FW_SIGNAL_new_message_on_server = "New-Message-On-Server";
    public static final String FW_SIGNAL_new_outgoing_message_status_changes = "Outgoing-Message-Status-Changed";
    /**
     * Values under Outgoing-Message-Status-Changed; "undelivered" and "undelivered-read" are
     * distinct strings, so startsWith("undelivered") matches both while equals() matches only one.
     */
    public static final String FW_SIGNAL_new_outgoing_message_status_sent = "sent";
    public static final String FW_SIGNAL_new_outgoing_message_status_undelivered = "undelivered";
    public static final String FW_SIGNAL_new_outgoing_message_status_undelivered_read = "undelivered-read";
    public static final String FW_SIGNAL_message_assigned_to_conversation = "Outgoing-Message-Assigned-To-Conversation";

    //Directories
    public static final String FW_SIGNAL_dir_subscription_added = "Directory-Subscription-Added";
    public static final String FW_SIGNAL_dir_subscription_removed = "Directory-Subscription-Removed";
    //Push notification
    public static final String FW_SIGNAL_notify_show_conversation = "Android-Notification-Show-Conversation";
    public static final String FW_SIGNAL_new_message_while_in_background = "New-Message-While-In-Background";
    public static final String FW_SIGNAL_new_badge_while_in_background = "New-Badge-While-In-Background";
    //Limits events
    public static final String FW_SIGNAL_idle_timeout = "Idle-Timeout";

    //Push notification
    public static final String FW_PUSH_repeated_push_alert_message = "You have unread messages";

    /**
     * Notification payload keys, all lowercase, unlike the display sentence in
     * FW_PUSH_repeated_push_alert_message above. "id" and "thread" equal CONVERSATION_msg_id_push
     * and CONVERSATION_msg_thread_id.
     */
    public static final String NOTIFICATIONS_KEY_ALERT = "alert";
    public static final String NOTIFICATIONS_KEY_SOUND = "sound";
    public static final String NOTIFICATIONS_KEY_BADGE = "badge";
    public static final String NOTIFICATIONS_KEY_ID = "id";
    public static final String NOTIFICATIONS_KEY_THREAD = "thread";

    /**
     * Message-type markers; the surrounding dashes in "--silent--" are part of the value.
     */
    public static final String NOTIFICATIONS_MESSAGE_TYPE_SILENT = "--silent--";

    public static final String NOTIFICATIONS_MESSAGE_TYPE_PUSH_AWAKENING = "push-awakening";

    public static final String FW_SIGNAL_pin_policy_changed = "PIN-Policy-Changed";

    //Reasons
    public static final String FW_SIGNAL_authentication_failed = "Authentication-Failed";
    /**
     * Incompatible-Version has a single grouped value, "reject"; the other names in this block are
     * standalone reason or MAM progress signals with no grouped values.
     */
    public static final String FW_SIGNAL_incompatible_version = "Incompatible-Version";
    public static final String FW_SIGNAL_incompatible_version_reject = "reject";
    public static final String FW_SIGNAL_device_class_not_enable = "Device-Class-Not-Enabled";
    public static final String FW_SIGNAL_NETWORK_ERROR = "Network-Error";
    public static final String FW_SIGNAL_MAM_request_failed = "MAM-Request-Failed";
    public static final String FW_SIGNAL_MAM_REQUEST_STARTED = "MAM-Request-Started";
    public static final String FW_SIGNAL_MAM_REQUEST_COMPLETE = "MAM-Request-Complete";
    /**
     * Invite-Code-Error groups codes whose string equals the constant's own suffix, such as
     * "ERR_CLI_LOCKOUT"; the CLI or SVR part stays in the value, so matching must use the full
     * code.
     */
    public static final String FW_SIGNAL_INVITE_CODE_ERROR = "Invite-Code-Error";
    public static final String FW_SIGNAL_INVITE_CODE_ERR_CLI_INVALID_CRED = "ERR_CLI_INVALID_CRED";
    public static final String FW_SIGNAL_INVITE_CODE_ERR_CLI_EXPIRED_CRED = "ERR_CLI_EXPIRED_CRED";
    public static final String FW_SIGNAL_INVITE_CODE_ERR_CLI_EXPIRED_AD_CRED = "ERR_CLI_EXPIRED_AD_CRED";
    public static final String FW_SIGNAL_INVITE_CODE_ERR_SVR_AD_UNAVAILABLE = "ERR_SVR_AD_UNAVAILABLE";
    public static final String FW_SIGNAL_INVITE_CODE_ERR_CLI_LOCKOUT = "ERR_CLI_LOCKOUT";
    public static final String FW_SIGNAL_INVITE_CODE_ERR_CLI_NO_LICENSE = "ERR_CLI_NO_LICENSE";
    public static final String FW_SIGNAL_INVITE_CODE_ERR_CLI_DEVICE_LIMIT = "ERR_CLI_DEVICE_LIMIT";
    public static final String FW_SIGNAL_INVITE_CODE_ERR_SVR_USER_DISABLED = "ERR_SVR_USER_DISABLED";
    public static final String FW_SIGNAL_INVITE_CODE_ERR_SVR_USER_DELETED = "ERR_SVR_USER_DELETED";
    public static final String FW_SIGNAL_INVITE_CODE_ERR_CLI_SHARED_NOT_ENABLED = "ERR_CLI_SHARED_NOT_ENABLED";
    /**
     * Same ERR_ code format as the group above but named with an FW_SIGNAL_ERROR_ prefix, so a
     * search for FW_SIGNAL_INVITE_CODE_ERR_ names does not list it.
     */
    public static final String FW_SIGNAL_ERROR_ERR_CLI_EXPIRED_INVITE = "ERR_CLI_EXPIRED_INVITE";
    public static final String FW_SIGNAL_INVITE_CODE_ERR_CLI_DEVICE_NOT_ENABLED = "ERR_CLI_DEVICE_NOT_ENABLED";

    /**
     * Contact_Type key, a subtype key, and the type values: Directory, Global,
     * Directory_Group_Message, Group_Message, Generic, Disabled and Phone.
     */
    public static final String CONTACT_contact_type = "Contact_Type";
    public static final String CONTACT_contact_subtype = "Contact_Subtype";
    public static final String CONTACT_contact_type_directory = "Directory";
    public static final String CONTACT_contact_type_global_contact = "Global";
    public static final String CONTACT_contact_type_directory_group_message = "Directory_Group_Message"; //Same as group
    /**
     * Holds the same "Directory_Group_Message" string as the constant above, so either name tests
     * the same type.
     */
    public static final String CONTACT_contact_type_directory_group = "Directory_Group_Message";
    public static final String CONTACT_contact_type_group_message = "Group_Message";
    /**
     * A one-to-one contact type is spelled "Generic".
     */
    public static final String CONTACT_contact_type_single = "Generic";
    public static final String CONTACT_contact_type_disabled = "Disabled";
    public static final String CONTACT_contact_type_phone = "Phone";
    public static final String CONTACT_contact_group_message_display_names = "Group_Message_Display_Names";

    /**
     * Lowercase presence strings; "dnd" differs in case from APPD_KEY_DND_EXPIRED ("DND"), so
     * equals() treats them as different strings.
     */
    public static final String CONTACT_status_available = "available";
    public static final String CONTACT_status_busy = "busy";
    public static final String CONTACT_status_dnd = "dnd";
    public static final String CONTACT_status_active = "active";
    public static final String CONTACT_status_inactive = "inactive";
    public static final String CONTACT_status_offline = "offline";
    public static final String CONTACT_status_unknown = "unknown";
    public static final String CONTACT_status_invited = "invited";

    public static final String CONTACT_signed_up_status = "Status";
    /**
     * The lowercase "success" shared with several signal values.
     */
    public static final String CONTACT_status_update_success = "success";

    /**
     * Keys about the signed-in user, such as its domain list, PIN policy and login PIN.
     */
    public static final String CONTACT_current_user_domains = "Current_User_Domains";
    public static final String CONTACT_pin_policy = "PIN_Policy";
    public static final String CONTACT_login_pin = "Login_PIN";
    public static final String CONTACT_availability = "Availability";
    public static final String CONTACT_availability_note = "Availability_Note";
    /**
     * CONTACT_min, CONTACT_main and CONTACT_current_user all list availability, its note and this
     * expiration key together.
     */
    public static final String CONTACT_availability_expiration = "Availability_Expire_Timestamp";
    public static final String CONTACT_affiliation = "Affiliation";
    public static final String CONTACT_phone_numbers = "Phone_Numbers";
    public static final String CONTACT_is_favorite = "Favorite";
    /**
     * Three logo keys. CONTACT_domain_logo's value equals DIRECTORY_logo, so the same key serves
     * contact and directory dictionaries.
     */
    public static final String CONTACT_domain_logo = "Organization_Logo_Native_Image";
    public static final String CONTACT_domain_logo_unsup = "Unsuppressed_Organization_Logo_Native_Image";
    public static final String CONTACT_domain_logo_dir = "Directory_Organization_Logo_Native_Image";
    public static final String CONTACT_domain_name = "Organization";
    public static final String CONTACT_domain_name_short = "Organization_Abbreviation";
    /**
     * Two group flags kept as separate keys: a saved group and a group in general.
     */
    public static final String CONTACT_is_saved_group = "Saved_Group";
    public static final String CONTACT_is_a_group = "Is_Group";
    public static final String CONTACT_recent_msg_attachments = "Most_Recent_Message_Attachments";
    public static final String CONTACT_recent_msg_sender = "Most_Recent_Message_Sender_Name";
    public static final String CONTACT_recent_msg_text = "Most_Recent_Message_Text";
    public static final String CONTACT_alt_email = "Alt_Email_Address";
    public static final String CONTACT_buddy_icon = "Photo_Native_Image";
    /**
     * A subtype value held as the string "1", not an int, so checks need string comparison, and an
     * integer 1 read from the same key is not equal to it.
     */
    public static final String CONTACT_contact_phone_v2_subtype = "1";
    public static final String CONTACT_key = "Key";
    /**
     * "Name" is also the value of DIRECTORY_name and CONTACT_saved_group_name.
     */
    public static final String CONTACT_name = "Name";

    public static final String CONTACT_id = "ID";
    public static final String CONTACT_group_message_contacts = "Group_Message_Contacts";
    public static final String CONTACT_group_message_contacts_no_user = "Group_Message_Contacts_No_User";
    public static final String CONTACT_group_message_contacts_types = "Group_Message_Contacts_Types";
    /**
     * Three unread counters; all of them sit in CONTACT_recent_messages, and none of them in
     * CONTACT_main.
     */
    public static final String CONTACT_unread_undelivered_counter = "Number_Of_Unread_Undelivered_Messages";
    public static final String CONTACT_unread_urgent_counter = "Number_Of_Unread_Urgent_Messages";
    public static final String CONTACT_uread_counter = "Number_Of_Unread_Messages";
    public static final String CONTACT_hide_phone = "Phone_Number_Visible";

    /**
     * Directory dictionary keys and the federation name keys.
     */
    public static final String DIRECTORY_name = "Name";
    public static final String DIRECTORY_domain = "Domain";
    public static final String DIRECTORY_logo = "Organization_Logo_Native_Image";
    public static final String DIRECTORY_type = "Directory_Type";
    public static final String DIRECTORY_federation_name = "Federation_Name";
    public static final String DIRECTORY_federation_display_name = "Federation_Display_Name";
    /**
     * The only int constant in the class; every other member is a String or a String array.
     */
    public static final int DIRECTORY_all_domain_key_index = 1;
    /**
     * Neither Home_Directory_Loaded nor the uppercase "ALL" marker is part of DIRECTORY_all.
     */
    public static final String DIRECTORY_home_directory_loaded = "Home_Directory_Loaded";
    public static final String DIRECTORY_ALL_MARKER = "ALL";


    public static final String CONTACT_saved_group_name = "Name";

    /**
     * Key sets as String arrays. This one lists 22 keys for the signed-in user, including the two
     * federation keys declared further down. The qualified IPyResource. references compile even
     * though they come before those declarations, and because the referenced fields are
     * compile-time constants their values are already in place when the array is built.
     */
    public static final String[] CONTACT_current_user = {
        IPyResource.CONTACT_id, IPyResource.CONTACT_key,
        IPyResource.CONTACT_name,
        IPyResource.CONTACT_suffix, IPyResource.CONTACT_degree, IPyResource.CONTACT_title, IPyResource.CONTACT_specialty,
        IPyResource.CONTACT_salutation, IPyResource.CONTACT_affiliation,
        IPyResource.CONTACT_phone_numbers, IPyResource.CONTACT_buddy_icon, IPyResource.CONTACT_domain_name,
        IPyResource.CONTACT_domain_name_short,
        IPyResource.CONTACT_availability, IPyResource.CONTACT_availability_note,
        IPyResource.CONTACT_availability_expiration, IPyResource.CONTACT_pin_policy,
        IPyResource.CONTACT_current_user_domains,
        IPyResource.CONTACT_contact_type, IPyResource.CONTACT_group_message_contacts_no_user,
        IPyResource.CONTACT_Is_In_A_Federation, IPyResource.CONTACT_Home_Domain
    };

    /**
     * 18 keys, all of which also appear in CONTACT_main; it leaves out the photo, phone numbers,
     * organization names, PIN policy and group-member lists.
     */
    public static final String[] CONTACT_min = {
        IPyResource.CONTACT_id, IPyResource.CONTACT_key, IPyResource.CONTACT_name, IPyResource.CONTACT_suffix,
        IPyResource.CONTACT_degree, IPyResource.CONTACT_title,
        IPyResource.CONTACT_specialty, IPyResource.CONTACT_salutation,
        IPyResource.CONTACT_affiliation, IPyResource.CONTACT_availability, IPyResource.CONTACT_availability_note,
        IPyResource.CONTACT_availability_expiration,
        IPyResource.CONTACT_signed_up_status, IPyResource.CONTACT_is_favorite, IPyResource.CONTACT_is_a_group, IPyResource.CONTACT_is_saved_group,
        IPyResource.CONTACT_contact_type, IPyResource.CONTACT_contact_subtype
    };

    /**
     * Two organization name keys: the full name first, then the abbreviation.
     */
    public static final String[] DOMAIN_name = {IPyResource.CONTACT_domain_name, IPyResource.CONTACT_domain_name_short};

    //Logo keys: unsuppressed, directory, organization
    public static final String[] DOMAIN_logo = {IPyResource.CONTACT_domain_logo_unsup, IPyResource.CONTACT_domain_logo_dir, IPyResource.CONTACT_domain_logo};

    /**
     * 27 keys: the 18 of CONTACT_min plus photo, both organization names, phone numbers, PIN
     * policy and four group-member keys. Unlike CONTACT_current_user it has favorite and sign-up
     * status, but no domain list and no federation keys.
     */
    public static final String[] CONTACT_main = {
        IPyResource.CONTACT_id, IPyResource.CONTACT_key, IPyResource.CONTACT_name, IPyResource.CONTACT_suffix,
        IPyResource.CONTACT_degree,
        IPyResource.CONTACT_title, IPyResource.CONTACT_specialty, IPyResource.CONTACT_salutation, IPyResource.CONTACT_buddy_icon, IPyResource.CONTACT_domain_name,
        IPyResource.CONTACT_domain_name_short, IPyResource.CONTACT_affiliation, IPyResource.CONTACT_phone_numbers,
        IPyResource.CONTACT_is_favorite, IPyResource.CONTACT_signed_up_status,
        IPyResource.CONTACT_availability, IPyResource.CONTACT_availability_note, IPyResource.CONTACT_availability_expiration,
        IPyResource.CONTACT_is_a_group, IPyResource.CONTACT_is_saved_group, IPyResource.CONTACT_contact_type, IPyResource.CONTACT_contact_subtype,
        IPyResource.CONTACT_pin_policy, IPyResource.CONTACT_group_message_contacts,
        IPyResource.CONTACT_contact_group_message_display_names, IPyResource.CONTACT_group_message_contacts_types,
        IPyResource.CONTACT_group_message_contacts_no_user
    };

    /**
     * Seven keys for a contact's most recent message and its unread counters, kept apart from the
     * contact key sets.
     */
    public static final String[] CONTACT_recent_messages = {
        IPyResource.CONTACT_recent_msg_text, IPyResource.CONTACT_recent_msg_sender,
        IPyResource.CONTACT_recent_msg_attachments, IPyResource.CONTACT_timestamp,
        IPyResource.CONTACT_uread_counter, IPyResource.CONTACT_unread_urgent_counter,
        IPyResource.CONTACT_unread_undelivered_counter
    };

    /**
     * Four directory keys; the federation names are not in it.
     */
    public static final String[] DIRECTORY_all = {
        IPyResource.DIRECTORY_name,
        IPyResource.DIRECTORY_domain, IPyResource.DIRECTORY_logo,
        IPyResource.DIRECTORY_type
    };

    /**
     * 20 keys for a message, ending with the contact-side key Group_Message_Contacts_No_User; it
     * leaves out the "urgent" key and the push "id" key.
     */
    public static final String[] CONVERSATION_all = {
        IPyResource.CONVERSATION_msg_text, IPyResource.CONVERSATION_msg_timestamp, IPyResource.CONVERSATION_msg_state,
        IPyResource.CONVERSATION_msg_sender_id, IPyResource.CONVERSATION_msg_receiver_id, IPyResource.CONVERSATION_msg_sender_name,
        IPyResource.CONVERSATION_msg_id, IPyResource.CONVERSATION_msg_thread_id, IPyResource.CONVERSATION_msg_priority,
        IPyResource.CONVERSATION_msg_callback_number, IPyResource.CONVERSATION_msg_callback_type,
        IPyResource.CONVERSATION_msg_photo_data, IPyResource.CONVERSATION_msg_num_requested_read_reciepts, IPyResource.CONVERSATION_msg_num_read_reciepts,
        IPyResource.CONVERSATION_msg_form_class, IPyResource.CONVERSATION_msg_form,
        IPyResource.CONVERSATION_msg_response, IPyResource.CONVERSATION_msg_response_status, IPyResource.CONVERSATION_msg_response_timestamp,
        IPyResource.CONTACT_group_message_contacts_no_user
    };

    /**
     * Two-key subset of CONVERSATION_all: timestamp and state.
     */
    public static final String[] CONVERSATION_status = {
        IPyResource.CONVERSATION_msg_timestamp, IPyResource.CONVERSATION_msg_state
    };


    /**
     * Lowercase phone type labels.
     */
    public static final String FW_VCARD_PHONE_TYPE_MOBILE = "mobile";
    public static final String FW_VCARD_PHONE_TYPE_HOME = "home";
    public static final String FW_VCARD_PHONE_TYPE_WORK = "work";

    //federation
    public static final String[] Federation_all = {IPyResource.DIRECTORY_federation_display_name};
    /**
     * Declared after CONTACT_current_user uses them; the comment on that array explains why this
     * order works.
     */
    public static final String CONTACT_Is_In_A_Federation = "Current_User_In_A_Federation";
    public static final String CONTACT_Home_Domain = "Current_User_Federation_Home_Domain";


    /**
     * Feature switch names, each the prefix "configuration-enable." followed by a feature word.
     * The constant names do not always match that word: Repeatable_Alerts maps to
     * persistent-sounds and Silent_Override to break-through-push.
     */
    public static final String FW_Monetization_Feature_AdAuth = "configuration-enable.ad-auth";
    public static final String FW_Monetization_Feature_Mobile_Signout = "configuration-enable.mobile-signout";
    public static final String FW_Monetization_Feature_Availability = "configuration-enable.availability";
    public static final String FW_Monetization_Feature_Priority_Messaging = "configuration-enable.priority";
    public static final String FW_Monetization_Feature_Quick_Text = "configuration-enable.quick-text";
    public static final String FW_Monetization_Feature_Sound = "configuration-enable.selectable-sounds";
    public static final String FW_Monetization_Feature_Speech = "configuration-enable.speech";
    public static final String FW_Monetization_Feature_Repeatable_Alerts = "configuration-enable.persistent-sounds";
    public static final String FW_Monetizatiion_Feature_Silent_Override = "configuration-enable.break-through-push";
    public static final String FW_Monetizatiion_Feature_Oncall_List = "configuration-enable.on-call-list";
    public static final String FW_Monetization_Feature_OOB_Messaging = "configuration-enable.out-of-band";
    public static final String FW_Monetization_Feature_OOB_Messaging_api = "configuration-enable.out-of-band-api";
    public static final String FW_Monetization_Feature_Multi_Client = "configuration-enable.multi-client";
    public static final String FW_Monetization_Feature_Out_Of_BAND_PHOTOS = "configuration-enable.out-of-band-photos";

    /**
     * Preference key for requiring a strong PIN.
     */
    public static final String FW_PREFERENCE_Pin_Strong_Required = "pin-strong-required";

    //Modified attributes signal
    public static final String FW_Modified_Attribute_Keys = "Modified_Attribute_Keys";
    /**
     * Paired with FW_Modified_Attribute_Keys: one names the keys that changed, the other the keys
     * that were removed.
     */
    public static final String FW_Deleted_Attribute_Keys = "Deleted_Attribute_Keys";
}
