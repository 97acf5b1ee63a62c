package com.zenvovo.Messaging.UI.Model.object;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.util.Log;

import com.zenvovo.Messaging.PYTHON_MESSAGING_APPLICATION;
import com.zenvovo.Messaging.UI.Model.ModelInterface;
import com.zenvovo.Messaging.UI.Model.ModelItemBase;
import com.zenvovo.Messaging.UI.Model.context.store.ContactInfoStore;
import com.zenvovo.Messaging.UI.Model.context.store.ContactInfoUtil;
import com.zenvovo.Messaging.UI.Model.context.store.SharedDomainIconAttribute;
import com.zenvovo.Messaging.UI.Model.object.IOneContact.IOneContactPhone;
import com.zenvovo.Messaging.UI.Model.object.IOneContact.IOneContactPhone.CONTACT_PHONE_TYPES;
import com.zenvovo.Messaging.UI.Utils.TimestampUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.List;
import java.util.TimeZone;

public class OneContact extends ModelItemBase implements IOneGroupContact {
	protected static final String ItemTagLabel = "UUID";
	protected static final String MemberTagIndex = "MemberIdx";
    /**
     * Maps the server's availability strings to the enum. Any other string is read as UNKNOWN by
     * getAvailability.
     */
    static final Hashtable<String, IOneContact.Availability> _availabilityLookup = new Hashtable<String, IOneContact.Availability>();
    /**
     * Icon cache shared by every contact, one slot per availability ordinal. States with ordinal 4
     * or higher get no slot, and getAvailabilityDrawable returns null for them.
     */
    private static Drawable[] _availabilityIcons = {null, null, null, null};
    static {
        _availabilityLookup.put("available", IOneContact.Availability.AVAILABLE);
        _availabilityLookup.put("offline",   IOneContact.Availability.OFFLINE);
        _availabilityLookup.put("busy",      IOneContact.Availability.BUSY);
        _availabilityLookup.put("dnd",       IOneContact.Availability.DND);
        _availabilityLookup.put("unknown",   IOneContact.Availability.UNKNOWN);
    }

	public OneContact() {}

    public OneContact(PyItemId key) {
        super(key);
    }
    
    public OneContact(ModelItemBase data) {
        super(data);
    }
    public OneContact(OneContact contact) {
        this((ModelItemBase) contact);
	}

    public static boolean matchClassType(Object object){
        // Also true for subclasses such as OneContactFilter. A null argument throws
        // NullPointerException.
        return OneContact.class.isAssignableFrom(object.getClass());
    }

    /**
     * Person's uuid
     *
     * @return String
     */
    @Override
    public CharSequence getID() {
        return (CharSequence) this.get("ID", DefaultEmptyString);
    }

    @Override
    public CharSequence getDisplayName() {
        // Cached in the item under "_displayName". Later changes to Name or Degree are not picked
        // up while that entry exists. For example, Name "Jane Doe" with Degree "MD" gives "Jane
        // Doe, MD".
        CharSequence dispName = (CharSequence) this.get("_displayName");
        if (dispName == null) {
            // name, followed by the degree when there is one
            dispName = (String) this.get("Name");
            String degree = (String) this.get("Degree");
            if (dispName != null && degree != null && degree.length() > 0)
                dispName += ", " + degree;
            this.put("_displayName", dispName);
        }
        return dispName == null ? DefaultEmptyString : dispName;
    }

    /**
     * Subtitle shown under the contact name: organization abbreviation and role,
     * or the domain name for an API agent.
     * @return the subtitle
     */
    @Override
    public CharSequence getDisplaySubtitle() {
        // API agents get the domain name, and that value is not cached.
        CharSequence dispRole = (CharSequence) this.get("_displaySubtitle");
        if (dispRole == null) {
            if (isAnApiAgent())
                return getDomainName();
            CharSequence role = getDisplayRole();
            CharSequence org = (CharSequence) this.get("Organization_Abbreviation", DefaultEmptyString);
            // The separator appears only when both parts are non-empty. For example, "MGH" and
            // "RN, ICU" give "MGH - RN, ICU", while an empty org gives just "RN, ICU".
            dispRole = org + (("".equals(org) || "".equals(role)) ? "" : " - ") + role;
            this.put("_displaySubtitle", dispRole);
        }
        return dispRole == null ? DefaultEmptyString : dispRole;
    }


