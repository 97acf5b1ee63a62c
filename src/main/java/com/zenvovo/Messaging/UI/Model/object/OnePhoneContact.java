/*
 * Models a contact built around phone numbers, keeping company, job title, name and numbers in
 * plain fields next to the inherited attribute map. Numbers enter through addPhoneNumber, which
 * also sets the flags that getMobileNumber relies on, and getSortedPhoneList orders them as
 * mobile, then work, then the rest. setSendPhoneNumber keeps both a display form and a digits-only
 * sending form, and validatePhoneNumber checks the digit count alone.
 * createPythonContextWithPhoneNumber opens a context in the messaging application and stores it,
 * so releasePhoneContactContext can release it later. Whether the contact is active depends on an
 * app-wide monetization setting, and the nested subclass checks the API variant of that setting.
 */
package com.zenvovo.Messaging.UI.Model.object;

import android.telephony.PhoneNumberUtils;

import com.zenvovo.Messaging.PYTHON_MESSAGING_APPLICATION;
import com.zenvovo.Messaging.UI.Model.ModelItemBase;
import com.zenvovo.Messaging.UI.Model.context.store.PreferencesInfoStore;

import java.util.ArrayList;

public class OnePhoneContact extends OneContact{
    public static final String CONTACT_NUMBER_MOBILE_TYPE = "Mobile";
    public static final String CONTACT_NUMBER_WORK_TYPE = "Work";

    /**
     * Of these labels, only "Mobile" and "Work" get special handling, in getSortedPhoneList and
     * getMobileNumber.
     */
    public static final String[] _phoneNumberTypes = new String[] {
        CONTACT_NUMBER_MOBILE_TYPE,
        CONTACT_NUMBER_WORK_TYPE,
        "Home",
        "Work Mobile",
        "Work Pager",
        "Work Fax",
        "Home Fax",
        "Other Fax",
        "Callback",
        "Main",
        "Pager",
        "Assistant",
        "Car",
        "Company Main",
        "ISDN",
        "MMS",
        "Radio",
        "Telex",
        "TTY TDD",
        "Custom",
        "Other"
    };

    private Object _uid;

    /**
     * Both flags are only ever set to true, and only by addPhoneNumber; setContactPhoneList
     * replaces the list without touching them.
     */
    private boolean _hasMobileNumber = false;
    private boolean _hasNumber = false;

    private String _company;
    private String _jobTitle;
    private String _filter;
    private String _id;
    private String _contactName;
    private String _phoneNumberDisplayable;
    private String _sendPhoneNumber;

    private Object _pythonContext;

    private ArrayList<OneContactPhone> _contactPhoneList;


    public Object getUid() {
        return _uid;
    }

	public boolean hasMobileNumber() {
		return _hasMobileNumber;
	}
	public boolean hasNumber() {
		return _hasNumber;
	}

    public String getFilter() {
        return _filter;
    }

    public String getCompany() {
     return _company;
    }

    public String getJobTitle() {
        return _jobTitle;
    }

    public String getDatabaseId() {
        return _id;
    }

    @Override
    public String getDisplayName() {
        // The first call caches the inherited name after passing it through
        // PhoneNumberUtils.formatNumber, and setContactName overwrites the cache directly.
        if (_contactName == null) {
            _contactName = super.getDisplayName().toString();
            if (_contactName != null) {
                _contactName = PhoneNumberUtils.formatNumber(_contactName);
            }
        }
        // Returns an empty string rather than null.
        return (_contactName != null)? _contactName : "";
    }

    public String get10DigitPhoneNumber() {
        return _sendPhoneNumber;
    }

    public String getDisplayPhoneNumber() {
        return _phoneNumberDisplayable;
    }

    public OnePhoneContact() {
        super();
    }

    public OnePhoneContact(ModelItemBase origin){
        super(origin);
    }

    public OnePhoneContact(PyItemId key){
        super(key);
    }


    public OnePhoneContact(OneContact contact) {
        this((ModelItemBase) contact);
    }

