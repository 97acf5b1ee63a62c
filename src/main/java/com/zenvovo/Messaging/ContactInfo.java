/*
 * Shows the details screen for one person contact. The static helpers route groups and API agents
 * to their own screens and pass everyone else here as a contact bundle under one of two extra
 * keys. onCreate builds a ContactInfoStore from that bundle and sets the status banner from the
 * contact's state. It then adds three tagged fragments, which reach the shared store, item info
 * and group flag through the getters. Store changes are relayed through one bridge listener to
 * every registered listener. The compose menu item builds a compose intent and keeps it so
 * onActivityResult can start it after an availability change.
 */
package com.zenvovo.Messaging;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zenvovo.Messaging.UI.Model.context.ContextStoreBase.OnDataChangedListener;
import com.zenvovo.Messaging.UI.Model.context.store.ContactInfoStore;
import com.zenvovo.Messaging.UI.Model.context.store.SelfInfoStore;
import com.zenvovo.Messaging.UI.Model.object.OneContact;
import com.zenvovo.Messaging.UI.Model.object.OneContactPhone;
import com.zenvovo.Messaging.UI.View.ContactItemInfo;
import com.zenvovo.Messaging.fragments.AvailabilitySettingsFragment;
import com.zenvovo.Messaging.fragments.ContactInfoActionsFragment;
import com.zenvovo.Messaging.fragments.ContactInfoDetailsFragment;
import com.zenvovo.Messaging.fragments.ContactInfoPhotoFragment;
import com.zenvovo.Messaging.fragments.dialog.ComposeOfflineDialogFragment;
import com.zenvovo.compatibility.ActionBarController;
import com.zenvovo.compatibility.CortextActivity;

import java.util.ArrayList;

public class ContactInfo extends CortextActivity {

    /**
     * Tags let addFragment find a fragment the fragment manager already holds, so a recreated
     * activity reuses it instead of stacking a second copy.
     */
    public static final String FRAGMENT_TAG_CONTACT_ACTIONS = "CONTACTINFO_ACTIONS";
    public static final String FRAGMENT_TAG_CONTACT_DETAILS = "CONTACTINFO_DETAILS";
    public static final String FRAGMENT_TAG_CONTACT_PHOTO = "CONTACTINFO_PHOTO";

    /**
     * A contact bundle arrives under exactly one of the first two keys, and onCreate uses which
     * key was present to set _isFromGroupInfo; KEY_CALLBACK_INFO is read only by toContactPhone.
     */
    public static final String KEY_CONTACT_INFO = "contact_info";
    public static final String KEY_CONTACT_INFO_FROM_GROUP = "contact_info_from_group";
    public static final String KEY_CALLBACK_INFO = "callback_info";

    private ActionBarController _actionBarController;

    private ContactItemInfo _contactItemInfo;
    private ContactInfoStore _contactInfoStore;

    /**
     * Holds the bundle from whichever of the two contact keys the launching intent used.
     */
    private Bundle _currentContactBundle;

    /**
     * Created in onCreate, so listeners can only be added or removed after onCreate has run.
     */
    private ArrayList<OnDataChangedListener> _contactInfoDataChangeListeners;

    // this flag is used to exclude group deleted message from contact invalid message
    private boolean _isFromGroupInfo = false;

    /**
     * The store notifies only this one listener, which passes the same originator on to every
     * registered listener.
     */
    private OnDataChangedListener _onContactDataChangedListener = new OnDataChangedListener() {

        @Override
        public void onDataChangedListener(Object originator) {
            notifyContactInfoDataChangedListeners(originator);
        }
    };

    /**
     * Groups are checked before API agents, so a contact that is both goes to GroupInfo; only the
     * remaining contacts get an intent for this activity, under KEY_CONTACT_INFO.
     */
    public static Intent getContactIntent(Context context, OneContact contact) {
        if (contact.isGroup()) {
            return GroupInfo.getGroupIntent(context, contact);
        } else if (contact.isAnApiAgent()) {
            return AgentContactInfo.getAgentContactIntent(context, contact);
        } else {
            Intent intent = new Intent(context, ContactInfo.class);
            intent.putExtra(KEY_CONTACT_INFO, contact.toBundle());
            return intent;
        }
    }

    /**
     * Uses the same routing order as getContactIntent but starts the chosen screen at once.
     */
    public static void showContact(Context context, OneContact contact) {
        if (contact.isGroup()) {
            GroupInfo.showGroup(context, contact);
        } else if (contact.isAnApiAgent()) {
            AgentContactInfo.showAgentContact(context, contact);
        } else {
            Intent intent = new Intent(context, ContactInfo.class);
            intent.putExtra(KEY_CONTACT_INFO, contact.toBundle());
            context.startActivity(intent);
        }
    }

