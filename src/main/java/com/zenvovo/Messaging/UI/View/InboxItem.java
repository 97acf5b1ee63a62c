package com.zenvovo.Messaging.UI.View;

import android.content.Context;
import android.graphics.Typeface;
import android.telephony.PhoneNumberUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvovo.Messaging.R;
import com.zenvovo.Messaging.UI.Model.object.IOneContact;
import com.zenvovo.Messaging.UI.Model.object.OneContact;
import com.zenvovo.compatibility.CompatibilityUtil;

public class InboxItem extends ListItemBase {

    private static final int TAG_ID_VIEWS = R.id.list_item_views_inbox;
    private ListItemViewTag _inboxViewTag;
    private ContactItem _contactItem;

    private class ListItemViewTag {
        public static final int INBOX_LAST_MESSAGE_TEXT = R.id.inbox_item_last_message_text;
        public static final int INBOX_LAST_MESSAGE_TIME = R.id.inbox_item_last_message_time; 
        public static final int INBOX_NAME_SUBTITLE = R.id.inbox_item_name_subtitle;
        public static final int INBOX_NEW_MESSAGE_COUNT = R.id.inbox_item_badge_text;
        public static final int INBOX_DIRECTORY_ICON = R.id.contact_item_directory_icon;
        public static final int INBOX_URGENT_ICON = R.id.urgent_marker;
        public static final int INBOX_MSG_NOT_SEND_MARKER = R.id.message_not_sent_maker;

        public View _nameSubtitle;
        public View _lastMessageText;
        public View _lastMessageTime;
        public View _newMessageCount;
        public View _directoryIcon;
        public View _urgentMarker;
        public View _msgNotSentMarker;

        public ListItemViewTag(View itemView) {
            _nameSubtitle = itemView.findViewById(INBOX_NAME_SUBTITLE);
            _lastMessageText = itemView.findViewById(INBOX_LAST_MESSAGE_TEXT);
            _lastMessageTime = itemView.findViewById(INBOX_LAST_MESSAGE_TIME);
            _newMessageCount = itemView.findViewById(INBOX_NEW_MESSAGE_COUNT);
            _directoryIcon = itemView.findViewById(INBOX_DIRECTORY_ICON);
            _urgentMarker = itemView.findViewById(INBOX_URGENT_ICON);
            _msgNotSentMarker = itemView.findViewById(INBOX_MSG_NOT_SEND_MARKER);
        }
    }

    public InboxItem(Context c) {
        super(c);
        _contactItem = new ContactItem(c);
    }

    @Override
    public View getView(Context context, Object item) {
        if (!OneContact.matchClassType(item)) {
            return null;
        }
        
        ViewGroup list_item = null;
        list_item = (ViewGroup)_layoutInflator.inflate(R.layout.inbox_item, null);
        
        return list_item;
    }

    @Override
    public void setupItem(View itemView, Object item) {
        OneContact contact = (OneContact)item;

        // Submit to contact.setupItem
        // -------------------------------------------------
        _contactItem.setShowPresence(true);
        super.setupItem(itemView, item);
        
        // Handle Inbox-specific functionality
        // -------------------------------------------------
        _contactItem.setActionEnabled(ActionItemEvent.ACTION_INFO, true);
        
        if (OneContact.matchClassType(item)) {
            _inboxViewTag = (ListItemViewTag)itemView.getTag(TAG_ID_VIEWS);
            if (null == _inboxViewTag) {
                itemView.setTag(TAG_ID_VIEWS, _inboxViewTag = new ListItemViewTag(itemView));
            }
            
            // Populate View contact info
            // ---------------------------------------------------------
            _contactItem.setupItem(itemView, contact);
            setupInboxItem(itemView, contact);
            setupMessageSubtitle(itemView, contact);
            setupMessageCount(itemView, contact);
            setupLastMessageDetails(itemView, contact);
            // Toggle Urgent marker
            // ---------------------------------------------------------
            _setupUrgentMessageTag(itemView, contact);
        }    
    }

    private void setupInboxItem(View view, OneContact contact) {
        if (contact != null) {
            int bkg = contact.getNumberOfUnreadMessages() == 0 ? R.drawable.list_selector_dark : R.drawable.list_selector_light;
            view.setBackgroundResource(bkg);
        }
    }

