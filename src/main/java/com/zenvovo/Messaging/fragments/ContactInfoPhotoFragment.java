/*
 * Shows the contact's photo area by passing its layout and the ContactInfo activity's contact to
 * ContactItemInfo, and redraws it each time the activity reports a data change while the fragment
 * is registered.
 */
package com.zenvovo.Messaging.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenvovo.Messaging.ContactInfo;
import com.zenvovo.Messaging.R;
import com.zenvovo.Messaging.UI.Model.context.ContextStoreBase;
import com.zenvovo.Messaging.UI.Model.object.OneContact;
import com.zenvovo.Messaging.UI.View.ContactItemInfo;
import com.zenvovo.Messaging.fragments.base.CortextFragment;

public class ContactInfoPhotoFragment extends CortextFragment implements ContextStoreBase.OnDataChangedListener
{
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_contact_info_photo, container, false);
        ((ContactInfo)getActivity()).addContactInfoDataChangedListener(this);
        // Registration comes before the first fill, so any change reported afterwards triggers a
        // redraw.
        setupView(view);
        return view;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        ((ContactInfo)getActivity()).removeContactInfoDataChangedListener(this);
    }

    private void setupView(View view)
    {
        ContactItemInfo contactItemInfo = ((ContactInfo)getActivity()).getContactItemInfo();
        OneContact contact = ((ContactInfo)getActivity()).getContact();
        contactItemInfo.setupContactPhotoFragment(view, contact);
    }

    @Override
    public void onDataChangedListener(Object object)
    {
        // getView returns the root created in onCreateView, which is laid out again for the
        // updated contact.
        setupView(getView());
    }
}