    /**
     * Skips the group and agent routing and always opens this activity, using the group key so
     * onCreate sets _isFromGroupInfo.
     */
    public static void showContactFromGroupInfo(Context context, OneContact contact) {
        Intent intent = new Intent(context, ContactInfo.class);
        intent.putExtra(KEY_CONTACT_INFO_FROM_GROUP, contact.toBundle());
        context.startActivity(intent);
    }

    public static OneContact toContact(Bundle bundle) {
        // Reads only KEY_CONTACT_INFO, so a bundle stored under the group key is not found here.
        return OneContact.toBasicContact(bundle.getBundle(KEY_CONTACT_INFO));
    }

    public static OneContactPhone toContactPhone(Bundle bundle) {
        return OneContactPhone.toContactPhone(bundle.getBundle(KEY_CALLBACK_INFO));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_info);

        _actionBarController = ActionBarController.getNewInstance(this);

        _contactItemInfo = new ContactItemInfo(this);

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();

        // No bundle under KEY_CONTACT_INFO means showContactFromGroupInfo launched this screen, so
        // the group key is read instead.
        _currentContactBundle = bundle.getBundle(KEY_CONTACT_INFO);
        if (_currentContactBundle == null) {
            _isFromGroupInfo = true;
            _currentContactBundle = bundle.getBundle(KEY_CONTACT_INFO_FROM_GROUP);
        }

        // The store must exist before setupContactInfo, which reads the contact from it.
        setCurrentContact(_currentContactBundle, true);
        setupContactInfo();

        _actionBarController.setTitle(getResources().getString(R.string.contact_info));
        _actionBarController.setHomeUpEnabled(true);
        _actionBarController.setNavigationBarVisibility(false);

        _contactInfoDataChangeListeners = new ArrayList<OnDataChangedListener>();