    /**
     * Title and specialty, separated by a comma when both are present.
     *
     * @return the display role
     */
    @Override
    public CharSequence getDisplayRole() {
        CharSequence dispRole = (CharSequence) this.get("_displayRole");
        if (dispRole == null) {
            CharSequence title = (CharSequence) this.get("Title", "");
            CharSequence specialty = (CharSequence) this.get("Specialty", DefaultEmptyString);
            // For example, Title "RN" and Specialty "ICU" give "RN, ICU". If either is empty, no
            // comma is added.
            dispRole = title + (("".equals(title) || "".equals(specialty)) ? "" : ", ") + specialty;
            this.put("_displayRole", dispRole);
        }
        return dispRole;
    }

    @Override
    public CharSequence getRole() {
        return (CharSequence) this.get("Title", DefaultEmptyString);
    }

    @Override
    public CharSequence getSpecialty() {
        return (CharSequence) this.get("Specialty", DefaultEmptyString);
    }

    @Override
    public CharSequence getLastReceivedMessageText() {
        return (CharSequence) this.get("Most_Recent_Message_Text", DefaultEmptyString);
    }

    @Override
    public CharSequence getLastReceivedMessageSenderName() {
        return (CharSequence) this.get("Most_Recent_Message_Sender_Name", DefaultEmptyString);
    }


    @Override
    public IOneContact.DefaultAvatarType getDefaultIcon() {
        return DefaultAvatarType.DEFAULT_AVATAR_PERSON;
	}


    @Override
    public byte[] getIcon() {
        Object byteObject =  this.get("Photo_Native_Image");
        if (byteObject == null) return null;
        // the image may arrive as a String
        if(byteObject.getClass().equals(String.class)) {
            return ((String) byteObject).getBytes();
        }
        return PYTHON_MESSAGING_APPLICATION.getByteArrayObjectBytes(byteObject);
	}

    /**
     * Icon of the domain this contact is affiliated with.
     * @return the icon bytes, null if there is none
     */
    @Override
    public byte[] getDomainIcon(){
        String affiliation = (String) this.get("Affiliation");
        if (affiliation == null) return null;
        Object domainIcon = SharedDomainIconAttribute.getInstance().getDomainIcon(affiliation);
        if (domainIcon == null) return null;
        return PYTHON_MESSAGING_APPLICATION.getByteArrayObjectBytes(domainIcon);
    }


    @Override
    public CharSequence getDomainName() {
        return _getDomainName();
    }

    public CharSequence _getDomainName() {
        return this.isUnaffiliated() ? "Unaffiliated" : (CharSequence) this.get("Organization", DefaultObjectNone);
    }

    public CharSequence getDomainNameShort() {
        return (CharSequence) this.get("Organization_Abbreviation", DefaultObjectNone);
    }

    @Override
    public CharSequence getDomainId() {
        return (CharSequence) this.get("Affiliation", DefaultEmptyString);
    }

    @Override
    public boolean isUnaffiliated() {
        // A missing Affiliation counts as "Global", which makes the contact unaffiliated.
        return "Global".equals(this.get("Affiliation", "Global").toString());
    }


    // Availability functions.
    @Override
    public IOneContact.Availability getAvailability() {
        String key = this.get("Availability", "unknown").toString();
        // Never returns null; missing or unknown strings give UNKNOWN.
        return _availabilityLookup.containsKey(key) ? _availabilityLookup.get(key) : IOneContact.Availability.UNKNOWN;
    }

    @Override
    public Drawable getAvailabilityDrawable(Context context){
        IOneContact.Availability _state = getAvailability();
        if (_state != null && ( _state.ordinal() < _availabilityIcons.length)) {
            // Loaded from the first caller's Context and then reused for all contacts.
            if (_availabilityIcons[_state.ordinal()] == null)
                _availabilityIcons[_state.ordinal()] = context.getResources().getDrawable(_state.getIconResource());
            return _availabilityIcons[_state.ordinal()];
        }
        return null;
    }

