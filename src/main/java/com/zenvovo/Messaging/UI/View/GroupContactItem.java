/*
 * Shows a member of a group conversation in the contact_item layout. The base fills the common
 * fields, then the subtitle, group subtitle and availability are added. A disabled contact is also
 * marked as removed from the conversation. Availability is always shown for AVAILABLE, whatever
 * the base class would decide.
 */
package com.zenvovo.Messaging.UI.View;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.zenvovo.Messaging.R;
import com.zenvovo.Messaging.UI.Model.object.IOneContact;
import com.zenvovo.Messaging.UI.Model.object.OneContact;

public class GroupContactItem extends ContactItemBase {

    public GroupContactItem(Context c) {
        super(c);
    }
    
    @Override
    public View getView(Context context, Object item) {
        ViewGroup list_item = (ViewGroup)_layoutInflator.inflate(R.layout.contact_item, null);
        return list_item;
    }

    @Override
    public void setupItem(View itemView, Object item) {
        super.setupItem(itemView, item);
        
        // Additional fields
        // -----------------------------------------
        OneContact contact_descriptor = (OneContact)item;
        // Same additional fields as a favorite row; availability and removal marking follow below.
        populateSubtitle(itemView, contact_descriptor, false);
        populateGroupSubtitle(itemView, contact_descriptor);
        
        // Special indicators
        // ----------------------------------------
        populateContactAvailability(itemView, contact_descriptor);

        // Runs last, after availability has been set, and only for disabled contacts.
        if (contact_descriptor.isDisabled()) {
            setContactRemovedFromConversation(itemView, contact_descriptor);
        }
    }
    
    @Override
    protected boolean showAvailability(IOneContact.Availability availability) {
        // AVAILABLE is always shown. Any other state is shown only if the base method allows it.
        return ((IOneContact.Availability.AVAILABLE == availability) 
                || super.showAvailability(availability));
    }
}