    private void setupMessageSubtitle(View itemView, OneContact contact) {
        CharSequence subtitle = contact.getDisplaySubtitle();
        if (null == subtitle || (0 == contact.getDisplaySubtitle().length() && !contact.isUnaffiliated())) {
            setViewVisible(_inboxViewTag._nameSubtitle, false);
        } 
        else {
            if (contact.isPhoneContact()){
                setViewVisible(_inboxViewTag._directoryIcon, false);
                setViewText((TextView)_inboxViewTag._nameSubtitle, "");

                if (contact.getAllCallableNumbers() != null) {
                    for (IOneContact.IOneContactPhone phone : contact.getAllPhoneNumbers()) {
                        if (PhoneNumberUtils.compare(contact.getDisplayName().toString().trim(), phone.getPhoneNumber().toString().trim())) {
                            continue;
                        }
                        setViewText((TextView)_inboxViewTag._nameSubtitle, phone.getDisplayPhoneNumber());
                        break;
                    }
                }
            } else if (contact.isAnApiAgent()) {
                setViewText((TextView)_inboxViewTag._nameSubtitle, contact.getDomainNameShort());
            }
            else if (contact.isUnaffiliated()) {
                boolean showIcon = false;
                if (contact.isCortextSystemUser()) {
                    subtitle = " ";
                }
                else {
                    subtitle = contact.getDomainName();
                    if (null == subtitle) {
                        showIcon = true;
                    }
                }
                setViewVisible(_inboxViewTag._directoryIcon, showIcon);
                setViewText((TextView)_inboxViewTag._nameSubtitle, subtitle);
            }
            else {
                setViewText((TextView)_inboxViewTag._nameSubtitle, contact.getDisplaySubtitle());
            }

        }    
    }

    private void setupMessageCount(View itemView, OneContact contact) {
        int newMsgCount = contact.getNumberOfUnreadMessages();
        if (newMsgCount == 0) {
            setViewVisible(_inboxViewTag._newMessageCount, false);
            // Reset the TEXT TIME label typeface
            setViewTypeface((TextView)_inboxViewTag._lastMessageTime, CompatibilityUtil.getFontTypeface(_context), Typeface.NORMAL);
        } 
        else {
            setViewText((TextView)_inboxViewTag._newMessageCount, newMsgCount > 99 ? "99+" : String.valueOf(newMsgCount));
            // Change the TEXT TIME label typeface
            setViewTypeface((TextView)_inboxViewTag._lastMessageTime, CompatibilityUtil.getFontTypeface(_context), Typeface.BOLD);
        }

        int nNumUndeliveredMsgs = contact.getNumberOfUnreadUrgentMessages();
        setViewVisible(_inboxViewTag._urgentMarker, (nNumUndeliveredMsgs > 0));

        nNumUndeliveredMsgs = contact.getNumberOfUnreadUndeliveredMessages();
        setViewVisible(_inboxViewTag._msgNotSentMarker, (nNumUndeliveredMsgs > 0));
    }

    private void _setupUrgentMessageTag(View itemView, OneContact contact) {
    }

    private void setupLastMessageDetails(View itemView, OneContact contact) {
        int newMsgCount = contact.getNumberOfUnreadMessages();
        int msgTxtTypeface = (newMsgCount != 0) ? Typeface.BOLD : Typeface.NORMAL;

        String lastMsgSenderName = ""; 
        if (contact.isGroup()) {
            if (contact.getLastReceivedMessageSenderName().equals("")) {
                lastMsgSenderName = itemView.getResources().getString(R.string.me) + ": ";
            } 
            else {
                lastMsgSenderName = contact.getLastReceivedMessageSenderName() + ": ";
            }
        }

        String lastMsgText = lastMsgSenderName;  
        if (null != contact.getLastReceivedMessageText()) {
            lastMsgText += contact.getLastReceivedMessageText();
        }

        setViewText((TextView)_inboxViewTag._lastMessageText, lastMsgText);
        setViewTypeface((TextView)_inboxViewTag._lastMessageTime, CompatibilityUtil.getFontTypeface(_context), msgTxtTypeface);
        setViewText((TextView)_inboxViewTag._lastMessageTime, contact.getLastReceivedMessageTimeStamp());
    }

    @Override
    public void setActivated(View itemView, Object item, boolean bActivated) {
        super.setActivated(itemView, item, bActivated);
        setViewVisible(_inboxViewTag._newMessageCount, false);
    }

    @Override
    public void setOnActionItemClickedListener(OnItemActionListener listener) {
        super.setOnActionItemClickedListener(listener);
        _contactItem.setOnActionItemClickedListener(listener);
    }    
}