    public Object getPythonContext() {
        return _pythonContext;
    }

    public ArrayList<OneContactPhone> getContactPhoneList() {
        return _contactPhoneList;
    }

    public void setCompany(String company) {
        _company = company;
    }

    public void setJobTitle(String jobTitle) {
        _jobTitle = jobTitle;
    }

    public void setFilter(String filter) {
         _filter = filter;
    }

    public void setId(String id) {
         _id = id;
    }

    public void setContactName(String contactName) {
        _contactName = contactName;
    }

    public void setSendPhoneNumber(String phoneNumber) {
        _phoneNumberDisplayable = phoneNumber;
        // The display form is kept as given, while the sending form has every non-digit removed.
        // For example, "+1 (555) 123-4567" becomes "15551234567".
        _sendPhoneNumber = phoneNumber.replaceAll("\\D+","");

        //Remove the leading '1' if the phone number is 11 digits
        if (_sendPhoneNumber.length()==11 && _sendPhoneNumber.charAt(0) == '1') {
            // Continuing the example, 11 digits starting with '1' become "5551234567"; a 10-digit
            // number is left as it is.
            _sendPhoneNumber = _sendPhoneNumber.substring(1,_sendPhoneNumber.length());
        }
    }

    public void setContactPhoneList(ArrayList<OneContactPhone> list) {
        _contactPhoneList = list;
    }

    public OneContactPhone getMobileNumber() {
		// A mobile number is preferred, and the first entry typed "Mobile" wins.
		if (_hasMobileNumber) {
			for (int i = 0; i < _contactPhoneList.size(); i++) {
				if (_contactPhoneList.get(i).getLocalPhoneType().equals(CONTACT_NUMBER_MOBILE_TYPE)) {
					return _contactPhoneList.get(i);
				}
			}
		} else if (_hasNumber) {
			// With no mobile number, the first "Work" entry is used, otherwise the first entry of
			// any type; the method returns null when no number was ever added.
			for (int i = 0; i < _contactPhoneList.size(); i++) {
				if (_contactPhoneList.get(i).getLocalPhoneType().equals(CONTACT_NUMBER_WORK_TYPE))
					return _contactPhoneList.get(i);
			}
			return _contactPhoneList.get(0);
		}
		return null;
    }

    public ArrayList<OneContactPhone> getSortedPhoneList() {
        // Get all of the Mobile type phone numbers and add them to the list first
        ArrayList<OneContactPhone> tempPhoneList = new ArrayList<OneContactPhone>();
        // The three passes pick disjoint types, so each entry appears once, and within a group the
        // original order is kept. For example, [Home, Work, Mobile] becomes [Mobile, Work, Home].
        // With no list, the result is empty.
        if (_contactPhoneList != null) {
            for (int i = 0; i < _contactPhoneList.size(); i++) {
                if (_contactPhoneList.get(i).getLocalPhoneType().equals(CONTACT_NUMBER_MOBILE_TYPE)) {
                    tempPhoneList.add(_contactPhoneList.get(i));
                }
            }

            // Now get the Work type phone numbers
            for (int i = 0; i < _contactPhoneList.size(); i++) {
                if (_contactPhoneList.get(i).getLocalPhoneType().equals(CONTACT_NUMBER_WORK_TYPE)) {
                    tempPhoneList.add(_contactPhoneList.get(i));
                }
            }
            // Now get anything that isn't a Mobile or Work Phone type
            for (int i = 0; i < _contactPhoneList.size(); i++) {
                if (!_contactPhoneList.get(i).getLocalPhoneType().equals(CONTACT_NUMBER_WORK_TYPE) &&
                        !_contactPhoneList.get(i).getLocalPhoneType().equals(CONTACT_NUMBER_MOBILE_TYPE)) {
                    tempPhoneList.add(_contactPhoneList.get(i));
                }
            }

        }
        return tempPhoneList;
    }

