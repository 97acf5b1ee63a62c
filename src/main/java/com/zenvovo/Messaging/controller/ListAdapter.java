/*
 * Connects a ModelInterface store to a ListView. Counts and items come from the model, while a
 * ListItem inflates, types and fills each row. Each row view is tagged with its type, so a
 * recycled view of another type is rebuilt. It also supplies section data to PinnedHeaderListView,
 * showing a header on the first row of each section once setIsPinnedHeader(true) is called. In
 * select mode it keeps a list of selected positions and marks those rows activated. Until
 * setInterface is called, the list is empty.
 */
package com.zenvovo.Messaging.controller;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.zenvovo.Messaging.R;
import com.zenvovo.Messaging.UI.Model.ModelInterface;
import com.zenvovo.Messaging.UI.View.ListItem;
import com.zenvovo.imprivatalib.ui.view.PinnedHeaderListView;

import java.util.ArrayList;
import java.util.List;

public class ListAdapter extends BaseAdapter implements SectionIndexer, PinnedHeaderListView.PinnedHeaderAdapter {

	/* Controllable variables */
	private boolean _alternateColors;
	/**
	 * Off until setIsPinnedHeader(true); while false, every header is hidden and
	 * getPinnedHeaderState returns 0.
	 */
	private boolean _isPinnedHeader;

	/* Item specific variables */
	protected Context _context;
	protected ListItem _item;

	/* The interface providing access to the model */
	protected ModelInterface _modelInterface;
	
	private boolean _listSelectModeEnabled;
	/**
	 * Holds list positions, which match item ids because getItemId returns the position.
	 */
	private List<Integer> _listSelectedItem;

	public ListAdapter(Context context, ListItem item) {
		_context = context;
		_item = item;
		_alternateColors = false;
		_isPinnedHeader = false;
		_listSelectedItem = new ArrayList<Integer>();
	}

	/**
	 * Set the initial interface
	 * @param iface
	 */
	public void setInterface( ModelInterface iface ){
		_modelInterface = iface;
	}
	
	/**
	 * Stores the alternate row colors flag
	 * 
	 * @param alternateColors
	 */
	public void setAlternateColors( boolean alternateColors ){
		_alternateColors = alternateColors;
	}
	
	public void notifyDataSetChanged(){
		// On the main thread the base notify runs at once. From any other thread the call reposts
		// itself through runOnUiThread, which needs _context to be an Activity.
		if (Looper.getMainLooper().getThread() == Thread.currentThread())  {
			super.notifyDataSetChanged();
		}
		else
		{
			Log.i("Assertion","Calling adapter.notifyDataSetChanged from non-UI thread!!!!.  Luckily we fold it onto the UI thread.");
			((Activity)_context).runOnUiThread(new Runnable() {
			    @Override
			    public void run() {
			    	ListAdapter.this.notifyDataSetChanged();
			    }
			});
		}
	}

	public void updateItem(int iPosition, View iView) {
		Object itemData = getItem(iPosition);
		if (itemData != null && iView != null) {
			_item.setupItem(iView, itemData);
		}
	}

	@Override
	public int getViewTypeCount() {
		return _item.getViewTypeCount();
	}
	
	@Override
	public int getItemViewType(int position) {
		Object dataObj = getItem(position);
		return dataObj == null ? 0 : _item.getType(dataObj);
	}
	
	@Override
	public int getCount() {
		return (_modelInterface == null) ? 0 : _modelInterface.getStoreCount();
	}

