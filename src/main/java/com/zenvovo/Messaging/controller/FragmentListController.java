/*
 * Drives a ListView whose ListAdapter reads from the page's model interface, handling taps, long
 * taps, multi-select delete and search. The controller registers itself as update handler of
 * whichever interface the adapter shows, so onUpdate refreshes the list and, when no filter is
 * active, records the unfiltered count used for the empty page. startSearch moves the adapter and
 * handler to the search interface and resetSearchInterface moves them back. setListView must run
 * before setupList, which also reads getInterface; select-mode changes invalidate the menu so
 * onCreateOptionsMenu can switch to the delete menu.
 */
package com.zenvovo.Messaging.controller;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zenvovo.Messaging.R;
import com.zenvovo.Messaging.UI.Model.InterfaceUpdateHandler;
import com.zenvovo.Messaging.UI.Model.ModelInterface;
import com.zenvovo.Messaging.UI.Model.ModelItemBase;
import com.zenvovo.Messaging.UI.View.ListItem;
import com.zenvovo.compatibility.OnTextListener;

import java.util.ArrayList;
import java.util.List;

public class FragmentListController extends FragmentPageController 
implements AdapterView.OnItemClickListener, InterfaceUpdateHandler, 
AdapterView.OnItemSelectedListener,
AdapterView.OnItemLongClickListener, OnTextListener {

	/**
	 * Null outside a search and empty at its start; onUpdate treats both as unfiltered.
	 */
	protected String _searchFilter;
	protected MenuItem _searchItem;
	/**
	 * Store size without a filter; it decides the empty page, so a search with no hits does not
	 * hide the list.
	 */
	protected int _unfilteredStoreCount;
	protected ListView _listView;
	protected ListItem _listItem;
	protected ListAdapter _listAdapter;
	/**
	 * Delete-confirmation texts; any still null are filled in by setListView.
	 */
	protected String _longSelectString, _longSelectPlString,
			_longSelectConfirmButton;
	protected Drawable _longSelectConfirmIcon;
	protected View _emptyView;
	
	private boolean _itemClickEnabled = true;
	private boolean _longClickMultiSelectEnabled = false;
	private boolean _emptyPageEnabled = false;

	/**
	 * Fills in unset delete-confirmation texts and icon, then stores the list view; call it before
	 * setupList.
	 */
	public void setListView(ListView listView) {

		if (_longSelectString == null)
			_longSelectString = _resources
					.getString(R.string.menu_delete_confirm_single);
		if (_longSelectPlString == null)
			_longSelectPlString = _resources
					.getString(R.string.menu_delete_confirm_multiple);
		if (_longSelectConfirmButton == null)
			_longSelectConfirmButton = _resources
					.getString(R.string.label_delete);
		if (_longSelectConfirmIcon == null) {
			// The icon is resolved from a theme attribute, so it follows the current theme.
			int[] att = new int[] { R.attr.absDeleteDrawable };
			TypedArray a = _context.getTheme().obtainStyledAttributes(att);
			int iconResId = a.getResourceId(0, 0);
			// The resource id is read before the TypedArray is recycled, as recycled arrays must
			// not be used.
			a.recycle();
			_longSelectConfirmIcon = _context.getResources().getDrawable(
					iconResId);

		}
		_listView = listView;
	}

	/**
	 * Replaces any earlier adapter, binds it to the current main interface, and routes click,
	 * selection and long-click events to this controller.
	 */
	public void setupList(ListItem item) {
		_listItem = item;
		_listAdapter = new ListAdapter(_context, _listItem);
		_listAdapter.setInterface(getInterface());
		_listView.setAdapter(_listAdapter);
		_listView.setOnItemClickListener(this);
		_listView.setOnItemSelectedListener(this);
		_listView.setOnItemLongClickListener(this);
	}

	public void setAlternateColors(boolean alternate) {
		_listAdapter.setAlternateColors(alternate);
	}

	public void setItemClickEnabled(boolean enable) {
		_itemClickEnabled = enable;
	}

	@Override
	public void setInterface(ModelInterface store) {
		super.setInterface(store);
		// Taken at registration so the empty page has a count before the first update arrives.
		_unfilteredStoreCount = store.getStoreCount();
		// Uses getInterface rather than store, because the base class swaps a null store for a
		// default object.
		getInterface().setUpdateHandler(this);

	}

	public void setSelectedItemPosition(int position) {
		setSelectedItemPosition(position, 0);
	}

	public void setSelectedItemPosition(int position, int offsetFromTop) {

        // -1 means no saved position, so the list scrolls to the top.
        if (position == -1)
        {
            position=0;
            offsetFromTop=0;
        }
		if (getInterface().getStoreCount() == 0) {
			Log.d("Item", "Item Selected: no items in model");
			return;
		}
		// Out-of-range requests are logged and ignored, e.g. position 12 with 10 items.
		if (position >= getInterface().getStoreCount())

		{
			Log.d("Item",
					"Item Selected: position requested: "+String.valueOf(position)+", Count: "
							+ String.valueOf(getInterface().getStoreCount()));
			return;
		}
		_listView.setSelectionFromTop(position, offsetFromTop);
		Log.d("Item", "Item Selected: "+String.valueOf(position)
				+ " From Top: "+String.valueOf(offsetFromTop));
	}

	public void setListSelectModeEnabled(boolean enabled) {
		// The selection is cleared only when leaving a mode that was on, so turning it off twice
		// does nothing extra.
		if (!enabled && _listAdapter.getListSelectModeEnabled())
			_listAdapter.clearSelectedItems();
		_listAdapter.setListSelectModeEnabled(enabled);
		_listAdapter.notifyDataSetChanged();

		// Rebuilds the menu so onCreateOptionsMenu can show or drop the delete menu.
		_actionBarController.invalidateOptionsMenu();
	}
	
	public void setLongClickMultiSelectEnabled(boolean longClickMultiSelect) {
		_longClickMultiSelectEnabled = longClickMultiSelect;
	}
	
	public void setEmptyPageEnabled(boolean emptyPageEnabled) {
		_emptyPageEnabled = emptyPageEnabled;
	}
	
	public void updateEmptyPageView() {
		// Until the model is ready, visibility is left as it is.
		if (_emptyPageEnabled && _emptyView != null && 
				_listAdapter != null && getInterface().modelReady()) {
			
			// make sure to check the store count not the size of the list adapter
			if (_unfilteredStoreCount == 0) {
				_listView.setVisibility(View.GONE);
				_emptyView.setVisibility(View.VISIBLE);
			
			} else {
				_listView.setVisibility(View.VISIBLE);
				_emptyView.setVisibility(View.GONE);
							
			}
		}
	}

	@Override
	public boolean onBackKeyPressed() {
		if (_listAdapter != null && _listAdapter.getListSelectModeEnabled()) {
			setListSelectModeEnabled(false);
			return true;
		}

		return super.onBackKeyPressed();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (_listAdapter == null)
			return false;
		// In select mode the action bar turns blue, the title counts the selection (3 rows give "3
		// Items Selected"), and the delete menu is loaded.
		if (_listAdapter.getListSelectModeEnabled()) {
			_actionBarController.setBackgroundDrawable(new ColorDrawable(
					_resources.getColor(R.color.blue_selector))); // set it to blue
			_actionBarController.setNavigationBarVisibility(false);
			_actionBarController.setCustomTitle(String.format("%d Items Selected", _listAdapter.getSelectedItemCount()), 
					_context.getResources().getColor(R.color.sys_white)); // set the title to white
			_menuResourceId = R.menu.menu_delete;
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_delete:
			if (_listAdapter.getListSelectModeEnabled()) {
				AlertDialog.Builder alert = new AlertDialog.Builder(_context);
				alert.setIcon(_longSelectConfirmIcon);
				alert.setTitle(_longSelectConfirmButton);
				// One selected row uses the singular text; two or more format the plural text with
				// the count.
				alert.setMessage(_listAdapter.getSelectedItemCount() > 1 ? String
						.format(_longSelectPlString,
								_listAdapter.getSelectedItemCount())
						: _longSelectString);

				alert.setPositiveButton(_longSelectConfirmButton,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Positions are resolved to items before any deletion, so deleting
								// by key cannot shift positions still to be read.
								List<Integer> list = _listAdapter
										.getSelectedItemList();

								List<ModelItemBase> itemsToDelete = new ArrayList<ModelItemBase>();

								for (int i = 0; i < list.size(); i++) {
									int position = list.get(i);
									ModelItemBase mi = (ModelItemBase) getInterface()
											.getItemFromStore(position);
									// Positions that no longer map to an item are skipped.
									if (mi != null)
										itemsToDelete.add(mi);

								}
								for (int i = 0; i < itemsToDelete.size(); i++)
									getInterface().itemDeleted(
											itemsToDelete.get(i).getKey());

								_listAdapter.clearSelectedItems();
							}
						});
				alert.setNegativeButton(
						_resources.getString(R.string.label_cancel),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								_listAdapter.clearSelectedItems();
							}
						});
				AlertDialog deleteConfirmDialog = alert.create();
				deleteConfirmDialog.show();

				// Select mode ends as soon as the dialog shows; the selection itself survives
				// until either button clears it.
				_listAdapter.setListSelectModeEnabled(false);

				_actionBarController.invalidateOptionsMenu();
				return true;
			}
			break;

		case R.id.menu_search:
			// Falls through to the base class when there is no search interface.
			if (startSearch(item))
				return true;
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (!_itemClickEnabled)
			return;
		// The adapter gets the click first; only an unhandled click reaches the listener, with the
		// item read from the main interface.
		if (!_listAdapter.setListItemClicked(position, view)) {
			// item did not handle that
			// hook up and call the onItemClicked
			if (_onItemClickedListener != null) {
				Object item = getInterface().getItemFromStore(position);
				if (item != null)
					_onItemClickedListener.onItemClicked(item);
			}
		}
		// Deselecting the last row leaves select mode.
		if (_listAdapter.getSelectedItemCount() == 0)
			_listAdapter.setListSelectModeEnabled(false);

		// While searching, the back option and menu are left alone.
		if (!_actionBarController.isSearching()) {
			updateHomeBackOption();
			_actionBarController.invalidateOptionsMenu();
		}

	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Returning true consumes the long press even when clicks are off, so no plain click
		// follows it.
		if (!_itemClickEnabled) {
			return true;
		}
		// A long press enters select mode only when multi-select is configured; otherwise it
		// switches select mode off.
		_listAdapter.setListSelectModeEnabled(_longClickMultiSelectEnabled);
		boolean handled = _listAdapter.setListItemClicked(position, view);
		_actionBarController.invalidateOptionsMenu();
		return handled;
	}
	
	public boolean startSearch(MenuItem item) {
		_searchItem = item;

		if (getSearchInterface() == null)
			return false;

		_actionBarController.getSearchView().setOnTextListener(this);

		// Only the shown interface reports updates, so the main store cannot refresh the list
		// during a search.
		getInterface().setUpdateHandler(null);
		getSearchInterface().setUpdateHandler(this);
		_listAdapter.setInterface(getSearchInterface());
		getSearchInterface().sendEvent(5);

		// The search starts with an empty filter, sent to the search interface as event 6.
		setSearchFilter("");

		_actionBarController.startSearch(item);
		return true;
	}

	@Override
	public boolean cancelSearch() {
		// Acts only when a search is open, but the flags below are reset and true is returned
		// either way.
		if (_actionBarController.isSearching()) {
			_actionBarController.cancelSearch();
			resetSearchInterface();

		}
		_doNotCancelSearch = false;
        _bCancelSearchOnVisibility = false;
        return true;
	}

	private void setSearchFilter(String filter) {
		_searchFilter = filter;
		getSearchInterface().sendEvent(6,
				_searchFilter);
	}

	private void resetSearchInterface() {
		// A null filter lets onUpdate record the unfiltered count again.
		_searchFilter = null;
		getSearchInterface().setUpdateHandler(null);
		getInterface().setUpdateHandler(this);
		_listAdapter.setInterface(getInterface());
		// Refreshed at once so the list shows main rows before any update arrives.
		_listAdapter.notifyDataSetChanged();
		getSearchInterface().sendEvent(5);
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		setSearchFilter(newText);
		return true;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		setSearchFilter(query);
		return true;
	}

	@Override
	public void onQueryTextCancelled() {
		resetSearchInterface();
	}

	@Override
	protected void onVisibilityChanged(boolean visible) {
		super.onVisibilityChanged(visible);
		if (visible) {
			// Re-registers on the main interface each time the page is shown, then refreshes the
			// list and empty page.
			ModelInterface store = getInterface();
			if (store != null)
				store.setUpdateHandler(this);

			if (_listAdapter != null)
				_listAdapter.notifyDataSetChanged();
		
			updateEmptyPageView();
		} 
	}

	@Override
	public void onUpdate() {
		if (_listAdapter != null)
			_listAdapter.notifyDataSetChanged();

		// While a filter is set, the recorded count is kept, so the empty page keeps following the
		// unfiltered store.
		if (_searchFilter == null || _searchFilter.length() == 0)
			_unfilteredStoreCount = getInterface().getStoreCount();
		
		if (_emptyPageEnabled && _emptyView != null)
			updateEmptyPageView();
	}

	/**
	 * The changed position is ignored; the whole list is refreshed.
	 */
	@Override
	public void onUpdate(int position) {
		onUpdate();
	}

	/**
	 * As with onUpdate(int), the position and object are ignored.
	 */
	@Override
	public void onUpdate(int position, Object obj) {
		onUpdate();
	}

	/**
	 * Selection events are only logged.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		Log.d("Item", "On Item Selected: "+String.valueOf(position));

	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		Log.d("Item", "Nothing");

	}
	
}
