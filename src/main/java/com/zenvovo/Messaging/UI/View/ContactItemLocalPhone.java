/*
 * Fills a phone-book contact row from a OnePhoneContact. The row shows the display name
 * highlighted by the contact's filter, the mobile number labelled with its type, a count of extra
 * numbers, and the company. setupItem is a three-argument overload whose isLoaded flag switches
 * between real data and a placeholder name. Every item reports the same view type.
 */
package com.zenvovo.Messaging.UI.View;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvovo.Messaging.R;
import com.zenvovo.Messaging.UI.Model.object.OneContactPhone;
import com.zenvovo.Messaging.UI.Model.object.OnePhoneContact;

import java.util.ArrayList;

public class ContactItemLocalPhone extends ListItemBase
{
    /**
     * Held separately so setupItem can load the placeholder and more-numbers strings from
     * resources.
     */
    private Context _context;

    public ContactItemLocalPhone(Context context)
    {
        super(context);
        setLayoutId(R.layout.contact_item_phone);
        _context = context;
    }

    @Override
    public View getView(Context context, Object item)
    {
        ViewGroup layout = (ViewGroup) _layoutInflator.inflate(R.layout.contact_item_phone, null);
        return layout;
    }

    public void setupItem(View view, Object info, boolean isLoaded)
    {
        // The instanceof test already rejects null, so a null item or any other type leaves the
        // view untouched.
        if (info != null && info instanceof OnePhoneContact)
        {
            // contact name
            TextView contactName = (TextView) view.findViewById(R.id.phone_contact_name);
            // When not loaded, only the name slot gets the placeholder string; the phone,
            // extra-number and company views keep whatever text and visibility they already had.
            if (isLoaded)
            {
                OnePhoneContact localPhoneContact = (OnePhoneContact) info;
                contactName.setText(localPhoneContact.getDisplayName());

                // filter highlight
                setViewTextHighlight(contactName, localPhoneContact.getDisplayName(), localPhoneContact.getFilter());

                // contact phone number
                TextView contactPhone = (TextView) view.findViewById(R.id.phone_contact_phone);
                TextView contactPhoneMore = (TextView) view.findViewById(R.id.phone_contact_phone_more);

                TextView companyName = (TextView) view.findViewById(R.id.phone_contact_company);

                ArrayList<OneContactPhone> vecPhone = localPhoneContact.getContactPhoneList();
                // A null or empty phone list hides both phone views, and the company logic below
                // still runs.
                if (vecPhone != null && !vecPhone.isEmpty())
                {
                    // The list is used only for the emptiness check and the count; the number
                    // displayed comes from getMobileNumber.
                    OneContactPhone phone = localPhoneContact.getMobileNumber();

                    String type = phone.getLocalPhoneType();
                    String number = phone.getDisplayPhoneNumber();

                    // For example, three numbers format the more-numbers string with 2, the count
                    // beyond the one shown; a single number hides that label.
                    if (vecPhone.size() > 1)
                    {
                        String strMore = String.format(_context.getResources().getString(R.string.sms_more_phone_number), vecPhone.size() - 1);
                        contactPhoneMore.setVisibility(View.VISIBLE);
                        contactPhoneMore.setText(strMore);
                    }
                    else
                    {
                        contactPhoneMore.setVisibility(View.GONE);
                    }

                    // Shown as the type label and the display number joined by ": ".
                    contactPhone.setText(type + ": " + number);
                    contactPhone.setVisibility(View.VISIBLE);
                }
                else
                {
                    contactPhone.setVisibility(View.GONE);
                    contactPhoneMore.setVisibility(View.GONE);
                }

                // contact company name
                boolean hasCompany = ((localPhoneContact.getCompany() != null) && (localPhoneContact.getCompany().length() > 0));
                companyName.setText((hasCompany) ? localPhoneContact.getCompany() : "");
                companyName.setVisibility(hasCompany ? View.VISIBLE : View.GONE);
            }
            else
            {
                contactName.setText(_context.getResources().getString(R.string.sms_no_group_message));
            }
        }
    }

    @Override
    public int getType(Object item)
    {
        // Every item returns the constant 1, whatever its content.
        return 1;
    }
}
