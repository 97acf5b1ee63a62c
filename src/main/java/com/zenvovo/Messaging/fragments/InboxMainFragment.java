/*
 * Shows the inbox conversation list from an InboxListStore, with the signed-in user's name and
 * availability above it. On each resume it checks the OSM session credential and ends the process
 * if the check fails. onCreateView inflates the layout and wires the list, empty view and
 * availability label. onResume then refreshes the list, registers for self-contact changes and
 * calls connectToIMDA. The OSM client sits in a static field shared by all instances, and its
 * callbacks run their work on the UI thread of ModelInterfaceSystem's current activity.
 */
package com.zenvovo.Messaging.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.zenvovo.Messaging.AvailabilitySettingsActivity;
import com.zenvovo.Messaging.ComposeMessage;
import com.zenvovo.Messaging.ContactInfo;
import com.zenvovo.Messaging.Login;
import com.zenvovo.Messaging.R;
import com.zenvovo.Messaging.UI.Model.ModelInterfaceSystem;
import com.zenvovo.Messaging.UI.Model.context.ApplicationInterface;
import com.zenvovo.Messaging.UI.Model.context.ContextStoreBase;
import com.zenvovo.Messaging.UI.Model.context.liststore.InboxListStore;
import com.zenvovo.Messaging.UI.Model.context.store.SelfInfoStore;
import com.zenvovo.Messaging.UI.Model.context.store.SharedDomainIconAttribute;
import com.zenvovo.Messaging.UI.Model.object.OneContact;
import com.zenvovo.Messaging.UI.Model.object.OnePreference;
import com.zenvovo.Messaging.UI.View.InboxItem;
import com.zenvovo.Messaging.UI.View.ListItemBase;
import com.zenvovo.Messaging.controller.FragmentListController;
import com.zenvovo.Messaging.controller.FragmentPageController;
import com.zenvovo.Messaging.controller.MainController;
import com.zenvovo.Messaging.fragments.dialog.ComposeOfflineDialogFragment;
import com.zenvovo.Messaging.notification.Notifications;
import com.zenvovo.onesignmobile.OsmClient;

