/*
 * Shows and edits the user's own callback phone numbers, which SelfInfoStore supplies. onResume
 * and each store data-change callback reload the stored contact into the two vCard fields and a
 * one-row list adapter. The first user edit to either field reveals the Save menu item, and Save
 * pushes the non-empty numbers back to the store. The _bInfoHasChanged flag is shared by the
 * loader, the menu setup and the text watcher, and it is set to true around programmatic text
 * changes so that those changes do not count as edits.
 */
package com.zenvovo.Messaging;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.i18n.phonenumbers.AsYouTypeFormatter;
import com.zenvovo.Messaging.UI.Model.context.ContextStoreBase;
import com.zenvovo.Messaging.UI.Model.context.store.SelfInfoStore;
import com.zenvovo.Messaging.UI.Model.object.IOneContact;
import com.zenvovo.Messaging.UI.Model.object.OneContact;
import com.zenvovo.Messaging.UI.Model.object.OneContactPhone;
import com.zenvovo.Messaging.UI.Model.object.OneDomainContact;
import com.zenvovo.Messaging.UI.Model.object.OneMultiDomainContact;
import com.zenvovo.compatibility.ActionBarController;
import com.zenvovo.compatibility.CortextActivity;
import com.zenvovo.imprivatalib.utility.DialerUtility;

import java.util.regex.Pattern;

/**
 * The activity registers itself as the store's data-change listener in onCreate and removes itself
 * in onDestroy, so reloads only reach a live activity.
 */
public class MyInfo extends CortextActivity implements TextWatcher, ContextStoreBase.OnDataChangedListener
{
	public static final int ActivityCode = 512;

	private ListView				_domainPhoneList;
	private View					_vCardPhoneView;
	private EditText				_vCardMobileNumber;
	private EditText				_vCardOfficeNumber;
	/**
	 * No shown code sets this to true, so afterTextChanged never returns early on it here.
	 */
	private boolean					_bFormatting = false;
	private ActionBarController 	_actionBarController;
	private MenuItem                _saveMenuItem;
	/**
	 * This is true once an edit is pending and the Save item is showing. afterTextChanged acts
	 * only while it is false, so setting it to true temporarily mutes the watcher.
	 */
	private boolean                 _bInfoHasChanged;

	AsYouTypeFormatter _phoneFormatter = DialerUtility.getFormatter();

	public boolean isPhoneNumberCorrect(String phoneNumber)
	{
		// The optional prefix is '+' with 3 or 4 digits from 1 to 9, or '0' with four such digits,
		// or '00' with three, followed by an optional hyphen. The number then needs 8 to 20
		// digits, so "+1234-12345678" and "12345678" match but "1234567" does not.
		Pattern p = Pattern.compile("((\\+[1-9]{3,4}|0[1-9]{4}|00[1-9]{3})\\-?)?\\d{8,20}");
		if (p.matcher(phoneNumber).matches())
			return true;

		return false;
	}

	@Override
	public void onCreate(Bundle bundle)
	{
		super.onCreate(bundle);

		setContentView(R.layout.activity_my_info);

		_actionBarController = ActionBarController.getNewInstance(this);
		_actionBarController.setTitle(getResources().getString(R.string.my_info));
		_actionBarController.setHomeUpEnabled(true);
		_actionBarController.setNavigationBarVisibility(false);

		_domainPhoneList = (ListView) findViewById(R.id.domain_phone_list);
		_domainPhoneList.setDivider(null);
		_domainPhoneList.setDividerHeight(0);

		LayoutInflater infalter = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		_vCardPhoneView = infalter.inflate(R.layout.vcard_phone, null);
		_vCardMobileNumber = (EditText) _vCardPhoneView.findViewById(R.id.mobile_callback);
		_vCardOfficeNumber = (EditText) _vCardPhoneView.findViewById(R.id.office_callback);
		_vCardMobileNumber.setRawInputType(Configuration.KEYBOARD_12KEY);
		_vCardOfficeNumber.setRawInputType(Configuration.KEYBOARD_12KEY);

		// The listener is registered before any data is loaded, so a store update that arrives
		// early still triggers _loadUpMyInfo.
		SelfInfoStore.getInstance().setOnDataChangedListener(this);
	}

	@Override
	public void onResume()
	{
		super.onResume();

		_loadUpMyInfo();
		// Loading fills the fields, so the flag is reset afterwards to start each resume with no
		// pending edit.
		_bInfoHasChanged = false;
	}

