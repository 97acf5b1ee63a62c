/*
 * Shows three actions for the contact held by the hosting ContactInfo activity: toggle favorite,
 * send a message, and request a callback. The panel is hidden when the contact is neither active
 * nor invited and the screen was opened from group info. The fragment registers with the activity
 * for data changes in onCreateView and unregisters in onDestroy. Each change reruns setupView,
 * which rewires the clicks and reloads the favorite icon and label from the activity's
 * ContactInfoStore. onClick writes the flipped favorite flag back to that store, or builds an
 * intent for the compose or callback screen, showing ComposeOfflineDialogFragment instead when the
 * signed-in user is offline.
 */
package com.zenvovo.Messaging.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.zenvovo.Messaging.ComposeMessage;
import com.zenvovo.Messaging.ContactInfo;
import com.zenvovo.Messaging.R;
import com.zenvovo.Messaging.UI.Model.context.ContextStoreBase;
import com.zenvovo.Messaging.UI.Model.context.store.ContactInfoStore;
import com.zenvovo.Messaging.UI.Model.context.store.SelfInfoStore;
import com.zenvovo.Messaging.UI.Model.object.IOneContact;
import com.zenvovo.Messaging.UI.Model.object.OneContact;
import com.zenvovo.Messaging.UI.Model.object.OneContactPhone;
import com.zenvovo.Messaging.UI.View.CustomCallbackDialog;
import com.zenvovo.Messaging.UI.View.SimpleEditDialog;
import com.zenvovo.Messaging.cortext;
import com.zenvovo.Messaging.fragments.base.CortextFragment;
import com.zenvovo.Messaging.fragments.dialog.ComposeOfflineDialogFragment;

import java.util.ArrayList;
import java.util.List;

