/*
 * Edits an existing saved group, building on the AddFavorite screen for the name field,
 * participant selection and domain picker. onCreate loads the group named by the "group_id" extra,
 * fills the name field and adds its members to the selection. Done requires at least two
 * participants and finishes with RESULT_CANCELED when isGroupChanged finds no difference.
 * Otherwise the old group is removed and a new favorite is created in one domain, chosen by the
 * picker when the group is not federated and spans several domains. The new group id is returned
 * with RESULT_FIRST_USER.
 */
package com.zenvovo.Messaging;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.zenvovo.Messaging.UI.Model.ModelInterfaceSystem;
import com.zenvovo.Messaging.UI.Model.context.store.ContactInfoStore;
import com.zenvovo.Messaging.UI.Model.context.store.ContactInfoUtil;
import com.zenvovo.Messaging.UI.Model.object.OneContact;
import com.zenvovo.Messaging.compose.DomainPicker;

public class EditGroup extends AddFavorite {
	public static final String	KEY_GROUP_ID 	= "group_id";

	private ContactInfoStore 	_contactInfoStore;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setupGroupInfo();
		setupContacts();
	}

	/**
	 * Ignores the argument and always shows the name field, since an edited group always has a
	 * name.
	 */
	@Override
	protected void setGroupNameVisible(boolean visible) {
		_groupNameText.setVisibility(View.VISIBLE);
	}

	private void setupGroupInfo() {

		String groupId = getIntent().getStringExtra(KEY_GROUP_ID);

		// The store is fetched once here and reused by the save and change checks.
		_contactInfoStore = ContactInfoStore.Get(groupId, "GroupInfo");

		_groupNameText.setText(_contactInfoStore.getContact().getDisplayName());

	}

	private void setupContacts()
	{
		// Fills the inherited selection, so _selectedItemsList starts equal to the stored members
		// and isGroupChanged initially returns false.
		addContactToList(_contactInfoStore.getGroupMemberKeys());
	}

	@Override
	protected void setupTitle() {
		_actionBarController.setTitle(this.getString(R.string.edit_group_title));
	}

	/**
	 * Asks before discarding edits; "no" leaves the activity open, and with no edits the inherited
	 * cancel runs.
	 */
	@Override
	protected void onCancelButtonClicked() {
		if (isGroupChanged()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			builder.setTitle(getString(R.string.edit_group_cancel_changes_title));
			builder.setMessage(getString(R.string.edit_group_cancel_changes_text));
			builder.setPositiveButton(getString(R.string.label_yes), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface aDialogInterface, int aItem) {
					setResult(Activity.RESULT_CANCELED);
					finish();
				}
			});
			builder.setNegativeButton(getString(R.string.label_no), null);

			AlertDialog alert = builder.create();
			alert.show();
		}
		else {
			super.onCancelButtonClicked();
		}
	}

	@Override
	protected void onDoneButtonClicked() {
		// check if at least 2 participants are selected
		if (_selectedItemsList.size() < 2) {
			// Neither saved nor finished, so the user can add participants and press done again.
			Toast toast = Toast.makeText(this, getString(R.string.error_edit_group_not_enough_participants), Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		} else {
			// when group is not changed, there is no need to save
			if (! isGroupChanged()) {
				// Unchanged groups finish as cancelled, so callers see no new group id.
				setResult(Activity.RESULT_CANCELED);
				finish();
			} else {
				saveFavoriteAndFinish();
			}
		}
	}

	@Override
	protected void saveFavoriteAndFinish() {
		// check if group is in one domain
		String groupDomain = _selectedItemsList.get(0).getContact().getDomainId().toString();
		// groupDomain assumes the selection is not empty, which onDoneButtonClicked guarantees
		// with its two-participant check.
		OneContact[] participants = ContactInfoUtil.getParticipantList(_selectedItemsList);

		boolean isInFeration = ModelInterfaceSystem.isFederated();

		// A federated group is always saved under "Global"; otherwise the picker appears only when
		// the participants span more than one domain.
		if (! isInFeration && DomainPicker.getDomainCount(participants) > 1) {
			_domainPicker.showDomainPicker(participants, this.getString(R.string.favorites_add_domain_picker_text), getString(R.string.label_done));
			// Removing the old group waits until the picker reports a domain.
			_domainPicker.setDomainPickerListener(new DomainPicker.DomainPickerListener()
			{
				@Override
				public void onDomainPickerResult(CharSequence aDomainId) {
					// delete existing group
					_contactInfoStore.removeFromSavedGroups();

					// domain selected, save the group in it
					String groupId = ContactInfoStore.addNewFavorite(_selectedItemsList, aDomainId.toString(), _groupNameText.getText().toString());
					
					// return group id
					finishWithGroupId(groupId);
				}
			});
		}
		else {
			// delete existing group
			_contactInfoStore.removeFromSavedGroups();

			// use the group's domain, or the global one when federated
			String groupId = ContactInfoStore.addNewFavorite(_selectedItemsList, (isInFeration ? "Global" : groupDomain), _groupNameText.getText().toString());
			
			// return group id
			finishWithGroupId(groupId);
		}
	}

	private void finishWithGroupId(String aGroupId)
	{
		Intent intent = new Intent(this, GroupInfo.class);

		intent.putExtra(KEY_GROUP_ID, aGroupId);
		// The new id is returned because the old group is removed and re-created, so its previous
		// id is not kept.
		setResult(Activity.RESULT_FIRST_USER, intent);

		finish();
	}

	/**
	 * Reports a change when the name differs, the member count differs, or some stored member's
	 * FwKey is missing from the selection. For example, stored A,B,C and selected A,B,D have equal
	 * counts, but C is not found, so it returns true.
	 */
	private boolean isGroupChanged() {
		String displayName = _contactInfoStore.getContact().getDisplayName().toString();

		String text = _groupNameText.getText().toString();

		if (displayName == null) displayName = "";

		if (text == null) text = "";

		if (! displayName.equals(text)) return true;

		int numContacts = _contactInfoStore.getContact().getGroupContactCount();

		// After this check, finding every stored member is enough to call the groups equal.
		if (numContacts != _selectedItemsList.size()) return true;

		for (int index = 0; index < numContacts; index++) {
			OneContact contactInfo = _contactInfoStore.getContact().getGroupMember(index);
			boolean found = false;
			for (int j = 0; j < _selectedItemsList.size(); j++) {
				OneContact tmp = _selectedItemsList.get(j).getContact();
				if (contactInfo.getFwKey().equals(tmp.getFwKey())) found = true;
			}
			if (! found)  {
				return true;
			}

		}
		return false;
	}
}
