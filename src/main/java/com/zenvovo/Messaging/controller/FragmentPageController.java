/*
 * Base fragment page for the app's screens: on construction it takes the activity, resources and
 * action bar controller from MainController, and it keeps a main and a search ModelInterface. show
 * and hide place the page in the main_nav container and report visibility to the main interface,
 * invalidating the options menu when shown. Several hooks return fixed defaults that subclasses
 * override.
 */
package com.zenvovo.Messaging.controller;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.zenvovo.Messaging.R;
import com.zenvovo.Messaging.UI.Model.ModelInterface;
import com.zenvovo.Messaging.fragments.base.CortextFragment;
import com.zenvovo.compatibility.ActionBarController;

public class FragmentPageController extends CortextFragment {
	
	public static final String MAIN_FRAGMENT_TAG = "main"; 
	/**
	 * Static, so every construction overwrites the values shared by all pages.
	 */
	protected static Context _context;
    protected static Resources _resources;
	public static FragmentActivity _activity;
	protected  static ActionBarController _actionBarController;
	private OnPopContextClickedListener  _onPopContextClicked;

	private ModelInterface _modelInterface;
	private ModelInterface _searchInterface;
	protected OnItemClickedListener _onItemClickedListener;
	
	protected View _main;
	private boolean _manageHomeUpState;

	
	protected int _menuResourceId = -1;
	protected boolean _isVisible = false, _doNotCancelSearch;
	protected boolean _bCancelSearchOnVisibility;
	protected String _pageTitle = "";
	protected int _startingContextLevel = 0;
	
	/**
	 * _resources keeps its earlier value when the activity is still null.
	 */
	public FragmentPageController()
	{
		setManageHomeUpState(true);
		_activity = MainController.getInstance().getActivity();
		_context = _activity;
		if (_activity != null) {
			_resources = _activity.getResources();
		}
		_actionBarController =  MainController.getInstance().getActionBarController();
	}
	
	public void setManageHomeUpState(boolean manageHomeUpState) {
		_manageHomeUpState = manageHomeUpState;
		
	}
	
	/**
	 * _menuResourceId is read at call time, so subclasses set it before calling up; -1 is passed
	 * when none was set.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		updateHomeBackOption();

		return _actionBarController.onCreateOptionsMenu(menu, _menuResourceId);
	}
	
	
	/**
	 * Visibility is reported even when the fragment was already hidden.
	 */
	public void hide(FragmentActivity activity) {
		if (!isHidden())
			activity.getSupportFragmentManager().beginTransaction().hide(this).commitAllowingStateLoss();
		onVisibilityChanged(false);
	}

	public void show(FragmentActivity activity) {
		// Pending transactions run first so isHidden reflects them before this one is built.
		activity.getSupportFragmentManager().executePendingTransactions();
		FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
		
		
		// Replaces whatever page is in the main container, tagged with MAIN_FRAGMENT_TAG.
		transaction.replace(R.id.main_nav, this, MAIN_FRAGMENT_TAG);
		if (isHidden())
			transaction.show(this);
		// commitAllowingStateLoss lets the change go through after the activity saved its state.
		transaction.commitAllowingStateLoss();
		onVisibilityChanged(true);
	}
	

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Consumes every menu item by default.
		return true;
	}

	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {}

	public void onResume(View view) {
		super.onResume();
	}
	
	public void onWindowFocusChanged(boolean hasFocus) {}

	public String getPageTitle() {
		return _pageTitle;
	}
	
	/**
	 * A null store becomes the default object, so getInterface is null only before the first call.
	 */
	public void setInterface(ModelInterface store) {
		_modelInterface = (store == null ? 
				ModelInterface.ModelInterfaceImpl.GetDefaultModelInterfaceObject() : store);
	}
	
	public void setSearchInterface(ModelInterface store) {
		_searchInterface = (store == null ? 
				ModelInterface.ModelInterfaceImpl.GetDefaultModelInterfaceObject() : store);
		
	}
	
	public final ModelInterface getSearchInterface() {
		return _searchInterface;
	}
	
	public final ModelInterface getInterface() {
		return _modelInterface;
	}
	
	protected void onVisibilityChanged(boolean visible) {
		_isVisible = visible;
		// getInterface is null until setInterface runs, hence the check.
		if (getInterface() != null)
			getInterface().visibilityChanged(visible);
		if (visible && _actionBarController != null) {
			_actionBarController.invalidateOptionsMenu();
		}

		
	}
	
	protected void updateHomeBackOption() {
		// The up arrow appears only past the starting level: level 1 shows it, level 0 hides it.
		if (_manageHomeUpState) {
			_actionBarController.setHomeUpEnabled(_startingContextLevel > 0);
		}
	}
	
    public void setDoNotCancelSearch(boolean doNotCancelSearch) {
        _doNotCancelSearch = doNotCancelSearch;
    }
    
 
	public void setOnItemClickedListener(OnItemClickedListener listener) {
		_onItemClickedListener = listener;
	}

	public boolean onBackKeyPressed() {

		// False leaves the back key to the caller.
		return false;
	}

	public void onItemClicked(Object item) {
		if (_onItemClickedListener != null)
			_onItemClickedListener.onItemClicked(item);
	}
	
	public boolean startSearch() {
		// The base page has no search, so nothing is started.
		return false;
	}
	
	public interface OnItemClickedListener {
		public boolean onItemClicked(Object item);
	}
	
	public void setOnPopContextListener(OnPopContextClickedListener listener)
	{
		_onPopContextClicked = listener;
	}
	
	public void onPopContext()
	{
		if (_onPopContextClicked != null)
			_onPopContextClicked.onPopContextClicked();
	}
	
	public interface OnPopContextClickedListener {
		public boolean onPopContextClicked();
	}
	
	
	public boolean cancelSearch() {
		// The base page has no search, so nothing is cancelled.
		return false;
	}
}
