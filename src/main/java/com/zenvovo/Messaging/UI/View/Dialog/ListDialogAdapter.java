/*
 * Supplies rows for a list of plain string options: each row is list_dialog_item, with its
 * list_item_text showing the option at that position.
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

public class ListDialogAdapter extends ArrayAdapter<String> 
{
	/**
	 * The list handed to the superclass; getView indexes it by position.
	 */
	private ArrayList<String> _dialogOptions;
	
	
	private LayoutInflater _inflater;
	
	public ListDialogAdapter( Context context, ArrayList<String> options)
	{
		super (context, R.layout.list_dialog_item, options );
		_dialogOptions = options;
		_inflater = LayoutInflater.from(context);		
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View row = convertView;
		
		// A recycled row is reused as is; only its text is replaced below.
		if ( row == null)
		{
			row = _inflater.inflate(R.layout.list_dialog_item, null );
		}
		
		TextView textView = ( TextView) row.findViewById(R.id.list_item_text);		
		textView.setText( _dialogOptions.get( position));
		
		return row;
	} 
}
