/*
 * Holds one phone number of a contact together with its type and a bit set of properties (main,
 * callable, for callback), and converts it to and from an Android Bundle and a four-element
 * standard form. The boolean constructor packs the flags so that a phone built that way is either
 * callable or for callback, never both. The match(int,int), isMain, allowCallback and allowDialin
 * tests all read those same bits. toBundle and toContactPhone are a pair: the bundle keeps the
 * number as a string, the type as its enum ordinal and the properties as an int.
 */
package com.zenvovo.Messaging.UI.Model.object;

import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.util.Log;

public class OneContactPhone implements IOneContact.IOneContactPhone
{
    // DETERMINED THE LEVEL FOR WHOM CAN SEE THE PHONE OR HOW TO USE THIS PHONE
    public static int PROPERTY_MAIN             = 1;
    public static int PROPERTY_CALLABLE         = 2;
    public static int PROPERTY_FOR_CALLBACK     = 4;

    private static final String KEY_PHONE       = "phone";
    private static final String KEY_PROPERTIES  = "properties";
    private static final String KEY_TYPE        = "type";

    private CharSequence _phone;
    private CONTACT_PHONE_TYPES _type;
    private String _localPhoneType;
    private int _properties;

    public OneContactPhone( CharSequence phone, CONTACT_PHONE_TYPES type, boolean bMain, boolean bForCallback )
    {
        _phone = phone;
        _type = type;
        // Example: bMain true and bForCallback false give 1 | 2 = 3; bMain false and bForCallback
        // true give 0 | 4 = 4.
        _properties = (bMain ? PROPERTY_MAIN : 0) | (bForCallback ? PROPERTY_FOR_CALLBACK : PROPERTY_CALLABLE);
    }

    public OneContactPhone( CharSequence phone, CONTACT_PHONE_TYPES type, int properties )
    {
        _phone = phone;
        _type = type;
        _properties = properties;
    }

    public OneContactPhone( CharSequence phone, CharSequence path )
    {
        _phone = phone;
        // Properties stay 0 here, so isMain, allowCallback and allowDialin all return false for
        // this phone.
        _type = CONTACT_PHONE_TYPES.toType( path );
    }

    public OneContactPhone( CharSequence phone, String localPhoneType )
    {
        _phone = phone;
        // Only the local type label is set; the enum type and the properties are left at their
        // defaults.
        _localPhoneType = localPhoneType;
    }
    public CharSequence getPhoneNumber()
    {
        return _phone ;
    }
    public String getDisplayPhoneNumber()
    {
        return PhoneNumberUtils.formatNumber( getPhoneNumber().toString() );
    }
    public String getLocalPhoneType()
    {
        return _localPhoneType;
    }

    public CONTACT_PHONE_TYPES getPhoneType()
    {
        return _type ;
    }

    public boolean match( CONTACT_PHONE_TYPES phoneType )
    {
        return _type.equals( phoneType );
    }

    public boolean match( int propertyFilter, int mask )
    {
        // A bit counts only when it is set in all three values. For example, filter 2, properties
        // 3 and mask 2 give 2 & 3 & 2 = 2, a match, while properties 4 give 0.
        return ( propertyFilter & _properties & mask ) != 0;
    }

    public boolean isMain()
    {
        return ( _properties & PROPERTY_MAIN ) != 0;
    }

    public boolean allowCallback()
    {
        return ( _properties & PROPERTY_FOR_CALLBACK ) != 0;
    }

    public boolean allowDialin()
    {
        return ( _properties & PROPERTY_CALLABLE ) != 0;
    }

    public Bundle toBundle()
    {
        Bundle properties = new Bundle();
        properties.putString( KEY_PHONE, _phone.toString() );
        // The type is stored by ordinal, so reading it back depends on the enum order staying the
        // same.
        properties.putInt( KEY_TYPE, _type.ordinal() );
        properties.putInt( KEY_PROPERTIES, _properties );
        return properties;
    }

    public static OneContactPhone toContactPhone( Bundle bundle )
    {
        // A missing bundle is logged and yields null instead of a phone.
        if( bundle == null )
        {
            Log.d( "OneContactPhone", "bundle object is null" );
            return null;
        }
        return new OneContactPhone(
                bundle.getString( KEY_PHONE ),
                CONTACT_PHONE_TYPES.toType( bundle.getInt( KEY_TYPE ) ),
                bundle.getInt( KEY_PROPERTIES ));
    }

    @Override
    public Object[] toStandardForm() //String value, String type, String label, boolean isPrimary
    {
        // Elements follow the trailing comment's order: the number, then a type word in which any
        // type other than mobile or home becomes work, then the enum name as label, and primary
        // always true.
        return new Object[]
            {
                getPhoneNumber().toString(),
                getPhoneType().equals( CONTACT_PHONE_TYPES.MOBILE ) ? "mobile" :
                        getPhoneType().equals( CONTACT_PHONE_TYPES.HOME ) ? "home" : "work",
                getPhoneType().toString(),
                true
            };
    }
}