    @Override
    public CharSequence getAvailabilityNote() {
        return (CharSequence) this.get("Availability_Note", DefaultEmptyString);
    }

    @Override
    public CharSequence getAvailabilityExpiration() {
        return (CharSequence) this.get("Availability_Expire_Timestamp", DefaultEmptyString);
    }

    @Override
    public String getAvailabilityDisplayExpiration() {
        long when = getAvailabilityExpireInMillis();
        // An expiration of 0 means there is none, and it gives an empty string.
        return when > 0 ? TimestampUtils.getAbsTimeString(when) : DefaultEmptyString.toString();
    }

    @Override
    public long getAvailabilityExpireInMillis() {
        final String ts = getAvailabilityExpiration().toString();
        if (ts == null || ts.length() == 0)
            return 0;
        // "2012-11-20T18:55:55.000000Z"
        final String[] parts = ts.split("[-T:.]");
        if (parts == null)
            return 0;
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // Calendar months are zero-based, so 11 becomes 10 (November). The fields are read as UTC.
        cal.set(Integer.parseInt(parts[0]),
                Integer.parseInt(parts[1]) - 1,
                Integer.parseInt(parts[2]),
                Integer.parseInt(parts[3]),
                Integer.parseInt(parts[4]),
                Integer.parseInt(parts[5]));
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis();
    }

    @Override
    public CharSequence getDisplayAvailability(Context context) {
        int resid = getAvailability().getLabelResource();
        return resid != 0 ? context.getResources().getString(resid) : "";
    }

    @Override
    public String getDisplayAvailabilityDetail(Context context) {
        String details = getAvailabilityDisplayExpiration();
        // For example, "Busy" plus " until " plus the formatted time. Without an expiration, only
        // the label is shown.
        if (details.length() > 0) details =  " until " + details;
        return getDisplayAvailability(context) + details;
    }

    @Override
    public boolean isOffline(){
        IOneContact.Availability _state = getAvailability();
        // DND counts as offline; BUSY does not.
        return _state == IOneContact.Availability.DND || _state == IOneContact.Availability.OFFLINE;
    }

    /**
     * Informs the amount of messages a contact has sent to the given user that have not been read yet.
     *
     * @return int
     */
    @Override
    public int getNumberOfUnreadMessages() {
        // The stored value must be an Integer, or the cast throws. When absent, this returns 0.
        return (Integer) this.get("Number_Of_Unread_Messages", 0);
    }


    /**
     * Informs the amount of the unread messages a contact has sent to the given user viewed as urgent.
     *
     * @return int
     */
    @Override
    public int getNumberOfUnreadUrgentMessages() {
        return (Integer) this.get("Number_Of_Unread_Urgent_Messages", 0);
    }

    /**
     * Informs the amount of the unread messages a contact has sent to the given user and still are marked as
     * "status: unable to send".
     *
     * @return int
     */
    @Override
    public int getNumberOfUnreadUndeliveredMessages() {
        return (Integer) this.get("Number_Of_Unread_Undelivered_Messages", 0);
    }

    @Override
    public CharSequence getLastReceivedMessageTimeStamp(){
        return (CharSequence) this.get("Most_Recent_Message_Timestamp_String");
    }

    /**
     * Informs the attachments of the most recent message.
     *
     * @return Object[]
     */
    @Override
    public Object[] getLastReceivedMessageAttachments() {
        return (Object[]) this.get("Most_Recent_Message_Attachments");
    }


	public boolean hasContactInfo() {
		return !isDomainType();
	}

	/**
	 * Informs if the contact is a favorite.
	 * @return
	 */
	@Override
	public boolean isAFavorite(){
        // Only a non-null value is checked, so a stored false still counts as a favorite.
        return this.get("Favorite", DefaultObjectNone) != null;
	}

    /**
     * Primary check for a User vs Domain contact in the contact list.
     *
     * @return true if "Is_Group" is set
     */
    public boolean isDomainType() { // null means false
    	Object isGroup = this.get("Is_Group");
        // Anything non-null must be a Boolean, or the cast throws.
        return  (isGroup != null && (Boolean) isGroup);
    }


