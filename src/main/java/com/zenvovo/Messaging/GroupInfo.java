/*
 * Shows a group contact's header and member list, and lets the user message, favorite, save,
 * unsave or edit the group. onCreate builds a ContactInfoStore from the bundle passed under
 * KEY_CONTACT_INFO, puts it in the shared cache under "GroupInfo" and listens for its data
 * changes, which refresh the header, the empty-page state and the options menu. The menu layout
 * depends on whether the group is managed, saved or neither, and the favorite action view sends
 * each case to a different path. An edit result carrying a group id replaces the store and
 * rebuilds both views; onDestroy removes the store from the cache and destroys it.
 */
package com.zenvovo.Messaging;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.zenvovo.Messaging.UI.Model.context.ContextStoreBase;
import com.zenvovo.Messaging.UI.Model.context.store.ContactInfoStore;
import com.zenvovo.Messaging.UI.Model.context.store.SelfInfoStore;
import com.zenvovo.Messaging.UI.Model.object.IOneContact;
import com.zenvovo.Messaging.UI.Model.object.OneContact;
import com.zenvovo.Messaging.UI.Model.object.OneContactPhone;
import com.zenvovo.Messaging.UI.View.CustomCallbackDialog;
import com.zenvovo.Messaging.UI.View.GroupContactItem;
import com.zenvovo.Messaging.UI.View.SimpleEditDialog;
import com.zenvovo.Messaging.controller.ListController;
import com.zenvovo.Messaging.controller.PageController;
import com.zenvovo.Messaging.fragments.AvailabilitySettingsFragment;
import com.zenvovo.Messaging.fragments.dialog.ComposeOfflineDialogFragment;
import com.zenvovo.compatibility.ActionBarController;
import com.zenvovo.compatibility.CortextActivity;
import com.zenvovo.imprivatalib.ui.dialog.DialogWithCountdownEditBox;

import java.util.ArrayList;
import java.util.List;