	@Override
	public void onDestroy()
	{
		SelfInfoStore.getInstance().removeOnDataChangedListener(this);
		super.onDestroy();
	}

	private void _saveChanges()
	{
		// The office and mobile entries are matched by index with opat, so the two arrays must
		// keep the same order.
		String opa[] = new String[] {_vCardOfficeNumber.getText().toString(), _vCardMobileNumber.getText().toString()};
		IOneContact.IOneContactPhone.CONTACT_PHONE_TYPES opat[] = new IOneContact.IOneContactPhone.CONTACT_PHONE_TYPES[] {IOneContact.IOneContactPhone.CONTACT_PHONE_TYPES.OFFICE,
				IOneContact.IOneContactPhone.CONTACT_PHONE_TYPES.MOBILE};

		Object[]	params = null;
		Log.d("My Phone Numbers Edit", "PUSH CHANGES");

		int countPhones = 0;
		for(int i = 0; i < opa.length; i++)
		{
			if(!"".equals(opa[i]))
				countPhones++;
		}

		// If both fields are empty, params stays null and null is what gets passed to
		// updateMyPhoneNumbers.
		if(countPhones > 0)
			params = new Object[countPhones];

		for(int i = 0; i < opa.length; i++)
		{
			if(!"".equals(opa[i]))
				params[--countPhones] = new OneContactPhone(opa[i], opat[i], false, true).toStandardForm();
		}

		SelfInfoStore.getInstance().updateMyPhoneNumbers(params);
		// Hides Save again, and it stays hidden until the next edit.
		updateSaveVisibility(false);
	}

