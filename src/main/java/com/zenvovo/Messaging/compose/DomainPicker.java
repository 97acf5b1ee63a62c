/*
 * Shows a single-choice dialog of domains and reports the picked domain id to a
 * DomainPickerListener. When the first contact is a phone contact, it lists the user's own domains
 * from DomainListStore. Otherwise it lists the recipients' domains plus a trailing "global" entry
 * with a null id. showDomainPicker returns false and shows nothing when the recipients span at
 * most one domain, and the caller should then send without a domain. When it returns true, the
 * listener set through setDomainPickerListener is called only after Send is pressed with an item
 * checked. A null id is reported as "Global", and cancelling reports nothing.
 */
package com.zenvovo.Messaging.compose;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvovo.Messaging.R;
import com.zenvovo.Messaging.UI.Model.ModelUtility;
import com.zenvovo.Messaging.UI.Model.context.liststore.DomainListStore;
import com.zenvovo.Messaging.UI.Model.object.OneContact;
import com.zenvovo.Messaging.UI.Model.object.OneDirectory;
import com.zenvovo.Messaging.UI.Model.object.OneDomainInfo;

import java.util.ArrayList;

public class DomainPicker {
    private DomainPickerListener _domainPickerListener;
	private Context _context;
	/**
	 * Shared by every instance and decoded once on the first construction; it is used for the
	 * global entry and for own domains that have no icon.
	 */
	private static Bitmap _global_domain_icon = null;

    public static int getDomainCount(OneContact[] recipientList) {
    	return ModelUtility.getDomainCount(recipientList);
    }

    public DomainPicker(Context context) {
    	_context = context;
    	if (_global_domain_icon == null) {
        	Resources resources = context.getResources();
    		_global_domain_icon  = BitmapFactory.decodeResource(resources, R.drawable.directory);
    	}
    }

