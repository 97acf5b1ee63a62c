/*
 * Lets the user build a favorite from one or more contacts. Typing searches a shared contact store
 * shown in a popup list, tapping a result adds it to a selected list, and Done saves the favorite.
 * Chosen contacts are kept as ContactInfoStore objects in _selectedItemsList, which
 * SelectedItemsInterface exposes to the selected-items ListController. Each add or delete
 * refreshes that list, the title, the group-name field (shown only for two or more contacts) and
 * the Done item's enabled state. Saving may first ask for a domain when the contacts span several
 * domains.
 */
package com.zenvovo.Messaging;

import android.app.Activity;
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
import com.zenvovo.Messaging.UI.Model.context.store.SelfInfoStore;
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

public class AddFavorite extends CortextActivity {
	
	private static final int MAX_GROUP_NAME_LENGTH = 150;

	// Search List Model.
	protected ListController _allItemsController;
	protected ModelInterface _allItemsInterface;
	protected SelectedItemsInterface _selectedItemsInterface;
	protected ListView _allItemsListView;
	protected ListController _selectedItemsListController;
	protected ListView _selectedItemsListView;
	
	protected ActionBarController _actionBarController;
	protected DomainPicker _domainPicker;

	// Items Definition.
	protected List<ContactInfoStore> _selectedItemsList;
	protected View _searchPopup;
	protected EditText _searchText;
	
	protected View _groupNameRoot;
	protected EditText _groupNameText;
	protected TextView _countdownText;

