/*
 * Models a global, unaffiliated contact: its phones are private, its domain name is fixed to
 * "Unaffiliated" with an empty domain id, and its global key comes from the item key's FW key.
 * Callable-number lookups are refused with a log line, while callback numbers are read through the
 * base class's phone queries. The short domain name delegates to getDomainName, so a subclass that
 * changes the domain name changes both.
 */
package com.zenvovo.Messaging.UI.Model.object;

import com.zenvovo.Messaging.UI.Model.ModelItemBase;

import java.util.Collections;
import java.util.List;

public class OneGlobalContact extends OneContact
{
    public OneGlobalContact( ModelItemBase item )
    {
        super( item );
    }

    public OneGlobalContact( OneContact contact )
    {
        super( contact );
    }

    public OneGlobalContact( PyItemId phoneId )
    {
        super( phoneId );
    }

    final protected boolean isMyPhonePrivate()
    {
        return true;
    }

    @Override
    public String getGlobalKey() {
        return getKey().getFWkey().toString();
    }

    public CharSequence getPinPolicy()
    {
        // Returns DefaultObjectNone when the item has no PIN policy attribute.
        return (CharSequence) get("PIN_Policy", DefaultObjectNone);
    }

    public CharSequence getDomainNameShort()
    {
        return getDomainName();
    }

    public CharSequence getDomainId()
    {
        return DefaultEmptyString;
    }

    public List<IOneContact.IOneContactPhone> getAllCallableNumbers()
    {
        _logCat(0, "%k%: I'm a GLOBAL contact. Only DOMAIN contact has callable numbers.");
        return Collections.emptyList();
    }

    public CharSequence getCallableMobilePhoneNumber()
    {
        _logCat(0, "%k%: I'm a GLOBAL contact. Only DOMAIN contact has callable numbers.");
        return null;
    }

    public CharSequence getCallableOfficePhoneNumber()
    {
        _logCat(0, "%k%: I'm a GLOBAL contact. Only DOMAIN contact has callable numbers.");
        return null;
    }

    public CharSequence getDomainName()
    {
        return "Unaffiliated";
    }
    

    public List<IOneContact.IOneContactPhone> getAllCallbackNumbers()
    {
        return queryPhoneNumberByProperties( OneContactPhone.PROPERTY_CALLABLE,     // flags to match
                OneContactPhone.PROPERTY_CALLABLE );    // callable by any
    }

    public CharSequence getCallBackMobilePhoneNumber()
    {
        // Filter and mask are both the callback bit, 4, so only phones flagged for callback match,
        // such as one built with bForCallback true.
        return _getPhoneNumber( IOneContact.IOneContactPhone.CONTACT_PHONE_TYPES.MOBILE,
                OneContactPhone.PROPERTY_FOR_CALLBACK,
                OneContactPhone.PROPERTY_FOR_CALLBACK );
    }

    public CharSequence getCallBackOfficePhoneNumber()
    {
        return _getPhoneNumber( IOneContact.IOneContactPhone.CONTACT_PHONE_TYPES.OFFICE,
                OneContactPhone.PROPERTY_FOR_CALLBACK,
                OneContactPhone.PROPERTY_FOR_CALLBACK );
    }

    public boolean isUnaffiliated()
    {
        return true;
    }

    public boolean isGroup()
    {
        return false;
    }
}
