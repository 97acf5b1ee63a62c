/*
 * Describes a contact, group or filter entry for the UI layer, covering identity, domain, unread
 * message counts, the last message preview, phone numbers and availability. Nested enums turn
 * status strings and phone types into Android string and drawable resources. IOneContactPhone
 * describes one number, together with whether it can be dialled or used for callbacks.
 * Implementations supply the values; the enums here hold the only logic.
 */
package com.zenvovo.Messaging.UI.Model.object;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import com.zenvovo.Messaging.R;

import java.util.List;
import java.util.Locale;

public interface IOneContact {
    public enum ContactType {
        CONTACT_INFO_TYPE,
        CONTACT_GROUP_DIR_TYPE,
        CONTACT_GROUP_INFO_TYPE,
        CONTACT_FILTER_TYPE
    }

    /**
     * Each availability state carries its label string resource, its status icon drawable and the
     * status string used to match raw values.
     */
    enum Availability {
        DND(R.string.status_dnd, R.drawable.status_dnd, "dnd"),
        BUSY(R.string.status_busy, R.drawable.status_busy, "busy"), 
        AVAILABLE(R.string.status_online, R.drawable.status_online, "available"),
        OFFLINE(R.string.status_offline, R.drawable.status_offline, "offline"),
        /**
         * UNKNOWN carries 0 as its icon, which Android never uses as a resource id, so there is no
         * status icon to load for it.
         */
        UNKNOWN(R.string.status_unknow, 0, "unknown");

        private final int _labelResource;
        private final int _iconResource;
        private final String _statusString;

        private Availability (int labelResource, int iconResource, String statusString) {
            _labelResource = labelResource;
            _iconResource = iconResource;
            _statusString = statusString;
        }

        public int getLabelResource() {
            return _labelResource;
        }
        
        public int getIconResource() {
            return _iconResource;
        }
        
        public String getStatusString() {
            return _statusString;
        }
        
        /**
         * Runs a linear, case-sensitive search over all states by status string, so any value with
         * no exact match, including null or "Busy", yields UNKNOWN. Because it is an instance
         * method, calling it on any constant gives the same result.
         */
        Availability mapStatus (String statusStr) {
            for (Availability a : Availability.values()) {
                if (a.getStatusString().equals(statusStr))
                    return a;
            }
            return UNKNOWN;
        }

    }

    public enum DefaultAvatarType {
        DEFAULT_AVATAR_PERSON,
        DEFAULT_AVATAR_GROUP,
        DEFAULT_AVATAR_GROUP_SAVED,
        DEFAULT_AVATAR_GROUP_MANAGED, DEFAULT_AVATAR_GROUP_MANAGED_SELF, 
        DEFAULT_AVATAR_GROUP_VID_ASSIGNED, DEFAULT_AVATAR_GROUP_VID_UNASSIGNED,
        DEFAULT_AVATAR_AGENT_CONTACT, 
        DEFAULT_AVATAR_GROUP_VID_SHIFT_ON,
        DEFAULT_AVATAR_GROUP_VID_SHIFT_OFF,
        GLOBAL_DOMAIN_ICON
    };

    public CharSequence getDisplayName();

    public CharSequence getDisplayRole();

    public CharSequence getDisplaySubtitle();

    public CharSequence getSpecialty();

    public CharSequence getRole();

    public String getHomeDomainKey();
    
    public CharSequence getID();

    public CharSequence getSubtype();

    public boolean isGroup();

    public boolean isSavedGroup ();

    public boolean isManagedGroup();

    public ContactType getType();

    public boolean isUnaffiliated();

    public boolean isAFavorite();
    
    public boolean isAnApiAgent ();

    public boolean isOffline();

    public boolean isDisabled();

    public boolean isInAFeration();
    
    public boolean isStatusActive ();
    
    public boolean isStatusInvited ();

    public byte[] getIcon();

    public CharSequence getDomainId();

    public CharSequence getDomainName();

    public byte[] getDomainIcon();

    public int getNumberOfUnreadMessages();

    public int getNumberOfUnreadUrgentMessages();

    public int getNumberOfUnreadUndeliveredMessages();
    
    public CharSequence getLastReceivedMessageText();

    public Object[] getLastReceivedMessageAttachments();

    public CharSequence getLastReceivedMessageTimeStamp();

    public CharSequence getLastReceivedMessageSenderName();
    
    public CharSequence getAvailabilityNote();

    public CharSequence getCallableMobilePhoneNumber();

    public CharSequence getCallableOfficePhoneNumber();

    public CharSequence getCallBackMobilePhoneNumber();

    public CharSequence getCallBackOfficePhoneNumber();

    public List<IOneContactPhone> getAllPhoneNumbers();

    public List<IOneContactPhone> getAllCallableNumbers();

    public List<IOneContactPhone> getAllCallbackNumbers();

    public long getAvailabilityExpireInMillis ();
    
    public CharSequence getAvailabilityExpiration ();
    
