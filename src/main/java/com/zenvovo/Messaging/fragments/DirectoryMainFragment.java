/*
 * Shows one directory's contacts as a searchable list under a header with the directory's name,
 * icon and last-refresh time, plus a refresh button. The header values live in static fields, so a
 * freshly created view can be filled from them by setupDirectoryFragment; onUpdate with type 4
 * replaces them when a directory is chosen. A refresh starts with onClick sending event 13 and
 * showing the spinner. The app-wide "Directories-Refresh" event then swaps the spinner back and
 * stamps the time. When the app is federated and the chosen directory is not loaded yet, a
 * watchdog task polls and sends event 9 once it loads. onResume starts that watchdog, onPause and
 * onDestroy stop it, and the event handler is registered in onCreateView and dropped in onDestroy.
 */
package com.zenvovo.Messaging.fragments;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.zenvovo.Messaging.ContactInfo;
import com.zenvovo.Messaging.R;
import com.zenvovo.Messaging.UI.Model.ModelInterfaceSystem;
import com.zenvovo.Messaging.UI.Model.context.ApplicationInterface;
import com.zenvovo.Messaging.UI.Model.context.liststore.DomainListStore;
import com.zenvovo.Messaging.UI.Model.context.liststore.SearchableContactsListStore;
import com.zenvovo.Messaging.UI.Model.object.OneContact;
import com.zenvovo.Messaging.UI.Model.object.OneDirectory;
import com.zenvovo.Messaging.UI.Utils.WatchDogObservable;
import com.zenvovo.Messaging.UI.View.DirectoryItem;
import com.zenvovo.Messaging.controller.FragmentListController;
import com.zenvovo.Messaging.controller.MainController;
import com.zenvovo.imprivatalib.ui.view.PinnedHeaderListView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DirectoryMainFragment extends FragmentListController
                                   implements View.OnClickListener,
                                              ApplicationInterface.SystemInterfaceCallback,
                                              ApplicationInterface.SystemEventsHandler {

	/**
	 * Both the list and the search are backed by the same SearchableContactsListStore singleton.
	 */
	public DirectoryMainFragment() {
		_menuResourceId = R.menu.menu_directory;
		_bCancelSearchOnVisibility = false;
		_startingContextLevel = 1;
		setManageHomeUpState(false);
		setInterface(SearchableContactsListStore.getInstance());
		setSearchInterface(SearchableContactsListStore.getInstance());
	}

	private OneDirectory 			 _currentDirectory;
	/**
	 * These three are static, so they are shared by every instance and outlive the view; a newly
	 * inflated view is filled from them in setupDirectoryFragment.
	 */
	private static String 			 _directoryDisplayName;
	private static Bitmap 			 _directoryDisplayIcon;
	private static String 			 _directoryRefreshTime;
	private TextView	 			 _directoryName;
	private ImageView	 			 _directoryIcon;
	private TextView				 _refreshTime;
	private Menu 					 _directoryMenu;
	private ImageButton 			 _refreshButton;
	private ProgressBar   			 _refreshProgress;
	/**
	 * Passed with event 9 and to isDirectoryLoaded; setDirectory never clears it, and it may still
	 * be null when those calls run.
	 */
	private Object 					 _directoryItem;
	/**
	 * Handle returned by registerApplicationEventHandler; null means no handler is currently
	 * registered.
	 */
	private Object 					 mSystemEventContext = null;

	private static String DIR_REFRESH_EVENT = "Directories-Refresh";
	private static String IN_BACKGROUND_EVENT = "In-Background";

    /**
     * The running poll task; null or FINISHED means startDirWatchDog may create a new one.
     */
    WatchDogObservable watchHomeDirectoryLoad = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    	_activity = getActivity();
    	_context = getActivity();
    	_resources = getActivity().getResources();
    	_actionBarController = MainController.getInstance().getActionBarController();

    	_pageTitle = _resources.getString(R.string.page_directory);

        // Inflate the layout for this fragment
        _main = inflater.inflate(R.layout.fragment_main_directory, container, false);

        _listView = (ListView) _main.findViewById(R.id.list_context);
        _emptyView = _main.findViewById(R.id.list_empty);
        setupList( new DirectoryItem(_context));
        setEmptyPageEnabled(true);

        // Initialize the pinned header view
        PinnedHeaderListView pinnedHeaderList = (PinnedHeaderListView) _listView;
        // The cast on the line above requires list_context in this layout to be a
        // PinnedHeaderListView. The header is inflated against the list for layout params but not
        // attached to it.
        View pinnedHeaderView = inflater.inflate(R.layout.pinned_header_basic, _listView, false);
        pinnedHeaderList.setPinnedHeaderView(pinnedHeaderView);

        _directoryName = (TextView) _main.findViewById(R.id.directory_name);
        _directoryIcon = (ImageView) _main.findViewById(R.id.directory_icon);
        _refreshButton = (ImageButton) _main.findViewById(R.id.directory_refresh);
        _refreshProgress = (ProgressBar) _main.findViewById(R.id.directory_refresh_progress);
        _refreshTime = (TextView) _main.findViewById(R.id.directory_refresh_time);
        // Must run after the findViewById calls above, because it writes into those views.
        setupDirectoryFragment();

        // registerSystemEvents first drops any earlier handle, so a repeated onCreateView does not
        // leave two handlers registered.
        registerSystemEvents(this);

        return _main;
    }

 	@Override
 	public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        /* do nothing */
 	}

    @Override
	public void onCreateOptionsMenu(android.view.Menu menu, android.view.MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        // Delegates to the one-argument overload, which keeps the menu and sets the up/search
        // visibility.
        onCreateOptionsMenu(menu);
	}

    public void setDirectory(Object itemClicked){
         // A null argument is ignored, so the previously set directory stays in effect.
         if (itemClicked != null) {
            this._directoryItem = itemClicked;
         }
    }

    public void setupDirectoryFragment(){
    	if(_directoryDisplayName != null) {
    		_directoryName.setText(_directoryDisplayName);
    	}
    	if(_directoryDisplayIcon != null) {
    		_directoryIcon.setImageBitmap(_directoryDisplayIcon);
    		_directoryIcon.setVisibility(View.VISIBLE);
    	} else {
    		_directoryIcon.setVisibility(View.INVISIBLE);
    	}

    	if (_directoryRefreshTime != null) {
			// The stored stamp always gets the " Today" suffix, e.g. "3:05PM" shows as "Last
			// Updated: 3:05PM Today".
			_refreshTime.setText("Last Updated: " + _directoryRefreshTime + " Today");
    	}

		_refreshButton.setOnClickListener(this);
    }

    @Override
    public void hide(FragmentActivity activity) {
    	// Hiding is skipped only when _doNotCancelSearch is set and a search is running;
    	// _doNotCancelSearch is set by the "Running-In-Background" event.
    	if(!_doNotCancelSearch || (!_actionBarController.isSearching()))
        	super.hide(activity);
    }

    @Override
    public void show(FragmentActivity activity) {
    	if(!_doNotCancelSearch || (!_actionBarController.isSearching()))
       		super.show(activity);
    }

    @Override
    protected void onVisibilityChanged(boolean bShown) {
    	super.onVisibilityChanged(bShown);

       	// With _doNotCancelSearch set, none of the action-bar changes below happen on show or
       	// hide.
       	if(!_doNotCancelSearch) {

        	if (bShown) {
                _actionBarController.setHomeUpEnabled(false);
                _actionBarController.setNavigationBarVisibility(true);
                _actionBarController.setNavigationPosition(2);
                _actionBarController.invalidateOptionsMenu();
            } else if (_bCancelSearchOnVisibility) {
                	_actionBarController.cancelSearch();
                	getInterface().sendEvent(5);
                	_bCancelSearchOnVisibility = false;
                }
        	}
         }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// Assumes every row is a OneContact; the item is not null-checked before hasContactInfo.
		OneContact item = (OneContact) _listView.getItemAtPosition(position);
		if ((getInterface() != null) && item.hasContactInfo()) {
			// The flag is consumed by whichever comes first: the fragment being hidden or the next
			// window focus change.
			if (_actionBarController.isSearching()) { _bCancelSearchOnVisibility = true; }
			ContactInfo.showContact(_context, item);
		}
		super.onItemClick(parent, view, position, id);
	}

    @Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
        // Runs on any focus change, gained or lost, and cancels the search left open after a
        // contact was shown.
        if(_bCancelSearchOnVisibility) {
	        _bCancelSearchOnVisibility = false;
	        _actionBarController.cancelSearch();
	        _actionBarController.invalidateOptionsMenu();
        }
	}

    @Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
    	/* long-click disabled on this page */
		return true;
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

		super.onCreateOptionsMenu(menu);
		_directoryMenu = menu;
		_searchItem = menu.findItem(R.id.menu_search);

	    // Up and search are shown only when DomainListStore holds at least one entry.
	    boolean visible = (DomainListStore.getInstance().getStoreCount() > 0);
	    displayMenuItems(visible);

	    return true;
    }

    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
    	// The result of super is ignored, so any item other than menu_up reports false.
    	super.onOptionsItemSelected(item);
    	switch(item.getItemId()) {
    		case R.id.menu_up:
    	        _actionBarController.cancelSearch();		// Stops search if we happen to be searching
    	    	onPopContext();								// Goes up using the context history stack
    			break;
    		default:
    			return false;
    	}
		return true;
	}

    @Override
    public void onUpdate(int type, Object obj) {
    	super.onUpdate(type, obj);
    	Object item;
        switch(type) {
        case 4:
        	// obj may be a key looked up in DomainListStore or the directory object itself. An
        	// unknown key returns early and leaves the current directory unchanged.
        	if (obj instanceof String || obj instanceof CharSequence) {
				item = DomainListStore.getInstance().getItemFromStore(obj);
				if (item == null) {
					return;
				}
			} else {
				item = obj;
			}
            _currentDirectory = (OneDirectory) item;

            // Without a view, _currentDirectory still changes but the static name and icon are not
            // updated.
            if (_directoryName != null) {

            	_directoryDisplayName = _currentDirectory.getDisplayName();
            	_directoryName.setText(_directoryDisplayName);
            	byte[] dispIcon = _currentDirectory.getIcon();
            	// A null or empty icon clears the cached bitmap and hides the view with INVISIBLE,
            	// which keeps its space in the layout. decodeByteArray returns null for bytes it
            	// cannot decode.
            	if((dispIcon != null) && (dispIcon.length != 0)) {
            		_directoryDisplayIcon = BitmapFactory.decodeByteArray(dispIcon, 0, dispIcon.length);
            		_directoryIcon.setImageBitmap(_directoryDisplayIcon);
            		_directoryIcon.setVisibility(View.VISIBLE);
            	} else {
            		_directoryDisplayIcon = null;
            		_directoryIcon.setVisibility(View.INVISIBLE);
            	}
            }
        	break;
        }
    }

    public void displayMenuItems(boolean display) {
    	// The menu may not exist yet, or may lack either item, so all three are checked before
    	// touching them.
    	if (_directoryMenu != null
    			&& _directoryMenu.findItem(R.id.menu_up) != null
    			&& _directoryMenu.findItem(R.id.menu_search) != null) {
			_directoryMenu.findItem(R.id.menu_up).setVisible(display);
			_directoryMenu.findItem(R.id.menu_search).setVisible(display);
    	}
    }

    @Override
    public void registerSystemEvents(ApplicationInterface.SystemInterfaceCallback callback) {
        unregisterSystemEvents();
        mSystemEventContext =
    		ApplicationInterface.registerApplicationEventHandler(this, DIR_REFRESH_EVENT, IN_BACKGROUND_EVENT);
    }

    @Override
    public void unregisterSystemEvents() {
        if (mSystemEventContext != null) {
            boolean r = ApplicationInterface.unregisterApplicationEventHandler(mSystemEventContext);
            Log.d("DirectoryController", "unregister event handler result: " + r);
            mSystemEventContext = null;
        }
    }

    @Override
    public void onSystemEvent(String event, Object... args) {
		if (event.equals(DIR_REFRESH_EVENT)) {

			// The payload is expected as args[0] being an Object[] whose first element's text is
			// the refresh state.
			if ((args != null) && (args.length > 0)) {
	        	Object[] x = (Object[]) args[0];
	        	if ((x != null) && (x.length > 0)) {
	        		String refreshType = x[0].toString();
	        		if (refreshType != null) {
	        			if (refreshType.equals("completed") || refreshType.equals("home-downloaded"))  {
	        				_refreshButton.setVisibility(View.VISIBLE);
	        				_refreshProgress.setVisibility(View.INVISIBLE);
	        				Date now = new Date();
	        				// US locale and "h:mma" give, at 15:05, "Last Updated: 3:05PM Today".
	        				// This text is not written back to _directoryRefreshTime.
	        				SimpleDateFormat formatTime = new SimpleDateFormat("h:mma", Locale.US);
	        				_refreshTime.setText("Last Updated: " + formatTime.format(now) + " Today");
	        				// The store is told its data changed before its count is read for menu
	        				// visibility below.
	        				DomainListStore.getInstance().onContextDataChanged();

	        				// When not searching, the whole menu is invalidated; during a search
	        				// only the two items' visibility is updated in place.
	        				if (!_actionBarController.isSearching()) {
	        					_actionBarController.invalidateOptionsMenu();
	        				} else {
	        					boolean visible = (DomainListStore.getInstance().getStoreCount() > 0);
	        					displayMenuItems(visible);
	        				}

	        	    	    // If the app is federated and the directory has not loaded, the code
	        	    	    // polls with 1000 and 60. Otherwise event 9 is sent at once, even when
	        	    	    // _directoryItem is null.
	        	    	    if(_directoryItem != null && ModelInterfaceSystem.isFederated() && !DomainListStore.getInstance().isDirectoryLoaded(_directoryItem)) {
	        	    	    	startDirWatchDog(1000,60);
	        	    	    } else {
	        	    	        getInterface().sendEvent(9, _directoryItem);
	        	    	    }
	        			} else if (refreshType.equals("started"))  {
	        				_refreshButton.setVisibility(View.INVISIBLE);
	        				_refreshProgress.setVisibility(View.VISIBLE);
	        			}
	        		}
	        	}
	        }
		} else if (event.equals(IN_BACKGROUND_EVENT)) {
			if ((args != null) && (args.length > 0)) {
	        	Object[] x = (Object[]) args[0];
	        	if ((x != null) && (x.length > 0))  {
	        		String refreshType = x[0].toString();
	        		if (refreshType != null) {
	        			// Nothing in this class clears this flag once set, so later hide/show and
	        			// visibility handling keep respecting an active search.
	        			if (refreshType.equals("Running-In-Background")) {
	        				_doNotCancelSearch = true;
	        			}
	        		}
	        	}
			}
		} else {
			// Events other than the two registered names are only logged.
			Log.w("DirectoryController", "onSystemEvent - Unknown event: " + event);
		}
    }

    private void startDirWatchDog(int ms, int maxAttempts){
    	// Only one watchdog runs at a time; a request while one is still running is ignored,
    	// including its different attempt count.
    	if( watchHomeDirectoryLoad == null || watchHomeDirectoryLoad.getStatus() == AsyncTask.Status.FINISHED){
	    	watchHomeDirectoryLoad = (WatchDogObservable) new WatchDogObservable(ms, maxAttempts, new WatchDogObservable.IObserver() {
				@Override
				public void timedOut(Long timeOut) {
					// Each tick checks the load; the first tick that finds it loaded sends event 9
					// and stops the task. If it never loads, no event 9 comes from here.
					if(DomainListStore.getInstance().isDirectoryLoaded(_directoryItem)){
						getInterface().sendEvent(9, _directoryItem);
	                    stopDirWatchDog();
	                }
				}
	    	}, "watchDir").execute((Void)null);
    	}
    }

    private void stopDirWatchDog(){
		if(watchHomeDirectoryLoad != null){
			// Cancels with interrupt and drops the reference, so the next start builds a new task.
			watchHomeDirectoryLoad.cancel(true);
			watchHomeDirectoryLoad = null;
		}
	}
    
    @Override
     public void onResume() {
    	 super.onResume();
    	 _actionBarController.invalidateOptionsMenu();

         // Same check as after a refresh, but with 30 attempts instead of 60.
         if (_directoryItem!= null && ModelInterfaceSystem.isFederated() && !DomainListStore.getInstance().isDirectoryLoaded(_directoryItem)){
             startDirWatchDog(1000, 30);
         }else{
             getInterface().sendEvent(9, _directoryItem);
         }

         // While not everything is loaded, the empty-page text is blanked and a refresh is started
         // as if the button were tapped. onClick does not read its argument.
         if (!ModelInterfaceSystem.isAllLoaded()) {
 			((TextView)_emptyView).setText("");
 			onClick(_refreshButton);
 		 }
    }

    @Override
    public void onPause() {
    	// Sends event 8 with the default directory before the watchdog is stopped and super runs.
    	getInterface().sendEvent(8, OneDirectory.getDefaultDirectory());
    	stopDirWatchDog();
    	super.onPause();
    }

    @Override
    public void onDestroy() {
        // The handler and the poll task are released before super.onDestroy.
        unregisterSystemEvents();
        stopDirWatchDog();
        super.onDestroy();
    }

    /* onClick handler for the refresh button */
    @Override
    public void onClick(View v) {

    	/* show a busy indicator next to the refresh button */
    	_refreshButton.setVisibility(View.INVISIBLE);
		// The spinner stays until a "completed" or "home-downloaded" refresh event swaps it back.
		_refreshProgress.setVisibility(View.VISIBLE);

		/* trigger the directory data refresh */
		getInterface().sendEvent(13);
    }

    /**
     * Only the static value changes; existing views show it on the next setupDirectoryFragment
     * call.
     */
    public static void setDirectoryRefreshTime(String timeStamp) {
    	_directoryRefreshTime = timeStamp;
    }
}