    public void addPhoneNumber(String type, String phoneNumber) {
        // The list is created on the first added number.
        if(_contactPhoneList == null) {
            _contactPhoneList = new ArrayList<OneContactPhone>();
        }
		_hasNumber = true;
		// The type comparison is case-sensitive, so "mobile" sets only the general flag.
		if (type.equals(CONTACT_NUMBER_MOBILE_TYPE)) {
			_hasMobileNumber = true;
		}
        _contactPhoneList.add(new OneContactPhone(phoneNumber,type));
    }


    public static boolean validatePhoneNumber(String phoneNumber) {
        final int REGULAR_PHONE_NUMBER = 10;
        final int ONE_PREPENDED_NUMBER = 11;

        // Only digits count. "1-555-123-4567" gives 11 digits led by '1' and is valid, and
        // "555-123-4567" gives 10 digits and is valid. A 10-digit string starting with '1' fails
        // because that leading digit then demands 11 digits, and "555-1234" fails with 7 digits.
        String sanitizedPhoneNumber = phoneNumber.replaceAll("\\D+", "");

        // Only the number of raw digits is validated.
        if ((sanitizedPhoneNumber.length() > 0) &&
                (sanitizedPhoneNumber.length() == (sanitizedPhoneNumber.charAt(0) == '1' ? ONE_PREPENDED_NUMBER : REGULAR_PHONE_NUMBER))) {
			return true;
        }
		return false;
    }

    @Override
    public boolean isStatusActive() {
        // The active state comes from the app-wide OOB_MESSAGING monetization preference, not from
        // this contact's data.
        return PreferencesInfoStore.getInstance().getMonetizationLevel(PreferencesInfoStore.MonitizedFeature.OOB_MESSAGING);
    }

    public Object createPythonContextWithPhoneNumber(String user, String phoneNumberType, String phoneNumber) {
        // The context is kept in a field for releasePhoneContactContext, and its Key attribute
        // becomes the uid that is returned.
        _pythonContext = PYTHON_MESSAGING_APPLICATION.Create_Context("Phone-Contact-*", "Phone-Contact", user, phoneNumber, phoneNumberType);
        _uid = PYTHON_MESSAGING_APPLICATION.Get_Context_Attributes(_pythonContext, null, "Key");
        return _uid;
    }

    public void releasePhoneContactContext() {
        // Releases whichever context createPythonContextWithPhoneNumber stored last; calling
        // create a second time overwrites the field first.
        PYTHON_MESSAGING_APPLICATION.Release_Context(_pythonContext);
    }

    public void initializeBaseClass(Object pyKey, Object[] keys, Object[] values) {
        PyItemId tmpTestId = null;

        // A String key is wrapped in a PyItemId; any other type that is not a PyItemId falls back
        // to the "Key" entry among the keys.
        if (pyKey instanceof String) {
            pyKey = new PyItemId(pyKey.toString());
        }
        if (PyItemId.class.isAssignableFrom(pyKey.getClass())) {
            tmpTestId = (PyItemId) pyKey;
        }
        if (tmpTestId == null) {
            for (int idx = 0; idx < keys.length; idx++) {
                if ("Key".equals(keys[idx])) {
                    // The value paired with "Key" becomes the id. If no id is found, the method
                    // returns without setting the key or the attributes.
                    tmpTestId = new PyItemId(values[idx].toString());
                    break;
                }
            }
            if (tmpTestId == null) {
                return;
            }
        }
        setKey(tmpTestId);
        setAttributes(keys, values);
    }

    @Override
    public boolean isPhoneContact(){
        return true;
    }

	/**
	 * The same phone contact, gated on the OOB_MESSAGING_API monetization feature instead.
	 */
	public static class OneApiPhoneContact extends OnePhoneContact {
		public OneApiPhoneContact(ModelItemBase origin) {
			super(origin);
		}

		@Override
		public boolean isStatusActive() {
			return PreferencesInfoStore.getInstance().getMonetizationLevel(PreferencesInfoStore.MonitizedFeature.OOB_MESSAGING_API);
		}
	}
}
