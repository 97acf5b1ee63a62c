/*
 * Contact row built on the directory_contact_item layout. It adds managed or saved group subtitles
 * after the usual role and specialty line. It shows the directory icon only when
 * ModelUtility.isMultiDomain() is true, and toggles the CONTACT_SIGNED_UP label.
 */
package com.zenvovo.Messaging.UI.View;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvovo.Messaging.R;
import com.zenvovo.Messaging.UI.Model.ModelUtility;
import com.zenvovo.Messaging.UI.Model.object.OneContact;

public class ContactItemDirectory extends ContactItemBase {
    private static final int CONTACT_SIGNED_UP = R.id.contact_item_signed_up;

    public ContactItemDirectory(Context ctx) {
        super(ctx);
    }

    @Override
    public View getView(Context context, Object item) {
        View ret = (ViewGroup) _layoutInflator.inflate(R.layout.directory_contact_item, null);
        return ret;
    }

    @Override
    public void setupItem(View view, Object item) {
        super.setupItem(view, item);
        OneContact contact = (OneContact)item;

        populateSubtitle(view, contact, false);

        // The label is hidden when isStatusActive() or isAnApiAgent() is true and shown otherwise.
        // It is looked up directly because the holder has no field for it.
        if(contact.isStatusActive() || contact.isAnApiAgent()) {
            ((TextView)view.findViewById(CONTACT_SIGNED_UP)).setVisibility(View.GONE);
        } else {
            ((TextView)view.findViewById(CONTACT_SIGNED_UP)).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean showDirectoryIcon() {
        return ModelUtility.isMultiDomain();
    }

    @Override
    public void populateSubtitle(View view, OneContact contact, boolean enableSearchHighlight) {
        super.populateSubtitle(view, contact, enableSearchHighlight);
        populateGroupSubtitle(view, contact);
    }
}
