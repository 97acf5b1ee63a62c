/*
 * Fills the contact details panel from the hosting ContactInfo activity's contact: directory name,
 * presence icon and text, availability note, and one tappable row per callable number. The panel
 * is filled again on every data-change callback. addCallActionItem builds each row and tags it
 * with its phone object, and onClick reads that tag to start a phone call. In the isMae case
 * (neither active nor invited, opened from group info), no call rows are added and the contact is
 * marked as removed from the conversation instead.
 */
package com.zenvovo.Messaging.fragments;

import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvovo.Messaging.ContactInfo;
import com.zenvovo.Messaging.R;
import com.zenvovo.Messaging.UI.Model.context.ContextStoreBase;
import com.zenvovo.Messaging.UI.Model.object.IOneContact;
import com.zenvovo.Messaging.UI.Model.object.OneContact;
import com.zenvovo.Messaging.UI.View.ContactItemInfo;
import com.zenvovo.Messaging.fragments.base.CortextFragment;
import com.zenvovo.imprivatalib.utility.SystemUtility;

public class ContactInfoDetailsFragment extends CortextFragment implements ContextStoreBase.OnDataChangedListener, View.OnClickListener
{
    /**
     * This holds the root inflated in onCreateView, which onDataChangedListener and onDestroy both
     * work on.
     */
    View mView = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        mView = inflater.inflate(R.layout.fragment_contact_info_details, container, false);
        // Unlike the other contact info fragments, the view is filled before registering as a
        // data-change listener.
        setupView(mView);
        ((ContactInfo)getActivity()).addContactInfoDataChangedListener(this);
        return mView;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Call rows are dropped from the layout when the fragment is destroyed.
        LinearLayout callActions = (LinearLayout)mView.findViewById(R.id.contact_info_call_actions);
        if (callActions != null)
        {
            callActions.removeAllViews();
        }
        for(int i=0; i < callActions.getChildCount(); i++)
        {
                callActions.getChildAt(i).setVisibility(View.GONE);
                callActions.removeViewAt(i);
            }
        ((ContactInfo)getActivity()).removeContactInfoDataChangedListener(this);
    }

    /**
     * These are compared against the label that toCallLabel produces. Only CALL_MOBILE changes
     * behaviour; any other label is handled like an office number.
     */
    private static final String CALL_MOBILE = "Call Mobile";
    private static final String CALL_OFFICE = "Call Office";
    private void setupView(View view)
    {
        ContactItemInfo contactItemInfo = ((ContactInfo)getActivity()).getContactItemInfo();
        OneContact contact = ((ContactInfo)getActivity()).getContact();
        final boolean isMae = ((!contact.isStatusActive() && !contact.isStatusInvited()) && ((ContactInfo)getActivity()).isFromGroupInfo());
        // ContactItemInfo fills the shared contact fields first, and the lines below then set the
        // presence, the note and the call rows.
        contactItemInfo.setupContactDetailsFragment(view, contact);
        // The directory name is only ever made visible in this method, never hidden, so once shown
        // it stays shown across refreshes.
        if (contact.getDomainName() != null && contact.getDomainName().length() > 0)
        {
            View directoryView = view.findViewById(R.id.contact_item_directory_name);
            directoryView.setVisibility(View.VISIBLE);
        }
        ImageView contactPresence = (ImageView)view.findViewById(R.id.contact_presence);
        contactPresence.setImageDrawable(contact.getAvailabilityDrawable(getContext()));
        TextView presenceDetail = (TextView) view.findViewById(R.id.contact_presence_detail);
        presenceDetail.setText(contact.getDisplayAvailabilityDetail(getContext()));
        TextView contactAvailabilityNote = (TextView)view.findViewById(R.id.contact_availability_note);
        final CharSequence note = contact.getAvailabilityNote();
        // A null or empty note hides the view, and any other note is shown.
        if (note == null || note.length() == 0)
        {
            contactAvailabilityNote.setVisibility(View.GONE);
        }
        else
        {
            contactAvailabilityNote.setVisibility(View.VISIBLE);
            contactAvailabilityNote.setText(note);
            // Selecting the TextView lets it scroll the note when its layout uses marquee
            // ellipsizing.
            contactAvailabilityNote.setSelected(true);
        }
        LinearLayout callActions = (LinearLayout)view.findViewById(R.id.contact_info_call_actions);
        // Old rows are cleared on each refresh, so repeated data changes do not stack duplicate
        // rows.
        callActions.removeAllViewsInLayout();
        if (!isMae)
        {
            if (contact.getAllCallableNumbers() != null)
            {
                for (IOneContact.IOneContactPhone callableLabels : contact.getAllCallableNumbers())
                {
                    // toCallLabel's result decides the row's icon and its position in
                    // addCallActionItem.
                    String label = callableLabels.getPhoneType().toCallLabel(getActivity());
                    addCallActionItem(callActions, label, callableLabels);
                }
            }
        }
        else
        {
            contactItemInfo.setContactRemovedFromConversation(view.findViewById(R.id.contact_item), contact);
        }
        if (contact.getDomainName() != null && contact.getDomainName().length() > 0)
        {
            View directoryView = view.findViewById(R.id.contact_item_directory_name);
            directoryView.setVisibility(View.VISIBLE);
        }
    }

    private void addCallActionItem(LinearLayout callActions, String label, IOneContact.IOneContactPhone contactPhone)
    {
        View actionItem = getActivity().getLayoutInflater().inflate(R.layout.contact_info_call_action, null);
        TextView labelView = (TextView)actionItem.findViewById(R.id.contact_info_action_text);
        // The row shows the number formatted for display, while the tag keeps the phone object
        // whose raw number is dialed.
        String phoneNumber = PhoneNumberUtils.formatNumber(contactPhone.getPhoneNumber().toString());
        labelView.setText(phoneNumber);
        actionItem.setOnClickListener(this);
        actionItem.setTag(contactPhone);
        // Mobile rows are inserted at index 0 and all other rows are appended. For example,
        // [office A, mobile B, office C] shows as B, A, C, and two mobiles M1, M2 show as M2, M1.
        if (label.equals(CALL_MOBILE))
        {
            ImageView iconView = (ImageView)actionItem.findViewById(R.id.contact_info_action_icon);
            iconView.setImageResource(R.drawable.action_call_cell);
            callActions.addView(actionItem, 0);
        }
        else //CALL_OFFICE
        {
            ImageView iconView = (ImageView)actionItem.findViewById(R.id.contact_info_action_icon);
            iconView.setImageResource(R.drawable.action_call_office);
            callActions.addView(actionItem);
        }
    }

    @Override
    public void onDataChangedListener(Object object)
    {
        setupView(mView);
    }

    @Override
    public void onClick(View v)
    {
        // Only call rows get this listener, and each of them is tagged with its phone in
        // addCallActionItem, so the cast always finds a phone.
        IOneContact.IOneContactPhone contactPhone = (IOneContact.IOneContactPhone) v.getTag();
        SystemUtility.startPhoneCall(v.getContext(), contactPhone.getPhoneNumber().toString());
    }
}