public class ContactInfoActionsFragment extends CortextFragment implements ContextStoreBase.OnDataChangedListener, View.OnClickListener
{
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The layout is inflated with attachToRoot false, so the fragment's container attaches the
        // returned view itself.
        View view = inflater.inflate(R.layout.fragment_contact_info_actions, container, false);
        ((ContactInfo)getActivity()).addContactInfoDataChangedListener(this);
        // Registration happens before the first fill, so any change the activity reports from here
        // on reruns setupView through onDataChangedListener.
        setupView(view);
        return view;
    }

    @Override
    public void onDestroy()
    {
        // This undoes the registration made in onCreateView. Both casts require the host activity
        // to be ContactInfo.
        super.onDestroy();
        ((ContactInfo)getActivity()).removeContactInfoDataChangedListener(this);
    }

    private void setupView(View view)
    {
        OneContact contact = ((ContactInfo)getActivity()).getContact();
        // isMae is true only when both parts hold. For example, an inactive contact reached from
        // anywhere other than group info still gets the actions.
        final boolean isMae = ((!contact.isStatusActive() && !contact.isStatusInvited()) && ((ContactInfo)getActivity()).isFromGroupInfo());
        if (isMae)
        {
            // No click listeners are attached in this branch. Because setupView reruns on every
            // data change, the panel becomes visible again once the contact's status or origin
            // changes.
            view.setVisibility(View.GONE);
        }
        else
        {
            view.setVisibility(View.VISIBLE);
            // This fragment handles all three actions, and onClick tells them apart by view id.
            view.findViewById(R.id.contact_add_favorites_action).setOnClickListener(this);
            view.findViewById(R.id.contact_send_message_action).setOnClickListener(this);
            view.findViewById(R.id.contact_request_callback_action).setOnClickListener(this);
        }
        // This runs in both branches, so the favorite icon and label stay current even while the
        // panel is hidden.
        updateFavoriteVisual(view);
    }

    private void updateFavoriteVisual(View view)
    {
        // The image's selected state stands for the favorite flag, and toggleFavoriteState and
        // updateFavoriteState read and write that same state.
        ImageView favoriteButton = (ImageView)view.findViewById(R.id.contact_favorite_image);
        ContactInfoStore store = ((ContactInfo)getActivity()).getContactInfoStore();
        // With no store on the activity, the icon and label keep whatever state they already had.
        if (store != null)
        {
            boolean isFavorite = store.getContact().isAFavorite();
            favoriteButton.setSelected(isFavorite);
            if (isFavorite)
            {
                ((TextView)view.findViewById(R.id.contact_favorite_text)).setText(getString(R.string.remove_from_favorites));
            }
            else
            {
                ((TextView)view.findViewById(R.id.contact_favorite_text)).setText(getString(R.string.add_to_favorites));
            }
        }
    }

    private void updateFavoriteState(View view)
    {
        ImageView favoriteButton = (ImageView)view.findViewById(R.id.contact_favorite_image);
        ContactInfoStore store = ((ContactInfo)getActivity()).getContactInfoStore();
        if (store != null)
        {
            // This persists whatever the image currently shows, so it must run after
            // toggleFavoriteState has flipped it. Without a store, the flip stays on screen only.
            store.setFavorite(favoriteButton.isSelected());
        }
    }

    private void toggleFavoriteState(View view)
    {
        // Here view is the clicked action view, and View.findViewById searches only that view and
        // its descendants. The image and text must therefore sit inside the
        // contact_add_favorites_action layout.
        ImageView favoriteButton = (ImageView)view.findViewById(R.id.contact_favorite_image);
        // Flipping the selected state changes the label too: unselected becomes selected and shows
        // "remove", while selected becomes unselected and shows "add".
        boolean isFavorite = !favoriteButton.isSelected();
        favoriteButton.setSelected(isFavorite);

        if (isFavorite)
        {
            ((TextView)view.findViewById(R.id.contact_favorite_text)).setText(getString(R.string.remove_from_favorites));
        }
        else
        {
            ((TextView)view.findViewById(R.id.contact_favorite_text)).setText(getString(R.string.add_to_favorites));
        }
    }

    @Override
    public void onDataChangedListener(Object object)
    {
        // The whole panel is rebuilt from the fragment's root view, including visibility,
        // listeners and the favorite state read from the store.
        setupView(getView());
    }


    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            // The visual flip comes first because updateFavoriteState copies the image's new
            // selected state into the store.
            case R.id.contact_add_favorites_action :
            {
                toggleFavoriteState(view);
                updateFavoriteState(view);
                break;
            }

            case R.id.contact_send_message_action :
            {
                ContactInfoStore store = ((ContactInfo)getActivity()).getContactInfoStore();
                // Only an active contact can be messaged; for any other status the click does
                // nothing.
                if (store.getContact().isStatusActive())
                {
                    // ComposeMessage receives its recipients as a String array under "contacts".
                    // Here the array holds one element, the contact's fw key.
                    String [] keyArray = new String[1];
                    keyArray[0] = store.getContact().getFwKey();
                    Intent intent = new Intent(getActivity(), ComposeMessage.class);
                    intent.putExtra("contacts", keyArray);
                    ((ContactInfo) getActivity()).setComposeIntent(intent);
                    // The intent is already stored on the activity before this check, so the
                    // offline path shows the dialog without starting the compose screen here.
                    if (isCurrentUserOffline())
                    {
                        FragmentManager fm = getActivity().getSupportFragmentManager();
                        ComposeOfflineDialogFragment editNameDialog = new ComposeOfflineDialogFragment();
                        // The callback branch uses the same "compose_offline_fragment" tag.
                        editNameDialog.show(fm, "compose_offline_fragment");
                    }
                    else
                    {
                        startActivity(intent);
                    }
                }
                break;
            }

            case R.id.contact_request_callback_action :
            {
                if (isCurrentUserOffline())
                {
                    FragmentManager fm = getActivity().getSupportFragmentManager();
                    ComposeOfflineDialogFragment composeOfflineDialogFragment = new ComposeOfflineDialogFragment();
                    composeOfflineDialogFragment.show(fm, "compose_offline_fragment");
                }
                else
                {
                    List<String> callbackContacts = new ArrayList<String>();
                    // The callback numbers come from the signed-in user's own SelfInfoStore, not
                    // from the viewed contact.
                    final List<IOneContact.IOneContactPhone> numberList = SelfInfoStore.getInstance().getCallbackNumbers();
                    for (IOneContact.IOneContactPhone ocp : numberList)
                    {
                        // Each entry reads "<phone type label>: <display number>", in the order of
                        // numberList.
                        callbackContacts.add(String.format("%s: %s", ocp.getPhoneType().toString(getActivity()), ocp.getDisplayPhoneNumber()));
                    }
                    // The custom entry is always appended last, so its index equals
                    // numberList.size(). For example, two saved numbers give indexes 0 and 1 for
                    // the numbers and 2 for "custom".
                    callbackContacts.add(getResources().getString(R.string.label_custom));
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(getResources().getString(R.string.label_request_callback));
                    final String[] items = callbackContacts.toArray(new String[callbackContacts.size()]);
                    builder.setItems(items, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // Any index below the list size picks a saved number; the only index
                            // left is the custom entry.
                            if (which < numberList.size())
                            {
                                Intent cortextContactList = new Intent(getActivity(), cortext.class);
                                cortextContactList.putExtra("contact_info", getContactInfoStore().getContact().toBundle());
                                cortextContactList.putExtra("callback_info", numberList.get(which).toBundle());
                                // FLAG_ACTIVITY_CLEAR_TOP brings an existing cortext instance
                                // forward and clears the activities above it. This activity also
                                // finishes itself after starting it.
                                cortextContactList.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(cortextContactList);
                                getActivity().finish();
                            }
                            else
                            {
                                //Custom callback number
                                final CustomCallbackDialog customDialog = new CustomCallbackDialog(getActivity());
                                customDialog.setOnResultListener(new SimpleEditDialog.OnDialogResultListener()
                                {
                                    @Override
                                    public boolean onDialogResultOk(String number)
                                    {
                                        // The number typed by the user is wrapped as a CUSTOM
                                        // phone so that cortext gets the same bundle shape as for
                                        // a saved number.
                                        OneContactPhone phone = new OneContactPhone(number, IOneContact.IOneContactPhone.CONTACT_PHONE_TYPES.CUSTOM, false, false);
                                        Intent cortextContactList = new Intent(getActivity(), cortext.class);
                                        cortextContactList.putExtra("contact_info", getContactInfoStore().getContact().toBundle());
                                        cortextContactList.putExtra("callback_info", phone.toBundle());
                                        cortextContactList.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(cortextContactList);
                                        getActivity().finish();
                                        return false;
                                    }

                                    @Override
                                    public boolean onDialogResultCancel(String text)
                                    {
                                        return false;
                                    }
                                });
                                customDialog.show();
                            }
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
                break;
            }
        }
    }

    /**
     * This is public so the dialog listeners above can reach the activity's store through the
     * enclosing fragment.
     */
    public ContactInfoStore getContactInfoStore()
    {
        ContactInfoStore contactInfoStore = ((ContactInfo)getActivity()).getContactInfoStore();
        return contactInfoStore;
    }

    /**
     * The user counts as offline only when a self contact exists and reports offline. A null self
     * contact is treated as online.
     */
    private boolean isCurrentUserOffline()
    {
        boolean isOffline = false;
        OneContact currentUserContact = SelfInfoStore.getInstance().getContact();
        if (currentUserContact != null)
        {
            isOffline = currentUserContact.isOffline();
        }
        return (isOffline);
    }
}
