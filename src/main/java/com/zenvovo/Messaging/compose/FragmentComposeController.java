package com.zenvovo.Messaging.compose;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zenvovo.Messaging.AvailabilitySettingsActivity;
import com.zenvovo.Messaging.R;
import com.zenvovo.Messaging.UI.Model.BannerManager;
import com.zenvovo.Messaging.UI.Model.InterfaceUpdateHandler;
import com.zenvovo.Messaging.UI.Model.ModelInterface;
import com.zenvovo.Messaging.UI.Model.context.ApplicationInterface;
import com.zenvovo.Messaging.UI.Model.context.ContextStoreBase;
import com.zenvovo.Messaging.UI.Model.context.store.ContactInfoStore;
import com.zenvovo.Messaging.UI.Model.context.store.ContactInfoUtil;
import com.zenvovo.Messaging.UI.Model.context.store.MessageInfoStore;
import com.zenvovo.Messaging.UI.Model.context.store.PreferencesInfoStore;
import com.zenvovo.Messaging.UI.Model.context.store.SelfInfoStore;
import com.zenvovo.Messaging.UI.Model.object.OneContact;
import com.zenvovo.Messaging.UI.View.AttachmentData;
import com.zenvovo.Messaging.UI.View.AttachmentItem;
import com.zenvovo.Messaging.controller.FragmentListController;
import com.zenvovo.Messaging.fragments.AvailabilitySettingsFragment;
import com.zenvovo.compatibility.ClickableTitle;

/**
 * Conversation page with a compose bar, as a Fragment. The subclass binds the views in
 * onCreateView; until then the methods here leave the views alone. A contact handed over by
 * startNewConversation waits in _recipientContact until the subclass opens it on resume.
 */
public class FragmentComposeController extends FragmentListController implements View.OnClickListener, ApplicationInterface.SystemInterfaceCallback {

	public enum SEND_BUTTON_MODE {
		NORMAL_TEXT,
		DISABLED
	}

	/**
	 * Cache key of the contact stores the availability banner tracks, released in onDestroy.
	 */
	private static final String BannerCacheKey = "Conversation";

	protected AttachmentController _attachmentController;
	protected AttachmentItem _attachmentItem;
	protected ClickableTitle _clickableTitle;
	protected EditText _editTextSend;
	protected ImageButton _sendButton, _priorityButton;
	protected View _enabledSend, _disabledSend;
	protected TextView _disabledSendText;
	protected View _conversationBannerContainer;
	protected BannerManager _bannerManager;
	protected OneContact _recipientContact;
	protected ContactInfoStore _recipientContactInfoStore;

	private OneContact _activeContact;

