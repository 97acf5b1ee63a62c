/*
 * Static helpers that turn contacts and stores into backend keys or OneContact arrays, expand
 * saved groups into member keys, and load a single contact's CONTACT_main fields straight from the
 * backend.
 */
package com.zenvovo.Messaging.UI.Model.context.store;

import android.util.Log;

import com.zenvovo.Messaging.PYTHON_MESSAGING_APPLICATION;
import com.zenvovo.Messaging.UI.Model.IPyResource;
import com.zenvovo.Messaging.UI.Model.ModelUtility;
import com.zenvovo.Messaging.UI.Model.object.OneContact;

import java.util.ArrayList;
import java.util.List;

public class ContactInfoUtil {

	private static String LOG_TAG = "ContactInfoUtil";

	
	public static String[] getParticipantKeys(OneContact[] contacts) {
		
		int len = contacts.length;
		String[] keys = new String[len];
		
		for (int i = 0; i < len; i++) {
			keys[i] = contacts[i].getFwKey();
		}
		
		return keys;
	}
	
	public static Object[] getParticipantKeysExplode(OneContact[] contacts) {
		return getParticipantKeysExplode( contacts, false );
	}

	/**
	 * Keeps first-seen order and drops duplicates; a saved group is replaced by its members, read
	 * through a temporary ContactInfoStore that is destroyed afterwards. For example, contact A
	 * followed by a saved group of A and B gives A, B. With bIgnoreSelf, self keys are logged and
	 * skipped. A null array gives an empty result.
	 */
	public static Object[] getParticipantKeysExplode(OneContact[] contacts, boolean bIgnoreSelf ) {
		
		if( contacts == null ) {
			return new Object[0];
		}
		
		List<String> list = new ArrayList<String>();

		for(int i=0; i<contacts.length; i++) {
			OneContact contact = contacts[i];
			String contactKey = contact.getFwKey();
			
			if (contact.isSavedGroup()) {
				// Built from the key string, so it opens its own context and fetches the group
				// immediately.
				ContactInfoStore contactInfo = new ContactInfoStore(contact.getFwKey());
				for (int j = 0; j < contactInfo.getContact().getContactCount(); j++) {
					String memberKey = contactInfo.getContact().getGroupMember(j).getFwKey();
					
					if( bIgnoreSelf && ModelUtility.isSelf(memberKey) ) {
						Log.d(LOG_TAG, "Don't add self to message");
						continue;
					}

					if (!list.contains(memberKey)) {
						list.add(memberKey);
					}
				}
				contactInfo.onDestroy();
			}
			else {
				
				if( !list.contains( contactKey ) )
				{
					if( bIgnoreSelf && ModelUtility.isSelf( contactKey ) )
					{
						Log.d(LOG_TAG, "Don't add self to message");
					}
					else
					{
						list.add(contactKey);
					}
				}
			}
		}
		
		return list.toArray();
	}
	
	public static String[] getGroupMemberKeys(OneContact oneContact) {
		
		// Sized from the group contact count, which is read again for the loop bound.
		String[] keys = new String[ oneContact.getGroupContactCount( ) ];
		
		for ( int i = 0; i < oneContact.getGroupContactCount( ); i++ ) {
			keys[i] = oneContact.getGroupMember( i ).getFwKey( );
		}
		
		return keys;
	}

	public static String[] getParticipantKeys(List<ContactInfoStore> contactInfoList) {
		
		String[] keys = new String[contactInfoList.size()];
		
		for (int i = 0; i < keys.length; i++) {
			keys[i] = contactInfoList.get(i).getContact().getFwKey();
		}
		
		return keys;
	}

	public static OneContact[] getParticipantList(List<ContactInfoStore> contactInfoList) {
		
		OneContact[] contacts = new OneContact[contactInfoList.size()];
		
		for (int i = 0; i < contacts.length; i++) {
			contacts[i] = contactInfoList.get(i).getContact();
		}
		
		return contacts;
	}
	
	/**
	 * Looks the contact up first in the All-Contacts context; only if that yields nothing is a
	 * temporary Contact context opened, read and released. Returns null when neither source has
	 * fields.
	 */
	public static OneContact getBasicContact(Object contactId) {
		
		Object[] fieldValues = PYTHON_MESSAGING_APPLICATION.Get_Context_Attributes("All-Contacts", contactId, IPyResource.CONTACT_main, false);
		
		if (fieldValues == null) {
			Object context = PYTHON_MESSAGING_APPLICATION.Create_Context("Contact_*", "Contact", contactId);
			fieldValues = PYTHON_MESSAGING_APPLICATION.Get_Context_Attributes(context, null, IPyResource.CONTACT_main, false);
			PYTHON_MESSAGING_APPLICATION.Release_Context(context);
		}
		
		if (fieldValues == null) {
			return null;
		}
		
		return OneContactFactory.createOneContact(contactId, IPyResource.CONTACT_main, fieldValues);
	}
	
}
