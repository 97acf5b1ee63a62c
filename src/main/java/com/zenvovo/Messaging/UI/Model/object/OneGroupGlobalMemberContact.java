/*
 * A global contact used as a group member; its domain name comes from the item's organization
 * abbreviation and falls back to "Unaffiliated".
 */
package com.zenvovo.Messaging.UI.Model.object;

import com.zenvovo.Messaging.UI.Model.ModelItemBase;

public class OneGroupGlobalMemberContact extends OneGlobalContact
{
    public OneGroupGlobalMemberContact( ModelItemBase item )
    {
        super( item );
    }

    public CharSequence getDomainName()
    {
        return (CharSequence)get( "Organization_Abbreviation", "Unaffiliated" );
    }

}
