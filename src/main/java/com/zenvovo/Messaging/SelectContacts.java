/*
 * Lets the user pick one or more contacts from a searchable list and hands the picks back through
 * a callback. The search box drives a popup over the full contact store. Tapping a result runs
 * self, duplicate and limit checks, then adds a ContactInfoStore to _selectedItemsList.
 * SelectedItemsInterface exposes that list to a second list view, where each row can be deleted.
 * Callers must call SetupResultHandler before the activity is created, because onCreate takes over
 * the static handler and clears it; Done is enabled only while the selection is non-empty and
 * finishes the activity before calling the handler.
 */
package com.zenvovo.Messaging;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvovo.Messaging.UI.Model.ModelInterface;
import com.zenvovo.Messaging.UI.Model.ModelUtility;
import com.zenvovo.Messaging.UI.Model.context.ContextStoreBase;
import com.zenvovo.Messaging.UI.Model.context.ModelInterfaceBase;
import com.zenvovo.Messaging.UI.Model.context.liststore.SearchableContactsListStore;
import com.zenvovo.Messaging.UI.Model.context.store.ContactInfoStore;
import com.zenvovo.Messaging.UI.Model.context.store.ContactInfoUtil;
import com.zenvovo.Messaging.UI.Model.context.store.PreferencesInfoStore;
import com.zenvovo.Messaging.UI.Model.object.OneContact;
import com.zenvovo.Messaging.UI.View.ContactItem;
import com.zenvovo.Messaging.UI.View.ContactItemMin;
import com.zenvovo.Messaging.UI.View.ListItemBase;
import com.zenvovo.Messaging.compose.DomainPicker;
import com.zenvovo.Messaging.controller.ListController;
import com.zenvovo.Messaging.controller.PageController;
import com.zenvovo.compatibility.ActionBarController;
import com.zenvovo.compatibility.CortextActivity;

import java.util.ArrayList;
import java.util.List;

public class SelectContacts extends CortextActivity {

    /**
     * Receives the result after the activity has finished. It gets a single OneContact when
     * _bSingleSelection is set, otherwise the whole OneContact array; its return value is not read
     * here.
     */
    public interface iResultHandler
    {
        boolean handleResult(Object obj);
    }

    /**
     * Taken from _StaticResultHandler in onCreate; when it is null the selection is dropped on
     * finish.
     */
    protected iResultHandler           _resultHandler;

    /**
     * When true, a pick only joins the selected list and the user confirms with Done; when false,
     * each accepted pick finishes the activity at once.
     */
    protected boolean                  _bWithDoneConfirmation = true;
    /**
     * When true, each new pick replaces the previous one, and only the first array element is
     * returned.
     */
    protected boolean                  _bSingleSelection      = true;
    /**
     * Passed to setGroupNameVisible in onCreate to show or hide the group name row.
     */
    protected boolean                  _bWithGroup            = false;

    /**
     * When false, tapping the entry whose ID equals ModelUtility.getSelfId() is rejected with a
     * toast.
     */
    protected boolean                   _bAllowSelf = true;

    /**
     * Comes from the "activity_title" extra; if that is absent, setupTitle picks a title from the
     * selection size and stores it here.
     */
    protected String                   _activityTitle=null;

    /**
     * Used by the countdown: typing 12 characters shows 138.
     */
    private static final int           MAX_GROUP_NAME_LENGTH = 150;

    /**
     * Comes from the "search_domain" extra and decides whether the first load searches all
     * contacts or only this domain.
     */
    protected String                   _searchDomain;

    protected View                     _searchPopup;
    protected ListView                 _allItemsListView;
    protected ModelInterface           _allItemsInterface;
    protected ListController           _allItemsController;

    protected ListView                 _selectedItemsListView;
    protected ListController           _selectedItemsListController;
    protected SelectedItemsInterface   _selectedItemsInterface;

    protected EditText                 _searchText;

    protected View                     _groupNameRoot;
    protected EditText                 _groupNameText;
    protected TextView                 _countdownText;

    protected DomainPicker             _domainPicker;
    protected ActionBarController      _actionBarController;

