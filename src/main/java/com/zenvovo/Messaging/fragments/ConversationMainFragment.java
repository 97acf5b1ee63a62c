/*
 * Runs a conversation screen on top of FragmentComposeController, bound in the constructor to the
 * ConversationListStore singleton. onCreateView builds the view and compose controls once and
 * keeps _main until onDestroy clears it. onResume consumes a pending _recipientContact by starting
 * its conversation, making it active, setting the title and moving to the last item. If no contact
 * is pending, it reopens the active contact's conversation when the shared store's one was
 * destroyed. It then refreshes the banners and the send button. The options menu shows the call
 * and photo items according to recipient rules and dims them while the user is offline.
 */
package com.zenvovo.Messaging.fragments;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.zenvovo.Messaging.R;
import com.zenvovo.Messaging.UI.Model.context.liststore.ConversationListStore;
import com.zenvovo.Messaging.UI.Model.context.store.PreferencesInfoStore;
import com.zenvovo.Messaging.UI.Model.context.store.SelfInfoStore;
import com.zenvovo.Messaging.UI.Model.object.OneContact;
import com.zenvovo.Messaging.UI.View.ConversationItem;
import com.zenvovo.Messaging.compose.AttachmentController;
import com.zenvovo.Messaging.compose.FragmentComposeController;
import com.zenvovo.Messaging.controller.MainController;
import com.zenvovo.compatibility.ClickableTitle;
import com.zenvovo.compatibility.CompatibilityUtil;