    protected String _getShortName() {
        String shortName = (String) this.get("Given_Name", DefaultEmptyString);
        // Uses the given name, and falls back to the family name when the given name is empty.
        return  shortName.length() == 0 ? (String) this.get("Family_Name", DefaultEmptyString) : shortName;
    }

    /**
     * Gives the status of the account.
     *
     * @return true if the status is 'active'
     */
    @Override
    public boolean isStatusActive() {
        // The system user and unaffiliated contacts are active whatever their Status says.
        if (isCortextSystemUser() || isUnaffiliated()) return true;
        return "active".equals(this.get("Status", DefaultEmptyString));
    }

    /**
     * Determines if we are dealing with the Zenvovo Cortext System User
     */
    public boolean isCortextSystemUser(){
        // Both the contact type and the exact name must match.
        return "Global".equals(this.get("Contact_Type", DefaultEmptyString))
                &&  this.get("Name", DefaultEmptyString).equals("Zenvovo Cortext");
    }

    /**
     * Gives the status of the account.
     *
     * @return true if the status is 'invited'
     */
    @Override
    public boolean isStatusInvited() {
        // Groups always count as invited.
        if (isGroup()) return true;
        return "invited".equals(this.get("Status", DefaultEmptyString).toString());
    }

    /**
     * Get the pin policy for the contact
     */
    @Override
    public CharSequence getPinPolicy() {
        // Always null here; callers must handle null.
        _logCat(0, "%k% Only Self knows about the Pin Policy.");
        return null;
    }


	@Override
	public  ContactType getType() {
        // The domain-type check comes first, so a directory entry is never reported as a group
        // info type.
        return this.isDomainType() ? ContactType.CONTACT_GROUP_DIR_TYPE :
                this.isGroup() ? ContactType.CONTACT_GROUP_INFO_TYPE : ContactType.CONTACT_INFO_TYPE;
	}

	@Override
	public CharSequence getSubtype() {
		return (CharSequence) this.get("Contact_Subtype");
	}

	@Override
	public boolean isSameUser(IOneContact contact){
		return getID().toString().equals(contact.getID());	
	}
	
	/**
	 * Tells whether the current user is in a federated mode or not. 
	 * Note: the value can be True or False or not there.
	 * @return true if the current user is in a federated domain, false otherwise.
	 */
	@Override
	public boolean isInAFeration() {
    	Object isGroup = this.get("Current_User_In_A_Federation");
        // A missing value means false.
        return  (isGroup != null && (Boolean) isGroup);
    }

	 /**
     * Return the current user home domain. It doesn't depend if the current user is in a federated domain.
     * @return  returns the home domain key as a string
     */
	@Override
	public String getHomeDomainKey() {
        Object obj = this.get("Current_User_Federation_Home_Domain", DefaultEmptyString);
		return obj != null ? obj.toString() : DefaultEmptyString.toString();
	}
	
	/**
	 * List of objects "IOneMessageContact".  It is used by the IOneGroupContact different Groups method to send a wholeMessage
	 * or selective messages to its subgroups.
     * @see IOneGroupContact
	 */
	@Override
	public Object[] getGroupMessageContactsNoUser() {
        return  (Object[])this.get("Group_Message_Contacts_No_User", DefaultEmptyList);
	}
	
	/**
	 * List of objects "IOneMessageContact" which this groups a contact. 
	 * It is used by the IOneGroupContact different Groups method to send a wholeMessage or selective messages to its subgroups.
	 * @see IOneGroupContact
	 */
	@Override
	public Object[] getGroupMessageContacts() {
        return  (Object[])this.get("Group_Message_Contacts", DefaultEmptyList);
	}
	
	/**
	 * Creates a new <i>Bundle</i> holding the key of this object.
	 * @return Bundle
	 */
	public Bundle toBundle() {
		Bundle bundle = new Bundle();
		
		// The managed-group-and-self key takes precedence over the framework key; toContact and
		// toBasicContact read it back from the same label.
		if (isManagedGroupAndSelf()) {
			bundle.putString(ItemTagLabel, getManagedGroupAndSelfKey());
		} else {
			bundle.putString(ItemTagLabel, getKey().getFWkey().toString());
		}
		return bundle;
	}
	
