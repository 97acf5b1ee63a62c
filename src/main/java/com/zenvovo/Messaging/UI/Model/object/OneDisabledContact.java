/*
 * A domain contact that always reports itself as disabled and keeps the domain contact's phone
 * rules. It pins getDomainName to the inherited result, so subclasses cannot override it.
 */
package com.zenvovo.Messaging.UI.Model.object;

import com.zenvovo.Messaging.UI.Model.ModelItemBase;

public class OneDisabledContact extends OneDomainContact
{
    public OneDisabledContact( ModelItemBase item )
    {
        super( item );
    }

    public OneDisabledContact( OneContact contact )
    {
        super( contact );
    }

    public OneDisabledContact( PyItemId phoneId )
    {
        super( phoneId );
    }

    final public CharSequence getDomainName()
    {
        return super.getDomainName();
    }

    public boolean isDisabled()
    {
        return true;
    }
}