    /**
     * Holds picks in the order they were made; each entry carries a change listener so contact
     * data that arrives later refreshes the selected list.
     */
    protected List<ContactInfoStore>   _selectedItemsList;

    private TextWatcher _groupNameWatcher = new TextWatcher()
    {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
            _countdownText.setText(String.valueOf(MAX_GROUP_NAME_LENGTH - s.length()));
        }

        @Override
        public void beforeTextChanged (CharSequence s, int start, int count, int after) {};

        @Override
        public void afterTextChanged  (Editable s) {};
    };

    private TextWatcher _searchTextListener = new TextWatcher()
    {
        @Override
        public void afterTextChanged(Editable s)
        {
            String strTemp = s.toString();
            if (strTemp.length() > 0)
            {
                // 7: search by text
                _allItemsInterface.sendEvent(7, strTemp);

                // Visibility follows the count read immediately after the search event is sent.
                if (_allItemsInterface.getStoreCount() == 0)
                    _searchPopup.setVisibility(View.GONE);
                else
                    _searchPopup.setVisibility(View.VISIBLE);
            }
            else
                _searchPopup.setVisibility(View.GONE);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Extras are read before setupSearch and setupTitle, which depend on _searchDomain and
        // _activityTitle.
        Bundle extras = getIntent().getExtras();
        if (extras != null)
        {
            _activityTitle = extras.getString("activity_title");
            _searchDomain  = extras.getString("search_domain");
        }

        setContentView(R.layout.activity_favorite_add);

        _actionBarController = ActionBarController.getNewInstance(this);
        _domainPicker        = new DomainPicker(this);

        _allItemsInterface     = SearchableContactsListStore.getInstance();
        _selectedItemsInterface= new SelectedItemsInterface();
        // Created before setupSearch and setupTitle, because the click listener and the title
        // choice both read it.
        _selectedItemsList     = new ArrayList<>();

        _allItemsListView      = (ListView)findViewById(android.R.id.list);
        _selectedItemsListView = (ListView)findViewById(R.id.favorite_add_selected_list);

        _searchPopup           = findViewById(R.id.search_popup);
        _searchText            = (EditText)findViewById(R.id.search_edittext);

        _groupNameRoot         = findViewById(R.id.favorite_add_group_name_root);
        _groupNameText         = (EditText)findViewById(R.id.favorite_add_group_name);
        _countdownText         = (TextView)findViewById(R.id.favorite_add_group_name_countdown);

        // Keeps _countdownText showing the remaining characters as the group name is edited.
        _groupNameText.addTextChangedListener(_groupNameWatcher);

        _actionBarController.setHomeUpEnabled(true);

        setupSearch();
        setupSelectedList();

        setupTitle();
        setGroupNameVisible(_bWithGroup);

        // Moves the staged handler into this instance and clears the static slot. A handler
        // therefore serves only the first activity created after SetupResultHandler, and a later
        // launch without a new setup gets none.
        _resultHandler         = _StaticResultHandler;
        _StaticResultHandler   = null;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        _actionBarController.onCreateOptionsMenu(menu, R.menu.menu_add_favorite);

        // Done is disabled while nothing is selected; item clicks and deletions call
        // invalidateOptionsMenu so this check runs again.
        MenuItem doneBtn = menu.findItem(R.id.menu_done);
        if (doneBtn != null && _selectedItemsList != null)
        {
            doneBtn.setEnabled(!(_selectedItemsList.size() == 0));
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch(item.getItemId()) // Handle item selection
        {
            case android.R.id.home:
                onCancelButtonClicked();
                return true;

            case R.id.menu_done:
                onDoneButtonClicked();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Home/up returns RESULT_CANCELED and never calls the result handler.
     */
    protected void onCancelButtonClicked()
    {
        setResult(RESULT_CANCELED);
        finish();
    }

    protected void onDoneButtonClicked()
    {
        saveContactAndFinish();
    }

    /**
     * Wires the full list to the searchable store, with ContactItemMin rows and
     * _onItemClickedListener for taps, then fills it with all contacts or one domain.
     */
    private void setupSearch()
    {
        _allItemsController = new ListController(_selectedItemsListView,_actionBarController);
        _allItemsController.setManageHomeUpState(false);
        _allItemsController.setListView(_allItemsListView);
        _allItemsController.setupList(new ContactItemMin(this));
        _allItemsController.setInterface(_allItemsInterface);
        _allItemsController.setSearchInterface(_allItemsInterface);
        _allItemsController.setOnItemClickedListener(_onItemClickedListener);
        _allItemsController.show();

        // 8: search all contacts, 9: search within a domain
        if (_searchDomain == null)
            _allItemsInterface.sendEvent(8);
        else
            _allItemsInterface.sendEvent(9, _searchDomain);

        _searchText.addTextChangedListener(_searchTextListener);
        _searchText.requestFocus();
    }

    private void setupSelectedList()
    {
        // Template row for the selected list: the delete action is on, presence is hidden, and
        // deletes go to _onDeleteContactListener.
        ContactItem templateContact = new ContactItem(this);
        templateContact.setOnActionItemClickedListener(_onDeleteContactListener);
        templateContact.setActionEnabled(ListItemBase.ActionItemEvent.ACTION_DELETE,true);
        templateContact.setShowPresence(false);

        _selectedItemsListController = new ListController(_selectedItemsListView,_actionBarController);
        _selectedItemsListController.setManageHomeUpState(false);
        _selectedItemsListController.setListView(_selectedItemsListView);
        _selectedItemsListController.setupList(templateContact);
        _selectedItemsListController.setInterface(_selectedItemsInterface);
        _selectedItemsListController.show();
    }

    protected void setupTitle()
    {
        // A title is chosen only when none was supplied: the contact title for zero or one item,
        // the group title for two or more. Once stored in _activityTitle it is reused, so later
        // calls reapply the same text.
        if (_activityTitle == null)
            _activityTitle = getString((_selectedItemsList.size() > 1) ? R.string.favorites_add_title_group : R.string.favorites_add_title_contact);

        _actionBarController.setCustomTitle(_activityTitle, getResources().getColor(R.color.sys_white));
    }

    protected void setGroupNameVisible(boolean bShow)
    {
        _groupNameRoot.setVisibility(bShow?View.VISIBLE:View.GONE);
    }

    /**
     * Does nothing on an empty selection. finish() runs before the handler, and with
     * _bSingleSelection only arrColleagues[0] is passed.
     */
    protected void saveContactAndFinish()
    {
        if (_selectedItemsList.size() == 0)
            return;

        OneContact[] arrColleagues = ContactInfoUtil.getParticipantList(_selectedItemsList);
        Object result = arrColleagues;

        finish();

        if (_resultHandler != null && arrColleagues.length > 0)
            _resultHandler.handleResult((_bSingleSelection) ? arrColleagues[0] : result);
    }


    /**
     * Receives the tapped contact's fwKey from the click listener and wraps it in a
     * ContactInfoStore. In single-selection mode the list is cleared first, so it never holds more
     * than one entry.
     */
    protected void addContactToList(String contactId)
    {
        ContactInfoStore addedContact = new ContactInfoStore(contactId);
        addedContact.setOnDataChangedListener(_onContactInfoChanged);

        if (_bSingleSelection)
            _selectedItemsList.clear();

        _selectedItemsList.add(addedContact);

        // In confirmation mode the selected list refreshes and the search resets, which hides the
        // popup; otherwise the pick is returned at once.
        if (_bWithDoneConfirmation)
        {
            _selectedItemsListController.onUpdate();
            _searchPopup.setVisibility(View.GONE);
            _searchText.setText("");
        }
        else
            saveContactAndFinish();
    }

    /**
     * Validates a tapped search result in a fixed order: self (when disallowed), duplicate fwKey
     * among the selected, managed-group limit, participant limit. The first check that fails shows
     * a centred toast and stops the add.
     */
    private PageController.OnItemClickedListener _onItemClickedListener = new PageController.OnItemClickedListener()
    {
        public boolean onItemClicked(Object item)
        {
            Toast toast;

            OneContact contactObj = (OneContact)item;
            String contactId = contactObj.getID().toString();

            if (!_bAllowSelf && contactId.equals(ModelUtility.getSelfId()))
            {
                toast = Toast.makeText(SelectContacts.this, getString(R.string.error_add_favorite_self), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                return false;
            }

            String fwKey = contactObj.getFwKey().toString();
            int iTotalGroupCount = 0;
            int iTotalContactCount = 0;

            // One pass detects duplicates and sums the group and contact counts of entries already
            // selected; the tapped item's own counts are not included.
            for(int i=0;i<_selectedItemsList.size();i++)
            {
                OneContact curContact = _selectedItemsList.get(i).getContact();
                String curFwKey = curContact.getFwKey();

                iTotalGroupCount += curContact.getManagedGroupCount();
                iTotalContactCount += curContact.getContactCount();

                if (fwKey.equals(curFwKey))
                {
                    toast = Toast.makeText(SelectContacts.this, getString(R.string.error_add_favorite_duplicate), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    return false;
                }
            }

            int managedGroupLimit = PreferencesInfoStore.getInstance().getManagedGroupLimit();
            // Only managed groups meet this limit: with a limit of 3 and selected entries already
            // managing 3 groups, another managed group is refused.
            if (contactObj.isManagedGroup() && (iTotalGroupCount >= managedGroupLimit))
            {
                String strLimitReached = String.format(getString(R.string.error_create_managed_group_limit), managedGroupLimit);
                toast = Toast.makeText(SelectContacts.this, strLimitReached, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                return false;
            }

            int participantLimit = PreferencesInfoStore.getInstance().getParticipantLimit();
            // Applies to every pick: when the selected entries already account for, say, 20
            // contacts against a limit of 20, nothing more is added.
            if (iTotalContactCount >= participantLimit)
            {
                String strLimitReached = String.format(getString(R.string.error_create_contact_limit), participantLimit);
                toast = Toast.makeText(SelectContacts.this, strLimitReached, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                return false;
            }

            addContactToList(fwKey);
            setupTitle();

            if (_actionBarController != null)
                _actionBarController.invalidateOptionsMenu();

            // Returns false on every path.
            return false;
        }
    };

    /**
     * Refreshes the selected list whenever a ContactInfoStore reports new data.
     */
    private ContextStoreBase.OnDataChangedListener _onContactInfoChanged = new ContextStoreBase.OnDataChangedListener()
    {
        public void onDataChangedListener(Object arg0)
        {
            _selectedItemsListController.onUpdate();
        }
    };

    /**
     * Removes the first selected entry whose fwKey matches the row's contact, then refreshes the
     * title and the list.
     */
    private ListItemBase.OnItemActionListener _onDeleteContactListener = new ListItemBase.OnItemActionListener()
    {
        public void onActionItemClicked(ListItemBase.ActionItemEvent event, Object item)
        {
            if (event == ListItemBase.ActionItemEvent.ACTION_DELETE)
            {
                String sRemoveId = ((OneContact) item).getFwKey();
                for (int i=0;i<_selectedItemsList.size();i++)
                {
                    OneContact curContact = _selectedItemsList.get(i).getContact();
                    if (sRemoveId.equals(curContact.getFwKey()))
                    {
                        _selectedItemsList.remove(i);
                        break;
                    }
                }

                setupTitle();
                _selectedItemsListController.onUpdate();

                // The menu is rebuilt only when the last item goes, which is when Done must become
                // disabled.
                if (_actionBarController != null && _selectedItemsList.size() == 0)
                    _actionBarController.invalidateOptionsMenu();
            }
        }
    };

    /**
     * Presents _selectedItemsList to its ListController: positions map straight to list indices,
     * and each item is the entry's OneContact.
     */
    private class SelectedItemsInterface extends ModelInterfaceBase
    {
        @Override
        protected String getObjectKey(Object arg0) {
            return null;
        }

        @Override
        protected Object convertDataToObject(Object arg0,Object[] params) {
            return null;
        }

        @Override
        public int getStoreCount() {
            return _selectedItemsList.size();
        }

        @Override
        public Object getItemFromStore(int position) {
            return _selectedItemsList.get(position).getContact();
        }
    }

    private static iResultHandler  _StaticResultHandler;

    /**
     * Stages a handler for the next SelectContacts instance and must be called before launching
     * it.
     */
    public static void SetupResultHandler(iResultHandler resultHandler)
    {
        _StaticResultHandler = resultHandler;
    }
}
