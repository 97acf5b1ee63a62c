/*
 * Builds the matching OneContact subclass from an id and parallel arrays of field names and
 * values, choosing the class by the Contact_Type field and, for some types, by a second field.
 */
package com.zenvovo.Messaging.UI.Model.context.store;

import com.zenvovo.Messaging.UI.Model.ModelItemBase;
import com.zenvovo.Messaging.UI.Model.object.OneAgentContact;
import com.zenvovo.Messaging.UI.Model.object.OneContact;
import com.zenvovo.Messaging.UI.Model.object.OneContactFilter;
import com.zenvovo.Messaging.UI.Model.object.OneDisabledContact;
import com.zenvovo.Messaging.UI.Model.object.OneDomainContact;
import com.zenvovo.Messaging.UI.Model.object.OneGlobalContact;
import com.zenvovo.Messaging.UI.Model.object.OneGroupContact;
import com.zenvovo.Messaging.UI.Model.object.OneManagedGroupContact;
import com.zenvovo.Messaging.UI.Model.object.OneMultiDomainContact;
import com.zenvovo.Messaging.UI.Model.object.OnePhoneContact;
import com.zenvovo.Messaging.UI.Model.object.PyItemId;

public class OneContactFactory {

	@SuppressWarnings("unused")
	private static final String LOG_TAG = "OneContactFactory";
	
	/**
	 * A String id becomes a PyItemId; any other id that is not a PyItemId falls back to the Key
	 * field's value, and with neither the result is null. dataFields and fieldValues are matched
	 * by index.
	 */
	public static OneContact createOneContact(Object contactId, Object[] dataFields, Object[] fieldValues) {
		
		if ((contactId instanceof String)) {
			contactId = new PyItemId(contactId.toString());
		}
		
		PyItemId pyItemId = PyItemId.class.isAssignableFrom(contactId.getClass()) ? (PyItemId) contactId : null;
		
		if (pyItemId == null) {
			for (int i = 0; i < dataFields.length; i++) {
				if ("Key".equals(dataFields[i])) {
					pyItemId = new PyItemId(fieldValues[i].toString());
					break;
				}
			}
		}
		
		if (pyItemId == null) {
			return null;
		}
		
		
		ModelItemBase modelItem = new ModelItemBase(pyItemId);
		modelItem.setAttributes(dataFields, fieldValues);
		
		String contactType = null;
		Object modelContactType = modelItem.get("Contact_Type");
		if (modelContactType != null) {
			contactType = modelContactType.toString();
		}
		
		// Directory contacts whose Status is api become agent contacts, the rest domain contacts.
		if ("Directory".equals(contactType)) {
			Object contactStatus = modelItem.get("Status");
			if( "api".equals(contactStatus) ) {
				return new OneAgentContact(modelItem);
			}
			else {
				return new OneDomainContact(modelItem);
			}			
		}
		else if ("Global".equals(contactType)) {
			return new OneGlobalContact(modelItem);
		}
		else if ("Phone".equals(contactType)) {
			
			Object app_phone = modelItem.get( "Contact_Subtype" );			

			// Contact_Subtype equal to the string 1 selects the API phone variant; any other value
			// gives a plain phone contact.
			if( "1".equals( app_phone ) ) {
				return new OnePhoneContact.OneApiPhoneContact(modelItem);
			}

			return new OnePhoneContact(modelItem);			
		}
		else if ("Disabled".equals(contactType)) {
			return new OneDisabledContact(modelItem);
		}
		else if ("Group_Message".equals(contactType)) {
			return new OneGroupContact(modelItem);
		}
		else if ("Directory_Group_Message".equals(contactType)) {
			return new OneManagedGroupContact(modelItem);
		}
		else if (pyItemId.isDirectoryAllKey()) {
			return new OneContactFilter(modelItem);
		}
		
		return new OneContact(modelItem);
	}
	
	/**
	 * Skips type detection and always wraps the fields as a multi-domain contact.
	 */
	public static OneContact createOneMultiDomainContact(PyItemId pyItemId, Object[] dataFields, Object[] fieldValues) {
		
		ModelItemBase modelItem = new ModelItemBase(pyItemId);
		modelItem.setAttributes(dataFields, fieldValues);
		return new OneMultiDomainContact(modelItem);
	}
	
}