	/**
	 * Creates a new <i>Bundle</i> holding the key of this object.
	 * @return Bundle
	 */
	public Bundle toBundle(int index) {
		// The index is ignored; this gives the same bundle as toBundle().
		return toBundle();
	}
	
	
	/**
	 * Creates a contact from a Bundle passed as reference by parameter. 
	 * It is used to pass data between Intents.
	 * @param bundle
	 * @return ContactInfoStore
	 */
	static public ContactInfoStore toContact(Bundle bundle) {
        return toContact(bundle, false);
	}


	
	/**
	 * Creates a GROUP contact from a Bundle passed as reference by parameter.
	 * It is used to pass data between Intents.
	 * @param bundle
	 * @return ContactInfoStore
	 */
	static public ContactInfoStore toGroupContact(Bundle bundle) {
		return toContact(bundle, true);
	}

    /**
     * Creates a contact from a Bundle passed as reference by parameter.
     * It is used to pass data between Intents.
     * @param bundle
     * @param asGroup  - Set to true if you know that it is a group
     * @return ContactInfoStore
     */
    static public ContactInfoStore toContact(Bundle bundle, boolean asGroup) {
        if (bundle == null) {
            Log.d("OneContact", "bundle object is null");
            return null;
        }
        // A bundle without the label gives a null key.
        String key = bundle.getString(OneContact.ItemTagLabel);
        return new ContactInfoStore(key, null, asGroup);
    }

    static public OneContact toBasicContact(Bundle bundle) {
        if (bundle == null) {
            Log.d("OneContact", "bundle object is null");
            return null;
        }

        String key = bundle.getString(OneContact.ItemTagLabel);
        return ContactInfoUtil.getBasicContact(key);
    }

    static public OneContact toContact(Object contactKey) {
        if (contactKey == null) {
            Log.d("OneContact", "contactKey object is null");
            return null;
        }

        return ContactInfoUtil.getBasicContact(contactKey);
    }

    protected IOneContact.IOneContactPhone.CONTACT_PHONE_TYPES _matchType(Object phoneObj) {
        // Only "mobile", ignoring case, maps to MOBILE. Anything else, including null, is OFFICE.
        return (phoneObj != null && phoneObj.toString().equalsIgnoreCase("mobile")) ?
                CONTACT_PHONE_TYPES.MOBILE :
                CONTACT_PHONE_TYPES.OFFICE;
    }

    protected boolean isMyPhonePrivate() {
        return false;
    }

    private String _managedGroupAndSelfKey = null;

    private IOneContactPhone[] _phones = null;
    private IOneContactPhone _extraNumber = null;
    protected IOneContactPhone[] _getMyPhones(){
        // Built once and cached until addExtraPhoneNumber clears it. The extra number goes first,
        // and only one phone is marked main: the extra number if it is main, otherwise the first
        // listed entry with a non-null number.
        if (_phones == null) {
            ArrayList<IOneContactPhone> phones = new ArrayList<IOneContactPhone>();
            boolean mainFound = false;
            if (_extraNumber != null){
                phones.add(_extraNumber);
                mainFound = _extraNumber.isMain();
            }

            Object[] phoneArray = (Object[]) this.get("Phone_Numbers");
            if (phoneArray != null){
                for (Object phoneObj : phoneArray){
                    // Each entry is an array of number then type. Entries without a number are
                    // skipped and never take the main flag.
                    Object[] phoneNumberArray = (Object[]) phoneObj;
                    if (phoneNumberArray[0] == null) continue;

                    phones.add(new OneContactPhone((String) phoneNumberArray[0], _matchType(phoneNumberArray[1]),
                            !mainFound, isMyPhonePrivate()));
                    mainFound = true; //only one main allowed
                }
            }
            _phones = phones.toArray(new OneContactPhone[phones.size()]);
        }
        return _phones;
    }

