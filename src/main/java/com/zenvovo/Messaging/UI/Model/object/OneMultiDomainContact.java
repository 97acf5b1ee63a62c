/*
 * Represents a contact that splits into several identities, which are loaded lazily. On first use,
 * _loadIdentities asks ApplicationInterface for the domain ids of this contact's key and fetches
 * the attributes of each id. It files each resulting contact either as the global identity, when
 * it is unaffiliated, or in the list of domain identities. Global key, callback numbers, icon and
 * the PIN policy fallback are all read through getMyGlobalIdentity, which triggers the load and
 * yields null when no unaffiliated identity exists.
 */
package com.zenvovo.Messaging.UI.Model.object;

import com.zenvovo.Messaging.PYTHON_MESSAGING_APPLICATION;
import com.zenvovo.Messaging.UI.Model.IPyResource;
import com.zenvovo.Messaging.UI.Model.ModelItemBase;
import com.zenvovo.Messaging.UI.Model.context.ApplicationInterface;

import java.util.ArrayList;
import java.util.List;

public class OneMultiDomainContact
extends OneContact
implements IOneMultiDomainContact {

    private OneContact _myGlobalIdentity = null;
    private ArrayList<OneContact> _myDomainIdentities = null;


    public OneMultiDomainContact(PyItemId key) {
        super(key);
    }


    public OneMultiDomainContact(
    ModelItemBase source) {
        super(source);
    }


    private void _loadIdentities() {
        // The global identity doubles as the loaded marker, so when no unaffiliated identity is
        // found, resolution runs again on every call.
        if (_myGlobalIdentity == null) {
            _logCat(LOG_LEVEL_VERBOSE,"Load Identities...");

            Object ids[] = ApplicationInterface.resolveContactDomainIds(getKey().getFWkey());
            OneContact identity;

            if (ids != null) {
                Object data[];
                PyItemId itemId;
                _myDomainIdentities = new ArrayList<OneContact>();

                // build domain identities from domain ids and attribute labels
                for (Object id : ids) {
                    data = PYTHON_MESSAGING_APPLICATION.Get_Context_Attributes("All-Contacts", id, IPyResource.CONTACT_current_user);
                    // Ids for which no attribute data comes back are skipped.
                    if (data != null) {
                        itemId = new PyItemId(id);
						identity =  new OneContact(itemId);
                        identity.setAttributes(IPyResource.CONTACT_current_user, data);

                        // When several ids are unaffiliated, each one replaces the previous, so
                        // the last one wins.
                        if (identity.isUnaffiliated()) {
                            _myGlobalIdentity = new OneGlobalContact(identity);
                            _logCat(LOG_LEVEL_VERBOSE,"%k% "+ _myGlobalIdentity.toString());
                        }
                        else {
                            _myDomainIdentities.add(new OneDomainContact(identity));
                            _logCat(LOG_LEVEL_VERBOSE,"%k% "+ identity.toString());
                        }
                    }
                }
            }
        }
    }

    @Override
    public String getGlobalKey() {
        // This local shadows the field and goes through the lazy load.
        OneContact _myGlobalIdentity = getMyGlobalIdentity();
        return (_myGlobalIdentity != null)?
            // has a "global" identity
            _myGlobalIdentity.getGlobalKey()
            // no "global" identity
            :null;
    }


    @Override
    public OneContact getMyGlobalIdentity() {
        _loadIdentities();
        return _myGlobalIdentity;
    }


    @Override
    public int getNumberOfDomainIdentities() {
        // The count comes from the Current_User_Domains attribute, not from the loaded list, and
        // is zero when that attribute is absent.
        Object domains[] = (Object[])get("Current_User_Domains", DefaultEmptyList);
        return domains.length;
    }


    @Override
    public OneContact getDomainIdentity(int domainPosition) {
        // The list exists only after _loadIdentities has run, which happens only through
        // getMyGlobalIdentity, so before that this returns null.
        if (_myDomainIdentities == null)
            return null;
        if (getNumberOfDomainIdentities() < domainPosition)
            return null;

        return _myDomainIdentities.get(domainPosition);
    }


    @Override
    public List<IOneContact.IOneContactPhone> getAllCallbackNumbers() {
        OneContact _myGlobalIdentity = getMyGlobalIdentity();
        // Both query arguments are PROPERTY_FOR_CALLBACK.
        return (_myGlobalIdentity != null)?
            // query in the "global" identity
            _myGlobalIdentity.queryPhoneNumberByProperties( OneContactPhone.PROPERTY_FOR_CALLBACK, OneContactPhone.PROPERTY_FOR_CALLBACK )
            // no "global" identity
            :null;
    }


    @Override
    public byte[] getIcon() {
        OneContact _myGlobalIdentity = getMyGlobalIdentity();
        return (_myGlobalIdentity != null)?
            // return icon from "global"
            _myGlobalIdentity.getIcon()
            // no "global" identity
            :null;
    }


    @Override
    public CharSequence getPinPolicy() {
        OneContact _myGlobalIdentity = getMyGlobalIdentity();
        // The contact's own PIN_Policy attribute takes priority, and the global identity's policy
        // is only the fallback, but the global identity is loaded even when the attribute exists.
        return (CharSequence)get("PIN_Policy",
			(_myGlobalIdentity != null)?
				// default to the PIN policy from "global"
				_myGlobalIdentity.getPinPolicy()
				// no "global" identity
				:null);
    }
}
