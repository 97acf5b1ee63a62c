/*
 * Shows which recipients have and have not read one message, in three tabs for all, read and
 * unread. showMessageStatus passes the message as extras. onCreate loads it into a
 * MessageInfoStore first, because the action bar title and subtitle read the loaded message, and
 * then builds the tabs. Each enum tab constant lazily inflates and caches its own list view, list
 * controller and read-receipt store. That cache outlives the activity, so onDestroy must reset it
 * or a later message would reuse the old views and store.
 */
package com.zenvovo.Messaging;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;

import com.zenvovo.Messaging.UI.Model.context.liststore.MessageReadReceiptStore;
import com.zenvovo.Messaging.UI.Model.context.store.MessageInfoStore;
import com.zenvovo.Messaging.UI.Model.object.OneContact;
import com.zenvovo.Messaging.UI.Model.object.OneMessage;
import com.zenvovo.Messaging.UI.View.ContactItemReadReceipt;
import com.zenvovo.Messaging.controller.ListController;
import com.zenvovo.Messaging.controller.PageController;
import com.zenvovo.compatibility.ActionBarController;
import com.zenvovo.compatibility.CortextActivity;

public class MessageStatus extends CortextActivity {

    /**
     * The message travels as a bundle of extras; onCreate rebuilds its key from them with
     * OneMessage.toKey.
     */
    static public void showMessageStatus(Context context, OneMessage msg) {
        Intent intent = new Intent(context, MessageStatus.class);

        intent.putExtras(msg.toBundle());
        context.startActivity(intent);
    }

