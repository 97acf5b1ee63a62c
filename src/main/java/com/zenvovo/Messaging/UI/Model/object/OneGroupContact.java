/*
 * Models a group conversation as a contact. On the first display query, each instance checks once,
 * through an application action on its key, whether the group resolves to another contact. If it
 * does, name, icon, default avatar, availability and offline state all come from that contact.
 * Otherwise the name comes from the Name attribute, then from a list of member display names, then
 * from the base contact, and the icon comes from the photo attribute. Member count and member
 * lookup go through the inherited group members interface and give 0 or null when there is none.
 */
package com.zenvovo.Messaging.UI.Model.object;

import android.os.Bundle;

import com.zenvovo.Messaging.PYTHON_MESSAGING_APPLICATION;
import com.zenvovo.Messaging.UI.Model.ModelInterfaceSystem;
import com.zenvovo.Messaging.UI.Model.ModelItemBase;
import com.zenvovo.Messaging.UI.Model.context.store.ContactInfoStore;

import java.util.ArrayList;
import java.util.List;

public class OneGroupContact extends OneContact implements IOneGroupContact
{

	public OneGroupContact( ModelItemBase item ) {
		super(item);
	}

	public OneGroupContact( OneContact contact ) {
		super(contact);
	}

	public OneGroupContact( PyItemId phoneId ) {
		super(phoneId);
	}

    private boolean _bAltContactChecked = false;
    private OneContact _altContact = null;

    public void _checkAltIdentity()
    {
        // The flag is set before the lookup, so a null result is also remembered and the action is
        // not repeated for this object.
        if( !_bAltContactChecked )
        {
            _bAltContactChecked = true;
            Object oStoreInfo = PYTHON_MESSAGING_APPLICATION.Application_Action("android-resolve-group-key", null,
                    new Object[]{ getFwKey() } );
            if( oStoreInfo != null )
            {
                _altContact = (new ContactInfoStore( oStoreInfo )).getContact();
                // Runs only when the lookup found something; the store info's string form is
                // passed on to set the managed-group and self state.
                setIsManagedGroupAndSelf(oStoreInfo.toString());
            }
        }
    }

    public CharSequence getDisplayName()
    {
        _checkAltIdentity();
        if( _altContact != null )
        {
            return _altContact.getDisplayName();
        }
        else
        {
            // Reads the raw attribute map with no default, so a missing Name falls through to the
            // member-name list.
            String sGroupName = (String)_attributes.get("Name");
            if( sGroupName != null )
            {
                return sGroupName;
            }
            else
            {
                Object[] groupNames = (Object[])get("Group_Message_Display_Names");
                if( groupNames != null )
                {
                    return getGroupName(groupNames);
                }
                else
                {
                    return super.getDisplayName();
                }
            }
        }
    }

    public byte[] getIcon()
    {
        _checkAltIdentity();
        if( _altContact != null )
        {
            return _altContact.getIcon();
        }
        else
        {
            Object objPhoto = get("Photo_Native_Image");
            if (objPhoto == null)
            {
                return null;
            }

            // A string photo is returned as its bytes in the platform default charset; any other
            // object is read as an application byte-array object.
            if (objPhoto.getClass().equals(String.class))
            {
                return ((String)objPhoto).getBytes();
            }

            return PYTHON_MESSAGING_APPLICATION.getByteArrayObjectBytes(objPhoto);
        }
    }

    public IOneContact.DefaultAvatarType getDefaultIcon()
    {
        _checkAltIdentity();
        if (_altContact != null)
        {
            return _altContact.getDefaultIcon();
        }

        // A group with a non-empty Name gets the saved-group avatar; any other group gets the
        // plain group avatar.
        if (isSavedGroup())
        {
            return IOneContact.DefaultAvatarType.DEFAULT_AVATAR_GROUP_SAVED;
        }
        return IOneContact.DefaultAvatarType.DEFAULT_AVATAR_GROUP;
    }

    public IOneContact.Availability getAvailability()
    {
        _checkAltIdentity();
        if( _altContact != null )
        {
            return _altContact.getAvailability();
        }
        return super.getAvailability();
    }

    /**
     * Example: names {"A","B"} give "(2) A, B". The count is the array length and is prefixed only
     * to the first name; null or empty input returns null.
     */
    public static CharSequence getGroupName( Object[] DispNames )
    {
        String sRet = null;
        if( DispNames != null )
        {
            for( Object oName : DispNames )
            {
                if( sRet != null )
                {
                    sRet += ", " + (String) oName;
                }
                else
                {
                    sRet = String.format( "(%d) %s", DispNames.length, (String) oName );
                }
            }
        }
        return sRet;
    }

    public List<IOneContact.IOneContactPhone> getAllCallableNumbers()
    {
        // Returns a new, empty, mutable list on each call, since a group has no callable numbers
        // of its own.
        return new ArrayList<IOneContact.IOneContactPhone>();
    }

    public int getGroupContactCount()
    {
        // With no members interface the group reads as empty instead of failing.
        if( _groupMembersInterface == null )
        {
            return 0;
        }
        return _groupMembersInterface.getStoreCount();
    }

    /**
     * Synchronized on this object; the index is passed straight to the members store without a
     * range check here.
     */
    public synchronized OneContact getGroupMember(int nIndex)
    {
        if( _groupMembersInterface == null )
        {
            return null;
        }
        return (OneContact)_groupMembersInterface.getItemFromStore(nIndex);
    }

    public boolean isOffline()
    {
        _checkAltIdentity();
        if( _altContact != null )
        {
            return _altContact.isOffline();
        }
        return false;
    }

    public final boolean isGroup()
    {
        return true;
    }

    public boolean isManagedGroup()
    {
        return false;
    }

    public boolean isSavedGroup()
    {
        // A group counts as saved only when it has a non-empty name.
        Object objNativeImage;
        objNativeImage = get("Name");
        return objNativeImage != null && (objNativeImage.toString().length() > 0);
    }

    public boolean isAFavorite()
    {
        return (get("Saved_Group", DefaultObjectNone) != null);
    }

    public boolean isStatusActive()
    {
        return true;
    } 
    
    public Bundle toBundle( int memberIdx )
    {
        Bundle bundle = toBundle();
        // Adds the member index under "MemberIdx" on top of the base contact's bundle.
        bundle.putInt( "MemberIdx", memberIdx );

        return bundle;
    }

    public Object[] getGroupContactsTypes()
    {
        // Both of these getters return DefaultEmptyList when the attribute is absent.
        return (Object[])get("Group_Message_Contacts_Types", DefaultEmptyList);
    }

    public Object[] getGroupContacts()
    {
        return (Object[])get("Group_Message_Contacts", DefaultEmptyList);
    }

    // Unaffiliated groups show the federation name when this system is federated.
    public CharSequence _getDomainName()
    {
        if(isUnaffiliated() && ModelInterfaceSystem.isFederated())
        {
            return ModelInterfaceSystem.getFederationName();
        }
        // In every other case the base class's domain name is used.
        return super._getDomainName();
    }

}