	protected View.OnClickListener _normalTextButtonOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			FragmentComposeController.this.onClick(v);
		}
	};

	/**
	 * A change of the current user's availability (going offline, for one) redoes the banner, the
	 * send mode and the menu.
	 */
	protected ContextStoreBase.OnDataChangedListener mAvailabilityChangeListner = new ContextStoreBase.OnDataChangedListener() {
		@Override
		public void onDataChangedListener(Object data) {
			setConversationBannerSelf();
			setSendMode(getActiveContact());
			_actionBarController.invalidateOptionsMenu();
		}
	};

	/**
	 * A change of the recipient redoes the title, the send mode, the banner and the menu.
	 */
	private ContextStoreBase.OnDataChangedListener _recipientChangedListener = new ContextStoreBase.OnDataChangedListener() {
		@Override
		public void onDataChangedListener(Object data) {
			if (data instanceof OneContact) {
				setActiveContact((OneContact) data);
			}
			setupTitle();
			setConversationBannerContact();
		}
	};

	private TextWatcher _textWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			setSendButtonUx();
		}
	};

	private ComposeBar _composeBar = new ComposeBar() {
		Activity activity() { return _activity; }
		ModelInterface model() { return getInterface(); }
		EditText editText() { return _editTextSend; }
		ImageButton sendButton() { return _sendButton; }
		ImageButton priorityButton() { return _priorityButton; }
		View enabledSendBox() { return _enabledSend; }
		View disabledSendBox() { return _disabledSend; }
		TextView disabledSendText() { return _disabledSendText; }
		AttachmentController attachments() { return _attachmentController; }
		View.OnClickListener sendListener() { return _normalTextButtonOnClickListener; }
	};

	public FragmentComposeController() {
		_menuResourceId = R.menu.menu_conversation;
		// Up goes back to the page below the conversation.
		_startingContextLevel = 1;
		setOnItemClickedListener(new OnItemClickedListener() {
			@Override
			public boolean onItemClicked(Object item) {
				_composeBar.onMessageClicked(item);
				return true;
			}
		});
	}

	/**
	 * Clickable at full opacity, or not clickable at about half.
	 */
	public static void setButtonClickable(ImageButton button, boolean clickable) {
		button.setClickable(clickable);
		button.setAlpha(clickable ? 255 : 127);
	}

	/**
	 * The send button follows the text as it is typed.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (_editTextSend != null) {
			_editTextSend.removeTextChangedListener(_textWatcher);
			_editTextSend.addTextChangedListener(_textWatcher);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		SelfInfoStore.getInstance().removeOnDataChangedListener(mAvailabilityChangeListner);
	}

	/**
	 * The banner is rebuilt for the next inflated view.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (_bannerManager != null) {
			_bannerManager.stopTrack();
			_bannerManager = null;
		}
		ContactInfoStore.CleanUp(BannerCacheKey);
	}

	/**
	 * Sends the text, or the attachments, into the open conversation. Nothing is sent without
	 * them, and nothing while the current user is offline.
	 */
	@Override
	public void onClick(View v) {
		if (_editTextSend == null || !_composeBar.isReadyToSend() || _composeBar.blockedOffline()) {
			return;
		}
		_composeBar.send(_editTextSend.getText().toString(), false);
		resetInput();
		selectLastItem();
	}

	public void startConversation(OneContact contact) {
		getInterface().sendEvent(2, contact);
	}

	/**
	 * Hands over the contact to open: a OneContact, or a notification or saved-state Bundle with a
	 * "thread" id, a message "id" or a contact key. An attachment is added with it.
	 */
	public void startNewConversation(Object contactOrBundle, AttachmentData attachment) {
		_recipientContact = contactOrBundle instanceof Bundle ? _toContact((Bundle) contactOrBundle) : (OneContact) contactOrBundle;
		setRecoveredAttachmentData(attachment);
	}

	private static OneContact _toContact(Bundle bundle) {
		String thread = bundle.getString("thread");
		String messageId = bundle.getString("id");
		String key = null;
		if (thread != null && thread.length() > 0) {
			key = MessageInfoStore.getConversationByThreadId(thread);
		}
		if (key == null && messageId != null && messageId.length() > 0) {
			key = MessageInfoStore.getConversationByMsgId(messageId);
		}
		return key != null ? ContactInfoUtil.getBasicContact(key) : OneContact.toBasicContact(bundle);
	}

	/**
	 * Before the view exists the item waits in _attachmentItem for onCreateView. A destroyed
	 * page's view and attachment controller are not reused.
	 */
	public void setRecoveredAttachmentData(AttachmentData attachment) {
		if (attachment == null) {
			return;
		}
		if (_main != null) {
			_composeBar.attachItem(attachment);
		} else {
			_attachmentItem = ComposeBar.newAttachmentItem(_context, attachment);
		}
	}

	public boolean isMessageInCurrentConversation(String messageId) {
		return ComposeBar.isMessageInConversation(messageId, getActiveContact());
	}

	/**
	 * A new message in this conversation scrolls the list to the end; a directory refresh
	 * refetches the recipient.
	 */
	@Override
	public void onSystemEvent(String eventName, Object... args) {
		if ("New-Incoming-Message".equals(eventName) && ComposeBar.isNewMessageInConversation(args, getActiveContact())) {
			selectLastItem();
		} else if ("Directories-Refresh".equals(eventName) && _recipientContactInfoStore != null) {
			_recipientContactInfoStore.onContextDataChanged();
		}
	}

	public OneContact getActiveContact() {
		return _activeContact;
	}

	/**
	 * Follows the contact's store, so changes of the recipient reach the page.
	 */
	public void setActiveContact(OneContact contact) {
		_activeContact = contact;
		_recipientContactInfoStore = ComposeBar.trackContact(_recipientContactInfoStore, contact, _recipientChangedListener);
		if (_actionBarController != null) {
			_actionBarController.invalidateOptionsMenu();
		}
	}

	protected void setupTitle() {
		ComposeBar.setupTitle(_context, _actionBarController, _clickableTitle, getActiveContact());
	}

	public void selectLastItem() {
		if (_listView != null) {
			setSelectedItemPosition(getInterface().getStoreCount() - 1);
		}
	}

	/**
	 * A phone recipient without SMS licence gets a fixed red banner; any other single recipient
	 * gets the availability banner, shown while the recipient is not available. Left alone while
	 * the current user is offline or unknown, since setConversationBannerSelf shows that.
	 */
	protected void setConversationBannerContact() {
		OneContact self = SelfInfoStore.getInstance().getContact();
		OneContact recipient = getActiveContact();
		if (_conversationBannerContainer == null || self == null || self.isOffline()) {
			return;
		}
		_conversationBannerContainer.setVisibility(View.GONE);
		_conversationBannerContainer.setOnClickListener(null);
		_conversationBannerContainer.setClickable(false);
		if (recipient == null) {
			return;
		}
		if (recipient.isPhoneContact() && !PreferencesInfoStore.getInstance().getMonetizationLevel(PreferencesInfoStore.MonitizedFeature.OOB_MESSAGING)) {
			_showFixedBanner(R.string.sms_no_oob_allowed);
			return;
		}
		if (_bannerManager == null) {
			_conversationBannerContainer.setBackgroundResource(0);
			_bannerManager = new BannerManager.AvailabilityDetail(_context, _conversationBannerContainer, BannerCacheKey);
		}
		_bannerManager.stopTrack();
		if (!recipient.isGroup() && recipient.getFwKey() != null) {
			_bannerManager.startTrack(recipient.getFwKey());
		}
		_conversationBannerContainer.setVisibility(_bannerManager.isBannerVisible() ? View.VISIBLE : View.GONE);
	}

	/**
	 * While the current user is offline a banner says so; tapping it opens the availability
	 * settings. Otherwise the recipient's banner shows.
	 */
	protected void setConversationBannerSelf() {
		OneContact self = SelfInfoStore.getInstance().getContact();
		if (_conversationBannerContainer == null) {
			return;
		}
		if (self != null && self.isOffline()) {
			_showFixedBanner(R.string.status_dnd_self_banner);
			_conversationBannerContainer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivityForResult(new Intent(_context, AvailabilitySettingsActivity.class), AvailabilitySettingsFragment.REQUEST_CHANGE_AVAILABILITY);
				}
			});
		} else {
			setConversationBannerContact();
		}
	}

	/**
	 * The fixed text replaces the container's views, so the availability banner is built anew
	 * next time.
	 */
	private void _showFixedBanner(int stringResId) {
		if (_bannerManager != null) {
			_bannerManager.stopTrack();
			_bannerManager = null;
		}
		new BannerManager.FixedText(_context, _conversationBannerContainer, stringResId);
		_conversationBannerContainer.setBackgroundResource(R.drawable.red_warning_banner_background);
		_conversationBannerContainer.setVisibility(View.VISIBLE);
	}

	public void setSendButtonUx() {
		setSendButtonMode(SEND_BUTTON_MODE.NORMAL_TEXT);
	}

	public void setSendButtonMode(SEND_BUTTON_MODE mode) {
		_composeBar.setSendButtonMode(mode);
	}

	protected void setSendMode(OneContact contact) {
		_composeBar.setSendMode(contact);
	}

	public void resetInput() {
		_composeBar.resetInput();
		setSendButtonUx();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean result = super.onCreateOptionsMenu(menu);
		_composeBar.prepareMenu(menu);
		return result;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return _composeBar.onOptionsItemSelected(item);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (!_composeBar.onActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Update 2 carries the store of the opened conversation: its contact becomes the active one.
	 */
	@Override
	public void onUpdate(int type, Object value) {
		if (type == InterfaceUpdateHandler.UPDATE_TYPE_CONVERSATION_CONTACT_STORE && value instanceof ContactInfoStore
				&& ((ContactInfoStore) value).isContactReady()) {
			setActiveContact(((ContactInfoStore) value).getContact());
			setupTitle();
			setSendButtonUx();
		}
		super.onUpdate(type, value);
	}
}