public class InboxMainFragment
        extends FragmentListController implements
        ListItemBase.OnItemActionListener, View.OnClickListener, SharedDomainIconAttribute.SharedDomainIconLoadListener{

    /**
     * Row item handed to setupList; its action-item clicks come back to this fragment through
     * onActionItemClicked.
     */
    private InboxItem _inboxItem;
    private TextView _currentUserName;
    private TextView _availability;

    /**
     * Static, so one client is shared by every instance of this fragment; it is assigned lazily in
     * connectToIMDA, which onResume calls before using it.
     */
    private static OsmClient OSMClientSingleton;
    private static boolean _isLoginActivityShows;

    /**
     * Each instance builds its own InboxListStore; menu_inbox is the default menu and is set again
     * in onCreateOptionsMenu when not in select mode.
     */
    public InboxMainFragment() {
        setInterface(new InboxListStore());
        _menuResourceId = R.menu.menu_inbox;
    }

    /**
     * Fills the inherited activity, context, resources, action bar and title fields first, then
     * inflates the layout and passes the list view, empty view and InboxItem to the inherited list
     * setup.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){

        _activity = getActivity();
        _context = getActivity();
        _resources = getActivity().getResources();
        _actionBarController = MainController.getInstance().getActionBarController();

        _pageTitle = _resources.getString(R.string.page_inbox);

        _longSelectString = _resources.getString(R.string.delete_conversation);
        _longSelectPlString = _resources.getString(R.string.delete_conversation_pl);

        _main = inflater.inflate(R.layout.fragment_main_inbox, container, false);

        //setup dynamic list
        setListView((ListView) _main.findViewById(R.id.list_context));
        //setup empty inbox
        _emptyView = _main.findViewById(R.id.list_empty);

        _currentUserName = (TextView) _main.findViewById(R.id.current_user_name);
        _availability = (TextView)_main.findViewById(R.id._user_availability);

        // This fragment is the listener, so row action clicks arrive in onActionItemClicked below.
        _inboxItem = new InboxItem(_context);
        _inboxItem.setOnActionItemClickedListener(this);

        // A tap on the availability label opens AvailabilitySettingsActivity through onClick.
        _availability.setOnClickListener(this);

        setupEmptyInbox(_main);
        setEmptyPageEnabled(true);

        setLongClickMultiSelectEnabled(true);
        setupList(_inboxItem);

        return _main;
    }

    /**
     * Turns the empty-inbox image into a compose shortcut. A known, offline self contact gets
     * ComposeOfflineDialogFragment; a null or online self contact opens ComposeMessage directly.
     * The image is looked up in _main, so onCreateView must have inflated it first.
     */
    public void setupEmptyInbox(View view){
        final ImageView imageView = (ImageView)_main.findViewById(R.id.empty_inbox_image);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                OneContact selfContact = SelfInfoStore.getInstance().getContact();

                if(selfContact != null && selfContact.isOffline()) {
                    FragmentManager fragmentManager = FragmentPageController._activity.getSupportFragmentManager();
                    ComposeOfflineDialogFragment composeOfflineDialog = new ComposeOfflineDialogFragment();
                    composeOfflineDialog.show(fragmentManager, "compose_offline_fragment");
                } else {
                    Intent intent = new Intent(InboxMainFragment.this.getActivity(), ComposeMessage.class);
                    InboxMainFragment.this.getActivity().startActivity(intent);
                }
            }
        });
    }

    /**
     * Kept in a field so that onDestroy removes the same listener instance that setupSelf
     * registered.
     */
    private final ContextStoreBase.OnDataChangedListener _selfListener = new ContextStoreBase.OnDataChangedListener() {
            @Override
            public void onDataChangedListener(Object obj) {
                _handleSelfChanges();
            }
        };

    /**
     * Registers for self-contact changes and also applies the current state immediately, so the
     * header is filled even if no change event follows; runs on every onResume.
     */
    public void setupSelf(){
        SelfInfoStore.getInstance().setOnDataChangedListener(_selfListener);
        _handleSelfChanges();
    }

    /**
     * Does nothing until the self contact is ready. Then it saves the display name under
     * current_user_name and shows it. The availability text and its leading icon change only when
     * the contact has an availability, so a null availability leaves the label as it was.
     */
    private void _handleSelfChanges()
    {
        SelfInfoStore selfStore = SelfInfoStore.getInstance();
        if (selfStore.isContactReady()) {
            OneContact oneContact = selfStore.getContact();
            String currentUserName = oneContact.getDisplayName().toString();
            OnePreference.setPreferencesString(_context, "current_user_name", currentUserName);
            _currentUserName.setText(currentUserName);

            if (oneContact.getAvailability() != null) {
                _availability.setText(oneContact.getDisplayAvailability(_context));
                _availability.setCompoundDrawablesWithIntrinsicBounds(oneContact.getAvailabilityDrawable(_context), null, null, null);
                _availability.setCompoundDrawablePadding(10);
            }
        }
    }

    /**
     * The domain-icon listener registered here is cleared in onDestroy; each loaded icon refreshes
     * the whole list via onSharedDomainIconLoaded.
     */
    @Override
    public void onStart() {
        super.onStart();
        setHasOptionsMenu(true);
        SharedDomainIconAttribute.getInstance().setSharedDomainIconLoadListener(this);
    }

    private void checkPermissions(){
        ModelInterfaceSystem.mayRequestPermissions(false);
        Log.d("Permissions", "checkPermissions: ");
    }

    /**
     * Permissions are requested only once a login id is stored. After refreshing the message
     * count, the list and the header, it starts the OSM session. With no login yet, it asks the
     * client for credentials. Otherwise, if the session started, it passes the stored account name
     * and emergency-mode flag to checkCredential; when that returns false it hides the fragment,
     * disconnects, clears session data, resets the application and exits the process.
     */
    @Override
    public void onResume() {
        super.onResume();

        String networkId = OnePreference.getPreferencesString(_context, "messaging.login-id");
        if (networkId != null && networkId.length() > 0) {
            checkPermissions();
        }

        ApplicationInterface.updateTotalNumberOfMessages(MainController.getInstance());

        onUpdate();
        setupSelf();

        if (_listView != null) _listView.requestFocus();

        ModelInterfaceSystem.showSlowDirectoryLoadingWarning();

        // connectToIMDA assigns OSMClientSingleton when it is still null, and both branches below
        // dereference it.
        boolean isOsmSessionStarted = connectToIMDA();

        if (!ModelInterfaceSystem.hadLoggedIn()) {
            OSMClientSingleton.getCredential();
        } else {
            if (ModelInterfaceSystem.hadLoggedIn() && isOsmSessionStarted) {
                boolean newCredential = OSMClientSingleton.checkCredential(
                        OnePreference.getPreferencesString(_context, "current_account_user_name"),
                        OnePreference.getPreferencesBoolean(_context, "imda_emergency_mode_status",
                                false));

                if(!newCredential) {
                    Log.d("OSM InboxMainFragment", "Logout after different credential.");
                    this.hide(InboxMainFragment.this.getActivity());
                    OSMClientSingleton.disconnect();
                    OnePreference.clearSingleSessionData(_context);
                    ApplicationInterface.resetApplication(false);
                    // System.exit ends the whole process, so no further lifecycle callbacks run.
                    System.exit(0);
                }
            }
        }
    }

    /**
     * Creates the OSM client once per process, installs its callbacks for this fragment on every
     * call, then starts a session.
     * Returns whether the session started.
     */
    private boolean connectToIMDA(){
        Log.d("OSMClient",  "Connecting to osm for logout instruction.");
        if (OSMClientSingleton == null)
        {
            OSMClientSingleton = ModelInterfaceSystem.getOsmSession();
        }
        {
            final OsmClient osmClient = OSMClientSingleton;
            osmClient.installAuthenticateActionCallback(new OsmClient.DefaultAuthenticationActions() {
                // Does the logout on the current activity's UI thread: it clears notifications,
                // disconnects, clears session data, resets the application and requests logout.
                // The process then exits, either in the Logout callback or at the System.exit
                // after it. Any exception, including one from a null current activity, is only
                // printed and logged.
                @Override
                public void actionRemoveAuthentication(final String userName) {
                    try {
                        final Activity appActivity = ModelInterfaceSystem.getCurrentContext();
                        appActivity.runOnUiThread(new Runnable() {
                            public void run() {
                                Log.d("OSMClient", "Starts with Cortext logout sequence");
                                Notifications.clearNotification();

                                if (osmClient != null) {
                                    osmClient.disconnect();
                                }

                                OnePreference.clearSingleSessionData(appActivity);
                                ApplicationInterface.resetApplication(false);
                                ApplicationInterface.logout(new ApplicationInterface.ApplicationActionCallback(){

                                    @Override
                                    public void onActionCallback(String actionName, Object... args) {
                                        Log.d("OSMClient", "Logout callback");
                                        if ("Logout".equals(actionName)) {
                                            System.exit(0);
                                        }
                                    }
                                }, 0);

                                System.exit(0);
                            }
                        });
                    }catch (Exception e) {
                        e.printStackTrace();
                        Log.d("OSMClient", "RemoveAutenthication err:" + e);
                    }
                }

                // When the service binds and a user is logged in, this repeats the credential
                // check from onResume. On a mismatch it does not exit: it hides the fragment,
                // clears notifications, opens Login with FLAG_ACTIVITY_CLEAR_TOP and finishes the
                // current activity.
                @Override
                public void actionOnBindService() {
                    try {
                        final Activity appActivity = ModelInterfaceSystem.getCurrentContext();
                        appActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.d("OSMClient", "Starts checkCredential");
                                if (ModelInterfaceSystem.hadLoggedIn()) {
                                    boolean newCredential = osmClient.checkCredential(
                                            OnePreference.getPreferencesString(_context, "current_account_user_name"),
                                            OnePreference.getPreferencesBoolean(_context, "imda_emergency_mode_status",
                                                    false));

                                    if (!newCredential) {
                                        Log.d("InboxMainFragment", "Logout after different credential.");
                                        InboxMainFragment.this.hide(ModelInterfaceSystem.getCurrentContext());
                                        Notifications.clearNotification();
                                        Intent i = new Intent(ModelInterfaceSystem.getCurrentContext(), Login.class);
                                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        ModelInterfaceSystem.getCurrentContext().startActivity(i);
                                        ModelInterfaceSystem.getCurrentContext().finish();
                                    }
                                }
                            }
                        });
                    }catch (Exception e) {
                        e.printStackTrace();
                        Log.d("OSMClient", "Starts checkCredential crashed err:" + e);
                    }
                }

                // Only finishes the current activity; the session and stored data are left
                // untouched.
                @Override
                public void actionDeviceLocked() {
                    try {
                        final Activity appActivity = ModelInterfaceSystem.getCurrentContext();
                        appActivity.runOnUiThread(new Runnable() {
                            public void run() {
                                Log.d("OSMClient", "Device Locked");
                                appActivity.finish();
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        // onResume uses this result to decide whether to run the credential check.
        return OSMClientSingleton.startSession();
    }

    /**
     * Undoes the registrations made in onStart and setupSelf, so those singletons stop calling
     * into a destroyed fragment.
     */
    @Override
    public void onDestroy(){
        super.onDestroy();
        SharedDomainIconAttribute.getInstance().setSharedDomainIconLoadListener(null); //stop listening to domain icon loading
        SelfInfoStore.getInstance().removeOnDataChangedListener(_selfListener);
    }

    /**
     * Opens ComposeMessage only when the request was REQUEST_CHANGE_AVAILABILITY and the result is
     * RESULT_AVAILIBLE; any other result is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        if(requestCode == AvailabilitySettingsFragment.REQUEST_CHANGE_AVAILABILITY && resultCode == AvailabilitySettingsFragment.RESULT_AVAILIBLE){
            Intent intent = new Intent(this.getActivity(), ComposeMessage.class);
            this.getActivity().startActivity(intent);
        }
    }

    /**
     * Forwards to the one-argument overload, which decides whether to restore the normal inbox
     * action bar.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater){
        super.onCreateOptionsMenu(menu, menuInflater);
        onCreateOptionsMenu(menu);
    }

    public static void setIsLoginActivityShows(boolean isShowing) {
        _isLoginActivityShows = isShowing;
    }

    /**
     * Returns false while no adapter exists yet. Outside list select mode it restores menu_inbox,
     * the dark action bar background, an empty title and a visible navigation bar. In select mode
     * those settings are left unchanged here.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        if (_listAdapter == null) {
            return false;
        }
        if(!_listAdapter.getListSelectModeEnabled()){
            _menuResourceId = R.menu.menu_inbox;
            _actionBarController.setBackgroundDrawable(_resources.getDrawable(R.drawable.abs_background_dark));
            _actionBarController.setTitle(null);
            _actionBarController.setNavigationBarVisibility(true);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Only the info action is handled, and phone contacts are skipped; otherwise the fragment
     * hides and ContactInfo opens. The item is cast to OneContact, so rows must carry that type.
     */
    @Override //from OnItemActionListener
    public void onActionItemClicked(ListItemBase.ActionItemEvent actionItemEvent, Object item) {
        if(actionItemEvent == ListItemBase.ActionItemEvent.ACTION_INFO) {
            OneContact oneContact = (OneContact) item;
            if (!oneContact.isPhoneContact()) {
                this.hide(_activity);
                ContactInfo.showContact(_context, oneContact);
            }
        }
    }

    //methods for availability
    @Override
    public void onClick(View v) {
        // Only the availability label registers this listener, so the clicked view is not checked.
        Intent intent = new Intent(this.getActivity(), AvailabilitySettingsActivity.class);
        startActivity(intent);
    }

    @Override
    public void onSharedDomainIconLoaded() {
        onUpdate(); //refresh of the whole list
    }
}
