package com.zenvovo.Messaging.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.zenvovo.Messaging.AddFavorite;
import com.zenvovo.Messaging.ComposeMessage;
import com.zenvovo.Messaging.PYTHON_MESSAGING_APPLICATION;
import com.zenvovo.Messaging.R;
import com.zenvovo.Messaging.UI.Model.NetworkStatusListener;
import com.zenvovo.Messaging.UI.Model.NetworkStatusManager;
import com.zenvovo.Messaging.UI.Model.context.ApplicationInterface;
import com.zenvovo.Messaging.UI.Model.context.liststore.DomainListStore;
import com.zenvovo.Messaging.UI.Model.context.liststore.SearchablePhoneContactsListStore;
import com.zenvovo.Messaging.UI.Model.context.store.MessageInfoStore;
import com.zenvovo.Messaging.UI.Model.context.store.PreferencesInfoStore;
import com.zenvovo.Messaging.UI.Model.context.store.SelfInfoStore;
import com.zenvovo.Messaging.UI.Model.context.store.SharedDomainIconAttribute;
import com.zenvovo.Messaging.UI.Model.object.OneContact;
import com.zenvovo.Messaging.UI.Model.object.OneContactPhone;
import com.zenvovo.Messaging.UI.Model.object.OneDirectory;
import com.zenvovo.Messaging.UI.Utils.MediaEngine;
import com.zenvovo.Messaging.UI.Utils.WatchDogObservable;
import com.zenvovo.Messaging.UI.View.AttachmentData;
import com.zenvovo.Messaging.UI.View.Dialog.DialogBuilder;
import com.zenvovo.Messaging.delegate.PhotoCaptureActivityDelegate;
import com.zenvovo.Messaging.fragments.AccountSettingsMainFragment;
import com.zenvovo.Messaging.fragments.ConversationMainFragment;
import com.zenvovo.Messaging.fragments.CortextSettingsMainFragment;
import com.zenvovo.Messaging.fragments.DirectoryListMainFragment;
import com.zenvovo.Messaging.fragments.DirectoryMainFragment;
import com.zenvovo.Messaging.fragments.FavoriteTabsMainFragment;
import com.zenvovo.Messaging.fragments.InboxMainFragment;
import com.zenvovo.Messaging.fragments.OncallListMainFragment;
import com.zenvovo.Messaging.fragments.dialog.ComposeOfflineDialogFragment;
import com.zenvovo.Messaging.notification.Notifications;
import com.zenvovo.compatibility.ActionBarController;
import com.zenvovo.compatibility.NavigationItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Stack;

/**
 * Single controller for the main activity: it owns the page stack, forwards activity callbacks to
 * the page on top, and handles navigation and system events. The page on top of the stack is the
 * one meant to be on screen.
 */
