/*
 * Holds a snapshot of a contact's domain icon, name, short name and id, either given directly or
 * copied once from a OneContact. The shared global instance has "None" as both name and short
 * name, with no icon and no id. Two instances are compared by id only.
 */
package com.zenvovo.Messaging.UI.Model.object;

public class OneDomainInfo
{
    public static final OneDomainInfo GlabalDomain = new OneDomainInfo( null, "None", "None", null );

    public static OneDomainInfo GetGlobalDomain()
    {
        return GlabalDomain;
    }

    byte[] _icon;
    CharSequence _name;
    CharSequence _affilliation;
    CharSequence _shortName;

    public OneDomainInfo( byte[] icon, CharSequence name, CharSequence shortName, CharSequence affilliation )
    {
        _icon = icon;
        _name = name;
        _affilliation = affilliation;
        _shortName = shortName;
    }

    public OneDomainInfo( OneContact item )
    {
        this(   item.getDomainIcon(),
                item.getDomainName(),
                item.getDomainNameShort(),
                item.getDomainId() );
    }

    public byte[] getDomainIcon()
    {
        return _icon;
    }

    public CharSequence getDomainName()
    {
        return _name;
    }

    public CharSequence getDomainNameShort()
    {
        return _shortName;
    }
    
    public CharSequence getDomainId()
    {
        return _affilliation;
    }

    public boolean equals( OneDomainInfo right )
    {
        // Overloads rather than overrides Object.equals, so hash-based collections and
        // equals(Object) still use identity.
        return getDomainId().equals( right.getDomainId() );
    }
}
