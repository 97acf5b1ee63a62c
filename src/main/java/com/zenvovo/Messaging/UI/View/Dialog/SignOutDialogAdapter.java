/*
 * Supplies rows for the sign-out option list: each row is sign_out_dialog_item with its
 * sign_out_item_text set to the string at that position.
 */
package com.zenvovo.Messaging.UI.View.Dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zenvovo.Messaging.R;

import java.util.ArrayList;

public class SignOutDialogAdapter extends ArrayAdapter<String> 
{
	/**
	 * The list handed to the superclass, so the adapter's count and the text read by position come
	 * from one list.
	 */
	private ArrayList<String> _signOutOptions;	
	
	private LayoutInflater _inflater;
	
	public SignOutDialogAdapter( Context context, ArrayList<String> signOutOptions)
	{
		super (context, R.layout.sign_out_dialog_item, signOutOptions );
		_signOutOptions = signOutOptions;
		_inflater = LayoutInflater.from(context);		
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// Recycled rows are reused; only the text changes.
		View menuRow = convertView;
		
		if ( menuRow == null)
		{
			menuRow = _inflater.inflate(R.layout.sign_out_dialog_item, null );
		}
		
		TextView textView = ( TextView) menuRow.findViewById(R.id.sign_out_item_text);		
		textView.setText( _signOutOptions.get( position));		
		
		return menuRow;
	} 
}