    public String getAvailabilityDisplayExpiration();
    
    public Availability getAvailability ();
    
    public CharSequence getDisplayAvailability (Context ctx);

    public String getDisplayAvailabilityDetail (Context ctx);
    
    public Drawable getAvailabilityDrawable(Context ctx);
    
    public Object[] getGroupMessageContacts ();
    
    public Object[] getGroupMessageContactsNoUser ();
    
    public boolean addExtraPhoneNumber(String num, IOneContactPhone.CONTACT_PHONE_TYPES type, boolean isMainPhone);
    
    public boolean isPhoneContact();
   
    public boolean isSameUser(IOneContact c2);
    
    public int  getNumberOfDomainIdentities();
    
    public CharSequence getPinPolicy();
    
    public DefaultAvatarType getDefaultIcon ();

    public interface IOneContactPhone {
        /**
         * The ordinals matter because toType(int) compares against them: _ALL is 0, _MAIN 1,
         * MOBILE 2, OFFICE 3, HOME 4, WORK 5 and CUSTOM 6. Reordering the constants changes how
         * stored integers map to types.
         */
        public enum CONTACT_PHONE_TYPES {
            _ALL,
            _MAIN,
            MOBILE,
            OFFICE,
            HOME,
            WORK,
            CUSTOM;

            /**
             * Overloads rather than overrides Enum.toString and gives the localized label; _ALL,
             * _MAIN and CUSTOM all fall to the generic phone label.
             */
            public String toString(Context context) {
                String ret = "";
                switch (this) {
                    case MOBILE: ret = context.getResources().getString(R.string.label_mobile); break;
                    case OFFICE: ret = context.getResources().getString(R.string.label_office); break;
                    case HOME: ret = context.getResources().getString(R.string.label_home); break;
                    case WORK: ret = context.getResources().getString(R.string.label_work); break;
                    default: ret = context.getResources().getString(R.string.label_phone); break;
                }
                return ret;
            }

            /**
             * Gives the localized call-action label; types without their own case share the
             * generic call label.
             */
            public String toCallLabel(Context context) {
                String ret = "";
                switch (this) {
                    case MOBILE: ret = context.getResources().getString(R.string.label_call_cell); break;
                    case OFFICE: ret = context.getResources().getString(R.string.label_call_office); break;
                    case HOME: ret = context.getResources().getString(R.string.label_call_home); break;
                    case WORK: ret = context.getResources().getString(R.string.label_work); break;
                    default: ret = context.getResources().getString(R.string.label_call_generic); break;
                }
                return ret;
            }

            /**
             * Builds "<request callback> (<type>)", so a MOBILE number yields the callback label
             * followed by the mobile label in parentheses. CUSTOM uses the custom label instead of
             * the generic phone text it would otherwise get.
             */
            public String toCallbackLabel(Context context) {
                String ret = "";
                switch (this) {
                    case CUSTOM: ret = String.format("%s (%s)", context.getResources().getString(R.string.label_request_callback),
                            context.getResources().getString(R.string.label_custom)); break;
                    default: ret = String.format("%s (%s)", context.getResources().getString(R.string.label_request_callback), toString(context)); break;
                }
                return ret;
            }

            /**
             * Maps only ordinals 2 to 5 to a named type, so 0, 1, 6 and any out-of-range value
             * become CUSTOM, and _ALL and _MAIN are never produced here.
             */
            public static CONTACT_PHONE_TYPES toType (int i) {
                if (i == MOBILE.ordinal()) return MOBILE;
                if (i == OFFICE.ordinal()) return OFFICE;
                if (i == HOME.ordinal()) return HOME;
                if (i == WORK.ordinal()) return WORK;
                return CUSTOM;
            }   

            /**
             * Matches the constant names without regard to case, so "Mobile" gives MOBILE while
             * "cell" gives CUSTOM. val must not be null, because toString is called on it.
             */
            public static CONTACT_PHONE_TYPES toType(CharSequence val) {
                if (val.toString().toLowerCase(Locale.getDefault()).equals(MOBILE.toString().toLowerCase())) return MOBILE;
                if (val.toString().toLowerCase(Locale.getDefault()).equals(OFFICE.toString().toLowerCase())) return OFFICE;
                if (val.toString().toLowerCase(Locale.getDefault()).equals(HOME.toString().toLowerCase())) return HOME;
                if (val.toString().toLowerCase(Locale.getDefault()).equals(WORK.toString().toLowerCase())) return WORK;
                return CUSTOM;
            }
        }
        
    public String getDisplayPhoneNumber ();

    public CharSequence getPhoneNumber();

    public boolean isMain();

    public boolean allowDialin();

    public boolean allowCallback();

    public CONTACT_PHONE_TYPES getPhoneType();

    public boolean match(CONTACT_PHONE_TYPES type);
    public boolean match(int type, int dial);

    public Bundle toBundle();

    public Object[] toStandardForm();

    }
}
