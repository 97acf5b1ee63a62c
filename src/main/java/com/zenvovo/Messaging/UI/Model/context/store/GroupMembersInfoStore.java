/*
 * List store over a group's members, passing 500 to its base and reading CONTACT_main fields
 * unless other fields are given.
 */
package com.zenvovo.Messaging.UI.Model.context.store;

import com.zenvovo.Messaging.UI.Model.IPyResource;
import com.zenvovo.Messaging.UI.Model.context.liststore.ContactListStoreBase;

public class GroupMembersInfoStore extends ContactListStoreBase {
	
	public GroupMembersInfoStore(Object uid, boolean bIsManagedGroup) {
		this(uid, bIsManagedGroup, IPyResource.CONTACT_main );
	}
	
	public GroupMembersInfoStore( Object uid, boolean bIsManagedGroup, String[] moreDataFields )
	{
		super( 500L );
		if( bIsManagedGroup )
		{
			this.createPythonContext( "GroupInfo", "Group-Message-Contacts", new Object[] { uid } );
		}
		else
		{
			// Ordinary groups pass Ignore_My_Contact as a second argument; managed groups pass
			// only the uid.
			this.createPythonContext( "GroupInfo", "Group-Message-Contacts", new Object[] { uid, "Ignore_My_Contact" } );
		}

		this._dataFields = moreDataFields;
	}
}