    protected List<IOneContactPhone> getPhoneNumberByType(CONTACT_PHONE_TYPES type) {
        List<IOneContactPhone> phones = new ArrayList<IOneContactPhone>();
        for (IOneContactPhone phone : _getMyPhones()){
			// _ALL matches every phone, _MAIN matches main phones, and any other type must equal
			// the phone's type.
			if (CONTACT_PHONE_TYPES._ALL == type || phone.getPhoneType().equals(type)
                    || (CONTACT_PHONE_TYPES._MAIN == type && phone.isMain()))
				phones.add(phone);
		}
		return phones;
	}


    /**
     * Returns the phone numbers whose properties match the given mask and field.
     * See the OneContactPhone class's PROPERTY_{x} constants for the bitflags.
     * @param mask: only consider these flags when looking at a {x} property as defined in
     *  OneContactPhone.
     * @param field: {x} property values as defined in OneContactPhone.
     * @return a List of matching phone numbers
     */
    protected List<IOneContactPhone> queryPhoneNumberByProperties(int mask, int field) {
        List<IOneContactPhone> phones = new ArrayList<IOneContactPhone>();
        for (IOneContactPhone phone : _getMyPhones()){
            if (phone.match(mask, field))
                phones.add(phone);
        }
        return phones;
    }

    @Override
    public List<IOneContactPhone> getAllPhoneNumbers(){
        //get all the MY phone numbers. If added, the extra number will be first
        return Arrays.asList(_getMyPhones());
    }

    @Override
    public List<IOneContactPhone> getAllCallableNumbers(){
        return queryPhoneNumberByProperties(OneContactPhone.PROPERTY_CALLABLE,
                OneContactPhone.PROPERTY_CALLABLE);
    }


    @Override
    public List<IOneContactPhone> getAllCallbackNumbers(){
        // Always null here; callers must handle null.
        _logCat(0, "%k% Only Self, which is a multidomain contact shall provide " +
                "callback numbers.");
        return null;
    }

    @Override
    public boolean addExtraPhoneNumber(String phoneNumber, CONTACT_PHONE_TYPES type, boolean isMain) {
        // Only numbers of the given type are checked for duplicates, using
        // PhoneNumberUtils.compare, but the new number is always stored as MOBILE.
        for (IOneContactPhone phone : getPhoneNumberByType(type)){
            if (PhoneNumberUtils.compare(phoneNumber, (String) phone.getPhoneNumber()))
                return false;
        }
        // Replaces any earlier extra number; a contact holds at most one.
        _extraNumber = new OneContactPhone(
                PhoneNumberUtils.formatNumber(phoneNumber), CONTACT_PHONE_TYPES.MOBILE,
                isMain, true);
        // Clears the cache so the next _getMyPhones rebuilds the list with the extra number first.
        _phones = null;
        return true;
    }

    /**
     * This fetches the specific type of phone number entry matching the flags given. This returns
     * the first match.
     * @param type the type of phone type desired, specifically OFFICE or MOBILE
     * @param mask use only these flags, as defined in OneContactPhone, to determine if the field
     *             being considered should be used in the match.
     * @param flags the flags that are used to match the object
     * @return the phone number, null if there is no match.
     */
    protected CharSequence _getPhoneNumber(CONTACT_PHONE_TYPES type, int mask, int flags){
        for (IOneContactPhone phone : getPhoneNumberByType(type)) {
            // Returns the first match in list order, so an extra number wins over the listed ones.
            if (phone.match(mask, flags))
                return phone.getPhoneNumber();
        }
        return null;
    }

    /**
     * @return returns the callable mobile phone number for that user.
     */
    @Override
    public CharSequence getCallableMobilePhoneNumber() {
        return _getPhoneNumber(CONTACT_PHONE_TYPES.MOBILE, OneContactPhone.PROPERTY_CALLABLE, OneContactPhone.PROPERTY_CALLABLE);
    }

    /**
     * It will pull out the callable telephone office number.
     */
    @Override
    public CharSequence getCallableOfficePhoneNumber() {
        return _getPhoneNumber(CONTACT_PHONE_TYPES.OFFICE, OneContactPhone.PROPERTY_CALLABLE, OneContactPhone.PROPERTY_CALLABLE);
    }