public class MainController implements
	ActionBarController.OnNavigationCallback,
	ApplicationInterface.SystemInterfaceCallback,
	ApplicationInterface.SystemEventsHandler,
	NetworkStatusListener,
	PYTHON_MESSAGING_APPLICATION.SystemSignalHandler
{
	public static final String LOG_TAG = "MainController";
	/**
	 * How long the connecting banner is shown, in seconds, while a conversation from a
	 * notification is still being fetched.
	 */
	static final int MAX_GETTING_MESSAGES_SHOW_TIME_SEC = 10;
    public static final int MaxGettingMessageArmingDuration = 20; /// In seconds

	//keys used in the saved instance state
    private static final String ItemTagLabel = "UUID";
    /**
     * Saved-state key for the photo records that PhotoCaptureActivityDelegate uses to recover an
     * attachment.
     */
    private static final String GalleryRecords = "GALLERY_RECORD";


    private static MainController _instance;
    private static ActionBarController _actionBarController;
	private static FragmentActivity _activity;
	private static Context _context;

	//views
	private View _connectingView;


	//view controllers
	private FragmentPageController _inboxController;
	private FragmentPageController _conversationController;
	private FragmentPageController _directoryController;
	private FragmentPageController _directoryListController;
	private FragmentPageController _oncallController;
	private FragmentPageController _favoritesController;

	//ui specific stuff
	private Object mSystemEventContext = null;
    private Object _launchConversationData;		//contact_info to start conversation with
	private AttachmentData _launchConversationAttachmentData;

	/**
	 * The instance is created lazily and kept for the life of the process. init must be called
	 * before any other method, because most of them use the activity, context and controllers it
	 * sets.
	 */
	public static synchronized MainController getInstance() {
		if (null == MainController._instance) {
			MainController._instance = new MainController();
		}
		return MainController._instance;
	}


	private MainController() {
	}


	/// PAGE NAVIGATION MANAGER
	private Stack<FragmentPageController> _pageStack = new Stack<>();

	/**
	 * @return the top of the page stack the one currently on screen
	 */
	public FragmentPageController getCurrentPage() {
		return _pageStack != null && !_pageStack.isEmpty() ? _pageStack.peek() : null;
	}

	/**
	 * Removes the top page from the stack and returns it
	 */
	public FragmentPageController popPage() {
		return _pageStack != null && !_pageStack.isEmpty() ? _pageStack.pop() : null;
	}

	/**
	 * Pushes the pages on the stack; a null entry clears the stack
	 */
	public void addPage(FragmentPageController... pages) {
		// A null entry clears everything pushed before it. So addPage(null, _inboxController)
		// leaves the stack holding only the inbox.
		if (_pageStack != null) {
			for (FragmentPageController page : pages) {
				if (page == null) {
					_pageStack.clear();
				} else {
					_pageStack.add(page);
				}
			}
		}
	}

	public void clearPages() {
		if (_pageStack != null) {
			_pageStack.clear();
		}
	}



	/**
	 * Sets up the main page controllers
	 */
	public void init(FragmentActivity activity, Bundle savedInstanceState) {
		//used by child controlers, mostly for getting string resources
		_context = activity;
		_activity = activity;

		_connectingView = activity.findViewById(R.id.main_connecting);

		//init action bar
		_actionBarController = ActionBarController.getNewInstance(activity);

		//init the fragment view controllers
		_inboxController = new InboxMainFragment();
		_conversationController = new ConversationMainFragment();
		_favoritesController = new FavoriteTabsMainFragment();
		_oncallController = OncallListMainFragment.getInstance();
		_directoryController = new DirectoryMainFragment();
		_directoryListController = new DirectoryListMainFragment();

		//load search contact entries
		SearchablePhoneContactsListStore.getInstance(_context).getAllContactByLookUri();
		// make sure the default directory exists
		OneDirectory.createDefaultDirectory(_context);

		//detect when inbox row item is clicked
		_inboxController.setOnItemClickedListener(_onInboxItemClicked);
		_directoryListController.setOnItemClickedListener(_onDirectoriesListClicked);
		_directoryController.setOnPopContextListener(_onDirectoryPopContext);

		//line up for callbacks
		registerSystemEvents(this);

		//init notifications
		Notifications.getInstance(_context);

		_setupNavigationList();

		//init inbox first as start page
		addPage(null, _inboxController);

		// This runs after the inbox is pushed because recovering replaces the stack with inbox
		// plus conversation. The inbox is only shown when no conversation was recovered, so the
		// two pages are never shown together.
		boolean has_launch_conversation = false;
		if (recoverConversation(savedInstanceState)) {
			has_launch_conversation = true;
		}

		if (!has_launch_conversation) {
			_inboxController.show(_activity);
		}

        ApplicationInterface.monitorTotalNumberOfUnreadMessage(this);
	}

	public void cleanup() {
		// System events are unregistered before notifications and shared icons are cleaned up.
		unregisterSystemEvents();
		if (_context != null) {
			Notifications.getInstance(_context).cleanup();
			SharedDomainIconAttribute.getInstance().unregisterSystemEvents();
		}
		NetworkStatusManager.getInstance().onDestroy();
	}

    /**
     * initialize the navigation bar list and actions
     */
    private void _setupNavigationList() {
        _actionBarController.setNavigationCallback(this);

        String[] locations = _context.getResources().getStringArray(R.array.locations);
        // The order must match R.array.locations. onNavigationItemSelected picks the page by these
        // drawable ids, not by position, so an icon also decides which page its entry opens.
        int[] iconId = new int[] {
            R.drawable.navigation_list_item_inbox,
            R.drawable.navigation_list_item_favorites,
            R.drawable.navigation_list_item_directory,
			R.drawable.navigation_list_item_oncall,
            R.drawable.navigation_list_item_settings,
            R.drawable.navigation_list_item_account,
        };

		ArrayList<NavigationItem> items = new ArrayList<NavigationItem>();
        for (int i = 0; i < locations.length; i++) {
			// The oncall entry is enabled only while the ONCALL_LIST monetized feature is on; the
			// check runs each time the item is asked.
			if (i != 3 /* oncall at index 3 */) {
				items.add(new NavigationItem(locations[i], iconId[i]));
			} else {
				items.add(
						new NavigationItem(locations[i], iconId[i], new NavigationItem.INavigationItemStatus() {
							@Override
							public boolean isEnabled() {
								return PreferencesInfoStore.getInstance().getMonetizationLevel(PreferencesInfoStore.MonitizedFeature.ONCALL_LIST);
							}
						})
				);
			}
		}

        _actionBarController.setNavigationItems(items);
    }



	///////////////////////////////////////////
	//
	/**
	 * Launches a conversation. Used as a wrapper to wait on FW ready.
	 * @param contact
	 * 		Participant of the conversation.
	 * @param attachment_data
	 * 		An optional attachment before a conversation even starts.
	 */
    private void _launchConversation(
		Object contact,
		AttachmentData attachment_data
	) {
		// A true result means the framework is not ready yet. The contact and attachment are kept,
		// and onSystemSignal replays this call on "Framework-Ready".
		if (PYTHON_MESSAGING_APPLICATION.Set_System_Signal_Handler(this)) {
			//wait on System-Ready to go
			_launchConversationData = contact;
			_launchConversationAttachmentData = attachment_data;
		}
		else {
			//no pending conversation to defer until ready
			_launchConversationData = null;
			_launchConversationAttachmentData = null;

			((ConversationMainFragment) _conversationController)
				.startNewConversation(contact, attachment_data);

			_conversationController.show(_activity);
		}
    }

	/**
	 * Does hiding/showing for a conversation. Used as a wrapper to ease calling callback.
	 * @param contact - this could either be a Contact OR a conversation bundle to redirect to a conversation
	 * @param attachment_data - attachment if launch with a photo
	 * @param current_page - the pages to add before the conversation (index 0)
	 */
	private  boolean _launchConversationFromPage(
		final Object contact,
		final AttachmentData attachment_data,
		final FragmentPageController... current_page
	) {
		//cancel current page
		final FragmentPageController top_page = getCurrentPage();
		// The conversation page is never hidden here, so a launch from inside a conversation
		// reuses it without hiding it first.
		if (top_page != null
			&& !top_page.getClass().equals(ConversationMainFragment.class))
		{
			top_page.cancelSearch();
			top_page.hide(_activity);
		}
		// With no pages given, the current stack is kept and the conversation is pushed on top of
		// it. With pages given, the stack becomes those pages followed by the conversation.
		if (current_page.length > 0) {
			clearPages();
			//replace the stack with the given pages
			for (FragmentPageController c : current_page) addPage(c);
		}
		addPage(_conversationController);

		//make ready. _launchconversation will take care the rest
		_launchConversation(contact, attachment_data);

		return true;
	}

    /**
     * Only "Framework-Ready" is acted on, and only if a launch was deferred. The retry clears the
     * stored data because the framework is now ready.
     */
    @Override
    public void onSystemSignal(String signal)
	{
        if ("Framework-Ready".equals(signal))
		{
            if (null != _launchConversationData) {
				_launchConversation(
					_launchConversationData,
					_launchConversationAttachmentData
				);
			}
        }
    }


	////////////////////////////////////////////
	// Menu
	//

	/**
	 * Menu haandling
	 */
	public boolean onBackKeyPressed()
	{
		// The action bar gets the first chance, then the page itself. Only if neither consumes the
		// key is the page popped.
		if (_actionBarController.onBackKeyPressed()) {
			return true;
		}

		//page handles context
		FragmentPageController page = getCurrentPage();
		if (page == null) {
			return false;
		}
		if (!page.onBackKeyPressed()) {

			//pop page and show previous one
			FragmentPageController last_page = popPage();
			if (last_page != null) {
				last_page.hide(_activity);
			}

			page = getCurrentPage();
			// An empty stack returns false so the activity can handle back itself, for example by
			// finishing.
			if (page == null) {
				return false;
			} else {
				page.show(_activity);
			}
		}

		//return to inbox
		if (page == _inboxController) {
			_actionBarController.setNavigationPosition(0);
		}
		return true;
	}





	public boolean onSearchKeyPressed() {
		FragmentPageController page = getCurrentPage();
		return page == null ? false : page.startSearch();
	}

	public void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		FragmentPageController page = getCurrentPage();
		if (page != null) {
			page.onActivityResult(requestCode, resultCode, intent);
		}

	}
	public void onConfigurationChanged(Configuration newConfig)
	{
		// Call Page Controller
		FragmentPageController page = getCurrentPage();
		if (page != null)
			page.onConfigurationChanged(newConfig);
	}

	public boolean onCreateOptionsMenu(Menu menu)
	{
		boolean handled = false;

		FragmentPageController page = getCurrentPage();

		// The inbox and conversation pages add no options through this path; every other page
		// supplies its own.
		if ((page != null) && ((page != _inboxController)) && ((page  != _conversationController))) {
			//ask page controller for add page option
			handled = page.onCreateOptionsMenu(menu);
		}

		return handled;
	}

	/**
	 * global menu item
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		int item_id = item.getItemId();
		boolean handled = false;

		switch(item_id) {

			//*TODO add alternate item id's for no action bar
			case android.R.id.home: {
				// Home acts as back only while the action bar shows the up affordance.
				if (_actionBarController.isHomeUpEnabled()) {
					handled = onBackKeyPressed();
				}
			} break;

			//*TODO - add_page, move into directory page controller
			case R.id.menu_add_contact: {
				FragmentPageController page = getCurrentPage();
				if (page != null) {
					page.hide(_activity);
					Intent intent = new Intent(_context, AddFavorite.class);
					_context.startActivity(intent);
					handled = true;
				}

			} break;
			case R.id.menu_compose: {
				OneContact selfContact = SelfInfoStore.getInstance().getContact();
				// An offline user gets a dialog instead of the compose screen, and the item is not
				// reported as handled.
				if (selfContact != null && selfContact.isOffline()) {
					FragmentManager frgManager = _activity.getSupportFragmentManager();
					ComposeOfflineDialogFragment frg = new ComposeOfflineDialogFragment();
					frg.show(frgManager, "compose_offline_fragment");
				} else {
					Intent intent = new Intent(_context, ComposeMessage.class);
					_context.startActivity(intent);
					handled = true;
				}
			} break;
			default: {
				FragmentPageController page = getCurrentPage();
				if (page != null) {
					handled = page.onOptionsItemSelected(item);
				}
			} break;
		}
		return handled;
	}


	////////////////////////////////////////////
	// NavBar
	//

	/**
	 * Handle when we change navigation item selection
	 */
	@Override
	public boolean onNavigationItemSelected(int position, long id) {

		FragmentPageController cur_controller = getCurrentPage();
		if (cur_controller == null) {
			return false;
		}

		FragmentPageController next_controller = null;

		// Pages are chosen by the drawable id of the item, which _setupNavigationList ties to the
		// same drawables.
		int key = _actionBarController.getNavigationItemValue(position)._dropDownResId;
		switch(key)
		{
			case R.drawable.navigation_list_item_inbox: {
				next_controller = _inboxController;
			} break;
			case R.drawable.navigation_list_item_favorites: {
				next_controller = _favoritesController;
			} break;
			case R.drawable.navigation_list_item_directory: {

				//create a new page stack if cleared
				next_controller = _directoryController;
				//make this view default to User's domain
				OneContact contact = SelfInfoStore.getInstance().getContact();
				// An empty home domain key is passed as null rather than as an empty string.
				String domainKey = contact.getHomeDomainKey();

			   ((DirectoryMainFragment)next_controller).setDirectory(!"".equals(domainKey) ? domainKey : null);
			} break;
			case R.drawable.navigation_list_item_oncall: {
				next_controller = _oncallController;
			} break;
			case R.drawable.navigation_list_item_settings: {

				next_controller = CortextSettingsMainFragment.getInstance(_context);

			} break;
			// A new account page is built on every selection, unlike the other entries, which
			// reuse one instance.
			case R.drawable.navigation_list_item_account: {

				// show accounts
				next_controller = new AccountSettingsMainFragment();

			} break;
			default: {

			}
		}

		//hide current page
		if (cur_controller == next_controller) {
			// Reselecting the page already on top changes nothing.
			return true;
		} else if (next_controller == _inboxController) {
			// Choosing the inbox resets the stack, so it ends up holding only the inbox.
			clearPages();
		} else if (cur_controller != _inboxController){
			// When moving between two non-inbox sections, the current one is replaced instead of
			// stacked. The stack therefore stays inbox plus at most one section page.
			popPage();
		}

		//add new page to stack
		addPage(next_controller);
		cur_controller.hide(_activity);
		next_controller.show(_activity);

		return true;
	}



	/////////////////////////////////////////////////////////
	//
	//inbox
	//

	public boolean showInbox() {
		if (_inboxController == null) {
			return false;
		}

		//add inbox to bottom of stack to start page
		FragmentPageController top_controller = getCurrentPage();
		// The top page is hidden only when it is visible and is not already the inbox. The stack
		// is then reset to the inbox alone.
		if (top_controller != null
			&& top_controller._isVisible
			&& !top_controller.getClass().equals(InboxMainFragment.class))
		{
			top_controller.cancelSearch();
			top_controller.hide(_activity);
		}
		addPage(null, _inboxController);

		_inboxController.show(_activity);
		_actionBarController.setNavigationPosition(0);
		//update action bar icons
		_actionBarController.invalidateOptionsMenu();
		return true;
	}



	//Handle inbox item click
	private FragmentPageController.OnItemClickedListener _onInboxItemClicked = new FragmentPageController.OnItemClickedListener() {
		@Override
		public boolean onItemClicked(final Object contact) {
			return _launchConversationFromPage(contact, null);
		}
	};

	public void hideInboxTemp() {
		if(_inboxController!=null)
			_inboxController.hide(_activity);
	}

	//
	//////////////////////////////////////////////////////////////////////////////////


	/////////////////////////////////////////////////////
	//
	//conversation
	//
    public void checkForUrlConversation(Uri uri) {
        String userdata = uri.getEncodedQuery();

        // The completion names urlConversationReadyForContact and its parameter types as a string.
        // Renaming that method or changing its signature breaks the URL launch.
        PYTHON_MESSAGING_APPLICATION.showConversationURL(
            userdata,
            PYTHON_MESSAGING_APPLICATION.New_Python_Completion(this, "urlConversationReadyForContact", String.class, HashMap.class)
        );
    }

	/**
	 * Callback to start a conversation requested by URL
	 * @param contact_key
	 * @param uriMapData
	 */
	public void urlConversationReadyForContact(final String contact_key, final HashMap<String, String> uriMapData) {
		AlertDialog alert = null;
		// A null key means no contact matched the URL. An "error" entry in the map gets a
		// different message. Either way, no conversation is opened.
		if(contact_key == null) {
			alert =
			DialogBuilder.buildErrorDialog(
				_activity,
				_activity.getString(R.string.error_contact_not_found_title),
				_activity.getString(R.string.error_contact_not_found_body),
				_activity.getString(R.string.label_ok)
			);
		} else if (uriMapData.containsKey("error")) {
			alert =
			DialogBuilder.buildErrorDialog(
				_activity,
				_activity.getString(R.string.error_callback_missing_title),
				_activity.getString(R.string.error_callback_missing_body),
				_activity.getString(R.string.label_ok)
			);
		} else {
			OneContact contact = OneContact.toContact(contact_key);
			showConversation(contact, null);
			return;
		}

		if (alert !=null && !alert.isShowing()) {
			alert.show();
		}
	}


	///////////////
	//BEGIN conversation
	private Runnable _pendingLaunchConversation = null;
	private String _pendingLaunchConversationMsgId = null;
	private boolean _inboxFromNotification = false;
	private WatchDogObservable _watchDog = null;

	public boolean showConversation(final Bundle data) {
		if (_conversationController == null) {
			return false;
		}

		// The same launch is reused by the framework watchdog, by a matching New-Incoming-Message,
		// or by the direct call at the end of this method.
		_pendingLaunchConversation = new Runnable() {
			@Override
			public void run() {
				// The field is cleared first so that any other path seeing it is told nothing is
				// pending and cannot launch the conversation twice. The banner is then recomputed,
				// because updateConnectionBanner keeps it in the connecting state while a launch
				// is pending.
				_pendingLaunchConversation = null;
				onConnectedStatusChanged();
				_pendingLaunchConversationMsgId = null;
				_launchConversationFromPage(data, null, _inboxController);
				_actionBarController.invalidateOptionsMenu();
			}
		};
		// If the conversation is not stored yet, the inbox is shown with a connecting banner for
		// MAX_GETTING_MESSAGES_SHOW_TIME_SEC seconds, and nothing is queued.
		if (!MessageInfoStore.doesConversationExist(data)) {
			_inboxFromNotification = true;
			Resources resources = _context.getResources();
			NetworkStatusManager.getInstance().setBiStateBanner(_connectingView, false, resources.getString(R.string.label_connecting), MAX_GETTING_MESSAGES_SHOW_TIME_SEC);
			_pendingLaunchConversation = null;
			return showInbox();
		} else if (!PYTHON_MESSAGING_APPLICATION.isFWReady()) {
			// The message id is read from "id", falling back to the saved-state "UUID" key.
			_pendingLaunchConversationMsgId = data.getString("id");
			if (_pendingLaunchConversationMsgId == null)
				_pendingLaunchConversationMsgId = data.getString(ItemTagLabel);

			// With 1000 ms per check and MaxGettingMessageArmingDuration checks, the framework is
			// polled for about 20 seconds. If it never becomes ready, the pending launch stays
			// set, so a matching New-Incoming-Message can still start it.
			if (_pendingLaunchConversationMsgId != null)
			{
				// Known message: start a task that checks for the framework
				// every second for a limited number of checks and launches
				// the pending conversation once it is ready
                _watchDog = (WatchDogObservable) new WatchDogObservable(1000l /* check every seconds */, MaxGettingMessageArmingDuration  /* checks */, new WatchDogObservable.IObserver() {
                    @Override
                    public void timedOut(Long tick)
					{
                        if (PYTHON_MESSAGING_APPLICATION.isFWReady())
						{
                            Log.d(LOG_TAG, "Message did arrived in " + tick + " seconds");

                            if (null != _pendingLaunchConversation)
								_pendingLaunchConversation.run();

                            if (null != _watchDog)
							{
                                try {
                                    _watchDog.cancel(true);
                                } catch (Exception exception) {
                                    exception.printStackTrace();
                                }

                                _watchDog = null;
                            }
                        }
                    }
                }, "GettingMessages");

				_watchDog.execute(new Void[]{null});

				// The inbox stays on screen until the framework is ready or the expected message
				// arrives.
				return showInbox();
            }
        }
        // This is reached when the framework is ready, or when it is not but there is no message
        // id. In that case _launchConversation defers the launch until "Framework-Ready".
        _pendingLaunchConversation.run();
		return true;
	}

	/**
	 * shows the conversation given a contact
	 */
	public boolean showConversation(final OneContact contact, final OneContactPhone phone) {
		if (_conversationController == null) {
			return false;
		}

		AttachmentData attach_data = null;
		if (phone != null) {
			//initial photo
			attach_data = new AttachmentData(_context, phone);
		}

		_launchConversationFromPage(contact, attach_data, _inboxController);

		//update action bar icons
		_actionBarController.invalidateOptionsMenu();

		return true;
	}

	//END conversation
	/////////////////////////


	public void resetDirectorySearch() {
		_directoryController.setDoNotCancelSearch(false);
		_directoryController.hide(_activity);
	}

	//
	// directory list
	//

	private FragmentPageController.OnItemClickedListener _onDirectoriesListClicked = new FragmentPageController.OnItemClickedListener() {
		@Override
		public boolean onItemClicked(Object item) {

			FragmentPageController cur_page = popPage();
			if (cur_page != null) {
				cur_page.hide(_activity);
			}
			addPage(_directoryController);

			//switch view to directory and hide directory list
			((DirectoryMainFragment)_directoryController).setDirectory(item);

			_directoryController.show(_activity);

			return true;
		}
	};

	//
	// directory
	//

	//view list of directories
	private FragmentPageController.OnPopContextClickedListener _onDirectoryPopContext = new FragmentPageController.OnPopContextClickedListener() {
		@Override
		public boolean onPopContextClicked() {
			FragmentPageController cur_page = popPage();
			if (cur_page != null) {
				cur_page.hide(_activity);
			}

			//show directory list
			addPage(_directoryListController);
			_directoryListController.show(_activity);

			return true;
		}
	};

	//END directory
	/////////////////////////////////////////////


	////////////////////////////////////////////
	//states
	//
	public void
	onStart()
	{
		NetworkStatusManager.getInstance().addNetworkStatusListener(this);
	}



	public void onResume(FragmentActivity activity)
	{
		updateConnectionBanner();

		//check for page
		FragmentPageController page = getCurrentPage();
		if (page != null)
		{
			// onPause hid this page, so it is shown again here before its animation views are
			// hooked up.
			page.show(activity);

			//hook-up animation views
			page.onResume(activity.findViewById(R.id.main_nav));
		}
	}

	public void onPause()
	{
		//check for page
		FragmentPageController page = getCurrentPage();
		if (page != null)
		{
			page.hide(_activity);
		}
	}

	public void
	onStop()
	{
		FragmentPageController page = getCurrentPage();
		if (page != null) {
			// The search is kept across the stop. resetDirectorySearch turns this off again for
			// the directory page.
			page.setDoNotCancelSearch(true);
		}

		//deregister for connected status events
		NetworkStatusManager.getInstance().removeNetworkStatusListener(this);
		if (_connectingView != null)
		{
			_connectingView.setVisibility(View.GONE);
		}

		MediaEngine.Simple.getInstance().release();
	}


	/**
	 * saves the active conversation and known gallery records
	 *
	 * @param outState
	 */
	public void
	onSavedInstaceState(final Bundle outState)
	{
		FragmentPageController page = getCurrentPage();
		// The key is saved only when a conversation is on top with an active contact. A managed
		// group uses its group-and-self key; any other contact uses its framework key.
		if (page == _conversationController)
		{
			OneContact contact = ((ConversationMainFragment) _conversationController).getActiveContact();
			if(contact != null)
			{
				if(contact.isManagedGroupAndSelf())
					outState.putString(ItemTagLabel, contact.getManagedGroupAndSelfKey());
				else
					outState.putString(ItemTagLabel, contact.getKey().getFWkey().toString());

				// Gallery records are saved only alongside a conversation key, since
				// recoverConversation ignores them without one.
				ArrayList<String> paramArrayListRecord = PhotoCaptureActivityDelegate.getKnownRecords();
				if (paramArrayListRecord != null) {
					outState.putStringArrayList(GalleryRecords, paramArrayListRecord);
				}
			}
		}
	}

	public boolean recoverConversation(Bundle savedInstanceState) {
		// Without a saved "UUID" there is nothing to recover, and init shows the inbox instead.
		if (savedInstanceState == null || savedInstanceState.getString(ItemTagLabel) == null) {
			return false;
		}

		String conversation_key = savedInstanceState.getString(ItemTagLabel);
		final ArrayList<String> paramArrayListRecord = savedInstanceState.getStringArrayList(GalleryRecords);
		AttachmentData recoveryPhotoAttachment = null;
		if (paramArrayListRecord != null) {
			recoveryPhotoAttachment = new PhotoCaptureActivityDelegate((Activity)_context).recoveryPhotoAttachment(_context, paramArrayListRecord);
		}

		if (conversation_key != null)
		{
			//start conversation
			//transition to inbox
			ConversationMainFragment controller = ((ConversationMainFragment) _conversationController);
			// The contact is rebuilt from the saved bundle and started before the page switch, so
			// the recovered photo attachment is in place when the conversation shows.
			OneContact contact = OneContact.toBasicContact(savedInstanceState);
			controller.startConversation(contact);
			controller.setRecoveredAttachmentData(recoveryPhotoAttachment);
			_launchConversationFromPage(contact, null, _inboxController);
			return true;
		}
		return false;
	}


	/**
	 * Forwards window focus changes to the current page.
	 */
	public void onWindowFocusChanged(boolean focus)
	{
		FragmentPageController page = getCurrentPage();
		if (page != null)
			page.onWindowFocusChanged(focus);
	}


	////////////////////////////////////////////////////////
	//
	// system events
	//
    @Override
    public void onSystemEvent(String name, Object... objects)
    {
		Log.d("MainController", "onSystemEvent, event: " + name);
        // The checks run in order. While the conversation is on top, every event not matched above
        // it goes to the conversation, including "Directories-Refresh" and "New-Incoming-Message",
        // so the branches below do not run for them.
        if ("Android-Notification-Show-Conversation".equals(name))
        {
			Log.d("Start Conversation", "show coversation signal");
            // Directly called by Android Notify class to show conversation
			OneContact contact = (OneContact)objects[0];
			showConversation(contact, null);
		}
        else if ("Number_Of_Unread_Messages".equals(name))
        {
            // The inbox title is rebuilt from the resource each time to drop any old count. For
            // example, 3 unread gives "Inbox (3)" and 0 gives the plain title.
            int numberOfUnreadMessages = ((Integer) objects[0]);
			// get inbox item
			NavigationItem inbox = _actionBarController.getNavigationItemValue(0);
			//reset text
			inbox._title = _context.getResources().getString(R.string.page_inbox);
            if (numberOfUnreadMessages > 0) {
				inbox._title = String.format("%s (%d)", inbox._title, numberOfUnreadMessages);
            }
			// update
			_actionBarController.setNavigationItemValue(0, inbox);

			//dont't send unread messages to others
        }
        else if (_conversationController != null && _conversationController.equals(getCurrentPage()))
        {
			//Conversation handles

			//directory is deleted we go back to the directory list
			if ("Directory-Subscription-Removed".equals(name))
			{
				// Only the conversation page is popped, and the page below it is shown.
				FragmentPageController last_page = popPage();
				if (last_page != null) {
					last_page.hide(_activity);
				}
				FragmentPageController top_page = getCurrentPage();
				if (top_page != null) {
					top_page.show(_activity);
				}
			}
			else
			{
            	((ConversationMainFragment) _conversationController).onSystemEvent(name, objects);
			}

        }
        else if ("Directories-Refresh".equals(name))
        {
            // objects[0] is itself an argument array, and only a first argument of "completed"
            // updates the refresh time.
            if (objects != null && objects.length > 0)
            {
                Object[] args = (Object[]) objects[0];
                if (args != null && args.length > 0 && "completed".equals(args[0].toString()))
                {
                    Date currentTime = new Date();
                    // The time is formatted in the "h:mma" pattern with the US locale, for example
                    // "3:07PM".
                    SimpleDateFormat sdfTime = new SimpleDateFormat("h:mma", Locale.US);
                    DirectoryMainFragment.setDirectoryRefreshTime(sdfTime.format(currentTime));
                    // Force refresh control
                    DomainListStore.getInstance().onContextDataChanged();
                }
            }
        }
		else if ("New-Incoming-Message".equals(name))
		{
			// Any incoming message marks the banner as connected, clears the notification flag and
			// stops the watchdog. A pending conversation is launched only when its message id
			// equals the first argument.
			Object[] args = (Object[]) objects[0];
			if (null != args)
			{
				if (args.length > 0)
				{
					// Check if this message was expected
					if (_pendingLaunchConversation != null)
						if (_pendingLaunchConversationMsgId.equals(args[0]))
							_pendingLaunchConversation.run();

					setBiStateBanner(true, 0, 0);
					_inboxFromNotification = false;
					if (_watchDog != null)
					{
						try
						{
							_watchDog.cancel(true);
						}
						catch (Exception exception)
						{
							exception.printStackTrace();
						}

						_watchDog = null;
					}
				}
			}
		}
        else
        {
            Log.w(LOG_TAG, "onSystemEvent - Unknown event: " + name);
        }
    }

	@Override
	public void registerSystemEvents(ApplicationInterface.SystemInterfaceCallback callback)
	{
		// Unregistering first keeps a second init from leaving two handlers registered.
		unregisterSystemEvents();
		mSystemEventContext = ApplicationInterface.registerApplicationEventHandler(callback,
                "Directories-Refresh",
                "Android-Notification-Show-Conversation",
                "Directory-Subscription-Removed",
				"New-Incoming-Message"
        );
    }

	@Override
	public void unregisterSystemEvents() {
		if (mSystemEventContext != null) {
			boolean res = ApplicationInterface.unregisterApplicationEventHandler(mSystemEventContext);
			Log.d(LOG_TAG, "unregister event handler result: " + res);
			mSystemEventContext = null;
		}
	}
	//
	///system events
	///////////////////////////////////////////////////////////////////////////

    public void setConnectingVisibleNoAnim(boolean inVisible) {
        _connectingView.setVisibility( inVisible ? View.VISIBLE : View.GONE);
    }

	//show the progress bar of the banner
	private void setBiStateBannerProgress(int current, int ofTotal )
	{
		ProgressBar progressBar = (ProgressBar) _connectingView.findViewById(R.id.progress_bar);
		progressBar.setMax( ofTotal );
		progressBar.setProgress( current );
		progressBar.setVisibility(View.VISIBLE);
	}


	//set quasi-bistate banner - can only be connecting or connected
	public void setBiStateBanner(final boolean connected, int msg_res, int show_time_sec) {

		// A msg_res of 0 means no status text, passed on as null.
		String statusMsg = msg_res != 0 ? _context.getResources().getString(msg_res) : null;
		NetworkStatusManager.getInstance().setBiStateBanner(_connectingView, connected, statusMsg, show_time_sec);

	}
	
	////////////////////////////////////////////////
	//
	public boolean isMessageInCurrentConversation(String messageId)
	{
		boolean res = false;
		Log.d("activity-event" , "isMessageInCurrentConversation: "+messageId);
		FragmentPageController current = getCurrentPage();
		if(current!=null) {
			if(_conversationController!=null)
			{
				// True only when the conversation page is both visible and on top of the stack.
				if(_conversationController._isVisible)
				{
					if(_conversationController.equals(getCurrentPage())) {
						res =  ((ConversationMainFragment)_conversationController).isMessageInCurrentConversation(messageId);
					}

				}
			}
		}

		return res;
	}


	/////////////////////////////////////////
	//
	private void updateConnectionBanner()
	{
		int alertId = NetworkStatusManager.getInstance().getCurrentAlertId();

		boolean isShown = NetworkStatusManager.getInstance().isConnected();
		int show_time = 0;
		// While a conversation launch is pending, or the inbox was opened from a notification, a
		// connected state is still shown as connecting. It stays that way for
		// MAX_GETTING_MESSAGES_SHOW_TIME_SEC seconds.
		if (isShown && (_pendingLaunchConversation != null || _inboxFromNotification)) {
			isShown = false;
			show_time = MAX_GETTING_MESSAGES_SHOW_TIME_SEC;
		}

		// set visbility
		setBiStateBanner(isShown, alertId, show_time);

	}

	private void updateDirectoryLoadingBanner()
	{
		int[] progress = DomainListStore.FederatedDomainList.getInstance().getLoadingProgress();
		if (progress != null)
		{
			// progress[0] is the loaded count and progress[1] the total. Totals of 2 or fewer show
			// no progress.
			if (progress[1] <= 2) return;
			setBiStateBannerProgress(progress[0], progress[1]);
			// With a total of 10, counts up to 8 show "loading", 9 shows "finishing", and 10
			// reports connected.
			setBiStateBanner(progress[0] >= progress[1], (progress[0] >= (progress[1] - 1 )) ? R.string.finishing_3_dots : R.string.loading_3_dots, 0);
		}
	}

    @Override
    public void onDirectoryLoadingChanged() {

		updateDirectoryLoadingBanner();
	}


	///////////////////////////////////////////////////
	//
	//
	@Override
	public void onConnectedStatusChanged() {
		Log.d(LOG_TAG, "Connected status changed: " + NetworkStatusManager.getInstance().isConnected());
		updateConnectionBanner();
	}

	@Override
	public boolean isOnceHandler() {
		return true;
	}



	@Override
	public void onNetworkStatusChanged() {
		///nothing
	}


	public ActionBarController getActionBarController() {
		return _actionBarController;
	}

	public FragmentActivity getActivity()
	{
		return _activity;
	}
}
