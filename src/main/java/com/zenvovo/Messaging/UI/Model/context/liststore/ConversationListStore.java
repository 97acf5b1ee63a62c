/*
 * Manages the single open conversation: a shared instance receives numeric UI events to open a
 * conversation, set a domain for the next context, send a text, callback or photo message, resend
 * one, or tear everything down. Opening resolves a contact key, builds a
 * ConversationContactInfoStore for it, then creates a "Conversation" context whose rows become
 * OneMessage objects keyed by UUID. Sending uses a separate short-lived "Message" context that is
 * filled, marked composed and released. getInstance ends any previous conversation on every call.
 */
package com.zenvovo.Messaging.UI.Model.context.liststore;

import com.zenvovo.Messaging.PYTHON_MESSAGING_APPLICATION;
import com.zenvovo.Messaging.UI.Model.IPyResource;
import com.zenvovo.Messaging.UI.Model.context.ContextStoreBase;
import com.zenvovo.Messaging.UI.Model.context.ModelInterfaceBase;
import com.zenvovo.Messaging.UI.Model.context.store.ContactInfoUtil;
import com.zenvovo.Messaging.UI.Model.context.store.ConversationContactInfoStore;
import com.zenvovo.Messaging.UI.Model.context.store.MessageInfoStore;
import com.zenvovo.Messaging.UI.Model.object.OneContact;
import com.zenvovo.Messaging.UI.Model.object.OneMessage;
import com.zenvovo.Messaging.UI.Model.object.OnePhoto;
import com.zenvovo.imprivatalib.StringUtils;

import java.util.Vector;

