/*
 * Drives the screen for composing a new message. The user picks recipients in a SearchAddBox whose
 * popup lists app contacts and, when out-of-band messaging is enabled, device phone contacts for
 * SMS; a ComposeNewController then takes those recipients and sends. Rotation state passes through
 * the static fields of FragmentComposeMessageSupport: onSaveInstanceState writes them, and
 * onCreateView reads them back through setupConversation, setupComposeToContacts and the restored
 * search and send text. setSMSComposeWarning together with the _allowSendWhenTextChanged flag
 * decides the SMS warning panel and whether the send button is clickable. ToContactsGroup watches
 * the availability of individual recipients and routes changes back into onDataChangedListener,
 * which updates the chips or the banner.
 */
package com.zenvovo.Messaging.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvovo.Messaging.AccountSettingsHelp;
import com.zenvovo.Messaging.AvailabilitySettingsActivity;
import com.zenvovo.Messaging.ContactInfo;
import com.zenvovo.Messaging.HelpSliders;
import com.zenvovo.Messaging.R;
import com.zenvovo.Messaging.UI.Model.BannerManager;
import com.zenvovo.Messaging.UI.Model.IPyResource;
import com.zenvovo.Messaging.UI.Model.InterfaceUpdateHandler;
import com.zenvovo.Messaging.UI.Model.ModelInterface;
import com.zenvovo.Messaging.UI.Model.context.ApplicationInterface;
import com.zenvovo.Messaging.UI.Model.context.ContextStoreBase;
import com.zenvovo.Messaging.UI.Model.context.liststore.ConversationListStore;
import com.zenvovo.Messaging.UI.Model.context.liststore.OncallListStore;
import com.zenvovo.Messaging.UI.Model.context.liststore.SearchablePhoneContactsListStore;
import com.zenvovo.Messaging.UI.Model.context.store.ContactInfoStore;
import com.zenvovo.Messaging.UI.Model.context.store.ContactInfoUtil;
import com.zenvovo.Messaging.UI.Model.context.store.GroupMembersInfoStore;
import com.zenvovo.Messaging.UI.Model.context.store.PreferencesInfoStore;
import com.zenvovo.Messaging.UI.Model.context.store.SelfInfoStore;
import com.zenvovo.Messaging.UI.Model.object.OneContact;
import com.zenvovo.Messaging.UI.Model.object.OneContactPhone;
import com.zenvovo.Messaging.UI.Model.object.OnePhoneContact;
import com.zenvovo.Messaging.UI.Model.object.OnePhoto;
import com.zenvovo.Messaging.UI.Model.object.OnePreference;
import com.zenvovo.Messaging.UI.View.AttachmentData;
import com.zenvovo.Messaging.UI.View.AttachmentItem;
import com.zenvovo.Messaging.UI.View.ContactItemLocalPhone;
import com.zenvovo.Messaging.UI.View.ContactItemMin;
import com.zenvovo.Messaging.UI.View.Dialog.PhoneContactNumberSelectionAdapter;
import com.zenvovo.Messaging.compose.AttachmentController;
import com.zenvovo.Messaging.compose.ComposeController;
import com.zenvovo.Messaging.compose.ComposeNewController;
import com.zenvovo.Messaging.compose.ComposeSearchInterface;
import com.zenvovo.Messaging.compose.FragmentComposeController;
import com.zenvovo.Messaging.controller.ComposeSearchListAdapter;
import com.zenvovo.Messaging.controller.ListAdapter;
import com.zenvovo.Messaging.fragments.base.CortextFragment;
import com.zenvovo.compatibility.ActionBarController;
import com.zenvovo.imprivatalib.ui.view.SearchAddBox;
import com.zenvovo.imprivatalib.ui.view.SearchItemData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

/**
 * The fragment listens to focus on the message field, to system events (forwarded to the compose
 * controller), to contact data changes from ToContactsGroup, and to attachment changes from the
 * AttachmentController obtained in onCreateView.
 */