public class GroupInfo extends CortextActivity
{
	public static final String KEY_CONTACT_INFO = "contact_info";
	private ContactInfoStore _contactInfoStore;
	public static final String ContactInfoStoreCacheKey = "GroupInfo";
	private OneContact _currentContact;
	/**
	 * Requests a callback. If the group contact is offline it shows the offline dialog and stops;
	 * otherwise it lists the user's own callback numbers followed by one "custom" entry.
	 */
	private View.OnClickListener _actionCallListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if (_contactInfoStore.getContact().isOffline())
			{
				FragmentManager manager = getSupportFragmentManager();
				ComposeOfflineDialogFragment dialogFragment = new ComposeOfflineDialogFragment();
				dialogFragment.show(manager, "compose_offline_fragment");
				return;
			}
			// Labels are built in the same order as numberList, so a dialog index maps straight
			// onto a number; with two numbers, indexes 0 and 1 pick numbers and index 2 is the
			// custom entry.
			List<String> numberLabels = new ArrayList<String>();
			final List<IOneContact.IOneContactPhone> numberList = SelfInfoStore.getInstance().getCallbackNumbers();
			for (IOneContact.IOneContactPhone number : numberList)
			{
				numberLabels.add(String.format("%s: %s", number.getPhoneType().toString(GroupInfo.this),
						number.getDisplayPhoneNumber()));
			}
			numberLabels.add(getResources().getString(R.string.label_custom));
			final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(GroupInfo.this);
			alertDialogBuilder.setTitle(getResources().getString(R.string.label_request_callback));
			alertDialogBuilder.setItems(numberLabels.toArray(new String[numberLabels.size()]),
					new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					// Any index equal to numberList.size() can only be the custom label appended
					// last.
					if (which < numberList.size())
					{
						Intent intent = new Intent(GroupInfo.this, cortext.class);
						intent.putExtra(KEY_CONTACT_INFO, _contactInfoStore.getContact().toBundle());
						intent.putExtra("callback_info", numberList.get(which).toBundle());
						// CLEAR_TOP clears any activities above an existing cortext instance in
						// the task; this screen then finishes.
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						GroupInfo.this.startActivity(intent);
						finish();
					}
					else
					{
						// custom callback number
						CustomCallbackDialog dlg = new CustomCallbackDialog(GroupInfo.this);
						dlg.setOnResultListener(new SimpleEditDialog.OnDialogResultListener()
						{
							@Override
							public boolean onDialogResultOk(String value)
							{
								// A typed custom number becomes a CUSTOM-type phone and is sent
								// the same way as a listed number.
								OneContactPhone callbackNumber = new OneContactPhone(value,
								                                                     IOneContact.IOneContactPhone.CONTACT_PHONE_TYPES.CUSTOM,
								                                                     false,
								                                                     false);
								Intent intent = new Intent(GroupInfo.this, cortext.class);
								intent.putExtra(KEY_CONTACT_INFO, _contactInfoStore.getContact().toBundle());
								intent.putExtra("callback_info", callbackNumber.toBundle());
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								GroupInfo.this.startActivity(intent);
								finish();
								return false;
							}

							@Override
							public boolean onDialogResultCancel(String value)
							{
								return false;
							}
						});
						dlg.show();
					}// end else
				}// end onClick
			}); // end of setItems callback
			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();
		}
	};

	/**
	 * Store updates reset the empty page, repopulate the header and rebuild the menu so the
	 * favorite state redraws; this depends on setupGroupMembers having already created
	 * _memberListController.
	 */
	private ContextStoreBase.OnDataChangedListener _onGroupInfoChangedListener = new ContextStoreBase.OnDataChangedListener()
	{
		@Override
		public void onDataChangedListener(Object data)
		{
			_memberListController.setEmptyPageEnabled(true);
			setupContact();
			updateFavoriteVisual(null);
		}
	};

	private ImageView _favoriteActionView;

	/**
	 * Managed groups toggle favorite in place and persist it through the store; saved groups ask
	 * for confirmation before removal from saved groups; any other group is offered a name so it
	 * can be saved.
	 */
	private View.OnClickListener _onFavoriteClickedListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			OneContact contact = _contactInfoStore.getContact();
			if (contact.isManagedGroup())
			{
				// The view's selected state is flipped first and then used as the new favorite
				// value.
				v.setSelected(!v.isSelected());
				_contactInfoStore.setFavorite(v.isSelected());
				updateFavoriteVisual(null);
			}
			else
			{
				if (contact.isSavedGroup())
				{
					AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(_context);
					dlgBuilder.setTitle(getString(R.string.group_info_remove_label_title));
					dlgBuilder.setMessage(getString(R.string.group_info_remove_label_message));
					dlgBuilder.setPositiveButton(getString(android.R.string.yes),
							new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							_contactInfoStore.removeFromSavedGroups();
						}
					});

					dlgBuilder.setNegativeButton(getString(android.R.string.no), null);
					AlertDialog dlg = dlgBuilder.create();
					dlg.show();
				}
				else
				{
					showSetGroupNamePopup();
				}
			}
		}
	};

	private Context _context;
	private ActionBarController _actionBarController;

	private GroupContactItem _contactItem;
	/**
	 * A member that is itself a group opens another GroupInfo; any other member opens ContactInfo.
	 * Returns true for every click.
	 */
	private PageController.OnItemClickedListener _onContactClicked = new PageController.OnItemClickedListener()
	{
		@Override
		public boolean onItemClicked(Object item)
		{
			OneContact contact = (OneContact)item;
			if (contact.isGroup())
			{
				GroupInfo.showGroup(_context, contact);
			}
			else
			{
				ContactInfo.showContactFromGroupInfo(_context, contact);
			}

			return true;
		}
	};
	private ListController _memberListController;

	private TextView _unassignedText;

	private TextView _assignmentText;

	private LinearLayout.LayoutParams _params;

	/**
	 * Held so compose can be resumed in onActivityResult once the user becomes available.
	 */
	private Intent _composeIntent;

	/**
	 * Builds the launch intent; the contact travels as a bundle under KEY_CONTACT_INFO, which
	 * onCreate needs.
	 */
	public static Intent getGroupIntent(Context context, OneContact contact)
	{
		Intent intent = new Intent(context, GroupInfo.class);

		intent.putExtra(KEY_CONTACT_INFO, contact.toBundle());
		return intent;

	}

	public static void showGroup(Context context, OneContact contact)
	{
		Intent intent = getGroupIntent(context, contact);

		context.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_group_info);

		_context = this;
		_contactItem = new GroupContactItem(_context);

		// put contact store into the cache
		Bundle extras = getIntent().getExtras();
		// Requires extras with a contact bundle; toGroupContact turns it into the store that all
		// later steps read.
		_contactInfoStore = OneContact.toGroupContact(extras.getBundle(KEY_CONTACT_INFO));

		ContactInfoStore.Put(_contactInfoStore, ContactInfoStoreCacheKey);
		_contactInfoStore.addOnDataChangedListener(_onGroupInfoChangedListener);
		// setup action bar
		_actionBarController = ActionBarController.getNewInstance(this);
		_actionBarController.setHomeUpEnabled(true);
		_actionBarController.setNavigationBarVisibility(false);

		_currentContact = _contactInfoStore.getContact();

		// Participant text and title are set up only when the passed contact is a group.
		if (_currentContact != null && _currentContact.isGroup())
		{
			_assignmentText = (TextView)findViewById(R.id.text_view_participants);
			_params = (LinearLayout.LayoutParams)_assignmentText.getLayoutParams();
			_actionBarController.setTitle(getResources().getString(R.string.group_info_title));
		}

		setupContact();
		setupGroupMembers();
	}

	/**
	 * Forces onCreateOptionsMenu to run again so the favorite icon and menu reflect current store
	 * data.
	 */
	private void updateFavoriteVisual(View view)
	{
		_actionBarController.invalidateOptionsMenu();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// contact information
		if (_contactInfoStore != null)
		{
			// Removal comes before onDestroy so the cache does not keep a destroyed store.
			ContactInfoStore.remove(_contactInfoStore, ContactInfoStoreCacheKey);
			_contactInfoStore.onDestroy();
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);
		if (_contactInfoStore != null)
		{
			// The menu resource is chosen from _currentContact, which is set in onCreate.
			if (_currentContact.isManagedGroup())
			{
				_actionBarController.onCreateOptionsMenu(menu, R.menu.menu_group_info_managed);
			}
			else if (_currentContact.isSavedGroup())
			{
				_actionBarController.onCreateOptionsMenu(menu, R.menu.menu_group_info_saved);
			}
			else
			{
				_actionBarController.onCreateOptionsMenu(menu, R.menu.menu_group_info);
			}
			// Active groups show the favorite item with a custom action view; inactive ones get
			// compose disabled with the light icon and favorite hidden.
			if (_currentContact.isStatusActive())
			{
				MenuItem menuItem = menu.findItem(R.id.menu_favorite);
				menuItem.setVisible(true);
				// The action view is created once and reused across menu rebuilds; only its
				// selected state is refreshed below.
				if (_favoriteActionView == null)
				{
					Drawable icon = getResources().getDrawable(R.drawable.abs_favorite);
					_favoriteActionView = new ImageView(this);
					_favoriteActionView.setImageDrawable(icon);
					_favoriteActionView.setOnClickListener(_onFavoriteClickedListener);
					int padding = (int)getResources()
							.getDimension(R.dimen.itemPadding);
					_favoriteActionView.setPadding(padding, 0, padding, 0);
				}

				// The selected state is read from the store's latest contact.
				_favoriteActionView.setSelected(_contactInfoStore.getContact().isAFavorite());

				menu.findItem(R.id.menu_favorite).setActionView(_favoriteActionView);
			}
			else
			{
				MenuItem messageItem = menu.findItem(R.id.menu_compose);
				messageItem.setEnabled(false);
				messageItem.setIcon(getResources().getDrawable(R.drawable.abs_action_compose_light));
				MenuItem favoriteItem = menu.findItem(R.id.menu_favorite);
				favoriteItem.setVisible(false);

			}
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		OneContact contact = _contactInfoStore.getContact();
		switch (item.getItemId())
		{
			case R.id.menu_compose:
			{
				Intent intent = new Intent(this, ComposeMessage.class);
				// Managed and saved groups are addressed by their own key as one recipient; other
				// groups expand to every member key.
				if (_currentContact.isManagedGroup() || _currentContact.isSavedGroup())
				{
					intent.putExtra("contacts", new String[] {_contactInfoStore.getContact().getFwKey()});
				}
				else
				{
					intent.putExtra("contacts", _contactInfoStore.getGroupMemberKeys());
				}

				_composeIntent = intent;

				// This checks the user's own availability; when offline, the intent waits in
				// _composeIntent while the offline dialog is shown.
				if (SelfInfoStore.getInstance().getContact().isOffline())
				{
					FragmentManager manager = getSupportFragmentManager();
					ComposeOfflineDialogFragment dialogFragment = new ComposeOfflineDialogFragment();
					dialogFragment.show(manager, "compose_offline_fragment");
				}
				else
				{
					startActivity(intent);
				}
			}
				break;
			case R.id.menu_edit_group:
			{
				// open the group editor
				Intent intent = new Intent(this, EditGroup.class);
				intent.putExtra("group_id", _contactInfoStore.getContact().getFwKey());
				startActivityForResult(intent, 0);
			}
				break;
		}
		// Handled items still fall through to the base class, which deals with the home-up item.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Starts the held compose intent once availability changes to available.
		if (requestCode == AvailabilitySettingsFragment.REQUEST_CHANGE_AVAILABILITY &&
				resultCode == AvailabilitySettingsFragment.RESULT_AVAILIBLE &&
				_composeIntent != null)
		{
			startActivity(_composeIntent);
		}

		// Any result carrying a group_id replaces the store: the old one is destroyed, the new one
		// is cached and listened to, and both views are rebuilt for it.
		if (data != null)
		{
			String groupId = data.getStringExtra("group_id");
			if (groupId != null)
			{
				_contactInfoStore.onDestroy();
				_contactInfoStore = new ContactInfoStore(groupId, null, true);
				ContactInfoStore.Put(_contactInfoStore, ContactInfoStoreCacheKey);
				_contactInfoStore.addOnDataChangedListener(_onGroupInfoChangedListener);
				setupContact();
				// Creates a fresh ListController bound to the new store's member interface.
				setupGroupMembers();
			}
		}
	}

	private void setupContact()
	{
		OneContact contact = _contactInfoStore.getContact();
		if (contact != null)
		{
			View adapterView = findViewById(R.id.contact_item);
			_contactItem.setupItem(adapterView, contact);
			// The presence indicator inside the header item is hidden for groups.
			View viewPresence = findViewById(R.id.contact_item).findViewById(R.id.contact_item_presence);

			viewPresence.setVisibility(View.GONE);
			_contactItem.populateGroupSubtitle(adapterView, contact);

		}
	}

	private void setupGroupMembers()
	{
		// Member list is bound to the activity's content root and shares the action bar
		// controller.
		_memberListController = new ListController(findViewById(android.R.id.content), _actionBarController);
		_memberListController.setupList(new GroupContactItem(_context));
		// Home-up is left to this activity, not the list controller.
		_memberListController.setManageHomeUpState(false);
		_memberListController.setInterface(_contactInfoStore.getGroupMembersInterface());
		_memberListController.setOnItemClickedListener(_onContactClicked);
		_memberListController.setEmptyPageEnabled(true);
		// Shows the empty page at once in case the member interface has no entries yet.
		_memberListController.updateEmptyPageView();
	}

	private void showSetGroupNamePopup()
	{
		final DialogWithCountdownEditBox groupNameEdit = new DialogWithCountdownEditBox(this);
		// Group names are capped at 150 characters; the field starts with the current display
		// name.
		groupNameEdit.setMaxLength(150);
		AlertDialog dialog = groupNameEdit.createDialog(getString(R.string.group_info_set_group_name_title),
		                                                getString(R.string.group_info_set_group_name_message),
		                                                _contactInfoStore.getContact().getDisplayName().toString());
		// The name is read when the dialog is dismissed; a null name leaves the group unsaved.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
		{
			@Override
			public void onDismiss(DialogInterface dialog)
			{
				String name = groupNameEdit.getName();
				if (name != null)
				{
					_contactInfoStore.addToSavedGroups(name);
				}
			}
		});

		dialog.show();
		return;
	}

}
