package com.zenvovo.Messaging.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.zenvovo.Messaging.R;
import com.zenvovo.Messaging.UI.Model.ModelInterface;
import com.zenvovo.Messaging.UI.Model.context.FavoritesInterface;
import com.zenvovo.Messaging.UI.Model.context.liststore.FavoritesListStore;
import com.zenvovo.Messaging.UI.Model.context.liststore.SavedGroupsListStore;
import com.zenvovo.Messaging.controller.FragmentListController;
import com.zenvovo.Messaging.controller.FragmentPageController;
import com.zenvovo.Messaging.controller.MainController;

import java.util.HashMap;

/**
 * Favorites page with three tabs (all favorites, colleagues, groups). Each tab's list fragment is
 * created on its first visit in one shared container. Menu and back key go to the current tab's
 * list first.
 */
public class FavoriteTabsMainFragment extends FragmentPageController
	implements TabHost.OnTabChangeListener {
	
	public FavoriteTabsMainFragment() {
		_menuResourceId = R.menu.menu_favorites;
	}

		
	// Creates empty placeholder views as tab content; the tab fragments
	// are placed in a shared container instead
 	class TabFactory implements TabHost.TabContentFactory {
 
    	private final Context mContext;
 
    	public TabFactory(Context context) {
       		mContext = context;
    	}
 
    	/**
     	 * @see android.widget.TabHost.TabContentFactory#createTabContent(java.lang.String)
     	 */
    	@Override
    	public View createTabContent(String tag) {
       		View v = new View(mContext);
       		v.setMinimumWidth(0);
       		v.setMinimumHeight(0);
       		return v;
    	}
 	}
 
 	private TabHost mTabHost;
 	private FavoriteTabInfo mLastTab = null;
 	private FavoriteTabInfo mCurrentTab = null;
 	/**
 	 * Keyed by the tab tags "Tab1", "Tab2" and "Tab3".
 	 */
 	private HashMap<String, FavoriteTabInfo> mapTabInfo = new HashMap<String, FavoriteTabInfo>();
 
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    	_activity = getActivity();
    	_context = getActivity();
    	_resources = getActivity().getResources();
    	_actionBarController = MainController.getInstance().getActionBarController();

    	_pageTitle = _resources.getString(R.string.page_favorites);

        // Inflate the layout for this fragment
        _main = inflater.inflate(R.layout.fragment_main_favorites, container, false);

	 	// Find the TabHost in the layout
	 	mTabHost = (TabHost) _main.findViewById(R.id.tabhost);
	 	// setup() is required before tabs are added to a TabHost found by id. initializeTabHost
	 	// must then run before the restore below, because it sets mCurrentTab.
	 	mTabHost.setup();
	 
	 	// Initialize the TabHost
	 	initializeTabHost(mTabHost);

	 	// Restore the saved tab if coming back from a structure change (screen rotation)
	 	mTabHost.setCurrentTabByTag(savedInstanceState == null ? mCurrentTab.getTag() : savedInstanceState.getString("tab"));

        return _main;
    }

   	
 	@Override
 	public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        /* do nothing */
 	}

    @Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        onCreateOptionsMenu(menu);
	}

    @Override
    public boolean onBackKeyPressed() {
		// The current tab's list gets the back key first. Only if it does not consume it does the
		// page handle it.
		boolean bConsumed = mCurrentTab.getListController().onBackKeyPressed();
		if (!bConsumed) {
			bConsumed = super.onBackKeyPressed();
		}
		return bConsumed;
	}

	@Override
	public boolean onCreateOptionsMenu(android.view.Menu menu) {
		// Until a tab has been chosen, the page's own menu is used.
		if (mCurrentTab != null) {
			return mCurrentTab.getListController().onCreateOptionsMenu(menu);
		} else {
			return super.onCreateOptionsMenu(menu);
	    }
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		if (mCurrentTab != null) {
			return mCurrentTab.getListController().onOptionsItemSelected(item);
		}
		return false;
	}

 	/** Initialize the tab host with Tabs for (Favorites, Colleagues, and Groups)
 	 */
 	private void initializeTabHost(TabHost tabHost) {
 		
		// Create new Favorites model/interface
 		FavoriteTabInfo favoritesTabInfo = new FavoriteTabInfo("Tab1");
 		favoritesTabInfo.setModelInterface(new FavoritesInterface(_context));
        TabHost.TabSpec tabSpec = tabHost.newTabSpec(favoritesTabInfo.getTag()).setIndicator(getString(R.string.favorites_all));
 		addTab(tabHost, tabSpec, favoritesTabInfo);
 		mapTabInfo.put(favoritesTabInfo.getTag(), favoritesTabInfo);

 		// Create new Colleagues model/interface
 		FavoriteTabInfo colleaguesTabInfo = new FavoriteTabInfo("Tab2");
 		colleaguesTabInfo.setModelInterface(new FavoritesListStore());
        tabSpec = tabHost.newTabSpec(colleaguesTabInfo.getTag()).setIndicator(getString(R.string.favorites_colleagues));
 		addTab(tabHost, tabSpec, colleaguesTabInfo);
 		mapTabInfo.put(colleaguesTabInfo.getTag(), colleaguesTabInfo);
 		
 		// Create new Groups  model/interface
 		FavoriteTabInfo groupsTabInfo = new FavoriteTabInfo("Tab3");
 		groupsTabInfo.setModelInterface(new SavedGroupsListStore());
        tabSpec = tabHost.newTabSpec(groupsTabInfo.getTag()).setIndicator(getString(R.string.favorites_groups));
 		addTab(tabHost, tabSpec, groupsTabInfo);
 		mapTabInfo.put(groupsTabInfo.getTag(), groupsTabInfo);

 		// Default to first tab
 		tabHost.setOnTabChangedListener(this);
 		// Adding tabs does not report the initial tab, so the first creation selects "Tab1"
 		// explicitly. If "Tab1" is already current, onTabChanged does nothing.
 		if (mCurrentTab == null || "Tab1".equals(mCurrentTab.getTag())) {
 			this.onTabChanged("Tab1");
 		}
 	}
 
 	/** Add Fragment to FragmentManager - keep track of the tags, fragments, and interfaces
 	 * @param tabHost
 	 * @param tabSpec
 	 * @param newTabInfo
 	 */
 	private void addTab(TabHost tabHost, TabHost.TabSpec tabSpec, FavoriteTabInfo newTabInfo) {
 		
		// Attach a Tab view factory to the spec
 		tabSpec.setContent(new TabFactory(getActivity()));
 		String tag = tabSpec.getTag();

 		// Check to see if we already have a fragment for this tab, probably from a previously screen rotation.  
 		// If so, lets detach it from the fragment manager so that it can be attached later.
 		newTabInfo.setFragment(getFragmentManager().findFragmentByTag(tag));
 		if ((newTabInfo.getFragment() != null) && (!newTabInfo.getFragment().isDetached())) {
 			FragmentTransaction ft = getFragmentManager().beginTransaction();
 			ft.detach(newTabInfo.getFragment());
 			ft.commit();
 			// The detach is applied right away, before the tab is added.
 			getFragmentManager().executePendingTransactions();
 		}
 		tabHost.addTab(tabSpec);
	 }
	
    @Override
 	public void onSaveInstanceState(Bundle outState) {
 		super.onSaveInstanceState(outState);
 		if (mTabHost != null) {
 			outState.putString("tab", mTabHost.getCurrentTabTag()); //save the tab selected
 		}
 	}
 
 	/**
 	 * @see android.widget.TabHost.OnTabChangeListener#onTabChanged(java.lang.String)
	 */
	@Override
	public void onTabChanged(String tag) {
 	 	
		// Choosing the tab that is already current does nothing. Otherwise the previous fragment
		// is detached, which keeps the instance and its state but drops its view.
		mLastTab = mCurrentTab;
		mCurrentTab = mapTabInfo.get(tag);
		if (mLastTab != mCurrentTab) {
			FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
			if (mLastTab != null && mLastTab.getFragment() != null) {
				 transaction.detach(mLastTab.getFragment());
			}
			if (mCurrentTab != null) {
				if (mCurrentTab.getFragment() == null) {
					FavoritesListFragment fragment = new FavoritesListFragment();
					mCurrentTab.setFragment(fragment);
					mCurrentTab.setListController(fragment);
					// The model is set before commit, so the list has its data source when its
					// view is created.
					mCurrentTab.getListController().setInterface(mCurrentTab.getModelInterface());
					transaction.replace(R.id.realtabcontent, mCurrentTab.getListController(), mCurrentTab.getTag());
				} else {
					transaction.attach(mCurrentTab.getFragment());
				}
			}
			_actionBarController.invalidateOptionsMenu();
			// A missing tab fragment is created once here. Later visits reattach the instance
			// stored under the tab's tag.
			mapTabInfo.put(mCurrentTab.getTag(), mCurrentTab);
			transaction.commit();
    		// The transaction runs synchronously, so the fragment can be found by tag on the very
    		// next tab change.
    		getChildFragmentManager().executePendingTransactions();
    	}	
	}

 	/** FavoriteTabInfo maintains the tabs info.  We create/persist for each individual tab; Tag, fragment, list controller and model interface.
 	 */
 	 
 	private class FavoriteTabInfo {
 		private String mTag;
 		private Fragment mFragment = null;
 		private FragmentListController mListController = null;
 		private ModelInterface mModelInterface = null;
 		
         FavoriteTabInfo(String favoritesTag) {
             mTag = favoritesTag;
         }
 		public Fragment getFragment() {
			return mFragment;
		}

		public void setFragment(Fragment mFragment) {
			this.mFragment = mFragment;
		}

		public FragmentListController getListController() {
			return mListController;
		}

		public void setListController(FragmentListController mListController) {
			this.mListController = mListController;
		}

		public ModelInterface getModelInterface() {
			return mModelInterface;
		}

		public void setModelInterface(ModelInterface mTabModelInterface) {
			this.mModelInterface = mTabModelInterface;
		}

		public String getTag() {
			return mTag;
		}
 	}
 	
}
