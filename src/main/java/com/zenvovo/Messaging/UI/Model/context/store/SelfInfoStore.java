/*
 * Holds the signed-in user's own contact, loaded from the "Current-User-Contact" context as a
 * multi-domain contact, and answers profile questions from it. _fetchContactInfo reloads only when
 * the context exists and the data is dirty or not ready. Each reload also refreshes the count of
 * domain identities. Getters that need the contact read it through getContact, and the avatar and
 * phone setters write attributes back to the same context.
 */
package com.zenvovo.Messaging.UI.Model.context.store;

import com.zenvovo.Messaging.PYTHON_MESSAGING_APPLICATION;
import com.zenvovo.Messaging.UI.Model.IPyResource;
import com.zenvovo.Messaging.UI.Model.object.IOneContact;
import com.zenvovo.Messaging.UI.Model.object.OneContact;
import com.zenvovo.Messaging.UI.Model.object.PyItemId;

import java.util.ArrayList;
import java.util.List;

public class SelfInfoStore extends ContactStoreBase {

    private static SelfInfoStore _instance = null;

    /**
     * Starts at 1 and is replaced only after a fetch that also returns a domain list.
     */
    private int _numberOfDomainIdentities;

    private SelfInfoStore () {
        super("Current-User-Contact");
        _contact = null;
        _numberOfDomainIdentities = 1;
    }

    public static synchronized SelfInfoStore getInstance() {
        if (_instance == null) {
            _instance = new SelfInfoStore();
        }
        return _instance;
    }

    /**
     * Clears the singleton so the next getInstance builds a fresh store, then tears down this one;
     * references held elsewhere still point at the old object.
     */
    public void  resetSelfInfoStore() {
        _instance = null;
        onDestroy();
    }

    
    
    @Override
    protected final OneContact _fetchContactInfo() {

        if (_pythonContext != null && (_bDirty || !isContactReady())) {
            Object resultObj = PYTHON_MESSAGING_APPLICATION.Get_Context_Attributes(_pythonContext, null,
                    IPyResource.CONTACT_current_user, true);
            if(resultObj != null) {
                // Element 1 of the returned array is taken as the user's item id and kept in _uid;
                // the contact is then built from the whole array.
                _uid = ((Object[]) resultObj)[1];
                setContact(OneContactFactory.createOneMultiDomainContact(new PyItemId(_uid),
                        IPyResource.CONTACT_current_user, ((Object[]) resultObj)));
                Object[] identities = (Object[])
                        PYTHON_MESSAGING_APPLICATION.Get_Context_Attributes(_pythonContext, null,
                                "Current_User_Domains");
                // Dirty is cleared only when the domain list also arrives, so a missing list makes
                // the next call fetch the contact again.
                if (identities != null) {
                    _numberOfDomainIdentities = identities.length;
                    _bDirty = false;
                }
            }
        }
        // When no fetch is needed, or the attribute lookup returns null, the previously held
        // contact is returned unchanged.
        return _contact;
    }

    public AccountCredentials getCredentials() {
        return new AccountCredentials();
    }

    
    public void setAvatar(byte[] data) {
        // Creates the context on demand, so an avatar can be set before any fetch has created it.
        if (getPythonContext() == null) {
            createPythonContext("Current-User-Contact");
        }
        // Null clears both the photo and its type. Any bytes are stored as a wrapped byte array
        // and are always labelled image/jpeg, whatever their actual format.
        if (data == null) {
            PYTHON_MESSAGING_APPLICATION.Set_Context_Attributes(getPythonContext(), null, 
                    "Photo", null);
            PYTHON_MESSAGING_APPLICATION.Set_Context_Attributes(getPythonContext(), null,
                    "Photo_Type", null);
            
        } else {
            PYTHON_MESSAGING_APPLICATION.Set_Context_Attributes(getPythonContext(), null,
                    "Photo", PYTHON_MESSAGING_APPLICATION.newByteArrayObject(data));
            PYTHON_MESSAGING_APPLICATION.Set_Context_Attributes(getPythonContext(), null,
                    "Photo_Type", "image/jpeg");
           
        }
        
    }
    
    public int getNumberOfDomainIdentities () {
        // Fetching first lets a dirty store refresh the count before it is read.
        _fetchContactInfo();
        return _numberOfDomainIdentities;
    }
    
    public String getFwKey () {
        return (getContact() != null) ? getContact().getFwKey() : null;
    }

    public void updateMyPhoneNumbers(Object[] params) {
        PYTHON_MESSAGING_APPLICATION.Set_Context_Attributes(getPythonContext(), null,
                "Phone_Numbers", params);
    }

    public List<IOneContact.IOneContactPhone> getCallbackNumbers () {
        // Returns an empty list rather than null when no contact is loaded.
        return (getContact() == null) ? new ArrayList<IOneContact.IOneContactPhone>() : getContact().getAllCallableNumbers();
    }
    
    public String[] getPredefinedQuickText() {
        // Builds a new array on each call, so a caller may change it without affecting others.
        return new String[]
         {"On my way", "Later", "No", "Yes", "OK", "Completed"};
    }

    public IOneContact.Availability getAvailability () {
        // This getter and the two below need a loaded contact, and getAvailabilityNote also needs
        // a non-null note; otherwise they throw NullPointerException.
        return getContact().getAvailability();

    }
    
    public long getAvailabilityExpirationMsAbs () {
        return getContact().getAvailabilityExpireInMillis();

    }
    
    public String getAvailabilityNote () {
        return getContact().getAvailabilityNote().toString();

    }
}
