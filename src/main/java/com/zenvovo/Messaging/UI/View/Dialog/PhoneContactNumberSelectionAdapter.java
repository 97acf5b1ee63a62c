/*
 * Supplies rows for choosing one of a contact's phone numbers, reusing the sign-out dialog's row
 * layout; each row's sign_out_item_text reads as the phone type, a colon and the display number.
 */
package com.zenvovo.Messaging.UI.View.Dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zenvovo.Messaging.R;
import com.zenvovo.Messaging.UI.Model.object.OneContactPhone;

import java.util.ArrayList;

public class PhoneContactNumberSelectionAdapter extends ArrayAdapter<OneContactPhone>
{	
	private LayoutInflater _inflater;
	private ArrayList<OneContactPhone> _phoneNumberList;
	
	public PhoneContactNumberSelectionAdapter( Context context, ArrayList<OneContactPhone> signOutOptions)
	{
		super (context, R.layout.sign_out_dialog_item, signOutOptions );
		_phoneNumberList = signOutOptions;
		_inflater = LayoutInflater.from(context);		
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View menuRow = convertView;
		
		if ( menuRow == null)
		{
			menuRow = _inflater.inflate(R.layout.sign_out_dialog_item, null );
		}
		
		TextView textView = ( TextView) menuRow.findViewById(R.id.sign_out_item_text);
		String phoneNumber = _phoneNumberList.get(position).getLocalPhoneType();
		
		// For a type of "Home" and a number of "1234" the row reads "Home: 1234"; a null type
		// would show as "null" through string concatenation.
		phoneNumber += ": " + _phoneNumberList.get(position).getDisplayPhoneNumber();
		textView.setText( phoneNumber);		
		
		return menuRow;
	} 
}
