/*
 * Plain contact list row: it inflates the contact_item layout and, after the shared contact setup,
 * fills the subtitle as one joined line without search highlighting.
 */
package com.zenvovo.Messaging.UI.View;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.zenvovo.Messaging.R;
import com.zenvovo.Messaging.UI.Model.object.OneContact;

public class ContactItem extends ContactItemBase {
    public ContactItem(Context ctx) {
        super(ctx);
    }

    @Override
    public View getView(Context context, Object item) {
        View ret = (ViewGroup) _layoutInflator.inflate(R.layout.contact_item, null);
        return ret;
    }

    @Override
    public void setupItem(View view, Object item) {
        super.setupItem(view, item);
        OneContact contact = (OneContact) item;

        populateSubtitle(view, contact, false);
    }
}
