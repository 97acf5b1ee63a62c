package com.zenvovo.compatibility;

import android.app.ActionBar;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.zenvovo.Messaging.R;

import java.util.ArrayList;

/**
 * Base wrapper over the framework ActionBar; getNewInstance always returns HoneycombAndBeyond, and
 * navigation events go to an optional callback.
 */
public abstract class ActionBarController implements
		ActionBar.OnNavigationListener {
	protected SearchView _searchView;
	protected ActionBar _actionBar;
	protected MenuInflater _menuInflator;
	protected FragmentActivity _activity;
	protected NavigationAdapter _navAdapter;
	protected boolean _isHomeUpEnabled;
	protected boolean _isSearching;

	public static final int ACTION_BAR_HOME = android.R.id.home;
	/**
	 * Adapter positions used with setSelectedNavigationItem; they only line up if
	 * setNavigationItems receives items in this order.
	 */
	public static final int ACTION_INBOX_POSITION = 0;
	public static final int ACTION_FAVORITES_POSITION = 1;
	public static final int ACTION_DIRECTORY_POSITION = 2;
	public static final int ACTION_ONCALLIST_POSITION = 3;
	public static final int ACTION_SETTINGS_POSITION = 4;
	public static final int ACTION_ACCOUNT_POSITION = 5;

	/**
	 * Get a reference to a new instance of an Action Bar Controller bound to
	 * the action bar of the given activity.
	 * 
	 * @param activity
	 *            the Activity that the {@link ActionBarController} should be
	 *            attached to
	 * @return an initialized {@link ActionBarController} ready for use.
	 */
	public static ActionBarController getNewInstance(Activity activity) {
		return new HoneycombAndBeyond(activity);
	}

	public ActionBarController(Activity activity) {
		// The activity must be a FragmentActivity or this cast throws, and its theme must supply
		// an action bar because nearly every method dereferences _actionBar.
		_activity = (FragmentActivity) activity;
		_actionBar = _activity.getActionBar();
		_menuInflator = _activity.getMenuInflater();
		// The default hint is set here; setSearchQueryHint replaces it later.
		_searchView = SearchView.getNewInstance();
		_searchView.setQueryHint(_activity.getString(R.string.abs_search_hint));
		_navAdapter = new NavigationAdapter(_activity,
				R.layout.abs_spinner_item);
		_navAdapter.setDropDownViewResource(R.layout.simple_spinner_item_image);
	}

	/** Callback for when navigation items get clicked on. */
	private OnNavigationCallback _onNavigationCallback;

	/**
	 * Listener for Navigation items in the ActionBar which can be clicked on.
	 */
	public interface OnNavigationCallback {
		/**
		 * Callback for when an item within the ActionBar was clicked on.
		 * 
		 * @param itemPosition
		 *            The Position of the item on the list which was clicked on.
		 * @param itemId
		 *            The ID of the row-item which was clicked on.
		 * @return <b>True</b> if the navigation event has been handled. <br>
		 *         <b>False</b> if otherwise.
		 */
		public boolean onNavigationItemSelected(int itemPosition, long itemId);
	}

	public void setNavigationCallback(OnNavigationCallback onNavigationCallback) {
		_onNavigationCallback = onNavigationCallback;
	}

	/**
	 * Inflate the specified menu layout <code>(menuRes)</code> into the given
	 * menu.
	 * 
	 * @param menu
	 *            the menu to add the <code>menuRes</code>
	 * @param menuRes
	 *            the Resource ID of the menu layout, or -1 for none
	 * @return <b>True</b> if the menu was inflated.
	 */
	public boolean onCreateOptionsMenu(Menu menu, int menuRes) {
		// -1 means no menu; returning false tells the caller nothing was inflated.
		if (menuRes == -1)
			return false;
		_menuInflator.inflate(menuRes, menu);
		return true;
	}

	public void startSearch(MenuItem siSelected) {
		// Clears the custom view and hides the title so the expanded search view gets the bar; the
		// subclass calls this before marking the search active.
		_actionBar.setCustomView(null);
		_actionBar.setDisplayShowTitleEnabled(false);
		_actionBar.setDisplayShowCustomEnabled(false);
	}

	/**
	 * Cancel the current search (if it's underway).
	 */
	public abstract void cancelSearch();

	/**
	 * Check if a search is in progress.
	 * 
	 * @return <b>True</b> if the search query is in progress. <br>
	 *         <b>False</b> if otherwise.
	 */
	public boolean isSearching() {
		return _isSearching;
	}

	public void setSearchQueryHint(String hint) {
		_searchView.setQueryHint(hint);
	}

	public SearchView getSearchView() {
		return _searchView;
	}

	// ---------------------- Navigation Bar stuff
	// ---------------------------//

	/**
	 * Check if the {@link android.app.ActionBar} is in "Navigation
	 * List Mode" or not.
	 * 
	 * @return <b>True</b> if the {@link android.app.ActionBar} is in list
	 *         navigation mode.
	 */
	public abstract boolean getNavigationBarVisibility();

	/**
	 * Turn the navigation list of the action bar on or off.
	 * 
	 * @param visible
	 *            <b>True</b> to turn on the
	 *            {@link android.app.ActionBar} navigation bar. <br>
	 *            <b>False</b> to turn it off.
	 */
	public abstract void setNavigationBarVisibility(boolean visible);

	/** Callback for handling navigation bar items being clicked. */
	@Override
	public boolean onNavigationItemSelected(int itemPosition, long itemId) {
		// Without a registered callback, navigation events are reported as unhandled.
		if (_onNavigationCallback != null) {
			return _onNavigationCallback.onNavigationItemSelected(itemPosition,
					itemId);
		}
		return false;
	}

	/**
	 * Switch the action bar to the navigation item at the given position.
	 * 
	 * @param item
	 *            the position of the navigation item option that should be
	 *            selected.
	 */
	public abstract void setSelectedNavigationItem(int item);

	/**
	 * A back key was pressed. The {@link ActionBarController} may consume
	 * this notification (eg. reverting a search).
	 * 
	 * @return <b>True</b> if the {@link ActionBarController} handled the
	 *         notification themselves and the Activity shouldn't do anything
	 *         else with the notification. <br>
	 *         <b>False</b> if the notification wasn't handled and the Activity
	 *         can handle the notification itself.
	 */
	public boolean onBackKeyPressed() {
		return false;
	}

	/**
	 * Show or hide the action bar.
	 * 
	 * @param visible
	 */
	public void setVisible(boolean visible) {
		if (visible)
			_actionBar.show();
		else
			_actionBar.hide();
	}

	/**
	 * Add a ClickableTitle to the ActionBar. By default, this comprises of an
	 * inflated XML layout specified by {@link R.layout.abs_clickable_title}
	 * 
	 * @param clickableTitle
	 *            The {@link ClickableTitle} to be set against this
	 *            {@link ActionBarController}.
	 */
	public void setClickableTitle(ClickableTitle clickableTitle) {
		_actionBar.setDisplayShowTitleEnabled(false);
		_actionBar.setDisplayShowCustomEnabled(true);
		// The view is inflated only on first use and then reused, so later calls just refresh its
		// contents.
		if (clickableTitle.getView() == null)
			clickableTitle.inflateView(_activity);
		if (clickableTitle.getView().getVisibility() == View.GONE) {
			clickableTitle.getView().setVisibility(View.VISIBLE);
		}
		// Contents are filled before the view is attached; populateView needs the inflated view.
		clickableTitle.populateView();
		_actionBar.setCustomView(clickableTitle.getView());
	}

	/** The custom title view. */
	private View _customTitleView;

	public void setTitle(String title) {
		// A null or empty title hides both the plain title and any custom view.
		if (title == null || title.length() == 0) {
			_actionBar.setDisplayShowTitleEnabled(false);
			_actionBar.setDisplayShowCustomEnabled(false);
		} else {
			_actionBar.setDisplayShowTitleEnabled(true);
			_actionBar.setTitle(title);
		}
	}

	public void setCustomTitle(String title, int textColour) {
		// Inflated once and reused; text and colour are overwritten on every call.
		if (_customTitleView == null) {
			LayoutInflater inflatr = _activity.getLayoutInflater();
			_customTitleView = inflatr.inflate(R.layout.abs_custom_title, null);
		}
		_actionBar.setDisplayShowTitleEnabled(false);
		_actionBar.setDisplayShowCustomEnabled(true);

		_actionBar.setCustomView(_customTitleView);
		((TextView) _customTitleView.findViewById(android.R.id.text1))
				.setText(title);
		((TextView) _customTitleView.findViewById(android.R.id.text1))
				.setTextColor(textColour);
	}

	/** Set the subtitle for this Action Bar (if it's able to do so). */
	public void setSubTitle(String subTitle) {
		if ((subTitle == null) || (subTitle.length() == 0)) {
			// An empty subtitle hides the title area only when no title text is set.
			if (_actionBar.getTitle() == null)
				_actionBar.setDisplayShowTitleEnabled(false);
		} else {
			_actionBar.setDisplayShowTitleEnabled(true);
			_actionBar.setSubtitle(subTitle);
		}
	}

	/** Set whether the "Home" button is displayed as up. */
	public void setHomeUpEnabled(boolean enabled) {
		_actionBar.setDisplayHomeAsUpEnabled(enabled);
		// The flag mirrors the value passed to the action bar so isHomeUpEnabled can report it.
		_isHomeUpEnabled = enabled;
	}

	/** @return <b>True</b> if "Home is up". <br>
	 * <b>False</b> if otherwise. */
	public boolean isHomeUpEnabled() {
		return _isHomeUpEnabled;
	}

	/**
	 * Set the navigation items for this Action Bar.
	 * 
	 * @param items
	 *            the items to be shown in the navigation bar.
	 */
	public void setNavigationItems(ArrayList<NavigationItem> items) {

		// The whole list is replaced, so positions follow the order of the given items.
		_navAdapter.clear();

		for (NavigationItem aItem : items) {
			_navAdapter.add(aItem);
		}

	}

	public NavigationItem getNavigationItemValue(int index) {

		return _navAdapter.getItem(index);
	}

	public void setNavigationItemValue(int anIndex, NavigationItem aValue) {
		// remove drops the first item equal to the one at anIndex, so items should be distinct;
		// anIndex must be within 0 to count - 1.
		_navAdapter.remove(_navAdapter.getItem(anIndex));
		_navAdapter.insert(aValue, anIndex);
	}

	public void setNavigationPosition(int position) {
		setSelectedNavigationItem(position);
	}

	public void invalidateOptionsMenu() {
		_activity.invalidateOptionsMenu();
	}

	/** Set the background for this ActionBar. */
	public void setBackgroundDrawable(Drawable d) {
		_actionBar.setBackgroundDrawable(d);
	}

	/** Handle API level 11+ {@link ActionBar} etc. */
	private static class HoneycombAndBeyond extends ActionBarController
			implements ActionBar.OnNavigationListener,
			MenuItem.OnActionExpandListener {

		public HoneycombAndBeyond(Activity activity) {
			super(activity);
			// Attaches the adapter and this listener; the items show only while list navigation
			// mode is on.
			_actionBar.setListNavigationCallbacks(_navAdapter, this);
		}

		/**
		 * A back press during a search ends it and is consumed; otherwise the base returns false.
		 */
		public boolean onBackKeyPressed() {
			// try to handle it ourselves first
			if (isSearching()) {
				_isSearching = false;
				_searchView.onQueryTextCancelled();
				_searchItem.collapseActionView();
				return true;
			} else
				return super.onBackKeyPressed();

		}

		/**
		 * _searchItem is set by startSearch, which is also the only place _isSearching becomes
		 * true, so it is non-null here.
		 */
		public void cancelSearch() {
			if (isSearching()) {
				_isSearching = false;
				_searchItem.collapseActionView();
				_searchView.onQueryTextCancelled();
			}
		}

		/** {@inheritDoc} */
		public void setSelectedNavigationItem(int item) {
			// Selecting requires list mode, so it is turned on briefly and the previous mode
			// restored; callers can select while the bar is hidden.
			boolean navisinlist = getNavigationListModeOn();
			/* list mode must be on while selecting, then restore it */
			setNavigationBarVisibility(true);
			_actionBar.setSelectedNavigationItem(item);
			setNavigationBarVisibility(navisinlist);
		}

		/** Shortcut to grabbing Navigation List Mode On/Off state. */
		public boolean getNavigationListModeOn() {
			return (_actionBar.getNavigationMode() == ActionBar.NAVIGATION_MODE_LIST);
		}

		/** {@inheritDoc} */
		public void setNavigationBarVisibility(boolean visible) {
			_actionBar
					.setNavigationMode(visible ? ActionBar.NAVIGATION_MODE_LIST
							: ActionBar.NAVIGATION_MODE_STANDARD);
		}

		/** The menu item holding the search action view. */
		private MenuItem _searchItem;

		public void startSearch(MenuItem siSelected) {
			super.startSearch(siSelected);
			_isSearching = true;
			// The listener is attached after expandActionView, so expanding here does not call
			// onMenuItemActionExpand.
			_searchItem = siSelected;
			siSelected.expandActionView();
			_searchItem.setOnActionExpandListener(this);
			_searchView.setActionView(siSelected.getActionView());
		}

		public boolean getNavigationBarVisibility() {
			return getNavigationListModeOn();
		}

		/**
		 * A collapse from the menu item itself ends the search; returning true lets the collapse
		 * proceed.
		 */
		public boolean onMenuItemActionCollapse(MenuItem item) {
			if (_isSearching) {
				_isSearching = false;
				_searchView.onQueryTextCancelled();
			}
			return true;
		}

		/**
		 * Returning true lets the action view expand.
		 */
		public boolean onMenuItemActionExpand(MenuItem item) {
			return true;
		}

	}

}