	/**
	 * Shows how many of the MAX_GROUP_NAME_LENGTH characters remain; for example, a 30-character
	 * name displays 120. It only updates the count and does not cut the text.
	 */
	private TextWatcher _groupNameWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			_countdownText.setText(String.valueOf(MAX_GROUP_NAME_LENGTH - s.length()));
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {} // We don't use it.  Only implemented to fulfill interface.
		@Override
		public void afterTextChanged(Editable s) {} // We don't use it.  Only implemented to fulfill interface.
	};
  
	/**
	 * Hides the result popup when the text is empty or the search leaves no items, so an empty
	 * popup is never shown. Clearing the box in addContactToList also goes through the empty
	 * branch.
	 */
	private TextWatcher _searchTextListener = new TextWatcher() {
		@Override
		public void afterTextChanged(Editable e) {
			String searchText = e.toString();
			if(searchText.length()>0){
				// 7: search the list for the typed text
				_allItemsInterface.sendEvent(7, searchText);
				if(_allItemsInterface.getStoreCount()==0){
					_searchPopup.setVisibility(View.GONE);					
				}else{
					_searchPopup.setVisibility(View.VISIBLE);
				}
			}else{
				_searchPopup.setVisibility(View.GONE);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
	};
	
	/**
	 * Runs when a search result is tapped. The contact is accepted only if it passes, in order,
	 * the self check, the duplicate check, the managed-group limit and the participant limit. Each
	 * rejection shows a centered toast and leaves the list unchanged, and every path returns
	 * false.
	 */
	private PageController.OnItemClickedListener _onItemClickedListener = new PageController.OnItemClickedListener() {

		@Override
		public boolean onItemClicked(Object item) {	
			OneContact contact = (OneContact) item;
			if (contact.getID().toString().equals(ModelUtility.getSelfId())) {
				Toast toast = Toast.makeText(AddFavorite.this, AddFavorite.this.getString(R.string.error_add_favorite_self), Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				return false;
			}
						
			// Contacts are compared by their FwKey, both here and when deleting.
			String key = contact.getFwKey().toString();
			int managedGroupCount = 0;
			int contactsCount = 0;
			
			// Sums the managed-group and contact counts of the contacts already selected while
			// scanning for a duplicate. A duplicate returns early, so the sums are complete only
			// when none is found.
			for (int i = 0; i < _selectedItemsList.size(); i++) {
				OneContact selectedContact = _selectedItemsList.get(i).getContact();
				String selectedKey = selectedContact.getFwKey();
				managedGroupCount += selectedContact.getManagedGroupCount();
				contactsCount += selectedContact.getContactCount();
				if (key.equals(selectedKey)) {
					Toast toast = Toast.makeText(AddFavorite.this, AddFavorite.this.getString(R.string.error_add_favorite_duplicate), Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					return false;
				}
			}
			
			int managedGroupLimit = PreferencesInfoStore.getInstance().getManagedGroupLimit();
			// The managed-group limit applies only when the tapped contact is itself a managed
			// group; with a limit of 3 and selected items already counting 3, the tap is refused.
			if (contact.isManagedGroup() && managedGroupCount >= managedGroupLimit) {
				String message = 
						String.format(AddFavorite.this.getString(R.string.error_create_managed_group_limit),
										managedGroupLimit);
				Toast toast = Toast.makeText(AddFavorite.this,
						message, Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER,0,0);
				toast.show();
				return false;
			}
			
			int participantLimit = PreferencesInfoStore.getInstance().getParticipantLimit();
			// Uses the total of the already-selected contacts, before the new one is added; with a
			// limit of 10, a tap is refused once that total reaches 10.
			if (contactsCount >= participantLimit) {
				String message = 
						String.format(AddFavorite.this.getString(R.string.error_create_contact_limit),
									participantLimit);
				Toast toast = Toast.makeText(AddFavorite.this,
						message, Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER,0,0);
				toast.show();
				return false;
			}
			
			addContactToList(key);
			
			setupTitle();
			
			// Rebuilding the menu lets onCreateOptionsMenu enable Done now that the list is not
			// empty.
			if (_actionBarController != null) {
				_actionBarController.invalidateOptionsMenu();
			}
			
			return false;
		}
	};
	
	
	
	/**
	 * Each ContactInfoStore added to the selection reports here when its data changes, so the
	 * selected list redraws with the loaded contact details.
	 */
	private ContextStoreBase.OnDataChangedListener _onContactInfoChanged = new ContextStoreBase.OnDataChangedListener() {
		
		@Override
		public void onDataChangedListener(Object data) {
		    _selectedItemsListController.onUpdate();
			
		}
	};
	
	/**
	 * Removes the first selected entry whose FwKey matches the deleted row, then refreshes the
	 * title and the list.
	 */
	private ListItemBase.OnItemActionListener _onDeleteContactListener = new ListItemBase.OnItemActionListener () {
		
		@Override
		public void onActionItemClicked(ListItemBase.ActionItemEvent event, Object object) {
			if (event == ListItemBase.ActionItemEvent.ACTION_DELETE) {
				OneContact oneContact = (OneContact) object;
				String contactFWKeyToBeRemoved = oneContact.getFwKey();
				
				for (int i = 0; i < _selectedItemsList.size(); i++) {
					ContactInfoStore contactInfoStore = _selectedItemsList.get(i);
					String selectedContactFWKey = contactInfoStore.getContact().getFwKey();
					if (contactFWKeyToBeRemoved.equals(selectedContactFWKey)) {
						_selectedItemsList.remove(i);
						break;
					}
				}
				
				setupTitle();
				_selectedItemsListController.onUpdate();
				
				// The Done item changes state only when the list turns empty, so the menu is
				// rebuilt only then.
				if (_actionBarController != null && _selectedItemsList.size() == 0) {
					_actionBarController.invalidateOptionsMenu();
				}
			}
			
		}
	};
	
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Views are looked up and _selectedItemsList is created before the setup calls, because
		// setupSearch, setupSelectedList and setupTitle all read them.
		setContentView(R.layout.activity_favorite_add);
		_actionBarController = com.zenvovo.compatibility.ActionBarController.getNewInstance(this);		
		_domainPicker = new DomainPicker(this);
		
		_allItemsInterface = SearchableContactsListStore.getInstance();
		_selectedItemsInterface = new SelectedItemsInterface();
		_selectedItemsList = new ArrayList<ContactInfoStore>();
		
		_allItemsListView = (ListView) findViewById(android.R.id.list);
		_selectedItemsListView = (ListView) findViewById(R.id.favorite_add_selected_list);
		
		_searchPopup = findViewById(R.id.search_popup);
		_searchText = (EditText) findViewById(R.id.search_edittext);
		
		_groupNameRoot = findViewById(R.id.favorite_add_group_name_root);
		_groupNameText = (EditText) findViewById(R.id.favorite_add_group_name);
		_countdownText = (TextView) findViewById(R.id.favorite_add_group_name_countdown);
		_groupNameText.addTextChangedListener(_groupNameWatcher);
		
		_actionBarController.setHomeUpEnabled(true);	

		setupSearch();
		
		setupSelectedList();
		
		setupTitle();
		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		// Done stays disabled until at least one contact is selected; the null check leaves the
		// item's state untouched if the list does not exist yet.
		_actionBarController.onCreateOptionsMenu(menu, R.menu.menu_add_favorite);
		
		MenuItem doneItem = menu.findItem(R.id.menu_done);
		if (doneItem != null && _selectedItemsList != null) {
			doneItem.setEnabled(_selectedItemsList.size() == 0 ? false : true);
		}
		
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int id = item.getItemId();
		switch (id) {
		case android.R.id.home:
			onCancelButtonClicked();
			return true;
		case R.id.menu_done:
			onDoneButtonClicked();
			return true;
		default:
			break;
		}

		return super.onOptionsItemSelected(item);
	}
	

	/**
	 * Home/up cancels without saving and reports RESULT_CANCELED to the caller.
	 */
	protected void onCancelButtonClicked() {
		setResult(Activity.RESULT_CANCELED);
		finish();
	}
	
	protected void onDoneButtonClicked() {
		saveFavoriteAndFinish();
	}
	
	private void setupSearch(){
		_allItemsController = new ListController(_selectedItemsListView, _actionBarController);
		_allItemsController.setManageHomeUpState(false);
		_allItemsController.setListView(_allItemsListView);
		_allItemsController.setupList(new ContactItemMin(this));
		_allItemsController.setInterface(_allItemsInterface);
		_allItemsController.setSearchInterface(_allItemsInterface);
		_allItemsController.setOnItemClickedListener(_onItemClickedListener);
		_allItemsController.show();
		
		// 8: load the full list
		_allItemsInterface.sendEvent(8);
		
		_searchText.addTextChangedListener(_searchTextListener);
		_searchText.requestFocus();
	}
	
	/**
	 * Builds rows with a delete action and no presence indicator, backed by SelectedItemsInterface
	 * so the list always shows _selectedItemsList as it currently stands.
	 */
	private void setupSelectedList() {
		ContactItem contactItem = new ContactItem(this);
		contactItem.setOnActionItemClickedListener(_onDeleteContactListener);
		contactItem.setActionEnabled(ListItemBase.ActionItemEvent.ACTION_DELETE, true);
		contactItem.setShowPresence(false);
		
		_selectedItemsListController = new ListController(_selectedItemsListView, _actionBarController);
		_selectedItemsListController.setManageHomeUpState(false);
		_selectedItemsListController.setListView(_selectedItemsListView);
		_selectedItemsListController.setupList(contactItem);
		_selectedItemsListController.setInterface(_selectedItemsInterface);
		_selectedItemsListController.show();		
	}
	
	protected void setupTitle() {
		// One contact makes a plain favorite, and two or more make a group, which is when the
		// group name field appears.
		if (_selectedItemsList.size() > 1) {
			_actionBarController.setCustomTitle(getString(R.string.favorites_add_title_group), getResources().getColor(R.color.sys_white));
			setGroupNameVisible(true);
		} else {
			_actionBarController.setCustomTitle(getString(R.string.favorites_add_title_contact), getResources().getColor(R.color.sys_white));
			setGroupNameVisible(false);
		}
	}
	
	protected void setGroupNameVisible(boolean visible) {
		if (visible) {
			_groupNameRoot.setVisibility(View.VISIBLE);
		} else {
			_groupNameRoot.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Does nothing when no contact is selected. The group name is read exactly as typed and may be
	 * empty.
	 */
	protected void saveFavoriteAndFinish() {

		if (_selectedItemsList.size() == 0) {
			return;
		}
		
		final String groupName = _groupNameText.getText().toString();
		String domainId = _selectedItemsList.get(0).getContact().getDomainId().toString();
		final OneContact[] contacts = ContactInfoUtil.getParticipantList(_selectedItemsList);
		
		// With a single domain among the contacts, the favorite is saved under the first contact's
		// domain. With several domains it is saved with no domain when the user's own contact
		// reports isInAFeration. Otherwise the user picks a domain, and saving and finish happen
		// only in the picker's callback.
		if (DomainPicker.getDomainCount(contacts) > 1) {
			if (SelfInfoStore.getInstance().getContact().isInAFeration()) {
				ContactInfoStore.addNewFavorite(contacts, null, groupName);
				finish();
			} else {
				_domainPicker.showDomainPicker(contacts, getString(R.string.favorites_add_domain_picker_text), getString(R.string.label_done));
				_domainPicker.setDomainPickerListener(new DomainPicker.DomainPickerListener() {
					@Override
					public void onDomainPickerResult(CharSequence domain) {
						ContactInfoStore.addNewFavorite(contacts, domain.toString(), groupName);
						finish();
					}
				});
			}
		} else {
			ContactInfoStore.addNewFavorite(contacts, domainId, groupName);
			finish();
		}
	}

	protected void addContactToList(String key){
		// Each key gets its own ContactInfoStore, whose data changes redraw the selected list.
		ContactInfoStore newUserInfoStore = new ContactInfoStore(key);
		newUserInfoStore.setOnDataChangedListener(_onContactInfoChanged);
		_selectedItemsList.add(newUserInfoStore);
        _selectedItemsListController.onUpdate();

        _searchPopup.setVisibility(View.GONE);
        // Clearing the search text also fires the empty branch of _searchTextListener, which hides
        // the popup again.
        _searchText.setText("");
	}

	
	/**
	 * Adds each key in order through the single-key method. These keys skip the self, duplicate
	 * and limit checks of the click listener, and a null or empty array adds nothing.
	 */
	protected void addContactToList(String[] keys) {
		if (keys != null && keys.length > 0) {
			for (int i = 0; i < keys.length; i++) {
				addContactToList(keys[i]);
			}
		}
	}

	/**
	 * Adapter that lets a ListController read _selectedItemsList directly. The count and each row
	 * come from the live list, so calling onUpdate after an add or remove shows the current
	 * selection. The key and conversion hooks return null.
	 */
	private class SelectedItemsInterface extends ModelInterfaceBase {

     
		public SelectedItemsInterface() {
		}
		
		@Override
		public int getStoreCount() {
			return _selectedItemsList.size();
		}

		@Override
		public Object getItemFromStore(int position) {
			ContactInfoStore one = _selectedItemsList.get(position);
			return one.getContact();
		}

		@Override
		protected String getObjectKey(Object data) {
			return null;
		}

		@Override
		protected Object convertDataToObject(Object data, Object[] id) {
			return null;
		}

	}
	
}
