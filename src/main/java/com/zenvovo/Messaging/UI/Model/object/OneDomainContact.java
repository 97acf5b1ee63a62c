/*
 * Models a contact that belongs to a domain: its phone numbers are not private, and callable
 * numbers are looked up through the base class by property flags. Callback lookups always come
 * back as an empty list or null, with a log line. The contact is neither unaffiliated nor a group.
 */
package com.zenvovo.Messaging.UI.Model.object;

import com.zenvovo.Messaging.UI.Model.ModelItemBase;

import java.util.Collections;
import java.util.List;

public class OneDomainContact extends OneContact
{
    public OneDomainContact( ModelItemBase item )
    {
        super( item );
    }

    public OneDomainContact( OneContact contact )
    {
        super( contact );
    }

    public OneDomainContact( PyItemId phoneId )
    {
        super( phoneId );
    }

    final protected boolean isMyPhonePrivate()
    {
        return false;
    }

    public List<IOneContact.IOneContactPhone> getAllCallableNumbers()
    {
        // Both arguments are the callable bit, 2. Under OneContactPhone.match, that keeps a phone
        // with properties 3 and drops one with properties 4.
        return queryPhoneNumberByProperties( OneContactPhone.PROPERTY_CALLABLE,     // flags to match
                                             OneContactPhone.PROPERTY_CALLABLE );   // callable by any
    }

    public CharSequence getCallableOfficePhoneNumber()
    {
        return _getPhoneNumber( IOneContact.IOneContactPhone.CONTACT_PHONE_TYPES.OFFICE,   // phone type to match
                OneContactPhone.PROPERTY_CALLABLE,                                   // flags to match
                OneContactPhone.PROPERTY_CALLABLE );                                 // can be called by anyone
    }

    public CharSequence getCallableMobilePhoneNumber()
    {
        return _getPhoneNumber( IOneContact.IOneContactPhone.CONTACT_PHONE_TYPES.MOBILE,
                OneContactPhone.PROPERTY_CALLABLE,
                OneContactPhone.PROPERTY_CALLABLE );
    }



    public List<IOneContact.IOneContactPhone> getAllCallbackNumbers()
    {
        // Returns an immutable empty list rather than null, so callers can iterate over it without
        // a null check.
        _logCat(0, "%k%: I'm a DOMAIN contact. Only GLOBAL contact has callback numbers.");
        return Collections.emptyList();
    }

    public CharSequence getCallBackOfficePhoneNumber()
    {
        _logCat(0, "%k%: I'm a DOMAIN contact. Only GLOBAL contact has callback numbers.");
        return null;
    }

    public CharSequence getCallBackMobilePhoneNumber()
    {
        _logCat(0, "%k%: I'm a DOMAIN contact. Only GLOBAL contact has callback numbers.");
        return null;
    }

    public boolean isUnaffiliated()
    {
        return false;
    }

    public boolean isGroup()
    {
        return false;
    }
    
}