	private void _loadUpMyInfo()
	{
		OneMultiDomainContact oneContact = (OneMultiDomainContact) SelfInfoStore.getInstance().getContact();

		if(oneContact == null)
		{
				return;
		}

		CharSequence value = oneContact.getMyGlobalIdentity().getCallBackMobilePhoneNumber();
		// The flag is saved, then forced to true while setText runs, so afterTextChanged treats
		// the loaded text as not an edit. The old value is restored afterwards.
		boolean bLocal = _bInfoHasChanged;

		_bInfoHasChanged = true;

		// Empty or null stored numbers leave whatever the field already holds.
		if ((value != null) && (value.length() > 0))
			_vCardMobileNumber.setText(value);

		value = oneContact.getMyGlobalIdentity().getCallBackOfficePhoneNumber();
		if ((value != null) && (value.length() > 0))
			_vCardOfficeNumber.setText(value);

		_bInfoHasChanged = bLocal;

		// The CALLBACK tag keeps the adapter from mistaking this view for a reusable domain row,
		// because that check looks for CALLABLE_PHONE_TAG.
		_vCardPhoneView.setTag(MultiDomainPhoneListAdapter.CALLBACK_PHONE_TAG);
		_domainPhoneList.setAdapter(new MultiDomainPhoneListAdapter(MyInfo.this, oneContact, _vCardPhoneView));
		_domainPhoneList.smoothScrollToPosition(0);
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		_actionBarController.onCreateOptionsMenu(menu, R.menu.menu_my_info_edit);

		_saveMenuItem = menu.findItem(R.id.menu_myinfo_save);
		// Keeps Save visible across menu re-creation while an edit is pending.
		_saveMenuItem.setVisible(_bInfoHasChanged);

		//register the text changed callback after the menu created
		boolean bLocal = _bInfoHasChanged;
		_bInfoHasChanged = true;
		// Removing before adding keeps each field from holding this watcher twice when the menu is
		// built again. The watchers are attached only here, after _saveMenuItem exists, because
		// updateSaveVisibility dereferences it.
		_vCardMobileNumber.removeTextChangedListener(this);
		_vCardOfficeNumber.removeTextChangedListener(this);
		_vCardMobileNumber.addTextChangedListener(this);
		_vCardOfficeNumber.addTextChangedListener(this);
		_bInfoHasChanged = bLocal;

		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{

		int id = item.getItemId();

		if(id == R.id.menu_myinfo_save)
			_saveChanges();

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
		// The result of the equals call is discarded, so this callback changes no state.
		if (!_bInfoHasChanged)
		{
			String numberText = getResources().getString(R.string.my_phone_number_not_set);
			numberText.equals(s.toString());
		}
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{

	}

	private void updateSaveVisibility(boolean bValue)
	{
		// Needs _saveMenuItem to be set, which means onCreateOptionsMenu must already have run.
		_bInfoHasChanged = bValue;
		_saveMenuItem.setVisible(_bInfoHasChanged);
		_actionBarController.invalidateOptionsMenu();
	}

	@Override
	public synchronized void afterTextChanged(Editable highlightedPhoneNumber)
	{
		if (_bFormatting)
		{
			return;
		}

		// Only the first real edit after a load or a save shows Save. Later edits find the flag
		// already true and do nothing.
		if(!_bInfoHasChanged)
		{
			updateSaveVisibility(true);
		}
	}

	/**
	 * Adapts the contact for the list. The row shows either a domain's callable numbers or the
	 * shared vCard phone view, depending on the item's runtime type.
	 */
	public class MultiDomainPhoneListAdapter extends BaseAdapter
	{
		static final String CALLABLE_PHONE_TAG = "CALLABLE_PHONE_TAG";
		static final String CALLBACK_PHONE_TAG = "CALLBACK";

		Context				_context;
		View				_vcardView;
		OneMultiDomainContact	_mutliDomainContact;
		String				_notSetLabel = null;

		MultiDomainPhoneListAdapter(Context context, OneMultiDomainContact mutliDomainContact,
									View vcardView)
		{
			_context = context;
			_mutliDomainContact = mutliDomainContact;
			_vcardView = vcardView;
			_notSetLabel = _context.getResources().getString(R.string.my_phone_number_not_set);
		}

		@Override
		public int getCount()
		{
			// Only position 0 is ever requested, which is the global identity. The domain-identity
			// branch of getItem is reached only if this count grows.
			return 1;
		}

		@Override
		public Object getItem(int position)
		{
			if(position == 0)
				return _mutliDomainContact.getMyGlobalIdentity();

			return _mutliDomainContact.getDomainIdentity(position -1);
		}

		@Override
		public long getItemId(int position)
		{
			// Every row reports id 0.
			return 0;
		}

		@Override
		public View getView(int position, View viewToUse, ViewGroup parent)
		{
			View					rowView = viewToUse;
			OneDomainContact		oneDomainContact;
			OneContact displayItem = (OneContact) getItem(position);
			TextView				tv;
			CharSequence			txtValue;

			// Items of OneDomainContact or a subclass get a domain_phone row, and any other item
			// gets the activity's vCard view.
			if(OneDomainContact.class.isAssignableFrom(displayItem.getClass()))
			{
				// A recycled view is reused only if it carries the domain-row tag. The vCard view
				// is tagged CALLBACK, so it is never refilled as a domain row.
				if((viewToUse == null) || (!CALLABLE_PHONE_TAG.equals(viewToUse.getTag())))
				{
					LayoutInflater inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					rowView = inflater.inflate(R.layout.domain_phone, null);

					rowView.setTag(CALLABLE_PHONE_TAG);
				}

				oneDomainContact = (OneDomainContact) displayItem;

				byte[] bb = oneDomainContact.getDomainIcon();
				// An icon array that is null or empty hides the whole domain info block instead of
				// decoding nothing.
				if ((bb != null) && (bb.length > 0))
				{
					rowView.findViewById(R.id.domain_info_root).setVisibility(View.VISIBLE);
					((ImageView) rowView.findViewById(R.id.domain_icon)).setImageBitmap(BitmapFactory.decodeByteArray(bb, 0, bb.length));
				}
				else
				{
						rowView.findViewById(R.id.domain_info_root).setVisibility(View.GONE);
				}
				((TextView) rowView.findViewById(R.id.domain_name)).setText(oneDomainContact.getDomainName());

				tv = (TextView) rowView.findViewById(R.id.domain_mobile_number);
				txtValue = oneDomainContact.getCallableMobilePhoneNumber();
				// The number is written only when it is non-empty, so an empty value leaves the
				// row's existing text in place.
				if((txtValue != null) && (txtValue.length() > 0))
					tv.setText(txtValue);

				tv = (TextView) rowView.findViewById(R.id.domain_office_number);
				txtValue = oneDomainContact.getCallableOfficePhoneNumber();
				if((txtValue != null) && (txtValue.length() > 0))
					tv.setText(txtValue);
			}
			else
			{
				// The same vCard view instance is returned every time, so its EditTexts keep their
				// contents and watchers across list redraws.
				rowView = _vcardView;
			}

			return rowView;
		}

	}

	@Override
	public void onDataChangedListener(Object item)
	{
		// Reloads whenever the store reports a change. The store's item argument is not used.
		_loadUpMyInfo();
	}
}