        // Fragments are added last, once the store, item info and group flag are set.
        addContactInfoFragments();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The store is released together with the activity.
        _contactInfoStore.onDestroy();
    }

    private void addContactInfoFragments() {
        addFragment(FRAGMENT_TAG_CONTACT_ACTIONS, ContactInfoActionsFragment.class.getName(), R.id.contact_info_actions_fragment);
        addFragment(FRAGMENT_TAG_CONTACT_DETAILS, ContactInfoDetailsFragment.class.getName(), R.id.contact_info_details_fragment);
        addFragment(FRAGMENT_TAG_CONTACT_PHOTO, ContactInfoPhotoFragment.class.getName(), R.id.contact_info_photo_fragment);
    }

    /**
     * A missing fragment is created from its class name into its container, and a detached one is
     * reattached; a fragment that is present and attached, such as one restored after recreation,
     * is left alone and nothing is committed.
     */
    private void addFragment(String tag, String className, int resourceId) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);

        if (fragment == null) {
            transaction.replace(resourceId, Fragment.instantiate(this, className), tag).commit();
        }
        else if (fragment.isDetached()) {
            transaction.attach(fragment).commit();
        }
    }

    private void setCurrentContact(Bundle contactBundle, boolean canFinishByBackPressed) {
        // Builds the store from the saved bundle and subscribes the bridge listener so store
        // changes reach registered listeners.
        _contactInfoStore = OneContact.toContact(_currentContactBundle);
        _contactInfoStore.setOnDataChangedListener(_onContactDataChangedListener);
    }

    public OneContact getContact() {
        return _contactInfoStore.getContact();
    }

    public ContactItemInfo getContactItemInfo() {
        return _contactItemInfo;
    }

    public ContactInfoStore getContactInfoStore() {
        return _contactInfoStore;
    }
    
    public boolean isFromGroupInfo() {
    	return _isFromGroupInfo;
    }

    private void setupContactInfo() {

        OneContact contact = _contactInfoStore.getContact();
        if (contact == null) {
            return;
        }

        // Invited counts as available. For example, an invited contact opened from a group is not
        // user-deleted and gets the not-signed-up text; an inactive, uninvited contact opened from
        // a group gets the group-deleted text with its actions kept.
        boolean isAvailabile = contact.isStatusActive() || contact.isStatusInvited();
        boolean isUserDeleted = !isAvailabile && _isFromGroupInfo;
        // Active and phone contacts need no banner; every other case shows it, and only the
        // group-deleted case keeps the actions fragment visible.
        if (contact.isStatusActive() || contact.isPhoneContact()) {
            findViewById(R.id.contact_info_signed_up).setVisibility(View.GONE);
        }
        else {
            if (isUserDeleted) {
                ((TextView) findViewById(R.id.contact_info_user_invalid)).setText(getResources().getString(R.string.contact_info_user_deleted_group));
                findViewById(R.id.contact_info_signed_up).setVisibility(View.VISIBLE);
            } else if (!isAvailabile) {
                ((TextView) findViewById(R.id.contact_info_user_invalid)).setText(getResources().getString(R.string.contact_info_user_deleted));
                findViewById(R.id.contact_info_signed_up).setVisibility(View.VISIBLE);
                findViewById(R.id.contact_info_actions_fragment).setVisibility(View.GONE);
            } else {
                ((TextView) findViewById(R.id.contact_info_user_invalid)).setText(getResources().getString(R.string.contact_info_not_signed_up));
                findViewById(R.id.contact_info_signed_up).setVisibility(View.VISIBLE);
                findViewById(R.id.contact_info_actions_fragment).setVisibility(View.GONE);
            }
        }
        // Rebuilds the options menu once the banner state is set; a null contact returns earlier
        // and skips this.
        _actionBarController.invalidateOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        _actionBarController.onCreateOptionsMenu(menu, R.menu.menu_contact_info);

        // return true so that the menu pop up is opened
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int itemId = item.getItemId();
        if (itemId == R.id.menu_compose) {
            ContactInfoStore contactInfoStore = getContactInfoStore();
            // Contacts that are neither active nor phone contacts get the default handling without
            // a compose screen.
            if (!contactInfoStore.getContact().isStatusActive() && !contactInfoStore.getContact().isPhoneContact()) {
                return super.onOptionsItemSelected(item);
            }

            String contactFwKey = contactInfoStore.getContact().getFwKey();
            // Without an fw key there is no recipient, so the item is reported as not handled.
            if (contactFwKey == null) {
                return false;
            }

            // The compose screen receives its recipients as a string array under "contacts", here
            // with one entry.
            String[] contactFwKeyArray = new String[1];
            contactFwKeyArray[0] = contactFwKey;

            Intent intent = new Intent(this, ComposeMessage.class);
            intent.putExtra("contacts", contactFwKeyArray);

            // Saved before the offline check, so whichever path follows, onActivityResult can
            // start it later.
            setComposeIntent(intent); // save the intent, it will be used when setting availability is complete
        	// When the user's own status is offline, a dialog is shown instead of opening the
        	// compose screen.
        	boolean isOffline = SelfInfoStore.getInstance().getContact().isOffline();
        	if (isOffline) {
                FragmentManager fm = getSupportFragmentManager();				
        		ComposeOfflineDialogFragment dialog = new ComposeOfflineDialogFragment();
        		dialog.show(fm, "compose_offline_fragment");
        	} else {
        		startActivity(intent);	
        	}
        }
        // Every item, the compose item included, is also passed to the base class.
        return super.onOptionsItemSelected(item);
    }

    public void setComposeIntent(Intent intent) {
        _composeIntent = intent;
    }

    /**
     * Stays null until compose is chosen; onActivityResult does nothing while it is null.
     */
    private Intent _composeIntent;

    public void addContactInfoDataChangedListener(OnDataChangedListener listener) {
        // A listener already in the list is not added a second time.
        if(!_contactInfoDataChangeListeners.contains(listener)) {
            _contactInfoDataChangeListeners.add(listener);
        }
    }

    public void removeContactInfoDataChangedListener(OnDataChangedListener listener) {
        if(_contactInfoDataChangeListeners.contains(listener)) {
            _contactInfoDataChangeListeners.remove(listener);
        }
    }

    private void notifyContactInfoDataChangedListeners(Object originator) {
        // Each listener receives the same originator, in the order it was registered.
        for (OnDataChangedListener listener : _contactInfoDataChangeListeners) {
            listener.onDataChangedListener(originator);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an availability request that returns RESULT_AVAILIBLE starts the saved compose
        // intent; all other results are ignored.
        if (requestCode == AvailabilitySettingsFragment.REQUEST_CHANGE_AVAILABILITY && resultCode == AvailabilitySettingsFragment.RESULT_AVAILIBLE) {
            if (_composeIntent != null) {
        		startActivity(_composeIntent);
        	}
        }
    }


}