    /**
     * It will return the callback mobile phone number.
     */
    @Override
    public CharSequence getCallBackMobilePhoneNumber(){
        return _getPhoneNumber(CONTACT_PHONE_TYPES.MOBILE, OneContactPhone.PROPERTY_FOR_CALLBACK,
                OneContactPhone.PROPERTY_FOR_CALLBACK);
    }

    /**
     * It will return the callback office phone number.
     */
    @Override
    public CharSequence getCallBackOfficePhoneNumber(){
        return _getPhoneNumber(CONTACT_PHONE_TYPES.OFFICE, OneContactPhone.PROPERTY_FOR_CALLBACK,
                OneContactPhone.PROPERTY_FOR_CALLBACK);
    }

    /**
     * Return the domain info for the domain associated with this contact.
     * @return The OneDomainInfo
     */
    public OneDomainInfo getDomainInfo() {
        return new OneDomainInfo(this);
    }

    /**
     * Key of the dictionary entry that identifies this object's service.
     *
     * @return
     */
    protected String getDictionaryIdKey() {
        return "Organization";
    }

    /**
     * Tells whether this member represents a Group.
     *
     * @return Boolean
     */
    @Override
    public boolean isGroup() {
        // A contact is a group if it is managed, saved, or has Contact_Type "Group_Message".
        return isManagedGroup() || isSavedGroup() || "Group_Message".equals(this.get("Contact_Type", DefaultEmptyString).toString());
    }

    /**
     * Tells whether this contact represents a managed group.
     *
     * @return boolean
     */
    @Override
    public boolean isManagedGroup() {
        return false;
    }

    /**
     * Tells whether this contact represents a saved group.
     *
     * @return boolean
     */
    @Override
    public boolean isSavedGroup() {
        return false;
    }

    public int getManagedGroupCount() {
        int nb = 0;
        // Only saved groups recurse into their members; any other contact reports 0 here.
        if (isSavedGroup()) 
	        for (int idx = nb=0; idx < getGroupContactCount(); ++idx) 
	        	nb += getGroupMember(idx).getManagedGroupCount();
        return nb;
    }


    @Override
    public boolean isPhoneContact() {
        return false;
    }

    public int getContactCount() {
        // A saved group sums its members recursively; any other contact counts as one.
        if(isSavedGroup()) {
	        int nb = 0;
	        for (int idx=0; idx < getGroupContactCount(); ++idx)
	        	nb += getGroupMember(idx).getContactCount();
	        
	        return nb;
        }
        return 1;
    }

    /**
     * Return the number of contacts which this object handles. For normal contacts it 
     * is 0.
     * @return int
     */
    @Override
    public int getGroupContactCount() {
        return 0;
    }


    /** 
     * For use only when isGroup()==true.
     * @param index the index
     * @return OneContact the expected contact at index
     */
    @Override
    public OneContact getGroupMember(int index){
        return null;
    }

    //Model interface for the group members
    protected ModelInterface _groupMembersInterface;
    public void setGroupMembersInterface(ModelInterface ift){
        _groupMembersInterface = ift;
    }
    
    //Holds the text representation of date/time of the Read Receipt.
    private String _readReceiptTimeStamp;
    public void setReadReceiptTimeStamp(String ts){
        _readReceiptTimeStamp = ts;
    }
    public String getReadReceiptTimeStamp(){
        return _readReceiptTimeStamp;
    }
    
    public void setIsManagedGroupAndSelf(String key) {_managedGroupAndSelfKey = key;}
    public String getManagedGroupAndSelfKey() { return _managedGroupAndSelfKey; }
    /**
     * A non-null key set through setIsManagedGroupAndSelf marks this state.
     */
    public boolean isManagedGroupAndSelf() {return _managedGroupAndSelfKey != null;}
	
	@Override
	public boolean contains(Object o) {
		return false;
	}

	@Override
	public int getNumberOfDomainIdentities() {
		return 1;
	}


    @Override
    public boolean isAnApiAgent() {
        return false;
    }

    @Override
    public boolean isDisabled(){
        return false;
    }
}
