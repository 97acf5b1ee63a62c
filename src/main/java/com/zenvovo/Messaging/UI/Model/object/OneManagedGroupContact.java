/*
 * A group contact that always reports itself as managed and not saved, with zero contacts and one
 * managed group. It returns the managed-group avatar directly, without checking for a resolved
 * alternate identity.
 */
package com.zenvovo.Messaging.UI.Model.object;

import com.zenvovo.Messaging.UI.Model.ModelItemBase;

public class OneManagedGroupContact extends OneGroupContact
{

	public OneManagedGroupContact( ModelItemBase item ) {
		super(item);
	}
    public IOneContact.DefaultAvatarType getDefaultIcon()
    {
        return IOneContact.DefaultAvatarType.DEFAULT_AVATAR_GROUP_MANAGED;
    }

    public int getContactCount()
    {
        return 0;
    }

    public int getManagedGroupCount()
    {
        return 1;
    }

    public boolean isManagedGroup()
    {
        return true;
    }

    public boolean isSavedGroup()
    {
        return false;
    }
}