public class FragmentComposeNewMessage extends CortextFragment implements View.OnFocusChangeListener, ApplicationInterface.SystemInterfaceCallback , ContextStoreBase.OnDataChangedListener, AttachmentController.OnAttachmentChangedListener{
    /**
     * One cache key shared by ContactInfoStore.Get in ToContactsGroup, by the AvailabilityDetail
     * banner and by ContactInfoStore.CleanUp in onDestroy, so every store this screen opens is
     * released together.
     */
    private static final String ContactInfoStoreCacheKey = "NewMessage";
	private FragmentComposeNewMessageCreatedListener _listener;
	/**
	 * Static, so it is shared by all instances. getInstance sets it before construction, and the
	 * last caller's controller is the one used for every later invalidateOptionsMenu call.
	 */
	private static ActionBarController _actionBarController;
	private EditText _searchBox;
	private ModelInterface _searchInterface;
	private ListAdapter _searchListAdapter, _searchAdapter;
	private SearchAddBox _searchAddBox;
	private View _main, _searchBoxGroup;
	private EditText _editTextSend;
	private ListView _conversationListView;
	/**
	 * Reacts only after an edit, and only when at least one recipient chip exists; with no
	 * recipients the send button is left as it is.
	 */
	public TextWatcher _textWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,int count) {
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after) {
		}
		@Override
		public void afterTextChanged(Editable s) {
			if(_searchAddBox != null && _searchAddBox.getCount() > 0){
				// With an active conversation contact the controller decides the button state
				// itself; otherwise sending needs both the warning gate and the controller's
				// readiness.
				if (_composeController!= null && _composeController.getActiveContact() != null) {
					_sendButton.setAlpha(255);
					_composeController.setSendButtonUx();
				}else {
					_sendButton.setClickable(_allowSendWhenTextChanged && _composeController.isReadyToSend());					
					// An alpha of 127 dims the button to about half while it is blocked, and 255
					// shows it fully.
					_sendButton.setAlpha(_allowSendWhenTextChanged && _composeController.isReadyToSend() ? 255 : 127);
				}
			}
		}
	};

    /**
     * Layout params of the warning panel, kept so setSMSComposeWarning can reset its side margins
     * on every call. onCreateView requires the panel's parent to be a RelativeLayout for this
     * cast.
     */
    RelativeLayout.LayoutParams _linearParams;
    private LinearLayout _warningContainer;
    private TextView _warningTitle, _warningMsg, _noSearchResult;
    private ImageView _warningClose;
	/**
	 * Static drawables cached across instances. _searchGroupIcon loads only once, while
	 * _avalibilityIcon is reloaded with the same group icon on each onCreateView.
	 */
	public static Drawable _avalibilityIcon, _searchGroupIcon;

	/**
	 * _allowSendWhenTextChanged gates the send button. Each warning branch of setSMSComposeWarning
	 * other than the first-use branch sets it to the phone-number validity, and a search-filter
	 * change or a click on an app contact sets it back to true. _bGroupMessageDisabled remembers
	 * the last warning call for onAttachmentAdded.
	 */
	private boolean _allowSendWhenTextChanged = true, _bGroupMessageDisabled = false, _bShowFirstWarning;
	/**
	 * When true, setSMSComposeWarning keeps the warning panel visible whatever its display
	 * argument says.
	 */
	public boolean _isAssignedSelfSendToSelf=false ;
	private AttachmentController _attachmentController;
	
	private ComposeNewController _composeController;
    /**
     * Member stores created for saved groups that arrive through the intent; onDestroy destroys
     * each one.
     */
    private List<GroupMembersInfoStore> _composeToContacts = new ArrayList<GroupMembersInfoStore>();
	private Context _context;
    private SearchablePhoneContactsListStore _phoneContactsSearchListStore;
	private ComposeSearchListAdapter _searchPhoneContactAdapter;
    /**
     * Tracks availability stores for individual (non-group) recipients and reports to this
     * fragment as their change listener.
     */
    private ToContactsGroup _messageIndividualContacts = new ToContactsGroup(this);

	private ImageButton _sendButton;
	protected BannerManager _bannerManager;
    protected View _conversationBannerContainer;
	private ImageButton _priorityButton;

	private ComposeController.OnSendListener _sendListener = new ComposeController.OnSendListener() {

		@Override
		public void onSendRequest() {
			// Reads chip 0 before the count check below, so the chip box is expected to hold at
			// least one recipient by the time a send is requested.
			OneContact contact = (OneContact)_searchAddBox.getObjectAtIndex(0)._data;
			// check if contact is phone contact. if not, allow to add more contacts.
			if ((_searchAddBox.isSearchBoxVisibile() && _searchAddBox.getCount() > 0) || (_searchAddBox.getCount() > 0 && contact.isPhoneContact())) {
				_conversationListView.setVisibility(View.VISIBLE);
				_searchAddBox.setSearchBoxVisible(false);
				_searchAddBox.setSearchContainerVisible(false);
			}
			_warningContainer.setVisibility(View.GONE);
		}

		@Override
		public boolean onSendIntercept(String message) {
			return false;
		}

		@Override
		public OneContact[] getRecipientList() {
			
			// Returns null rather than an empty array when there are no chips; otherwise the array
			// follows the chip order, with index 0 the first chip.
			if(_searchAddBox == null || _searchAddBox.getCount() == 0) return null;

			OneContact[] cs = new OneContact[_searchAddBox.getCount()];
			for(int i = 0; i < _searchAddBox.getCount(); i++){
				cs[i] = (OneContact)_searchAddBox.getObjectAtIndex(i)._data;
			}
			
			return cs;
		}
	};
	
	/**
	 * Factory that stores the action bar controller in the static field before creating the
	 * fragment; the fragment itself keeps no per-instance copy.
	 */
	public static FragmentComposeNewMessage getInstance(ActionBarController c) {
        _actionBarController = c;
		FragmentComposeNewMessage fragment = new FragmentComposeNewMessage();
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement FragmentComposeNewMessageCreatedListener, or this cast
		// throws ClassCastException when the fragment attaches.
		_listener = (FragmentComposeNewMessageCreatedListener) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Without a container the fragment shows no UI and none of the setup below runs, so fields
		// such as _searchAddBox stay null.
		if (container == null) {
			return null;
		}
        _main = inflater.inflate(R.layout.fragment_compose_new_msg, container, false);
		_context = getActivity();
		// Create array is its null!
		if(FragmentComposeMessageSupport._attachedItems == null)
			FragmentComposeMessageSupport.initialSupport();
		
		if (_searchGroupIcon == null)
			_searchGroupIcon = getResources().getDrawable(R.drawable.search_item_group_icon);
        _conversationBannerContainer = (LinearLayout)_main.findViewById(R.id.banner_container_new_message);
		_searchAddBox = (SearchAddBox) _main.findViewById(R.id.search_add_box);
		_conversationListView = (ListView) _main.findViewById(R.id.list_context);
		_editTextSend = (EditText) _main.findViewById(R.id.compose_edittext);
		
		_searchInterface = new ComposeSearchInterface(getActivity());
		_searchListAdapter = new ListAdapter(getActivity(),new ContactItemMin(getActivity()));
		_avalibilityIcon = getResources().getDrawable(R.drawable.search_item_group_icon);
		
		// Restores the conversation list visibility saved by onSaveInstanceState.
		_conversationListView.setVisibility(FragmentComposeMessageSupport._conversationVisibilty);
		_editTextSend.setOnFocusChangeListener(this);
		_editTextSend.addTextChangedListener(_textWatcher);
		_searchBox = (EditText) _main.findViewById(R.id.search_edittext);
		_searchBoxGroup = _main.findViewById(R.id.search_edittext_group);
		
		_warningContainer = (LinearLayout) _main.findViewById(R.id.sms_compose_warning_container);
		_warningTitle = (TextView) _main.findViewById(R.id.sms_compose_warning_title);
		_warningMsg = (TextView) _main.findViewById(R.id.sms_compose_warning_message);
		_warningClose = (ImageView) _main.findViewById(R.id.sms_warning_close);
		_noSearchResult = (TextView) _main.findViewById(R.id.no_search_result);
        _sendButton = (ImageButton)_main.findViewById(R.id.compose_send);
        _sendButton.setImageResource(R.drawable.send_light);
        _priorityButton = (ImageButton)_main.findViewById(R.id.compose_priority);

		_linearParams= (RelativeLayout.LayoutParams) _warningContainer.getLayoutParams();
		
		// Out-of-band (SMS) messaging support is read once here to decide below whether the
		// first-use SMS warning may show.
		boolean oob_mon = _getOobMonetizationSetting();
		// Order matters here: setupConversation creates _composeController, which setupForward,
		// setupComposeToContacts and the attachment setup further down all use. setupComposeSearch
		// touches the controller only from callbacks that fire later.
		setupComposeSearch();
		setupConversation();
		setupForward();
		setupComposeToContacts();
		
		_searchBox.requestFocus();
		_searchBox.setText(FragmentComposeMessageSupport._searchBoxInfo);
		// Runs after setupForward has put any forwarded text into the field, so after a rotation
		// the saved draft replaces the forwarded text.
		if(FragmentComposeMessageSupport._isChangingOrientation)
			_editTextSend.setText(FragmentComposeMessageSupport._sendBoxMessage);
		// Hands the controller, chip box, search model and adapter to the host activity once all
		// of them exist.
		_listener.onSearchViewCreate(_composeController, _searchAddBox, _searchInterface, _searchListAdapter);
		
		_attachmentController = _composeController.getAttachmentController();
		_attachmentController.setOnAttachmentChangedListener(this);
		
		// The first-use warning shows only with SMS enabled and while the "sms_warning" preference
		// is still true (its default). onDestroy, a non-empty search filter and the close button
		// all set that preference to false.
		_bShowFirstWarning = oob_mon ? OnePreference.getPreferencesBoolean(getActivity(), "sms_warning", true) : false;

		// With the flag true the panel turns visible, blue and takes the first-warning branch.
		// With it false the panel is hidden and the send button stays clickable, because
		// _allowSendWhenTextChanged starts true.
		setSMSComposeWarning(null, true, false, _bShowFirstWarning, _bShowFirstWarning, false, false);
		
    	startListenToFWApplicationEvents();
    	// The priority button only flips its activated state on each tap; without the priority
    	// messaging feature it is removed from the layout.
    	if (PreferencesInfoStore.getInstance().getMonetizationLevel(PreferencesInfoStore.MonitizedFeature.PRIORITY_MESSAGING)) {
            _priorityButton.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View v) {
                    v.setActivated(!v.isActivated());
                }
            });
        } else {
            _priorityButton.setVisibility(View.GONE);
        }
		return _main;
	}
	
	/**
	 * Queried fresh on each call, so the search adapters and banners follow the current
	 * monetization level.
	 */
	private boolean _getOobMonetizationSetting(){
		return PreferencesInfoStore.getInstance().getMonetizationLevel(PreferencesInfoStore.MonitizedFeature.OOB_MESSAGING);
	}

	public void onStart() {
		super.onStart();
		setHasOptionsMenu(true);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves into static support fields rather than into outState. Setting
		// _isChangingOrientation makes the next onCreateView restore the draft text and makes
		// setupForward skip re-attaching forwarded data.
		FragmentComposeMessageSupport._searchBoxVisibilty = _searchBoxGroup.getVisibility();
		FragmentComposeMessageSupport._conversationVisibilty = _conversationListView.getVisibility();
		FragmentComposeMessageSupport._searchBoxInfo = _searchBox.getText().toString();
		// Each list is cleared before it is refilled, so chips and attachments from an earlier
		// save never pile up.
		FragmentComposeMessageSupport._searchItems.clear();
		for(int i = 0 ; i < _searchAddBox.getCount(); i++)
			FragmentComposeMessageSupport._searchItems.add(_searchAddBox.getObjectAtIndex(i));
		FragmentComposeMessageSupport._attachedItems.clear();
		AttachmentController c = _composeController.getAttachmentController();

		for(int i = 0 ; i < c.getAttachmentCount(); i++)
			FragmentComposeMessageSupport._attachedItems.add(c.getItemAt(i));
		FragmentComposeMessageSupport._recipientContact = _composeController.getActiveContact();
		FragmentComposeMessageSupport._isChangingOrientation = true;
		FragmentComposeMessageSupport._sendBoxMessage = _editTextSend.getText().toString();
		// The controller's interface must be a ConversationListStore; setupConversation hands it
		// back to the new controller.
		FragmentComposeMessageSupport._conversationListStore = (ConversationListStore) _composeController.getInterface();
	}

	@Override
	public void onResume() {
		super.onResume();
        // The banner is refreshed on every resume so it follows changes to the user's own
        // availability made while the screen was away.
        setConversationBannerSelf();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Releases the contact store of the current conversation each time the fragment pauses.
		if(_composeController.getCurrentContactInfoStore()!=null)
			_composeController.getCurrentContactInfoStore().onDestroy();
		// The conversation opened here is closed when the screen goes, before the page below
		// resumes; a recreated screen keeps it.
		if (getActivity().isFinishing())
			_composeController.getInterface().sendEvent(1);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// System events are unregistered first so no controller callback arrives during teardown.
		// Setting "sms_warning" to false stops the first-use SMS warning from showing on later
		// compose screens.
		stopListenToFWApplicationEvents();
		_searchInterface.sendEvent(5);
		_searchInterface.onDestroy();
        for(int i = 0; i < _composeToContacts.size(); i++) {
            _composeToContacts.get(i).onDestroy();
        }
		OnePreference.setPreferencesBoolean(_context, "sms_warning", false);
        if(_editTextSend != null){
        	_editTextSend.setOnFocusChangeListener(null);
        	_editTextSend.removeTextChangedListener(_textWatcher);
        }
        _messageIndividualContacts.onDestroy();
        // Releases every ContactInfoStore cached under this screen's key, including those
        // ToContactsGroup obtained.
        ContactInfoStore.CleanUp(ContactInfoStoreCacheKey);
		if (null != _phoneContactsSearchListStore) {
			_phoneContactsSearchListStore.clearOnDataChangedListener();
		}
	}
	
	
	@Override
	public void onDataChangedListener(Object contextChanged) {
		if (contextChanged == null)
			return;
	    boolean b = null != contextChanged;
	    Object e = "Removed";
	    b &= contextChanged.toString() != "Added";
	    b &= contextChanged.toString() != e;
	    if (b) {
	    	_updateAvailabiltyChange((OneContact) contextChanged);
	    } else {
	        setConversationBannerContact();
	    }
	}
	
	/**
	 * Walks the chips from last to first (for a count of 3: indexes 2, 1, 0). For every chip whose
	 * fw key matches and whose availability differs, it copies the new availability, swaps the
	 * chip's drawable and redraws only that chip. newContact must have a non-null fw key.
	 */
	private void _updateAvailabiltyChange(OneContact newContact) {
		final String newKey = newContact.getFwKey();
		
		int count = _searchAddBox.getCount();
		while(count-- > 0) {
			SearchItemData si = _searchAddBox.getObjectAtIndex(count);
			OneContact c = (OneContact) si._data;
			String key = c.getFwKey();
			if (newKey.equals(key)&& !newContact.getAvailability().equals(c.getAvailability())) {
                c.put("Availability", newContact.get("Availability"));
                si.setLeftDrawable(c.getAvailabilityDrawable(getActivity()));
                _searchAddBox.invalidateViewAtIndex(count, false);
			}
		}
	}

    protected void setConversationBannerContact(){
        OneContact self = SelfInfoStore.getInstance().getContact();
        // If the user's own contact is unknown or offline, this returns without touching the
        // banner, so the do-not-disturb banner from setConversationBannerSelf stays.
        if(self == null || self.isOffline()){
            return;
        }
        _conversationBannerContainer.setVisibility(View.GONE);
        _conversationBannerContainer.setClickable(false);

        // An SMS recipient without the out-of-band feature gets a fixed red banner saying SMS is
        // not allowed.
        if(_hasPhoneContact()&& !_getOobMonetizationSetting()){
            BannerManager.FixedText banner1 = new BannerManager.FixedText(getContext(), _conversationBannerContainer, R.string.sms_no_oob_allowed);
            _conversationBannerContainer.setVisibility(View.VISIBLE);
            _conversationBannerContainer.setBackgroundResource(R.drawable.red_warning_banner_background);
        }else {
            Set<String> set = _messageIndividualContacts.getContactKeys();

            // The availability banner is created lazily and reused. Tracking is stopped and
            // restarted with the current individual-recipient keys, and with no keys it stays
            // stopped.
            if (null == _bannerManager) {
                _bannerManager = new BannerManager.AvailabilityDetail(getContext(), _conversationBannerContainer, ContactInfoStoreCacheKey);
            }
            _bannerManager.stopTrack();
            if (set.size() > 0) {
                _bannerManager.startTrack(set);
            }

            _conversationBannerContainer.setVisibility(_bannerManager.isBannerVisible() ? View.VISIBLE : View.GONE);
        }
    }

    protected void setConversationBannerSelf(){
        OneContact self = SelfInfoStore.getInstance().getContact(); //null indicates self is still getting initialized.
        // A null self counts as not offline and falls through to setConversationBannerContact,
        // which then returns early because self is null.
        boolean offline = null != self && self.isOffline();

        if (offline) {
            new BannerManager.FixedText(getContext(), _conversationBannerContainer, R.string.status_dnd_self_banner);
            _conversationBannerContainer.setVisibility(View.VISIBLE);
            // While the user is offline the banner opens the availability settings screen and
            // waits for a result under the availability request code.
            _conversationBannerContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                   Intent intent = new Intent(_context, AvailabilitySettingsActivity.class);
                   startActivityForResult(intent, AvailabilitySettingsFragment.REQUEST_CHANGE_AVAILABILITY);
                }
            });
        }
        else {
            setConversationBannerContact();
        }
    }


    /**
     * Looks only at the first chip; it returns false when there is no chip box or no chip, and
     * true when that first recipient is a phone contact.
     */
    private boolean _hasPhoneContact() {
		if (_searchAddBox != null) {
			SearchItemData si = null;
			if(_searchAddBox.getCount()>0) {
				 si = _searchAddBox.getObjectAtIndex(0);
			}
			return si == null ? false: (((OneContact) si._data).isPhoneContact());
		}
		return false;
	}
	
	private boolean _hasContactThatCannotSupportPhoto() {
		// A photo is unsupported when an SMS recipient is present and the out-of-band image
		// feature is off.
		return _hasPhoneContact() && !PreferencesInfoStore.getInstance().getMonetizationLevel(PreferencesInfoStore.MonitizedFeature.OOB_IMAGE);
	}
	
	private boolean _hasContactThatCannotSupportCallback() {
		return _hasPhoneContact();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		OneContact self = SelfInfoStore.getInstance().getContact();
		if(_composeController!=null){
			_composeController.onCreateOptionsMenu(menu);
			if(self != null && menu.findItem(R.id.menu_contact_call) != null ){
				// The call and attach-photo items are half transparent and disabled while the user
				// is offline, and hidden when the recipients cannot take them. The attach-photo
				// item is adjusted only when the call item is present.
				menu.findItem(R.id.menu_contact_call).setEnabled(!self.isOffline()).setVisible(!_hasContactThatCannotSupportCallback()).getIcon().setAlpha(self.isOffline() ? 127 : 255);
				menu.findItem(R.id.menu_attach_photo).setEnabled(!self.isOffline()).setVisible(!_hasContactThatCannotSupportPhoto()).getIcon().setAlpha(self.isOffline() ? 127 : 255);
			}
			// disableAll(false) runs after the controller has built its menu, on every menu
			// creation.
			_composeController.disableAll(false);
		}
	}
	
	/**
	 * Refreshes whichever adapter setupComposeSearch built for the current OOB setting; an adapter
	 * that was never built is skipped.
	 */
	private void _notifyDataChanged() {
		if (_getOobMonetizationSetting()) {
			if (null != _searchPhoneContactAdapter)
				_searchPhoneContactAdapter.notifyDataSetChanged();
		} else {
			if (null != _searchAdapter) {
				_searchAdapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * Builds the recipient search. With OOB on, the popup adapter combines app contacts and device
	 * phone contacts: the first _searchInterface.getStoreCount() positions are app contacts and
	 * the rest are phone contacts. For example, with 5 app results, position 7 is phone contact 2.
	 * With OOB off, only the app contact adapter is used.
	 */
	public void setupComposeSearch(){
		boolean oob_mon = _getOobMonetizationSetting();
		
		if(oob_mon){
			_phoneContactsSearchListStore= SearchablePhoneContactsListStore.getInstance(_context);
			_phoneContactsSearchListStore.refreshAllContact();		    	
			_searchPhoneContactAdapter = new ComposeSearchListAdapter(getActivity(), new ContactItemMin(getActivity()), new ContactItemLocalPhone(getActivity()));
			_searchPhoneContactAdapter.setInterface(_phoneContactsSearchListStore);
            _searchPhoneContactAdapter.setInterface(_searchInterface);
		}else{
			_searchAdapter = new ListAdapter(getActivity(), new ContactItemMin(getActivity()));
            _searchAdapter.setInterface(_searchInterface);
		}
		_searchAddBox.setSearchPopup(_main.findViewById(R.id.search_popup), oob_mon? _searchPhoneContactAdapter : _searchAdapter );
		_searchAddBox.setPinnedHeaderView(R.layout.pinned_header_search);
		// Both the hint and the adapter follow the same OOB setting, so the SMS hint appears only
		// when phone contacts are searchable.
		_searchBox.setHint(oob_mon?Html.fromHtml("<small>"+getResources().getString(R.string.compose_hint_to_sms)+ "</small>"):Html.fromHtml("<small>"+getResources().getString(R.string.compose_hint_to)+ "</small>"));
		_searchAddBox.setDuplicateObjectError(getResources().getString(R.string.error_compose_contact_duplicate));
		_searchAddBox.setContainerMaxLines(1);
		// Reloads of the phone contact store refresh the popup through _notifyDataChanged.
		if(_phoneContactsSearchListStore != null)
	    	_phoneContactsSearchListStore.addOnDataChangedListener(new SearchablePhoneContactsListStore.OnDataChangedListener() {
				
				@Override
				public void onDataChangedListener(Object context) {
					_notifyDataChanged();	
				}
			});
		
		// All three update overloads lead to the same adapter refresh, whatever flag or object
		// they carry.
		_searchInterface.setUpdateHandler(new InterfaceUpdateHandler() {
			@Override
			public void onUpdate(int flag, Object object) {
				onUpdate();
			}
			@Override
			public void onUpdate(int flag) {
				onUpdate();
			}
			@Override
			public void onUpdate() {
				_notifyDataChanged();
			}
		});
		_searchAddBox.setSearchInterface(new SearchAddBox.SearchInterface() {
            // Expands an on-call node into the contacts assigned to it and wraps any other store
            // item as a one-element list; returns null when the store has no item at that
            // position.
            private ArrayList<OneContact> _getItemAtPosition(int position) {
                Object c = _searchInterface.getItemFromStore(position);
                if(c == null){
                    return null;
                }
                if ( c instanceof OncallListStore.OncallNode) {
                    return ((OncallListStore.OncallNode)c).getAssigneeContacts();
                }
                ArrayList<OneContact> cs = new ArrayList<OneContact>();
                cs.add((OneContact) c);
                return cs;
            }

			@Override
            public ArrayList<SearchItemData> getItemData(int position) {
				ArrayList<SearchItemData> output = new ArrayList<SearchItemData>();
				// App-contact positions become one chip entry per contact, keyed by contact ID and
				// labelled with the display name. Group contacts get the group icon in place of
				// their availability icon.
				if (position < _searchInterface.getStoreCount()) {
                    ArrayList<OneContact> contacts = _getItemAtPosition(position);
                    if( contacts == null ){
                        return null;
                    }
                    for(OneContact c : contacts) {
					    final SearchItemData searchData = new SearchItemData(c.getID().toString(), c.getDisplayName().toString());
					    searchData.setData(c);
					    searchData.setLeftDrawable(c.getAvailabilityDrawable(getActivity()));
				    	searchData.setLaunchIntent(ContactInfo.getContactIntent(getActivity(), c), "Contact Info");
					    if(c.isGroup())
						    	searchData.setLeftDrawable(_searchGroupIcon);
					    output.add(searchData);
                    }
					return output;
				} else {
					// Phone contact positions are shifted down by the app result count into the
					// phone store. These entries carry no icon and no contact-info intent.
					OnePhoneContact c = (OnePhoneContact) _phoneContactsSearchListStore.getItemFromStore(position-_searchInterface.getStoreCount());
					final SearchItemData searchData = new SearchItemData(c.getDatabaseId(),c.getDisplayName());
					searchData.setData(c);
					output.add(searchData);
					return output;
				}
			}
			@Override
			public boolean onSearchItemClicked(int position) {
				if (position < _searchInterface.getStoreCount()) {
					//when add a fw contact, enable send button
					_allowSendWhenTextChanged = true;
                    ArrayList<OneContact> contacts = _getItemAtPosition(position);
                    if( contacts == null ){
						return false;
                    }
                    for(OneContact c : contacts){
						int cnt = c.getContactCount();
						int gcnt = 0;
						int pcnt = 0;
						// Sums managed-group and participant counts over the chips present at
						// click time, so each candidate is checked against what is already chosen.
						for(int i=0; i<_searchAddBox.getCount();i++){
							OneContact gc = (OneContact)_searchAddBox.getObjectAtIndex(i)._data;
							gcnt += gc.getManagedGroupCount();
							pcnt += gc.getContactCount();
						}
				
						int mlimit = PreferencesInfoStore.getInstance().getManagedGroupLimit();
						int plimit = PreferencesInfoStore.getInstance().getParticipantLimit();
				
						// Limits are checked with >=. For example, with a participant limit of 10
						// and chips holding 6 participants, a group of 4 gives 6 + 4 = 10 and is
						// rejected with a centered toast; nothing is added and false is returned.
						if(c.isManagedGroup() && gcnt >= mlimit) {
							String errMessage = String.format(getString(R.string.error_compose_managed_group_limit),mlimit);
							Toast toast = Toast.makeText(getActivity(), errMessage, Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
							return false;
						}
						if ((pcnt + cnt) >= plimit){
							String errMessage = String.format(getString(R.string.error_compose_contact_limit),plimit);
							Toast toast = Toast.makeText(getActivity(), errMessage, Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
							return false;
						}
				
						// Accepted contacts go to the controller. Non-group contacts are also
						// tracked for availability, which fires the "Added" banner refresh.
						_composeController.addContact(c);
						_composeController.setSendButtonUx();
						if(!c.isGroup()) {
                            _messageIndividualContacts.add(c);
                        }
                    }
					_searchAddBox.setSearchContainerVisible(true);
					return true;
				} else {
					OnePhoneContact c = (OnePhoneContact) _phoneContactsSearchListStore.getItemFromStore(position-_searchInterface.getStoreCount());
					// A null phone list counts as zero numbers. Only a contact with exactly one
					// number that is a mobile number is added at once; all others go through the
					// number selection dialog.
					int pnum_size = c.getContactPhoneList() != null ? c.getContactPhoneList().size() : 0;
					if(pnum_size == 1 && c.hasMobileNumber()){
						// Hides the search field, so no further recipient can be added next to an
						// SMS recipient; deleting that chip shows it again.
						_searchBoxGroup.setVisibility(View.GONE);
						String phoneNum = ((OneContactPhone) c.getContactPhoneList().get(0)).getPhoneNumber().toString();
						c.setSendPhoneNumber(phoneNum);
						// Shows the SMS warning for the chosen number, with blue or red styling
						// depending on whether the number validates.
						setSMSComposeWarning(c.getDisplayPhoneNumber(), true, false, true, false, c.validatePhoneNumber(phoneNum), false);
						_composeController.addContact(c);
						final SearchItemData searchData = new SearchItemData(c.getDatabaseId(), c.getDisplayName());
						searchData.setData(c);
						searchData.setSearchParam(c.getDisplayName());
						_searchAddBox.addSearchItemToBox(searchData);
						_searchAddBox.setSearchContainerVisible(true);
						_searchAddBox.setSearchText("");
						_searchAddBox.setSavedSearchText("");
						_composeController.setSendButtonUx();
						FragmentComposeController.setButtonClickable(_sendButton, _allowSendWhenTextChanged && _composeController.isReadyToSend());
						// Rebuilds the menu so the call and photo items re-check _hasPhoneContact
						// now that an SMS recipient exists.
						_actionBarController.invalidateOptionsMenu();
					}else{
						AlertDialog d = buildCustomDialogWithAdapter(getActivity(), c);
						d.show();
					}
					return false;
				}
			}			
			@Override
			public void onSearchFilterChanged(String filter) {
				// Every filter change resets the send gate and hides the warning panel; typing any
				// non-blank text also retires the first-use warning preference.
				boolean oob_mon = _getOobMonetizationSetting();
				if(filter != null)
					filter=filter.trim();
				_allowSendWhenTextChanged = true;
				if(_warningContainer != null)
					_warningContainer.setVisibility(View.GONE);
				if(_context!=null && filter != null && filter.length()>0)
					OnePreference.setPreferencesBoolean(_context, "sms_warning", false);

				if(oob_mon){
					//force refresh search values 
					if(_searchPhoneContactAdapter == null || _phoneContactsSearchListStore == null)
						setupComposeSearch();

					// Device phone contacts are offered only while no chip exists, which keeps an
					// SMS recipient from joining other recipients.
					_searchPhoneContactAdapter.setLocalContactEnabled(_searchAddBox.getCount()<1);
					_phoneContactsSearchListStore.setSearchFilter(filter);
					_searchPhoneContactAdapter.notifyDataSetChanged();
				}else{
					if(_searchAdapter == null )
						setupComposeSearch();
				}
				// The trimmed filter, possibly null, goes to the search model as event 7.
				_searchInterface.sendEvent(7, filter);
				// An empty filter closes the popup and, when recipients exist, restores the send
				// button and the conversation banner that typing had hidden.
				if(filter ==null || filter.length()==0){
					 //hide popup
					_searchAddBox.setSearchPopupVisible(false, true);
					_noSearchResult.setVisibility(View.GONE);
					//set convsersation banner visible
					if(_searchAddBox.getCount()>0){
						FragmentComposeController.setButtonClickable(_sendButton, _composeController.isReadyToSend());
						setConversationBannerContact();
					}
				}else{
					_conversationBannerContainer.setVisibility(View.GONE);   //hide conversation when entering search box
				}
				if(oob_mon){
					if(filter !=null && filter.length()>0){
						_noSearchResult.setVisibility(_searchPhoneContactAdapter.getCount()==0?View.VISIBLE:View.GONE);

						// With no matches, no chips and text that validates as a phone number, the
						// text itself becomes an SMS recipient. For example, "(555) 010-0199" is
						// stripped to "5550100199", the label is that number as formatted by
						// PhoneNumberUtils, and the search param drops the last digit, giving
						// "555010019".
						if(_searchPhoneContactAdapter.getCount() == 0 && OnePhoneContact.validatePhoneNumber(filter) && _searchAddBox.getCount() == 0){
							String formattedFilter = filter.replaceAll("\\D+",""); //strip out other chars
							OnePhoneContact c = new OnePhoneContact();
							c.setContactName(formattedFilter);
							c.setSendPhoneNumber(formattedFilter);
							final SearchItemData searchData = new SearchItemData(formattedFilter, PhoneNumberUtils.formatNumber(formattedFilter));
							searchData.setData(c);
							searchData.setSearchParam(formattedFilter.substring(0, formattedFilter.length()-1));
							_searchAddBox.addSearchItemToBox(searchData);
							_composeController.addContact(c);
							_searchAddBox.setSearchContainerVisible(true);
							_searchBoxGroup.setVisibility(View.GONE);
							_searchAddBox.setSearchText("");
							_searchAddBox.setSavedSearchText("");
							// Treated as a valid number, so the warning is blue and sending stays
							// allowed.
							setSMSComposeWarning(null, true, false, true, false, true, false);
							_actionBarController.invalidateOptionsMenu();
							_noSearchResult.setVisibility(View.GONE);
						}
					}
				}else{
					if(filter !=null && filter.length()>0)
						_noSearchResult.setVisibility(_searchAdapter.getCount()==0?View.VISIBLE:View.GONE);
				}
			}

			@Override
			public void onSearchItemDeleted(SearchItemData item) {
				//a removed SMS recipient brings the search box back
				OneContact c = (OneContact)item._data;
				if(c.isPhoneContact()){
					OnePhoneContact p = (OnePhoneContact)c;
					_warningContainer.setVisibility(View.GONE);
					_searchBoxGroup.setVisibility(View.VISIBLE);
					_composeController.removeContact(p);
					_composeController.setSendViewEnabled(true);
					_actionBarController.invalidateOptionsMenu();
				}else{
					_composeController.removeContact(c);
                    _messageIndividualContacts.remove(c);
				}
			}
		});
		_searchInterface.visibilityChanged(true);
	}
	
	/**
	 * Builds the number picker for a phone contact that was not added directly. The title has
	 * three cases: the contact has a mobile number (choose among several), has only non-mobile
	 * numbers, or has no number at all. The number list is shown only when getSortedPhoneList
	 * returns a non-empty list.
	 */
	public AlertDialog buildCustomDialogWithAdapter(final Context context, Object p) {
	    AlertDialog.Builder builder = new AlertDialog.Builder(context);
	    final OnePhoneContact c = (OnePhoneContact) p;
		View title = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.phone_contact_number_selection_dialog_title, null);
		final TextView tv = (TextView) title.findViewById(R.id.title);
		final TextView subTitle = (TextView) title.findViewById(R.id.sub_title);
		String titleText = "";
		String subTitleText = "";
		if (c.hasMobileNumber()) {
			titleText = context.getResources().getString(R.string.sms_multi_phone_number_title) + " " + c.getDisplayName();
			subTitleText = context.getResources().getString(R.string.sms_multi_phone_number_subtitle);
		} else if (c.hasNumber()) {
			titleText = context.getResources().getString(R.string.sms_no_mobile_number_title) + " " + c.getDisplayName();
			subTitleText = context.getResources().getString(R.string.sms_no_mobile_number_subtitle);
		} else {
			titleText = context.getResources().getString(R.string.sms_no_phone_number_title) + " " + c.getDisplayName();
			subTitleText = context.getResources().getString(R.string.sms_no_phone_number_subtitle);
		}
		
		tv.setText(titleText);
		subTitle.setText(subTitleText);
		
	    builder.setCustomTitle(title);	    
        final ArrayList<OneContactPhone> numberList = c.getSortedPhoneList();
        if (null != numberList && !numberList.isEmpty()) {
        	builder.setAdapter(new PhoneContactNumberSelectionAdapter(context, numberList),
    			new DialogInterface.OnClickListener() {
    		    @Override
    		    public void onClick(DialogInterface dialog, int which) {
    		    	// Picking a number adds the contact the same way as the single-mobile path:
    		    	// chip added, search field hidden, controller updated, and the warning styled
    		    	// by the number's validity.
    		    	OneContactPhone p = numberList.get(which);
    		    	String phoneNum = p.getPhoneNumber().toString();
    				c.setSendPhoneNumber(phoneNum);
    				SearchItemData phoneNumSearchItemData = new SearchItemData(c.getDatabaseId(), c.getDisplayName());
    				phoneNumSearchItemData.setData(c);
    				phoneNumSearchItemData.setSearchParam(c.getDisplayName());
    				_searchAddBox.addSearchItemToBox(phoneNumSearchItemData);
    				_searchAddBox.setSearchContainerVisible(true);
    				_searchAddBox.setSearchText("");
    				_searchAddBox.setSavedSearchText("");
    				_searchBoxGroup.setVisibility(View.GONE);
    				_composeController.addContact(c);
    				
    				boolean validPhoneNumber = c.validatePhoneNumber(phoneNum);
    				setSMSComposeWarning(c.getDisplayPhoneNumber(), true, false, true, false, validPhoneNumber, false);
    				_actionBarController.invalidateOptionsMenu();
    		    }
    		});
        	
	        // Both the Cancel and the OK buttons use the positive slot; OK appears only when there
	        // is no number to pick.
	        builder.setPositiveButton(R.string.label_cancel, 
	        	new DialogInterface.OnClickListener() 
	            {
	                public void onClick(DialogInterface dialog, int id) 
	                {
	                    dialog.dismiss();
	                }
	            });
        } else {
        	//put ok button only if there is no numbers associated.
        	builder.setPositiveButton(R.string.label_ok, 
		        	new DialogInterface.OnClickListener() 
		            {
		                public void onClick(DialogInterface dialog, int id) 
		                {
		                    dialog.dismiss();
		                }
		            });
        }
        
        final AlertDialog alert = builder.create();
        // Styles the dialog buttons with 17sp bold text once the dialog is shown, since the
        // buttons exist only after show.
        alert.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
	            Button bQuit = alert.getButton(DialogInterface.BUTTON_POSITIVE);
	            bQuit.setTextSize(17);
	            bQuit.setTypeface(Typeface.DEFAULT_BOLD);
	            Button bCancel = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
	            bCancel.setTextSize(17);
	            bCancel.setTypeface(Typeface.DEFAULT_BOLD);
            }
        });
	    return alert;
	}
	
	/**
	 * Shows a toast, and nothing else, when the first recipient is an SMS contact and attachments
	 * are present.
	 */
	public void handleAttachment(SearchAddBox saddBox, ComposeNewController compController){
		SearchItemData skey = saddBox.getCount() >0?saddBox.getObjectAtIndex(0) : null;
		AttachmentController attController = compController!= null? compController.getAttachmentController() : null;
		if (skey != null && ((OneContact)skey._data).isPhoneContact() && attController != null && attController.getAttachmentCount()>0) {
			Toast.makeText(getActivity(), getResources().getString(R.string.sms_compose_warning_no_attach_in_sms), Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Applies one of four warning layouts, in this order: first-use (showSMSWarning and
	 * checkFirstWarn), group messaging disabled, invalid number with a known number string, and
	 * generic valid or invalid. Every branch except first-use sets the send gate to
	 * validPhoneNumber. For example, onFocusChange passes (null, true, false, true, false, false,
	 * true): the panel is visible and red, the group branch runs, and sending is blocked. Nothing
	 * happens before the views exist.
	 */
	public void setSMSComposeWarning(String phoneNumStr, boolean display, boolean shouldDeleteSMSRecipient, boolean showSMSWarning, boolean checkFirstWarn, boolean validPhoneNumber, boolean bGroupMessageDisabled){
		if(_warningContainer!= null){
			// Visibility follows showSMSWarning, except that the panel is forced visible when
			// display is false or the self-to-self flag is set.
			_warningContainer.setVisibility(showSMSWarning == true ? View.VISIBLE : View.GONE);
			if(!display || _isAssignedSelfSendToSelf)
				_warningContainer.setVisibility(View.VISIBLE);
			
			// setMargins takes pixels, so these 20-pixel side margins are not scaled for screen
			// density.
			_linearParams.setMargins(20, 0, 20, 0);
			// The first-use warning is always blue. Other warnings are blue for a valid number and
			// red for an invalid one, and have no close button.
			if(checkFirstWarn)
				_warningContainer.setBackgroundDrawable(getResources().getDrawable(R.drawable.sms_tip_box_blue));
			else{
				_warningContainer.setBackgroundDrawable(getResources().getDrawable(validPhoneNumber ? R.drawable.sms_tip_box_blue : R.drawable.sms_tip_box_red));
				_warningClose.setVisibility(View.GONE);
			}
			if(showSMSWarning && checkFirstWarn)
				setFirstSMSWarning();
			else if(showSMSWarning && bGroupMessageDisabled){
				_warningTitle.setVisibility(View.VISIBLE);
				_warningTitle.setText(getResources().getString(R.string.sms_no_group_allowed_title));
				_warningMsg.setVisibility(View.VISIBLE);
				_warningMsg.setText(getResources().getString(R.string.sms_no_group_allowed_msg));
				_warningMsg.setPadding(0, 20, 0, 0);
				_warningTitle.setTextColor(getResources().getColor(R.color.zenvovo_red));
				_warningTitle.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.sms_warning), null, null, null);
				_warningTitle.setCompoundDrawablePadding(15);
				_allowSendWhenTextChanged = validPhoneNumber;
			}else if(showSMSWarning && phoneNumStr != null && !validPhoneNumber){ 
				// The invalid-number text is a format string that receives phoneNumStr.
				String warningMessage = String.format(getResources().getString(R.string.sms_compose_warning_message_invalid_number), phoneNumStr);
				_warningTitle.setVisibility(View.VISIBLE);
				_warningTitle.setText(getResources().getString(R.string.sms_compose_warning_title_invalid_number));
				_warningTitle.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.sms_warning), null, null, null);
				_warningTitle.setCompoundDrawablePadding(15);
				_warningClose.setVisibility(View.GONE);
				_warningMsg.setVisibility(View.VISIBLE);
				_warningMsg.setPadding(0, 20, 0, 0);
				_warningMsg.setText(warningMessage);
				_allowSendWhenTextChanged = validPhoneNumber;
			}
			else if(showSMSWarning){
				_warningTitle.setText(getResources().getString(R.string.sms_compose_warning_title_invalid_number));
				_warningTitle.setCompoundDrawablesWithIntrinsicBounds(validPhoneNumber ? null : getResources().getDrawable(R.drawable.sms_warning), null, null, null);
				_warningTitle.setCompoundDrawablePadding(15);
				_warningTitle.setVisibility(validPhoneNumber?View.GONE : View.VISIBLE);
				_warningClose.setVisibility(View.GONE);
				_warningMsg.setVisibility(View.VISIBLE);
				_warningMsg.setText(validPhoneNumber ? setClickableText(getResources().getString(R.string.sms_compose_warning_title_valid_number), getResources().getString(R.string.learn_more)) 
										: getResources().getString(R.string.sms_compose_warning_message_invalid_number_only));
				_warningMsg.setMovementMethod(LinkMovementMethod.getInstance());
				_allowSendWhenTextChanged = validPhoneNumber;
			}
			// The send button stays clickable unless a warning above blocks sending.
			FragmentComposeController.setButtonClickable(_sendButton, _allowSendWhenTextChanged);
			// Stored for onAttachmentAdded, which uses it to decide clickability when a
			// conversation has already started.
			_bGroupMessageDisabled = bGroupMessageDisabled;
			_composeController.disableAll(false);
		}
	}
	
	/**
	 * Fills the panel with the first-use SMS text and a tappable link. The close button both hides
	 * the panel and clears the "sms_warning" preference, so the warning does not come back on
	 * later compose screens.
	 */
	public void setFirstSMSWarning(){
		_warningTitle.setText(getResources().getString(R.string.sms_first_warning_title));
		_warningTitle.setPadding(0, 0, 0, 27);
		String mText= getResources().getString(R.string.sms_first_warning_msg);
		_warningMsg.setText(setClickableText(mText,getResources().getString(R.string.learn_more_text)));
		_warningMsg.setMovementMethod(LinkMovementMethod.getInstance());
		_warningClose.setVisibility(View.VISIBLE);
		_warningClose.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(_context!=null)
					OnePreference.setPreferencesBoolean(_context, "sms_warning", false);
				_warningContainer.setVisibility(View.GONE);
				_warningClose.setVisibility(View.GONE);
			}
		});
	}
	
	/**
	 * Makes the first occurrence of learnMore inside mText tappable. For example, "Tap Learn more"
	 * with "Learn more" gives start 4 and end 14. learnMore must occur in mText; otherwise indexOf
	 * returns -1 and setSpan is given a negative start.
	 */
	public SpannableString setClickableText(String mText, String learnMore){
		ClickableSpan cs = null;
		int start = mText.indexOf(learnMore);
		int end =  start + learnMore.length();
		SpannableString ss = new SpannableString(mText);
		// The link is drawn without an underline, and tapping it hides the warning panel and opens
		// the help sliders.
		cs = new ClickableSpan() {
			@Override
			public void updateDrawState(TextPaint ds) {
				 super.updateDrawState(ds);
				  ds.setUnderlineText(false);
			}
			@Override
			public void onClick(View v) {
				_warningContainer.setVisibility(View.GONE);
				HelpSliders.startHelpSliders(getActivity(), AccountSettingsHelp.HELP_LAYOUT_IDS, 6, AccountSettingsHelp.PAGE_TITLES_IDS);
			}
		};
		ss.setSpan(cs, start, end, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
		return ss;
	}

	/**
	 * Creates the controller on the compose root and restores the conversation store, recipient
	 * and attachments saved before a rotation.
	 */
	public void setupConversation() {
		_composeController = new ComposeNewController(_main.findViewById(R.id.compose_root), _actionBarController);
		_composeController.setInterface(FragmentComposeMessageSupport._conversationListStore);
		_composeController.setOnSendListener(_sendListener);
		_composeController.resetInput();
		_composeController.setActiveContact(FragmentComposeMessageSupport._recipientContact);
		AttachmentController c = _composeController.getAttachmentController();
		for(int i = 0; i < FragmentComposeMessageSupport._attachedItems.size(); i++) {
			final AttachmentItem item = FragmentComposeMessageSupport._attachedItems.get(i);
			// A View can have only one parent, so each restored attachment view is detached from
			// its old container before the new controller adds it; removeAllViews clears every
			// child of that old parent.
			if(FragmentComposeMessageSupport._attachedItems.get(i).getParent()!= null)
				((ViewGroup)item.getParent()).removeAllViews();
			c.addAttachment(FragmentComposeMessageSupport._attachedItems.get(i));
		}
	}

	/**
	 * Forwarded text is always applied. Forwarded attachments are skipped after a rotation,
	 * because setupConversation has already restored the attachments that were present.
	 */
	public void setupForward() {
		
		String text = getActivity().getIntent().getStringExtra("forward_text");
		if(text != null)
			_editTextSend.setText(text);
		
		if(FragmentComposeMessageSupport._isChangingOrientation)
			return;
		{
			// "forward_data" may hold either photo bytes or a contact-phone bundle. Intent typed
			// getters return null when the stored type differs, so at most one of these two blocks
			// attaches something.
			byte[] b = getActivity().getIntent().getByteArrayExtra("forward_data");
			byte[] thumb = getActivity().getIntent().getByteArrayExtra("forward_image_thumbnail");
			if (b != null && b.length > 0) {
					OnePhoto att = new OnePhoto(b, thumb);
					_composeController.attachItem(new AttachmentData(getActivity(),att));
			}
		}
		{
			Bundle b = getActivity().getIntent().getBundleExtra("forward_data");
			if (b != null && b.size() > 0) {
					OneContactPhone att = OneContactPhone.toContactPhone(b);
					_composeController.attachItem(new AttachmentData(getActivity(),att));
			}
		}
		
	}

	/**
	 * Turns the intent's "contacts" keys into chips and recipients; null keys are skipped. Saved
	 * groups get a member store, kept so onDestroy can release it. Each contact is offered to
	 * availability tracking, which ignores groups.
	 */
	public void setupComposeToContacts() {
		String[] contactKeys = getActivity().getIntent().getStringArrayExtra("contacts");
		if (contactKeys != null && contactKeys.length > 0) {
			for (int i=0; i< contactKeys.length; i++) {
				String key =  contactKeys[i];
				if (null != key) {
    				OneContact c = ContactInfoUtil.getBasicContact(key);
                    if (c.isSavedGroup()) {
                        GroupMembersInfoStore gms = new GroupMembersInfoStore(c.getFwKey(), false, IPyResource.CONTACT_min);
                        c.setGroupMembersInterface(gms);
                        _composeToContacts.add(gms);
                    }
    				SearchItemData si = new SearchItemData(c.getID().toString(),
    						c.getDisplayName().toString());
    				si.setData(c);
    				si.setLeftDrawable(c.isGroup() ? _searchGroupIcon : c.getAvailabilityDrawable(getActivity()));
    				si.setLaunchIntent(ContactInfo.getContactIntent(getActivity(), c),"Contact Info");
    				si.setSearchParam(c.getDisplayName().toString());
    				_searchAddBox.addSearchItemToBox(si);
    				_composeController.addContact(c);
                    _messageIndividualContacts.add(c);
				}
			}
			_searchAddBox.setSearchContainerVisible(true);
			_searchAddBox.scrollContainerDown();
		}
		// Re-adds chips saved before a rotation, skipping any whose id is already in the box. For
		// example, intent key A with saved chips A and B adds only B.
		boolean found = false;
		ArrayList<SearchItemData> tl = new ArrayList<SearchItemData>();
		for(int i = 0; i < _searchAddBox.getCount(); i++)
			tl.add(_searchAddBox.getObjectAtIndex(i));
		for(int m = 0; m < FragmentComposeMessageSupport._searchItems.size(); m++) {
			found = false;
			for(int n = 0; n < tl.size(); n++){
				if(tl.get(n)._id.equals(FragmentComposeMessageSupport._searchItems.get(m)._id)){
					found=true;
					break;
				}
			}
			if(!found)
				_searchAddBox.addSearchItemToBox(FragmentComposeMessageSupport._searchItems.get(m));
		}
		// Restores the search field visibility that onSaveInstanceState saved.
		_searchBoxGroup.setVisibility(FragmentComposeMessageSupport._searchBoxVisibilty);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		
		// The focus callback can arrive after the fragment is detached, and getResources would
		// then fail, so it returns early.
		if(!isAdded()){//the fragment may already be detached
			return;
		}
		
		if (hasFocus) {
			if(v.getId() == R.id.compose_edittext){
				boolean oob_mon = _getOobMonetizationSetting();			
				// Moving focus to the message field while SMS recipients exist and search text is
				// left over shows the group-not-allowed warning and blocks sending.
				if(oob_mon && _searchAddBox != null && _searchAddBox.getCount()>0 && _searchBox != null){
					String filter = _searchBox.getText().toString().trim();
					if(filter.length()>0){
						if(_noSearchResult != null)
							_noSearchResult.setVisibility(View.GONE);
						setSMSComposeWarning(null, true, false, true, false, false, true);
					}
				}

                // Entering the message field shrinks the availability banner to its minimal form.
                if(_bannerManager != null){
                    _bannerManager.minimalMode();
                }

			}
		}
	}

    /**
     * System events reach the controller only while the recipient search box is hidden, that is
     * once recipients are settled.
     */
    public void onSystemEvent(String signal, Object... parms) {
        if (!_searchAddBox.isSearchBoxVisibile()) {
            _composeController.onSystemEvent(signal, parms);
        }
    }

    public void startListenToFWApplicationEvents() {
        // Paired with stopListenToFWApplicationEvents: onCreateView registers after the controller
        // exists, and onDestroy unregisters.
        _composeController.registerSystemEvents(this);
    }

    public void stopListenToFWApplicationEvents() {
        _composeController.unregisterSystemEvents();
    }


	@Override
	public void onAttachmentRemoved() {
		// Returns when called before onCreateView has wired the views and the controller.
		if(_attachmentController == null || _searchAddBox == null || _sendButton == null)
			return;
		
		// With no active contact, the button follows the controller's readiness alone, ignoring
		// the warning gate.
		if (_composeController!= null && _composeController.getActiveContact() != null) {
			_composeController.setSendButtonUx();
		}else {
			FragmentComposeController.setButtonClickable(_sendButton, _composeController.isReadyToSend());
		}
	}
	
	/**
	 * True when attachments exist and the first recipient is an SMS contact, the same condition
	 * handleAttachment warns about.
	 */
	public boolean isNotAllowSendSMS(){
		if(_searchAddBox != null && _attachmentController!=null){
			SearchItemData skey = _searchAddBox.getCount()>0?_searchAddBox.getObjectAtIndex(0):null;
			if(_attachmentController.getAttachmentCount()>0 && skey != null && ((OneContact)skey._data).isPhoneContact()){
				return true;
			}
		}
		return false;
	}

	@Override
	public void onAttachmentAdded() {
		if(_sendButton == null)
			return;
		
		// Three cases: an active contact, or recipients chosen before a conversation starts, gives
		// normal send; no recipients and no conversation disables the button; otherwise
		// clickability follows the group-disabled flag from the last warning.
		if ((_composeController!= null && _composeController.getActiveContact() != null) || (!_composeController.isConversationStarted() && _searchAddBox.getCount() > 0)) {
			_composeController.setSendButtonMode(FragmentComposeController.SEND_BUTTON_MODE.NORMAL_TEXT);
		}
		else if (!_composeController.isConversationStarted() && _searchAddBox.getCount() == 0){
			_composeController.setSendButtonMode(FragmentComposeController.SEND_BUTTON_MODE.DISABLED);
		} else {
			FragmentComposeController.setButtonClickable(_sendButton, !_bGroupMessageDisabled);
		}
	}

	/**
	 * Implemented by the host activity, as onAttach requires; it receives the search pieces after
	 * onCreateView has built them.
	 */
	public interface FragmentComposeNewMessageCreatedListener {
		public void onSearchViewCreate(ComposeNewController compController, SearchAddBox searchBox, ModelInterface searchInterface, ListAdapter searchListAdapter);
	}
	
	/**
	 * Maps fw keys to ContactInfoStore instances in insertion order and subscribes the fragment to
	 * each one. It also sends the "Added" and "Removed" strings to the listener so the banner is
	 * rebuilt when the recipient set changes.
	 */
	static class ToContactsGroup {

		private LinkedHashMap<String, ContactInfoStore> _contacts;

        private ContextStoreBase.OnDataChangedListener _changeListener;

	    ToContactsGroup(ContextStoreBase.OnDataChangedListener changeListener){
	        _changeListener = changeListener;
	        _contacts = new LinkedHashMap<String, ContactInfoStore>();
        }

		protected void add(OneContact c) {
            if (c != null && !c.isGroup()) {
                // Groups and null contacts are ignored. The store comes from the screen-wide
                // cache, and putting the same key again replaces the map entry.
                ContactInfoStore cs = ContactInfoStore.Get(c.getFwKey(), ContactInfoStoreCacheKey);
                cs.addOnDataChangedListener(_changeListener);
                String key = c.getFwKey();
                _contacts.put(key, cs);
                _changeListener.onDataChangedListener("Added");
            }
		}

        protected void remove(OneContact c){

            // Destroys and drops the tracked store through remove(String), then fetches the cached
            // store again to detach the listener. "Removed" is sent whether or not the key was
            // tracked.
            if (c != null ) {
                String fwkey = c.getFwKey();
                remove(fwkey);
                ContactInfoStore cs = ContactInfoStore.Get(fwkey, ContactInfoStoreCacheKey);
                cs.removeOnDataChangedListener(_changeListener);
                _changeListener.onDataChangedListener("Removed");
            }

        }

		protected void remove(String key) {
			// A null key or a key that is not tracked is ignored.
			if (null == key) {
				return;
			}
			ContactInfoStore cs = _contacts.get(key);
            if (null != cs) {
                cs.onDestroy();
                _contacts.remove(key);
            }
		}

		protected void onDestroy() {

			// Destroys every tracked store and then empties the map; the fragment calls this from
			// onDestroy.
			Collection<ContactInfoStore> sources = getContactInfoStores();
			for(ContactInfoStore source: sources) {
				source.onDestroy();
			}

			_contacts.clear();
		}

		public Set<String> getContactKeys() {
			// Returns the map's live key view, so later add and remove calls change the set that
			// the banner was given.
			return _contacts.keySet();
		}

		public Collection<ContactInfoStore> getContactInfoStores() {
            return _contacts.values();
		}

    }

}
