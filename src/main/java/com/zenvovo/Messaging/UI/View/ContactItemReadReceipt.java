/*
 * Shows one recipient's read receipt for a message. The row holds the contact's name and
 * availability icon, a read-or-sent icon, and the receipt time. setupItem runs the base setup
 * first, then the contact part, then the status part. Both parts cast the item to OneContact.
 */
package com.zenvovo.Messaging.UI.View;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvovo.Messaging.R;
import com.zenvovo.Messaging.UI.Model.object.OneContact;

public class ContactItemReadReceipt extends ListItemBase
{

    public ContactItemReadReceipt(Context context)
    {
        super(context);
        setLayoutId(R.layout.contact_item_read_receipt);
    }

    @Override
    public void setupItem(View view, Object info)
    {
        // Base setup runs first so the two specific steps below write last to the name, icon and
        // time views.
        super.setupItem(view, info);
        setupContact(view, info);
        setupMessageStatus(view, info);
    }

    private void setupContact(View view, Object info)
    {
        OneContact oneContact = (OneContact) info;
        TextView nameView = (TextView) view.findViewById(R.id.contact_item_name);
        setViewText(nameView, oneContact.getDisplayName());
        // The availability drawable comes from the contact itself, resolved with the inherited
        // _context.
        Drawable drawable = oneContact.getAvailabilityDrawable(_context);
        ImageView contactAvailability = (ImageView) view.findViewById(R.id.contact_availability);
        contactAvailability.setImageDrawable(drawable);
    }

    private void setupMessageStatus(View view, Object item)
    {
        OneContact oneContact = (OneContact) item;
        String readStatusTime = oneContact.getReadReceiptTimeStamp();

        ImageView readStatusIcon = (ImageView) view.findViewById(R.id.message_status);

        // A null or empty receipt timestamp counts as not read: the sent icon is shown and the
        // time view receives that same null or empty value.
        if (readStatusTime != null && readStatusTime.length() > 0)
        {
            readStatusIcon.setImageResource(R.drawable.message_read_light);
        }
        else
        {
            readStatusIcon.setImageResource(R.drawable.message_sent_light);
        }

        TextView timeStampView = (TextView) view.findViewById(R.id.contact_item_read_reciept_time);
        setViewText(timeStampView, readStatusTime);
    }
}
