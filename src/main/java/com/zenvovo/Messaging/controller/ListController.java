/*
 * Binds a ListView to a ModelInterface through a ListAdapter and turns list touches, menu actions
 * and search text into model calls. setupList must run before setInterface or any other method
 * that uses _listAdapter, because the adapter is created there. The controller registers itself as
 * the update handler of whichever interface feeds the adapter, and every onUpdate overload
 * refreshes the adapter and the empty-page view. Long clicks can enter a multi-select mode whose
 * selection drives the action-bar title and a delete confirmation dialog. startSearch points the
 * adapter at the search interface, and resetSearchInterface points it back at the main one.
 */
package com.zenvovo.Messaging.controller;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
import com.zenvovo.compatibility.ActionBarController;
import com.zenvovo.compatibility.OnTextListener;

import java.util.ArrayList;
import java.util.List;

public class ListController
    extends PageController
    implements
        AdapterView.OnItemClickListener,
        InterfaceUpdateHandler,
        AdapterView.OnItemSelectedListener,
        AdapterView.OnItemLongClickListener,
        OnTextListener
{
    
    /**
     * Null until setupList creates it; most methods here dereference it without a check.
     */
    public ListAdapter _listAdapter;
    public ListView _listView;
    
    public View _emptyView;
    
    protected MenuItem _searchItem;
    protected String _searchFilter;
    protected ListItem _listItem;
    /**
     * Store count of the main interface, taken in setInterface and again on updates that arrive
     * while no search filter is set.
     */
    private int _unfilteredStoreCount;
    
    private boolean _itemClickEnabled = true;
    /**
     * When false, a long click turns multi-select mode off before passing the click to the
     * adapter.
     */
    private boolean _longClickMultiSelectEnabled = false;
    private boolean _emptyPageEnabled = false;
    
    /**
     * Dialog texts and icon for deleting selected items; the constructor fills any that are still
     * null with delete resources, and the plural string is used as a format with the selected
     * count.
     */
    protected String _longSelectString;
    protected String _longSelectPlString;
    protected String _longSelectConfirmButton;
    protected Drawable _longSelectConfirmIcon;
    
    public ListController(View parent, ActionBarController actionBarController)
    {
        super(parent, actionBarController);
        
        if (_longSelectString == null)
            _longSelectString = _resources.getString(R.string.menu_delete_confirm_single);
        
        if (_longSelectPlString == null)
            _longSelectPlString = _resources.getString(R.string.menu_delete_confirm_multiple);
        
        if (_longSelectConfirmButton == null)
            _longSelectConfirmButton = _resources.getString(R.string.label_delete);
        
        if (_longSelectConfirmIcon == null)
        {
            // Resolves the drawable resource id from the current theme's absDeleteDrawable
            // attribute; getResourceId returns 0 if the theme does not set it.
            int icondId = _context.getTheme().obtainStyledAttributes(new int[] {R.attr.absDeleteDrawable}).getResourceId(0,0);
            _longSelectConfirmIcon = _context.getResources().getDrawable(icondId);
        }
        
        // Both lookups search only inside parent and return null if the layout lacks the id;
        // updateEmptyPageView allows _emptyView to be null.
        _listView = (ListView)parent.findViewById(R.id.list_context);
        _emptyView = (View)parent.findViewById(R.id.list_empty);
    }
    
    public void setListView(ListView listView)
    {
        _listView = listView;
    }
    
    /**
     * Creates the adapter for this row type and routes the list's click, selection and long-click
     * callbacks to this controller.
     */
    public void setupList(ListItem item)
    {
        _listItem = item;
        _listAdapter = new ListAdapter(_context, _listItem);
        _listView.setAdapter(_listAdapter);
        _listView.setOnItemClickListener(this);
        _listView.setOnItemSelectedListener(this);
        _listView.setOnItemLongClickListener(this);
    }
    
    public void setAlternateColors(boolean alternateColors)
    {
        _listAdapter.setAlternateColors(alternateColors);
    }
    
    public void setItemClickEnabled(boolean setting)
    {
        _itemClickEnabled = setting;
    }
    
    /**
     * Unlike the base class, a null interface is ignored rather than replaced by the default
     * object, so the current one stays bound.
     */
    @Override
    public void setInterface(ModelInterface inter)
    {
        if (inter == null)
            return;
        
        super.setInterface(inter);
        
        _unfilteredStoreCount = inter.getStoreCount();
        
        _listAdapter.setInterface(inter);

        inter.setUpdateHandler(this);
    }
   
    /**
     * Reads the main interface even while a search is active, and returns 0 when no interface is
     * set.
     */
    private int _getStoreCountDirect()
    {
        return getInterface() == null ? 0 : getInterface().getStoreCount();
    }
    
    public void setSelectedItemPosition(int pos)
    {
        setSelectedItemPosition(pos, 0);
    }

    /**
     * offset is the pixel distance from the list's top edge. INVALID_POSITION means scroll to the
     * top (0, 0). A position at or past the count is only logged: with 5 items, pos 5 does
     * nothing, and pos 4 scrolls.
     */
    public void setSelectedItemPosition(int pos, int offset)
    {
        if (pos == AdapterView.INVALID_POSITION)
        {
            pos = 0;
            offset = 0;
        }
        
        int count = _getStoreCountDirect();
        
        if (count == 0)
        {
            Log.d("Item", "Item Selected: no items in model");
            return;
        }
        
        else if (pos >= count)
        {
            Log.d("Item", "Item Selected: position requested: " + String.valueOf(pos) + ", Count: " + String.valueOf(count));
            return;
        }

        _listView.setSelectionFromTop(pos, offset);
        
        Log.d("Item", "Item Selected: " + String.valueOf(pos) + " From Top: " + String.valueOf(offset));
    }
    
    /**
     * The selection is cleared only when select mode is turned off while it is on. The menu is
     * invalidated so onCreateOptionsMenu can rebuild the action-bar title.
     */
    public void setListSelectModeEnabled(boolean enabled)
    {
        if (!enabled && _listAdapter.getListSelectModeEnabled())
            _listAdapter.clearSelectedItems();
        _listAdapter.setListSelectModeEnabled(enabled);
        _listAdapter.notifyDataSetChanged();
        _actionBarController.invalidateOptionsMenu();
    }
    
    public void setLongClickMultiSelectEnabled(boolean enabled)
    {
        _longClickMultiSelectEnabled = enabled;
    }
    
    public void setEmptyPageEnabled(boolean enabled)
    {
        _emptyPageEnabled = enabled;
    }
    
    /**
     * The empty view is shown only when the feature is enabled, the view exists, an adapter is set
     * and it has zero rows. Any other case shows the list and hides _emptyView.
     */
    public void updateEmptyPageView()
    {
        if (!_emptyPageEnabled || _emptyView == null ||
                _listAdapter == null || _listAdapter.getCount() != 0)
        {
            _listView.setVisibility(View.VISIBLE);
            if (_emptyView != null)
                _emptyView.setVisibility(View.GONE);
            return;
        }
        _listView.setVisibility(View.GONE);
        _emptyView.setVisibility(View.VISIBLE);
    }
    
    /**
     * In select mode, the back key only leaves that mode and is consumed. Otherwise the base class
     * returns false.
     */
    public boolean onBackKeyPressed()
    {
        if (_listAdapter.getListSelectModeEnabled())
        {
            setListSelectModeEnabled(false);
            return true;
        }
        return super.onBackKeyPressed();
    }
    
    /**
     * In select mode, the action bar turns blue with a count title, and the delete menu is chosen
     * before the base class inflates _menuResourceId.
     */
    public boolean onCreateOptionsMenu(Menu menu)
    {
        if (_listAdapter.getListSelectModeEnabled())
        {
            _actionBarController.setBackgroundDrawable(new ColorDrawable(_resources.getColor(R.color.blue_selector)));
            _actionBarController.setNavigationBarVisibility(false);
            _actionBarController.setCustomTitle(String.format("%d Items Selected", _listAdapter.getSelectedItemCount()), _context.getResources().getColor(R.color.sys_white));
            
            _menuResourceId = R.menu.menu_delete;
        }
        return super.onCreateOptionsMenu(menu);
    }
    
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.menu_search :
                // If no search interface exists, startSearch returns false and control falls
                // through to the base handler.
                if (startSearch(item))
                    return true;

            break;
            
            case R.id.menu_delete :
                // Delete acts only in select mode; otherwise the item goes to the base handler,
                // which returns true.
                if (_listAdapter.getListSelectModeEnabled())
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(_context); 
                    builder.setIcon(_longSelectConfirmIcon);
                    builder.setTitle(_longSelectConfirmButton);
                    // One selected item uses the singular text. For 3 items the plural string is
                    // formatted with 3.
                    builder.setMessage(_listAdapter.getSelectedItemCount() > 1 ?
                            String.format(_longSelectPlString, _listAdapter.getSelectedItemCount()) :
                            _longSelectString);
                    builder.setPositiveButton(_longSelectConfirmButton, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // All items are looked up by their list index before any is deleted,
                            // so no index is resolved against a store an earlier delete has
                            // already changed; deletion is then done by key.
                            List<Integer> items = _listAdapter.getSelectedItemList();
                            List<ModelItemBase> itemList = new ArrayList<ModelItemBase>();
                            for (int a = 0; a < items.size(); a++)
                            {
                                int index = items.get(a).intValue();
                                itemList.add((ModelItemBase)getInterface().getItemFromStore(index));
                            }
                            for (int a = 0; a < itemList.size(); a++)
                                ((ModelInterface)getInterface()).itemDeleted(itemList.get(a).getKey());
                            _listAdapter.clearSelectedItems();
                        }
                    });
                    builder.setNegativeButton(_resources.getString(R.string.label_cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            _listAdapter.clearSelectedItems();
                        }
                    });
                    builder.create().show();

                    // show() does not block, so select mode ends as soon as the dialog opens. The
                    // selection itself stays until one of the buttons clears it.
                    _listAdapter.setListSelectModeEnabled(false);
                    _actionBarController.invalidateOptionsMenu();
                    return true;
                }
            break;
        }
        
        return super.onOptionsItemSelected(item);
    }
    
    /**
     * Clicks are ignored when disabled. When the adapter does not take the click as a selection
     * change, the store item at that position goes to the click listener if it is non-null.
     */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {   
        if (!_itemClickEnabled)
            return;
        
        if (!_listAdapter.setListItemClicked(position, view))
        {
            if (_onItemClickedListener != null)
            {
                Object item = getInterface().getItemFromStore(position);
                if (item != null)
                    _onItemClickedListener.onItemClicked(item);
            }
        }

        // Deselecting the last item leaves select mode automatically.
        if (_listAdapter.getSelectedItemCount() == 0)
            _listAdapter.setListSelectModeEnabled(false);
        
        // The menu is not rebuilt during a search, so the search action view is left in place.
        if (!_actionBarController.isSearching())
        {
            updateHomeBackOption();
            _actionBarController.invalidateOptionsMenu();
        }
    }
    
    /**
     * Returns the adapter's result as the consumed flag; when clicks are disabled it returns true,
     * so the long click is swallowed.
     */
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
    {
        if (!_itemClickEnabled)
            return true;
        
        _listAdapter.setListSelectModeEnabled(_longClickMultiSelectEnabled);
        boolean selected = _listAdapter.setListItemClicked(position, view);
        _actionBarController.invalidateOptionsMenu();
        
        return selected;
    }
    
    /**
     * Order matters. The main interface stops notifying and the search interface starts, the
     * adapter switches to it, then event 5 and an empty filter (event 6) are sent before the
     * action bar opens the search view. _searchItem is stored even when this returns false.
     */
    public boolean startSearch(MenuItem item)
    {
        _searchItem = item;
        if (getSearchInterface() == null)
            return false;
        
        _actionBarController.getSearchView().setOnTextListener(this);
        getInterface().setUpdateHandler(null);
        getSearchInterface().setUpdateHandler(this);
        _listAdapter.setInterface(getSearchInterface());
        getSearchInterface().sendEvent(5);
        setSearchFilter("");
        _actionBarController.startSearch(item);
        return true;
    }
    
    /**
     * The interfaces are swapped back only if the action bar is searching. Both search flags are
     * always cleared.
     */
    @Override
    public boolean cancelSearch()
    {
        if (_actionBarController.isSearching())
        {
            _actionBarController.cancelSearch();
            resetSearchInterface();
        }
        _doNotCancelSearch = false;
        _bCancelSearchOnVisibility = false;
        return true;
    }
    
    /**
     * The filter text goes to the search interface as the payload of event 6.
     */
    private void setSearchFilter(String filter)
    {
        _searchFilter = filter;
        Object o = _searchFilter;
        getSearchInterface().sendEvent(6, o);
    }
    
    /**
     * Reverses startSearch: the search interface stops notifying, the main one becomes the handler
     * and adapter source, the list redraws, and event 5 is sent to the search interface.
     */
    private void resetSearchInterface()
    {
        getSearchInterface().setUpdateHandler(null);
        getInterface().setUpdateHandler(this);
        _listAdapter.setInterface(getInterface());
        _listAdapter.notifyDataSetChanged();
        getSearchInterface().sendEvent(5);
    }

    /**
     * Typing and submitting both apply the current text as the filter and report it handled.
     */
    @Override
    public boolean onQueryTextChange(String newText)
    {
        setSearchFilter(newText);
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query)
    {
        setSearchFilter(query);
        return true;
    }

    @Override
    public void onQueryTextCancelled()
    {
        resetSearchInterface();
    }

    /**
     * Each time the page is shown, this re-registers as handler of the main interface and redraws
     * the list and empty view.
     */
    @Override
    protected void onVisibilityChanged(boolean show)
    {
        super.onVisibilityChanged(show);
        if (show)
        {
            getInterface().setUpdateHandler(this);
            _listAdapter.notifyDataSetChanged();
            updateEmptyPageView();
        }
    }

    @Override
    public void onUpdate()
    {
        _listAdapter.notifyDataSetChanged();
        // The count is refreshed only when no filter is set, so a filtered search does not
        // overwrite it.
        if (_searchFilter == null || _searchFilter.length() == 0) _unfilteredStoreCount = _getStoreCountDirect();
        updateEmptyPageView();
    }

    /**
     * The event code and payload are ignored; all updates do the same full refresh.
     */
    @Override
    public void onUpdate(int event)
    {
        onUpdate();
    }

    @Override
    public void onUpdate(int event, Object item)
    {
        onUpdate();
    }

    /**
     * Selection callbacks only log; selection state is kept by the adapter's click handling.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long arg)
    {
        Log.d("Item", "On Item Selected: " + String.valueOf(pos));
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent)
    {
        Log.d("Item", "Nothing");
    }
}
