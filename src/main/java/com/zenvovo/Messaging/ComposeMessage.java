/*
 * Hosts the compose-new-message fragment and routes menu, back key and activity results to it. On
 * creation it locks phones to portrait, initialises FragmentComposeMessageSupport on a fresh start
 * only, and puts a new FragmentComposeNewMessage in the container. The fragment later calls
 * onSearchViewCreate to hand over its controller and search box, which the key, menu and result
 * handlers depend on. Between onStart and onStop the activity listens for network status and
 * redraws the connecting banner.
 */
package com.zenvovo.Messaging;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zenvovo.Messaging.UI.Model.ModelInterface;
import com.zenvovo.Messaging.UI.Model.ModelInterfaceSystem;
import com.zenvovo.Messaging.UI.Model.NetworkStatusListener;
import com.zenvovo.Messaging.UI.Model.NetworkStatusManager;
import com.zenvovo.Messaging.UI.Model.context.liststore.ConversationListStore;
import com.zenvovo.Messaging.compose.ComposeNewController;
import com.zenvovo.Messaging.controller.ListAdapter;
import com.zenvovo.Messaging.fragments.FragmentComposeMessageSupport;
import com.zenvovo.Messaging.fragments.FragmentComposeNewMessage;
import com.zenvovo.compatibility.ActionBarController;
import com.zenvovo.compatibility.CortextActivity;
import com.zenvovo.imprivatalib.ui.view.SearchAddBox;

public class ComposeMessage extends CortextActivity implements FragmentComposeNewMessage.FragmentComposeNewMessageCreatedListener,
                                                               NetworkStatusListener {
    public static final String LOG_TAG = "ComposeMessage";
    
    public static final String KEY_CONTACTS = "contacts";
    public static ConversationListStore _conversationListStore = null;
    public static final String KEY_FORWARD_MESSAGE_VALUE = "forward_text";
    public static final String KEY_FORWARD_MESSAGE_THUMBNAIL = "forward_image_thumbnail";
    public static final String KEY_FORWARD_MESSAGE_DATA = "forward_data";

    private ComposeNewController _composeController;
    private ActionBarController _actionBarController;
    private SearchAddBox _searchAddBox;
    private ModelInterface _searchInterface;
    private ListAdapter _searchListAdapter;
    private View _connectingView;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_compose);

        // Screens smaller than large are locked to portrait.
        if (!isTablet(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        _actionBarController = ActionBarController.getNewInstance(this);
        if (savedInstanceState == null) {
            // This runs only on first creation and is skipped when the activity is recreated from
            // saved state.
            FragmentComposeMessageSupport.initialSupport();
        }

        // A new fragment replaces the container contents on every creation, including recreation.
        FragmentComposeNewMessage fragment = FragmentComposeNewMessage.getInstance(_actionBarController);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.fragment_compose_container, fragment);
        transaction.commit();
        // The banner view may be missing, and updateConnectionBanner checks it for null.
        _connectingView = findViewById(R.id.main_connecting);
    }

    /**
     * whether the screen size is large or bigger
     */
    public static boolean isTablet(Context context) {
        // Compares the screen-size bits of screenLayout: large and extra-large give true, while
        // small and normal give false.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * back stack and home up functionality
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The compose controller gets the first chance at the item. Home is routed through the
        // back-key path so that both behave the same.
        if (_composeController.onOptionsItemSelected(item)) {
            return true;
        }

        switch (item.getItemId()) {
            case android.R.id.home:
                onKeyDown(KeyEvent.KEYCODE_BACK, null);
                return true;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }
       
    /*
     * Back key was pressed: if the search popup is visible, close it,
     * else, finish
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            // Back first closes a visible search popup and keeps the activity; only a later Back
            // finishes it.
            if (_searchAddBox.isSearchPopupVisible()) {
                _searchAddBox.setSearchPopupVisible(false, true);
            } else {
                if(_composeController.isConversationStarted()){
                    // A started conversation also asks the model to exit to Cortext.
                    ModelInterfaceSystem.requestExitToCortext(true);
                }
                // The controller is hidden only when the search box is not visible.
                if (!_searchAddBox.isSearchBoxVisibile()) {
                    _composeController.hide();
                }
                finish();
            }
            // Back is always consumed here, and other keys go to the default handling.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /*
     * Receives activity results from started activities
     * 
     * (non-Javadoc)
     * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Results from activities started during compose are passed on to the controller.
        _composeController.onActivityResult(requestCode, resultCode, intent);
    }
    
    @Override
    public void onStart() {
        super.onStart();
        // Registration here is paired with removal in onStop, so banner updates arrive only while
        // the screen is visible.
        NetworkStatusManager.getInstance().addNetworkStatusListener(this);
    } 
    
    @Override
    public void onStop() {
        super.onStop();
        NetworkStatusManager.getInstance().removeNetworkStatusListener(this);
    }
    
    @Override
    public void onResume() {
    	super.onResume();
        // Changes made while stopped were not received, so the banner is refreshed on resume.
        onConnectedStatusChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    
    @Override
    public void onSearchViewCreate(ComposeNewController composeController, SearchAddBox addBox, ModelInterface searchInterface,
            com.zenvovo.Messaging.controller.ListAdapter adapter) {
        // These references arrive from the fragment once its search view exists, and the handlers
        // above use them afterwards.
        _composeController = composeController;
        _searchAddBox = addBox;
        _searchInterface = searchInterface;
        _searchListAdapter = adapter;
    }
    
    private void updateConnectionBanner() {
        if (_connectingView != null) {
            NetworkStatusManager networkStatusManager = NetworkStatusManager.getInstance();
            boolean isConnected = networkStatusManager.isConnected();  
            Resources resources = getResources();
            int alertId = networkStatusManager.getCurrentAlertId();
            // The banner is given the connected state and the string for the manager's current
            // alert id.
            networkStatusManager.setBiStateBanner(_connectingView, isConnected, resources.getString(alertId));
        }
    }
    

    @Override
    public void onConnectedStatusChanged() {
        Log.d(LOG_TAG, "Connected status changed: " + NetworkStatusManager.getInstance().isConnected());
        updateConnectionBanner();
    }

    @Override
    public void onDirectoryLoadingChanged() {
    
    }

    @Override
    public void onNetworkStatusChanged() {
    	
    }

}