public class ConversationListStore
        extends ModelInterfaceBase implements ConversationContactInfoStore.IVisibilityState
{
    private static ConversationListStore sInstance = null;
    /**
     * Positions within the params of send events; slot 3 holds the photo for event 12 and the
     * callback number for event 11.
     */
    private static final int Idx_Text = 0;
    private static final int Idx_Priority = 1;
    private static final int Idx_New_Message = 2;
    private static final int Idx_Photo_Data = 3;
    private static final int Idx_Callback_Number = 3;
    private static final int Idx_Callback_Type = 4;

    /**
     * Null means no conversation is open; convertDataToObject dereferences it, so rows are only
     * converted while a conversation exists.
     */
    private ConversationContactInfoStore _conversationContactInfoStore = null;

    /**
     * Passed to the next context created by _startConversation or _sendMessage and then cleared,
     * so event 3 applies to one context only.
     */
    private Object _currentDomain = null;
    private boolean _bVisible = false;

    public static synchronized ConversationListStore getInstance()
    {
        if(sInstance == null) {
            sInstance = new ConversationListStore();
        }
        // Fetching the instance again in the middle of a conversation closes that conversation.
        sInstance._onDestroy();
        return sInstance;
    }

    private ConversationListStore()
    {
        super();
        _dataFields = StringUtils.combineStringArray(IPyResource.CONVERSATION_all);
        setFetchServerAttributes(false);
    }

    public boolean isConversationDestroyed() {
        return _conversationContactInfoStore == null || _pythonContext == null;
    }

    public void refreshContact() {
        if(_conversationContactInfoStore != null)
            _conversationContactInfoStore.refreshContact();
    }

    /**
     * The model context is destroyed only inside this branch, that is, only when a contact store
     * existed.
     */
    private void _onDestroy() {
        if (_conversationContactInfoStore != null) {
            _conversationContactInfoStore.onDestroy();
            _conversationContactInfoStore = null;
            if(_pythonContext != null) {
                onDestroy();
            }
        }
    }

    public void sendEvent(int nEvt, Object... params) {
        // Codes: 1 tear down, 2 open for a thread id, contact array or single contact, 3 set the
        // pending domain, 10/11/12 send text/callback/photo, 4 resend a message. Other codes are
        // ignored.
        switch (nEvt) {
            case 1:
                _onDestroy();
                break;
            case 2:
                _startConversation(params[0]);
                break;
            case 3:
                _currentDomain = params[0];
                break;
            case 10:
            case 11:
            case 12:
                _sendMessage(nEvt, params);
                break;
            case 4:
                _resendMessage((OneMessage)params[0]);
                break;
        }
    }

    public boolean getVisibility() {
        return _bVisible;
    }

    public void visibilityChanged(boolean bVisible) {
        _bVisible = bVisible;
        // The flag is stored before the contact store is told, since that store was given this
        // object as its IVisibilityState.
        super.visibilityChanged(bVisible);
        if(_conversationContactInfoStore != null) {
            _conversationContactInfoStore.setConversationVisibility();
        }
    }

    /**
     * Runs whenever the contact store reports a changed contact, creating or refreshing the
     * conversation.
     */
    private ContextStoreBase.OnDataChangedListener _onContactInfoChangedListener = new ContextStoreBase.OnDataChangedListener() {

        @Override
        public void onDataChangedListener(Object changingItem) {
            OneContact oContact = (OneContact)changingItem;
            _setupConversation(oContact);
        }
    };

    /**
     * The context is created once, keyed by the contact's fw key; later calls reuse it. If
     * creation leaves no context, nothing is pushed or refreshed.
     */
    private void _setupConversation(OneContact oContact) {
        // Create a python context
        if(_pythonContext == null) {
            createPythonContext("Conversation", null, new Object[] { oContact.getFwKey() });
        }
        if(_pythonContext != null) {
            // Send  _conversationContactInfoStore through the update handler
            if(_updateHandler != null) {
                // Update code 2 hands the contact store to the UI side before the message rows are
                // refreshed.
                _updateHandler.sendInterfaceUpdate(2, _conversationContactInfoStore);
            }
            onContextDataChanged();
        }
    }

    protected Object convertDataToObject(Object oKey, Object[] oVals)
    {
        OneContact oContact = _conversationContactInfoStore.getContact();
        // The contact's group and API-agent flags are passed into every message built from a row.
        return (oVals != null) ? OneMessage.toOneMessage(oKey, _dataFields, oVals, oContact.isGroup(), oContact.isAnApiAgent()) : null;
    }

    protected String getObjectKey(Object oMessage)
    {
        return (oMessage != null) ? ((OneMessage)oMessage).get("UUID").toString() : null;
    }

    private void _startConversation(Object oContact) {
        Object oContactKey = null;

        if (oContact == null) {
            return;
        }
        // A thread id is looked up, a contact array becomes participant keys, anything else is
        // taken as one OneContact. An array with one participant is unwrapped, so it is keyed like
        // a single contact rather than a one-element array.
        if(oContact.getClass().equals(String.class))
            oContactKey = MessageInfoStore.getConversationByThreadId((String)oContact);
        else if(oContact.getClass().isArray()) {
            oContactKey = ContactInfoUtil.getParticipantKeys((OneContact[])oContact);
            if(((Object[])oContactKey).length == 1)
                oContactKey = ((Object[])oContactKey)[0];
        } else
            oContactKey = ((OneContact)oContact).getFwKey();

        if (oContactKey == null) {
            return;
        }

        // Same key: keep the store and rerun setup through the listener. Different key: destroy
        // the old store and context so a new one is built below.
        if (_conversationContactInfoStore != null) {
            if(_conversationContactInfoStore.isAMatch(oContactKey)) {
                _onContactInfoChangedListener.onDataChangedListener(_conversationContactInfoStore.getContact());
            } else {
                _conversationContactInfoStore.onDestroy();
                _conversationContactInfoStore = null;
                if (_pythonContext != null) {
                    onDestroy();
                }
            }
        }
        if(_conversationContactInfoStore == null) {
            _conversationContactInfoStore = new ConversationContactInfoStore(oContactKey, _currentDomain, this);
            // The pending domain is consumed by this store.
            _currentDomain = null;
            _conversationContactInfoStore.setOnDataChangedListener(_onContactInfoChangedListener);
            OneContact contact = _conversationContactInfoStore.getContact();
            // Setup runs directly too, so a contact already available is used without waiting for
            // a change callback.
            _setupConversation(contact);
        }
    }

    private void _sendMessage(int nEvt, Object[] evtData) {
        // Sending is a no-op without an open conversation and its contact.
        if(_conversationContactInfoStore == null || _conversationContactInfoStore.getContact() == null)
            return;

        String fwId = _conversationContactInfoStore.getContact().getFwKey();
        Vector<Object>  dataKeys = new Vector<Object>();
        Vector<Object>  dataVals = new Vector<Object>();

        dataKeys.add("Text");
        dataVals.add((String)evtData[Idx_Text]);

        // Slots 1 and 2 must hold Booleans; a null there fails on unboxing.
        if((boolean) evtData[Idx_Priority]) {
            dataKeys.add("Priority");
            dataVals.add("urgent");
        }

        String contextName = "Message";
        // E.g. a new message gives context name "Message-New" and pattern "Message-New_*".
        if((boolean) evtData[Idx_New_Message])
            contextName = contextName + "-New";

        switch(nEvt) {
            case 11:
                dataKeys.add("Callback_Number");
                dataVals.add((String)evtData[Idx_Callback_Number]);
                dataKeys.add("Callback_Type");
                dataVals.add((String)evtData[Idx_Callback_Type]);
                break;
            case 12:
                OnePhoto oPhoto = (OnePhoto)evtData[Idx_Photo_Data];
                // With no photo, event 12 sends only the text and priority.
                if(oPhoto != null) {
                    dataKeys.add("Photo_Thumbnail");
                    dataVals.add(PYTHON_MESSAGING_APPLICATION.newByteArrayObject(oPhoto.getThumbSizeForSend()));
                    dataKeys.add("Photo");
                    dataVals.add(PYTHON_MESSAGING_APPLICATION.newByteArrayObject(oPhoto.getPhotoForSend()));
                    dataKeys.add("Photo_Type");
                    dataVals.add(oPhoto.getMimeType());
                }
                break;
        }

        // A fresh context per send, keyed by the conversation's fw key and the pending domain.
        // Data attributes are set before the "composed" transition, then the context is released.
        Object pythonContext = PYTHON_MESSAGING_APPLICATION.Create_Context(contextName + "_*", contextName, null, fwId, _currentDomain);
        _currentDomain = null;
        PYTHON_MESSAGING_APPLICATION.Set_Context_Attributes(pythonContext, null, dataKeys.toArray(), dataVals.toArray());
        PYTHON_MESSAGING_APPLICATION.Set_Context_Attributes(pythonContext, null, "Lifecycle_State_Transition", "composed");
        PYTHON_MESSAGING_APPLICATION.Release_Context(pythonContext);
    }

    private void _resendMessage(OneMessage oMsg) {
        // Resend targets the row of the conversation context keyed by the message's UUID.
        PYTHON_MESSAGING_APPLICATION.Set_Context_Attributes(getPythonContext(), oMsg.get("UUID"), "Lifecycle_State_Transition", "resend");
    }
}
