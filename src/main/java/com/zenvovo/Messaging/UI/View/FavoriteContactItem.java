/*
 * Shows a favorite contact in the shared contact_item layout. The base class fills the common
 * contact fields, then this class adds the contact's subtitle and group subtitle.
 */
package com.zenvovo.Messaging.UI.View;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.zenvovo.Messaging.R;
import com.zenvovo.Messaging.UI.Model.object.OneContact;

public class FavoriteContactItem extends ContactItemBase {

    public FavoriteContactItem(Context c) {
        super(c);
    }
    
    @Override
    public View getView(Context context, Object item) {
        ViewGroup list_item = (ViewGroup)_layoutInflator.inflate(R.layout.contact_item, null);
        return list_item;
    }

    @Override
    public void setupItem(View itemView, Object item) {
        OneContact contact_descriptor = (OneContact)item;
        // The base setup runs first, then the calls below add the subtitle and group subtitle to
        // the same view.
        super.setupItem(itemView, item);
        
        // Additional fields
        // -----------------------------------------
        populateSubtitle(itemView, contact_descriptor, false);
        populateGroupSubtitle(itemView, contact_descriptor);
    }

}