    // counter giving each tab its own id
    static private int _tabIdCount = 1;
    /**
     * Store for the shown message, created in setupMessage and destroyed in onDestroy.
     */
    private MessageInfoStore      _messageStore;
    private OneMessage            _messageData;
    private String                _messageId;
    private ActionBarController   _actionBarController;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_status);
        setupMessage();
        setupActionBar();
        setupTabs();
    }

    /**
     * Besides the message store, the shared tab caches are reset so the next status screen
     * rebuilds views and stores for its own message.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        _messageStore.onDestroy();
        MessageStatusTabs.onDestroy();
    }

    private void setupActionBar() {
        _actionBarController = ActionBarController.getNewInstance(this);
        _actionBarController.setTitle(getActionBarTitle());
        _actionBarController.setSubTitle(_messageData.getTimeStamp());
        _actionBarController.setHomeUpEnabled(true);
        _actionBarController.setNavigationBarVisibility(false);
    }

    /**
     * Uses the message text. When that is null or empty, a callback number selects the callback
     * title, or else a picture selects the photo title; otherwise the null or empty text is
     * returned as it is.
     */
    private String getActionBarTitle() {
        // Fall back to a default title when the text message is null or empty
        String title = _messageData.getTextMsg();
        if (title == null || title.length() == 0) {
            // Default title for voice call back
            if (_messageData.getCallbackPhoneNumber().length() > 0) {
                title = getResources().getString(R.string.page_message_status_callback);
            } else if (_messageData.getRawPicture() != null) {
                title = getResources().getString(R.string.page_message_status_photo);
            }
        }
        return title;
    }

    private void setupMessage(){
        _messageId = OneMessage.toKey(getIntent().getExtras());
        _messageStore = new MessageInfoStore(_messageId);
        _messageData = _messageStore.getOneMessage();
    }

    /**
     * Each tab's id and label come from its enum constant, and its content is built on demand
     * through MyTab.
     */
    private void setupTabs() {
        final TabHost tabhost = (TabHost) findViewById(R.id.tabhost);
        tabhost.setup();

        final MessageStatusTabs[] tabs = MessageStatusTabs.values();
        for (int i = 0; i < tabs.length; i++) {
            tabhost.addTab(tabhost
                    .newTabSpec(tabs[i].getTabId())
                    .setIndicator(tabs[i].getTabName(this))
                    .setContent(new MyTab(tabs[i])));
        }
        tabhost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                final MessageStatusTabs tab = MessageStatusTabs.getTabById(tabId);
                // Maps tab id "2" to READ, "3" to UNREAD and any other id to ALL; since ids follow
                // declaration order, this re-applies each tab's own filter to its store when the
                // tab is selected.
                tab._modelInterface.setFilter("2".equals(tabId) ?
                        MessageReadReceiptStore.ReadReceiptFilter.READ :
                        "3".equals(tabId) ?
                                MessageReadReceiptStore.ReadReceiptFilter.UNREAD :
                                MessageReadReceiptStore.ReadReceiptFilter.ALL);
            }
        });
    }

    /**
     * Defers view creation to the tab constant, which builds the view once and returns the cached
     * one afterwards.
     */
    public class MyTab implements TabHost.TabContentFactory {
        private MessageStatusTabs _tab;

        public MyTab(MessageStatusTabs tab) {
            _tab = tab;
        }

        @Override
        public View createTabContent(String tag) {
            return _tab.getTabView(
                    MessageStatus.this, _actionBarController, _messageId);
        }
    }

    /**
     * Each constant holds mutable per-tab state shared by every activity instance; resetTab is
     * what clears it.
     */
    public enum MessageStatusTabs {
        ALL(R.layout.message_status_list, R.string.message_status_tab_all),
        READ(R.layout.message_status_list, R.string.message_status_tab_read),
        UNREAD(R.layout.message_status_list, R.string.message_status_tab_unread);

        private View                       _main;
        private ListController             _listController;
        private MessageReadReceiptStore    _modelInterface;
        private int                        _layoutId;
        private int                        _titleId;
        private String                     _titleName;
        private String                     _tabId;

        MessageStatusTabs(int layoutId, int titleId) {
            _main = null;
            _listController = null;
            _titleName = null;
            _modelInterface = null;

            // Constants are built in declaration order, so ALL, READ and UNREAD get ids "1", "2"
            // and "3"; onTabChanged relies on these values.
            _tabId = String.valueOf(_tabIdCount++);
            _layoutId = layoutId;
            _titleId = titleId;
        }

        /**
         * Destroys the store before dropping the references, so the next getTabView rebuilds
         * everything.
         */
        public void resetTab() {
            if (_modelInterface != null) _modelInterface.onDestroy();
            _main = null;
            _listController = null;
            _titleName = null;
            _modelInterface = null;
        }

        public String getTabId() {
            return _tabId;
        }

        /**
         * Resolved once and cached until resetTab clears it.
         */
        public String getTabName(Context context) {
            if (_titleName == null) _titleName = context.getString(_titleId);
            return _titleName;
        }

        public static void onDestroy() {
            MessageStatusTabs[] tabs = MessageStatusTabs.values();
            for (int i = 0; i < tabs.length; i++) tabs[i].resetTab();
        }

        public View getTabView(
                final Context context,
                final ActionBarController actionBarController,
                String msgKey) {
            // Only the first call builds anything; later calls return the cached view and ignore
            // the context and msgKey passed in, which is why onDestroy resets the tabs.
            if (_main == null) {
                _main = LayoutInflater.from(context).inflate(_layoutId, null);

                // The store's filter matches the tab constant; for example READ gets a store
                // filtered to READ for this message key.
                switch (this) {
                    case ALL:
                        _modelInterface = new MessageReadReceiptStore(msgKey, MessageReadReceiptStore.ReadReceiptFilter.ALL);
                        break;
                    case READ:
                        _modelInterface = new MessageReadReceiptStore(msgKey, MessageReadReceiptStore.ReadReceiptFilter.READ);
                        break;
                    case UNREAD:
                        _modelInterface = new MessageReadReceiptStore(msgKey, MessageReadReceiptStore.ReadReceiptFilter.UNREAD);
                        break;
                }

                // The list is set up and bound to the store before show(), and the click listener
                // is attached afterwards.
                _listController = new ListController(_main, actionBarController);
                _listController.setManageHomeUpState(false);

                _listController.setupList(new ContactItemReadReceipt(context));

                _listController.setItemClickEnabled(true);

                // setup interfaces
                _listController.setInterface(_modelInterface);

                _listController.show();

                _listController.setOnItemClickedListener(new PageController.OnItemClickedListener() {
                    @Override
                    public boolean onItemClicked(Object data) {
                        // Rows hold OneContact items; a click opens that contact's info screen.
                        OneContact oneContact = (OneContact)data;
                        Intent intent = ContactInfo.getContactIntent(context, oneContact);
                        context.startActivity(intent);
                        return true;
                    }
                });
            }
            return _main;
        }

        public ListController getController() {
            return _listController;
        }

        /**
         * Linear search over the three constants; returns null for an id that no tab has.
         */
        public static MessageStatusTabs getTabById(String id) {
            MessageStatusTabs[] tabs = MessageStatusTabs.values();
            for (int i = 0; i < tabs.length; i++) {
                if (tabs[i].getTabId().equals(id))
                    return tabs[i];
            }
            return null;
        }
    }
}