    // return false if a domain picker isn't needed, true otherwise
    public boolean showDomainPicker(OneContact[] contacts, String title, String button) {
    	boolean bSelfDomain;
    	BaseAdapter adapter;

    	bSelfDomain = contacts != null ? contacts[0].isPhoneContact() : false;

    	if (bSelfDomain) {
    		adapter = new DomainListAdapter(_context, DomainListStore.getInstance());
    	} else {
    		adapter = new DomainListAdapter(_context, contacts);
    		// The count includes the extra global entry, so one real domain gives 2 and skips the
    		// dialog, while two real domains give 3 and show it. The own-domain mode always shows
    		// the dialog.
    		if (adapter.getCount() <= 2) {
    			return false;
    		}
    	}

    	final AlertDialog.Builder b = new AlertDialog.Builder(_context);
    	b.setTitle(_context.getResources().getString(R.string.dialog_choose_org_title));

    	LayoutInflater inflater = LayoutInflater.from(_context);    	
    	View dialogView = inflater.inflate(R.layout.select_domain_for_send, null);
    	TextView tv = (TextView) dialogView.findViewById(R.id.select_domain_help);
    	tv.setText(title);

    	final ListView list = (ListView) dialogView.findViewById(R.id.select_domain_list);
    	list.setAdapter(adapter);

    	b.setView(dialogView);

    	final BaseAdapter baseAdapter = adapter;
    	final boolean isSelfDomain = bSelfDomain;
    	b.setPositiveButton(button, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
                int pos = list.getCheckedItemPosition();
                // Nothing is reported when no row is checked.
                if (pos >= 0) {
            		// Own-domain rows hold OneDirectory objects and recipient rows hold
            		// OneDomainInfo objects; the global row's null id becomes "Global".
            		CharSequence domain = isSelfDomain ? ((OneDirectory)baseAdapter.getItem(pos)).getDomainId() : ((OneDomainInfo)baseAdapter.getItem(pos)).getDomainId();
                    sendDomainPickerResult(domain == null ? "Global" : domain);
                }
			}
		});

    	b.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface arg0) {}
		});

    	final AlertDialog alert = b.create();
    	alert.show();

    	// getButton is only usable after show(). Send starts disabled so it cannot be pressed
    	// before a row is tapped.
    	alert.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);

    	list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The first tap enables Send, and setSelection redraws the rows so only the tapped
				// one shows a checkmark.
				alert.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
				((DomainListAdapter) arg0.getAdapter()).setSelection(arg2);
			}
    	});

    	return true;
	}

    /**
     * Backs the list in one of two modes, set by which constructor runs. In contact mode, getCount
     * and getItem add a synthetic global row after the real domains.
     */
    private class DomainListAdapter extends BaseAdapter {
		Context _context;
		Object[] _domains;
		/**
		 * -1 means no row is selected yet, so every row starts unchecked.
		 */
		int _currentSelected = -1;
		boolean _isSelfDomain = false;

		public DomainListAdapter(Context context, DomainListStore selfDomains) {
			_context = context;
			selfDomains.setManagedAllStateEnabled(false);
			ArrayList<OneDirectory> domains = new ArrayList<OneDirectory>();
			// Copies the store's items into an array so the adapter keeps a fixed snapshot.
			for (int ii = 0; ii < selfDomains.getDataStoreCount(); ii++) {
				domains.add((OneDirectory) selfDomains.getItemFromStore(ii));
			}
			_domains = domains.toArray();
        	_isSelfDomain = true;
		}

		public DomainListAdapter(Context context, OneContact[] contacts) {
			_context = context;
			_domains = ModelUtility.getDomains(contacts);
			_isSelfDomain = false;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.directory_item_checked, null);
			}

			CheckedTextView domainName = (CheckedTextView)convertView.findViewById(R.id.directory_info_name);

			if (!_isSelfDomain) {
				return setDomainListDialogViewWithContacts(convertView, domainName, position);
			} else {
				return setDomainListDialogViewWithSelf(convertView, domainName, position);
			}
		}


		@Override
		public int getCount() {
			if (_isSelfDomain) {
				return _domains != null ? _domains.length : 0;
			} else {
				// The +1 is the global row; a null domain array gives 0 rows in either mode.
				return _domains != null ? _domains.length + 1 : 0;
			}
		}

		@Override
		public Object getItem(int location) {
			if (_isSelfDomain) {
				return _domains[location];
				
			} else {
				// An index equal to _domains.length yields a new global-row object on every call,
				// with a null id and no logo.
				return location < _domains.length ? _domains[location]
						: new OneDomainInfo(null,	// domain ID
											_context.getString(R.string.global_domain_label),	// domain name
											_context.getString(R.string.global_domain_label),	// label
											null		// logo icon
											);
			}
		}

		@Override
		public long getItemId(int arg0) {
			// Ids are unused; selection is tracked by position.
			return 0;
		}

		public void setSelection(int position) {
			// Redraws only when the selection actually changes.
			if (position != _currentSelected) {
				_currentSelected = position;
				notifyDataSetChanged();
			}
		}

		/**
		 * Non-empty icon bytes are decoded. Without an icon, the global row gets the shared
		 * directory image and other rows get none, which also clears any image left on a reused
		 * row.
		 */
		private View setDomainListDialogViewWithContacts(View convertView, CheckedTextView domainName, int position){
			OneDomainInfo domain = (OneDomainInfo)getItem(position);
			byte[] icon = domain.getDomainIcon();
			domainName.setText(domain.getDomainName());
			ImageView domainIcon = (ImageView) convertView.findViewById(R.id.directory_picker_item_icon);
			if (icon != null && icon.length != 0) {
				domainIcon.setImageBitmap(BitmapFactory.decodeByteArray(icon, 0, icon.length));
			} else {
				if (domain.getDomainId() == null) {
					domainIcon.setImageBitmap(_global_domain_icon);
				} else {
					domainIcon.setImageBitmap(null);
				}
			}
			domainName.setChecked(position == _currentSelected);

			return convertView;
		}

		private View setDomainListDialogViewWithSelf(View convertView, CheckedTextView domainName, int position){
			OneDirectory domain = (OneDirectory) getItem(position);

			byte[] domainIcon_bytes = domain.getIcon();
			domainName.setText(domain.getDisplayName());

			ImageView domainIcon = (ImageView) convertView.findViewById(R.id.directory_picker_item_icon);

			if (domainIcon_bytes != null) {
				// In own-domain mode, a null or empty icon falls back to the shared directory
				// image.
				domainIcon.setImageBitmap(domainIcon_bytes.length==0?_global_domain_icon:BitmapFactory.decodeByteArray(domainIcon_bytes, 0, domainIcon_bytes.length));
			} else {
				domainIcon.setImageBitmap(_global_domain_icon);
			}
			domainName.setChecked(position == _currentSelected);

			return convertView;
		}
    }

    public interface DomainPickerListener {
    	void onDomainPickerResult(CharSequence domain);
	}

    /**
     * Replaces any earlier listener; it only has to be set before Send is pressed.
     */
    public void setDomainPickerListener(DomainPickerListener callback) {
    	_domainPickerListener = callback;
    }

    private void sendDomainPickerResult(CharSequence domain) {
    	// With no listener set, the picked domain is dropped.
    	if (_domainPickerListener != null) {
    		_domainPickerListener.onDomainPickerResult(domain);
    	}
    }
}