	@Override
	public Object getItem(int position) {
		// getCount is 0 without a model, so the list does not request items in that case.
		return (_modelInterface == null) ? 0 : _modelInterface.getItemFromStore( position );
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Inflates a new placeholder view on each call, with the context of this adapter.
	 */
	protected View getViewForNullObject(){
		LayoutInflater inflater = (LayoutInflater)
        _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		return inflater.inflate( R.layout.null_view, null );
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Object dataObj = getItem(position);
		View newView = convertView;
		
		if( dataObj == null ){
			// Defensive: the model may return no data for this position
			Log.d("getView", String.format("******* Position: %d is null, this can happen and dealt with!!!! *******",position));
			// Force a refresh of this ListView
			notifyDataSetChanged();
			// The placeholder gets no tag, so when it is recycled the tag check below builds a new
			// row for it.
			newView = getViewForNullObject();
		}
		else {
		
			// The tag holds the row type written at the end of this method. A missing tag, or a
			// type that differs from the item's, means the recycled view cannot be reused.
			if (convertView == null || convertView.getTag() == null) {
				newView = _item.getView(_context, dataObj);
			}
			else if (_item.getType(dataObj) != ((Integer)convertView.getTag()).intValue()) {
				// The recycled view has a different type, create a new one
				Log.d("getView", String.format("Position: %d got leaked and we had to create the view again",position));
				newView = _item.getView(_context, dataObj);
			}
				
			Log.d("getView", String.format("Position: %d - Type: %d",position, _item.getType(dataObj)));
			_item.setupItem(newView, dataObj);
			
			if( _listSelectModeEnabled ){
				// A row is activated exactly when its position is in the selection list.
				_item.setActivated(newView, dataObj, _listSelectedItem.contains(position));
			}

			bindSectionHeader(newView, position);
			// The tag is set last, after setup, so the next recycling compares against the type
			// this view was built for.
			newView.setTag(_item.getType(dataObj));
		}

		return newView;
	}
	
	@Override
	public int getPositionForSection(int section) {
		return (_modelInterface == null) ? -1 : _modelInterface.getPositionForSection(section);
	
	}

	@Override
	public int getSectionForPosition(int position) {
		return (_modelInterface == null) ? -1 : _modelInterface.getSectionForPosition(position);	
	}

	@Override
	public Object[] getSections() {
		return (_modelInterface == null) ? null : _modelInterface.getSections( );
	}

	
	/*
	 * implements PinnedHeaderAdapter - the pinned header is enabled by setIsPinnedHeader(true)
	 */
    @Override
    public int getPinnedHeaderState(int position) {
        // Returns 2 for the last row before the next section and 1 otherwise. For example, with
        // section 1 starting at 5, position 4 gives 2 and position 3 gives 1. Returns 0 when the
        // header is off, there are no sections, the list is empty or the position is negative.
        if (!_isPinnedHeader || getSections() == null || position < 0 || getCount() == 0) {
            return 0;
        }

        int section = getSectionForPosition(position);
        int nextSectionPosition = getPositionForSection(section + 1);
        if (nextSectionPosition != -1 && position == nextSectionPosition - 1) {
            return 2;
        }

        return 1;
    }

    @Override
    public void configurePinnedHeader(View v, int position, int alpha) {
        if (!_isPinnedHeader || getSections() == null) return;
    	int section = getSectionForPosition(position);
        TextView pinnedLabel = (TextView)v.findViewById(R.id.pinned_header_text);

        if (pinnedLabel != null) {
        	// The length check keeps a section index past the end of the array from throwing.
        	if( getSections().length > section )
        		pinnedLabel.setText(getSections()[section].toString());
        }
    }

	//Add name into view header
    public void bindSectionHeader(View itemView, int position) {
    	
    	
    	if (_isPinnedHeader && getSections() != null) {

    		View headerView = itemView.findViewById(R.id.pinned_header);
    		if( headerView != null ){
    			int section = getSectionForPosition(position);
    			// Only a section's first row shows the header. For example, if section 1 starts at
    			// 5, row 5 shows it and row 6 hides it.
    			boolean displaySectionHeader = (getPositionForSection(section) == position);
    			if (displaySectionHeader) {
    				headerView.setVisibility(View.VISIBLE);
    				TextView pinnedLabel = (TextView)headerView.findViewById(R.id.pinned_header_text);
    				if (pinnedLabel != null) 
    					if( getSections().length > section )
    						pinnedLabel.setText(getSections()[section].toString());
    			} else {
    				// Row 0 keeps the header's space as INVISIBLE, while other non-first rows
    				// collapse it with GONE.
    				if (position == 0)
    					headerView.setVisibility(View.INVISIBLE);
    				else
    					headerView.setVisibility(View.GONE);
    			}
    		}
    	}
    	else
    	{
    		View headerView = itemView.findViewById(R.id.pinned_header);
    		if (headerView != null)
    			headerView.setVisibility(View.GONE);
    	}
    }
    
    public void setIsPinnedHeader( boolean isPinned){
    	_isPinnedHeader = isPinned;
    }
    
    public boolean setListItemClicked(int pos, View v)
    {
    	
    	if( _listSelectModeEnabled ){
    		
    		// Toggles membership; remove(Integer.valueOf(pos)) removes by value, whereas
    		// remove(int) would remove by index.
    		if( _listSelectedItem.contains(pos))
    			_listSelectedItem.remove(Integer.valueOf(pos));
    		else
    			_listSelectedItem.add(pos);
    		
    		Object dataObj = getItem(pos);
    		
    		_item.setActivated(v, dataObj, _listSelectedItem.contains(pos));
    		
    		return true;
    	}
    	
    	return false;
    }
    
    public boolean getListSelectModeEnabled(){
    	return _listSelectModeEnabled;
    }
    
    public void setListSelectModeEnabled( boolean enabled ){
    	// Refreshes only on an actual change; the selection list is not cleared when the mode is
    	// turned off.
    	if( _listSelectModeEnabled != enabled){
    		_listSelectModeEnabled = enabled;
    		this.notifyDataSetChanged();
    	}
    }
    
    public int getSelectedItemCount(){
    	if( _listSelectedItem == null)
    		return 0;
    	return _listSelectedItem.size();
    }
    
    /**
     * Returns the adapter's own list, so changes by the caller change the selection directly.
     */
    public List<Integer> getSelectedItemList(){
    	return _listSelectedItem;
    }
    
    public void clearSelectedItems(){
    	_listSelectedItem.clear();
    	this.notifyDataSetChanged();
    }
    
    public void selectAllItems(){
    	// Adds only positions not already present, so repeated calls never create duplicates.
    	for( int i=0; i< getCount(); i++){
    		// skip items that are already selected
    		if( !_listSelectedItem.contains(i))
    			_listSelectedItem.add(Integer.valueOf(i));
    	}
    	
    	this.notifyDataSetChanged();
    }
}
