/*
 * Contact that stands for a filter: it reports the filter contact type and displays its key,
 * inheriting all other behaviour from OneContact.
 */
package com.zenvovo.Messaging.UI.Model.object;

import com.zenvovo.Messaging.UI.Model.ModelItemBase;

public class OneContactFilter extends OneContact {
	public OneContactFilter(PyItemId key) {
        super(key);
    }

    public OneContactFilter(ModelItemBase data) {
        super(data);
    }

	@Override
	public IOneContact.ContactType getType() {
		return ContactType.CONTACT_FILTER_TYPE;
	}

	@Override
	public CharSequence getDisplayName() {
        // Shows the key's framework string in place of the Name and Degree text that OneContact
        // builds and caches.
        return getKey().getFWkey().toString();
	}
}
