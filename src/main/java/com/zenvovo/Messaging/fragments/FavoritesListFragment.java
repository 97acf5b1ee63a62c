/*
 * Lists favourite contacts with alternating row colours, a pinned header and long-press
 * multi-select for removal. Whoever creates the fragment, such as FavoriteTabsMainFragment,
 * supplies its data interface through setInterface. Tapping a row outside select mode opens that
 * contact.
 */
package com.zenvovo.Messaging.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zenvovo.Messaging.ContactInfo;
import com.zenvovo.Messaging.R;
import com.zenvovo.Messaging.UI.Model.object.OneContact;
import com.zenvovo.Messaging.UI.View.FavoriteContactItem;
import com.zenvovo.Messaging.controller.FragmentListController;
import com.zenvovo.Messaging.controller.MainController;
import com.zenvovo.imprivatalib.ui.view.PinnedHeaderListView;

public class FavoritesListFragment extends FragmentListController {
	
	public FavoritesListFragment() {
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		_activity = getActivity();
    	_context = getActivity();
    	_resources = getActivity().getResources();
    	_actionBarController = MainController.getInstance().getActionBarController();

    	_pageTitle = _resources.getString(R.string.page_favorites);
    	// Text and icon the base class uses during long-press multi-select: singular and plural
    	// prompts, the confirm label and its icon.
    	_longSelectString = _resources.getString(R.string.delete_favorite);
    	_longSelectPlString = _resources.getString(R.string.delete_favorite_pl);
    	_longSelectConfirmButton = _resources.getString(R.string.label_remove);
    	_longSelectConfirmIcon = _resources.getDrawable(R.drawable.abs_favorite_selected);
    	_menuResourceId = R.menu.menu_favorites;

        // Inflate the layout for this fragment
        _main = inflater.inflate(R.layout.favorites_list, container, false);

        // The cast at the pinned-header step below depends on this view being a
        // PinnedHeaderListView.
        setListView((ListView) _main.findViewById(R.id.list_context));
        _emptyView = _main.findViewById(R.id.list_empty);
        setEmptyPageEnabled(true);
        setLongClickMultiSelectEnabled(true);
        setupList( new FavoriteContactItem(_context) );
        setAlternateColors(true);
        // Called once the list and empty view are set up, so the empty page matches the initial
        // list state.
        updateEmptyPageView();

        // Initialize the pinned header view
        PinnedHeaderListView pinnedHeaderList = (PinnedHeaderListView) _listView;
        View pinnedHeaderView = inflater.inflate(R.layout.pinned_header_basic, _listView, false);
        pinnedHeaderList.setPinnedHeaderView(pinnedHeaderView);

        return _main;
    }


  	/**
	 * @see com.zenvovo.Messaging.controller.FragmentListController#onResume(android.view.View)
	 */
	@Override
	public void onResume(View view) {
		
		super.onResume(view);
        // The list is refreshed on every resume so edits made elsewhere show up.
        onUpdate();
	}
   

  @Override
 	public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
 	}
 	 	
    @Override
	public void onCreateOptionsMenu(android.view.Menu menu, android.view.MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        onCreateOptionsMenu(menu);
	}

    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu) {
    	// The action bar is restyled only when an adapter exists and select mode is off; during a
    	// selection it is left as is, and super handles the menu in both cases.
    	if (_listAdapter != null && !_listAdapter.getListSelectModeEnabled()) {
     		_menuResourceId = R.menu.menu_favorites;
    		_actionBarController.setBackgroundDrawable(_resources.getDrawable(R.drawable.abs_background_dark));
    		_actionBarController.setTitle(null);
    		_actionBarController.setNavigationBarVisibility(true);
    	}
		return super.onCreateOptionsMenu(menu);
    }


 	@Override
 	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

 		// In select mode a tap does not open the contact; super still receives every click.
 		if (!_listAdapter.getListSelectModeEnabled()) {
 			OneContact item = (OneContact) _listView.getItemAtPosition(position);
			ContactInfo.showContact(_context, item);
 		}
 		super.onItemClick(parent, view, position, id);
 		
 	}
}
