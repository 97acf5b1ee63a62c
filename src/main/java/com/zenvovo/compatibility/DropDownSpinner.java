/*
 * A button that opens a popup list just below itself and shows the chosen row's text as its own
 * label. onFinishInflate inflates the popup layout once and wires its ListView, so setAdapter and
 * clicks work only after inflation. onClick sizes a fresh PopupWindow to the wider of the button
 * and the widest row, and it reads each row's width from the NavigationItem that the adapter's
 * getView fills in. Picking a row dismisses the popup, sets the label, stores the index and
 * forwards the event to the selection listener.
 */
package com.zenvovo.compatibility;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.zenvovo.Messaging.R;

public class DropDownSpinner extends Button implements View.OnClickListener, AdapterView.OnItemClickListener 
{
	private Context           				_context;
	private PopupWindow       				_popupWindow;
	private View            				_layoutRoot;
	private ListView          				_listView;
	private AdapterView.OnItemSelectedListener        _onItemSelectedListener;
	/**
	 * Index of the row last shown in the label; starts at 0 and is read by getSelectedItem and
	 * setNavigationItemValue.
	 */
	private int            					_currentSelectedItem;
	
	public DropDownSpinner(Context context) 
	{
		super(context);
		_context = context;
	}

	public DropDownSpinner(Context context, AttributeSet attr) 
	{
		super(context, attr);
		_context = context;
	}

	public DropDownSpinner(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
		_context = context;
	}
	
	protected void onFinishInflate ()
	{
		super.onFinishInflate();
	    LayoutInflater inflate = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);		
		// This view becomes the content of every PopupWindow that onClick creates, so all of them
		// share one ListView.
		_layoutRoot = inflate.inflate(R.layout.navigation_popup, null);
		
		LayoutInflater lInflater = (LayoutInflater) _context.getSystemService(_context.LAYOUT_INFLATER_SERVICE);
		_listView = (ListView) _layoutRoot.findViewById(R.id.listView1);
		_listView.setOnItemClickListener( this );
		_listView.setSelection( 0 );
		this.setOnClickListener( this );
	}
	
	public void setAdapter( ListAdapter adapter )
	{
		_listView.setAdapter( adapter );		
	}

	@Override
	public void onClick(View v) 
	{
		Rect visualRect = new Rect();
		v.getGlobalVisibleRect( visualRect );
		//call this only if we don't have a popup window or is not open
		if(_popupWindow == null || !_popupWindow.isShowing())
		{	
			// The popup starts at the button's visible width, so it is never narrower than the
			// button; e.g. a 200 px button with rows of 150 and 260 gives 260.
			int maxWidth =  visualRect.right -  visualRect.left;
			for ( int i = 0 ; i < _listView.getCount(); i++ )
			{
				// The returned view is discarded; the call runs only so that the adapter writes
				// the row's width into its item's _measuredWidth.
				_listView.getAdapter().getView(i, null, null);		
				
				// The cast requires every adapter item to be a NavigationItem.
				NavigationItem item = (NavigationItem)_listView.getAdapter().getItem(i);
				if ( maxWidth < item._measuredWidth )
					maxWidth = item._measuredWidth;
			}
			
			// A new window is built on each open, at the computed width and with wrapped height;
			// the last argument makes it focusable.
			_popupWindow = new PopupWindow( _layoutRoot, maxWidth, ViewGroup.LayoutParams.WRAP_CONTENT, true);
			//set BG or transparent!
			_popupWindow.setBackgroundDrawable(new BitmapDrawable(_context.getResources()));
			// Together with the background set above, this lets a touch outside the popup close
			// it.
			_popupWindow.setOutsideTouchable(true);
			// A -5 vertical offset draws the popup 5 px up, over the button's bottom edge.
			_popupWindow.showAsDropDown(v, 0, -5);	
		}	
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
	{
		// Rows are only reachable while the popup is open, so _popupWindow has been created by
		// onClick before this runs.
		_popupWindow.dismiss();
		this.setText( _listView.getItemAtPosition(position).toString() );
		_currentSelectedItem = position;
		if ( _onItemSelectedListener != null )
			_onItemSelectedListener.onItemSelected(parent, view, position, id);
	}

	/**
	 * Updates the label and the stored index without notifying _onItemSelectedListener; the index
	 * must be a valid position.
	 */
	public void setSelectedItem(int index) 
	{
		this.setText( _listView.getItemAtPosition(index).toString() );
		_currentSelectedItem = index;
	}
	
	public Object getSelectedItem()
	{
		return _listView.getItemAtPosition(_currentSelectedItem);
	}

	public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener onItemSelectedListener) 
	{
		_onItemSelectedListener = onItemSelectedListener;
	}

	@SuppressLint("NewApi")
	public void setNavigationItemValue(int index, String string) 
	{
		// Only the row currently shown has its label refreshed from the item's toString; any other
		// index returns without effect.
		if ( index != _currentSelectedItem )
			return;
		this.setText( _listView.getItemAtPosition(index).toString() );
	}
}