public class ConversationMainFragment extends FragmentComposeController implements View.OnClickListener,
                                TextView.OnEditorActionListener, AttachmentController.OnAttachmentChangedListener
{
    public ConversationMainFragment()
    {
        // The store is set at construction, so getInterface already returns it in every lifecycle
        // method below.
        setInterface( ConversationListStore.getInstance() );
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                                                                           Bundle savedInstanceState)
    {
        // A non-null _main means the view was already built, so it is returned as is, without
        // rewiring listeners or re-adding a pending attachment.
        if ( _main == null )
        {
            _activity = getActivity();
            _context = getActivity();
            _resources = getActivity().getResources();
            _actionBarController = MainController.getInstance().getActionBarController();
            _main = inflater.inflate(R.layout.conversation, container, false);
            _listView = (ListView) _main.findViewById(R.id.list_context);
            _emptyView = _main.findViewById(R.id.list_empty);
            _attachmentController = new AttachmentController((HorizontalScrollView) _main.findViewById(R.id.compose_attachment_scroll));
            _attachmentController.setOnAttachmentChangedListener(this);
            // A pending attachment is added only when the view is first built. onPause clears
            // _attachmentItem afterwards.
            if ( _attachmentItem != null )
            {
                _attachmentController.addAttachment(_attachmentItem);
            }
            _clickableTitle = new ClickableTitle();
            _editTextSend = (EditText) _main.findViewById(R.id.compose_edittext);
            _sendButton = (ImageButton) _main.findViewById(R.id.compose_send);
            _priorityButton = (ImageButton) _main.findViewById(R.id.compose_priority);
            _enabledSend = _main.findViewById(R.id.enable_send_box);
            _disabledSend = _main.findViewById(R.id.disable_send_box);
            _disabledSendText = (TextView)_main.findViewById(R.id.compose_disable_send_text);
            _conversationBannerContainer = (LinearLayout)_main.findViewById(R.id.banner_container);
            _sendButton.setOnClickListener(_normalTextButtonOnClickListener);

            // Setup priority button. Only show priority button if account is monetized.
            if (PreferencesInfoStore.getInstance().getMonetizationLevel(PreferencesInfoStore.MonitizedFeature.PRIORITY_MESSAGING))
            {
                // Each tap only flips the button's activated state.
                _priorityButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        boolean activated = v.isActivated();
                        activated = !activated;
                        v.setActivated(activated);
                    }
                });
            }
            else
            {
                _priorityButton.setVisibility(View.GONE);
            }
            _editTextSend.setOnEditorActionListener(this);
            _editTextSend.setTypeface(CompatibilityUtil.getFontTypeface(_context));
            // Focus is requested and then cleared at once, so the field starts out unfocused.
            _editTextSend.requestFocus();
            _editTextSend.clearFocus();
        }
        return _main;
    }


    @Override
    public void onStart()
    {
        super.onStart();
        setHasOptionsMenu(true);
        // The list is set up again with a new ConversationItem on every start.
        setupList( new ConversationItem(_context));

        // An API agent recipient gets no send box.
        if (_recipientContact != null && _recipientContact.isAnApiAgent())
        {
            _enabledSend.setVisibility(View.GONE);
        }

        SelfInfoStore.getInstance().addOnDataChangedListener(mAvailabilityChangeListner);
        _main.getRootView();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // _recipientContact is a one-shot handoff: it is nulled right away, so later resumes skip
        // this block.
        if ( _recipientContact != null )
        {
            OneContact contact = _recipientContact;
            _recipientContact = null;

            if (getInterface() != null)
            {
                ConversationListStore liststore = (ConversationListStore)getInterface();
                // A destroyed conversation is started again for the contact. A live one is kept
                // and its contact refreshed when it is the contact's own, else replaced.
                if (liststore.isConversationDestroyed())
                {
                    startConversation(contact);
                }
                else
                {
                    startConversation(contact);
                    // After the conversation is started here, the store also refreshes its
                    // contact.
                    liststore.refreshContact();
                }
            }
            setActiveContact(contact);
            setupTitle();
            // The list moves to its last item, the newest one.
            selectLastItem();
        }
        else if (getActiveContact() != null && ((ConversationListStore)getInterface()).isConversationDestroyed())
        {
            // The screen above closed the shared store's conversation: this page's is opened again.
            startConversation(getActiveContact());
        }

        // Telling the recipient's store that its data changed lets its listeners redraw after the
        // pause.
        if (_recipientContactInfoStore != null)
        {
            _recipientContactInfoStore.onContextDataChanged();
        }

        setConversationBannerContact();

        setConversationBannerSelf();

        setSendButtonUx();

    }

    @Override
    public void onPause()
    {
        super.onPause();

        // A pending attachment does not survive a pause.
        _attachmentItem = null;

        // This only runs while a group recipient is still pending, because onResume clears
        // _recipientContact.
        if (_recipientContact != null && _recipientContact.isGroup())
        {
            if (_recipientContactInfoStore != null)
            {
                _recipientContactInfoStore.onDestroy();
            }
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Clearing _main makes the next onCreateView build the view from scratch.
        _main = null;

        // Unregister
        if (_recipientContactInfoStore != null)
        {
            _recipientContactInfoStore.onDestroy();
        }

        getInterface().sendEvent(1);
    }

    public void show(FragmentActivity activity)
    {
        super.show(activity);
    }

    @Override
    public boolean onBackKeyPressed()
    {
        // The typed input is reset before the base class handles the back key.
        resetInput();
        return super.onBackKeyPressed();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);
        // This delegates to the one-argument overload below, which sets item visibility.
        onCreateOptionsMenu(menu);
    }

    private boolean _allowPhotoMessage(OneContact recipient)
    {
        // Photos are allowed for an active recipient that is neither an API agent nor a system
        // user. It must also be either not a phone contact, or a phone contact whose subtype is
        // not "1" while the OOB_IMAGE feature is enabled.
        return (recipient != null
                && recipient.isStatusActive()
                && !recipient.isAnApiAgent()
                && !recipient.isCortextSystemUser()
                && (!recipient.isPhoneContact()
                    || (!"1".equals(recipient.getSubtype())
                        && PreferencesInfoStore.getInstance().getMonetizationLevel(PreferencesInfoStore.MonitizedFeature.OOB_IMAGE))));
    }

    private boolean _allowCallbackMessage(OneContact recipient)
    {
        // Callback requires the same conditions as photos, except that phone contacts are always
        // excluded.
        return (recipient != null
                && recipient.isStatusActive()
                && !recipient.isPhoneContact()
                && !recipient.isAnApiAgent()
                && !recipient.isCortextSystemUser());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        super.onCreateOptionsMenu(menu);
        if (_actionBarController != null)
        {
            _actionBarController.setNavigationBarVisibility(false);
        }
        OneContact contact = SelfInfoStore.getInstance().getContact();
        OneContact recipient = getActiveContact();
        if (contact != null)
        {
            // Only the call item's presence is checked, and the photo item is expected in the same
            // menu.
            if (menu.findItem(R.id.menu_contact_call) != null)
            {
                // When offline, the item stays visible but is disabled and its icon drawn at alpha
                // 127, about half opacity, instead of 255.
                menu.findItem(R.id.menu_contact_call).setVisible(_allowCallbackMessage(recipient))
                        .setEnabled(!contact.isOffline())
                        .getIcon().setAlpha(contact.isOffline() ? 127 : 255);
                menu.findItem(R.id.menu_attach_photo).setVisible(_allowPhotoMessage(recipient))
                        .setEnabled(!contact.isOffline())
                        .getIcon().setAlpha(contact.isOffline() ? 127 : 255);
            }
        }
        return true;
    }

    @Override
    public void setActiveContact(OneContact contact)
    {
        super.setActiveContact(contact);
        // The send mode always follows the contact that just became active.
        setSendMode( getActiveContact() );
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
    {
        if ( actionId == EditorInfo.IME_ACTION_SEND )
        {
            // The IME send action runs the same click handling as a button press, with a null
            // view. Returning false leaves the event unconsumed.
            onClick(null);
        }

        return false;
    }

    @Override
    public void onAttachmentRemoved()
    {
        if (_attachmentController != null && _sendButton != null)
        {
            // After an attachment is removed, the send button is recomputed from the remaining
            // input.
            setSendButtonUx();
        }
    }

    @Override
    public void onAttachmentAdded()
    {
        if ( _sendButton != null )
        {
            // Any added attachment switches the send button to normal text mode.
            setSendButtonMode(SEND_BUTTON_MODE.NORMAL_TEXT);
        }
    }
}
