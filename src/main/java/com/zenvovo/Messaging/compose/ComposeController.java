package com.zenvovo.Messaging.compose;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zenvovo.Messaging.R;
import com.zenvovo.Messaging.UI.Model.InterfaceUpdateHandler;
import com.zenvovo.Messaging.UI.Model.ModelInterface;
import com.zenvovo.Messaging.UI.Model.context.ApplicationInterface;
import com.zenvovo.Messaging.UI.Model.context.ContextStoreBase;
import com.zenvovo.Messaging.UI.Model.context.store.ContactInfoStore;
import com.zenvovo.Messaging.UI.Model.object.OneContact;
import com.zenvovo.Messaging.UI.View.AttachmentData;
import com.zenvovo.Messaging.UI.View.ConversationItem;
import com.zenvovo.Messaging.UI.View.Dialog.ListDialogAdapter;
import com.zenvovo.Messaging.controller.ListController;
import com.zenvovo.compatibility.ActionBarController;
import com.zenvovo.compatibility.ClickableTitle;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Conversation list and compose bar bound to a View (compose_root of fragment_compose_new_msg).
 * The recipients come from the OnSendListener until the ConversationListStore reports the open
 * conversation (update 2), which makes its contact the active one.
 */
public class ComposeController extends ListController implements ApplicationInterface.SystemInterfaceCallback, ApplicationInterface.SystemEventsHandler {

	public interface OnSendListener {
		/** Called just before a message goes out. */
		void onSendRequest();
		/** True stops the send. */
		boolean onSendIntercept(String message);
		/** Null when there are no recipients. */
		OneContact[] getRecipientList();
	}

	/**
	 * One text row per option, as ListDialogAdapter draws them.
	 */
	public static class OptionsDialogAdapter extends ListDialogAdapter {
		public OptionsDialogAdapter(Context context, String[] options) {
			super(context, new ArrayList<String>(Arrays.asList(options)));
		}
	}

	private EditText _editTextSend;
	private ImageButton _sendButton, _priorityButton;
	private View _enabledSend, _disabledSend;
	private TextView _disabledSendText;
	private AttachmentController _attachmentController;
	private ClickableTitle _clickableTitle = new ClickableTitle();
	private OnSendListener _onSendListener;
	private OneContact _activeContact;
	private ContactInfoStore _currentContactInfoStore;
	private boolean _conversationStarted = false, _allowOutgoingCalls = true, _inputDisabled = false;
	private Menu _menu;
	private Object _systemEventContext = null;

	private View.OnClickListener _sendClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			_send();
		}
	};

	private ComposeBar _composeBar = new ComposeBar() {
		Activity activity() { return (Activity) _context; }
		ModelInterface model() { return getInterface(); }
		EditText editText() { return _editTextSend; }
		ImageButton sendButton() { return _sendButton; }
		ImageButton priorityButton() { return _priorityButton; }
		View enabledSendBox() { return _enabledSend; }
		View disabledSendBox() { return _disabledSend; }
		TextView disabledSendText() { return _disabledSendText; }
		AttachmentController attachments() { return _attachmentController; }
		View.OnClickListener sendListener() { return _sendClickListener; }
	};

	/**
	 * Changes of the recipient refresh the title, the send mode and the menu.
	 */
	private ContextStoreBase.OnDataChangedListener _contactChangedListener = new ContextStoreBase.OnDataChangedListener() {
		@Override
		public void onDataChangedListener(Object data) {
			if (data instanceof OneContact) {
				setActiveContact((OneContact) data);
			}
		}
	};

	public ComposeController(View main, ActionBarController actionBarController) {
		super(main, actionBarController);
		_menuResourceId = R.menu.menu_conversation;
		// Up is shown; the hosting activity handles it.
		_startingContextLevel = 1;

		_editTextSend = (EditText) main.findViewById(R.id.compose_edittext);
		_sendButton = (ImageButton) main.findViewById(R.id.compose_send);
		_priorityButton = (ImageButton) main.findViewById(R.id.compose_priority);
		_enabledSend = main.findViewById(R.id.enable_send_box);
		_disabledSend = main.findViewById(R.id.disable_send_box);
		_disabledSendText = (TextView) main.findViewById(R.id.compose_disable_send_text);
		_attachmentController = new AttachmentController((HorizontalScrollView) main.findViewById(R.id.compose_attachment_scroll));
		_editTextSend.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEND) {
					// As a tap on the send button: nothing while the button is disabled.
					if (_sendButton.isClickable() && _sendButton.isEnabled()) {
						_send();
					}
					return true;
				}
				return false;
			}
		});

		// The adapter must exist before setInterface, which hands it the model.
		setupList(new ConversationItem(_context));
		setOnItemClickedListener(new OnItemClickedListener() {
			@Override
			public boolean onItemClicked(Object item) {
				_composeBar.onMessageClicked(item);
				return true;
			}
		});
	}

	public void setOnSendListener(OnSendListener listener) {
		_onSendListener = listener;
	}

	/**
	 * The listener may stop the send. Without recipients nothing is sent.
	 */
	private void _send() {
		if (!isReadyToSend() || _composeBar.blockedOffline()) {
			return;
		}
		String text = _editTextSend.getText().toString();
		if (_onSendListener != null && _onSendListener.onSendIntercept(text)) {
			return;
		}
		OneContact[] recipients = _onSendListener != null ? _onSendListener.getRecipientList() : null;
		if (recipients == null && _activeContact != null) {
			recipients = new OneContact[] { _activeContact };
		}
		if (recipients == null || recipients.length == 0) {
			return;
		}
		if (_onSendListener != null) {
			_onSendListener.onSendRequest();
		}
		prepareMessage(recipients, text, null);
	}

	/**
	 * The first message also opens the conversation; later ones go into it.
	 */
	protected void prepareMessage(OneContact[] recipientList, String msg, CharSequence domain) {
		boolean isNew = !_conversationStarted;
		if (isNew) {
			getInterface().sendEvent(3, domain);
			startConversation(recipientList);
		}
		sendMessage(recipientList, msg, domain, isNew);
	}

	/**
	 * Sends into the open conversation with the given domain, then clears the input.
	 */
	public void sendMessage(OneContact[] recipientList, String msg, CharSequence domain, boolean isNew) {
		getInterface().sendEvent(3, domain);
		_composeBar.send(msg, isNew);
		resetInput();
		selectLastItem();
	}

	public void startConversation(OneContact[] recipientList) {
		getInterface().sendEvent(2, (Object) recipientList);
		_conversationStarted = true;
	}

	public void startConversation(OneContact contact) {
		getInterface().sendEvent(2, contact);
		_conversationStarted = true;
	}

	public boolean isConversationStarted() {
		return _conversationStarted;
	}

	public void selectLastItem() {
		setSelectedItemPosition(getInterface().getStoreCount() - 1);
	}

	/**
	 * Calls stay allowed for a single recipient; the call item is hidden otherwise.
	 */
	public void setAllowOutoingCalls(boolean allow) {
		_allowOutgoingCalls = allow;
		_actionBarController.invalidateOptionsMenu();
	}

	public OneContact getActiveContact() {
		return _activeContact;
	}

	/**
	 * Follows the contact's store for changes and shows its name, availability and send mode.
	 */
	public void setActiveContact(OneContact contact) {
		_activeContact = contact;
		_currentContactInfoStore = ComposeBar.trackContact(_currentContactInfoStore, contact, _contactChangedListener);
		if (contact != null) {
			ComposeBar.setupTitle(_context, _actionBarController, _clickableTitle, contact);
			_composeBar.setSendMode(contact);
			_actionBarController.invalidateOptionsMenu();
		}
	}

	public ContactInfoStore getCurrentContactInfoStore() {
		return _currentContactInfoStore;
	}

	public AttachmentController getAttachmentController() {
		return _attachmentController;
	}

	public void attachItem(AttachmentData data) {
		_composeBar.attachItem(data);
	}

	public boolean isReadyToSend() {
		return _composeBar.isReadyToSend();
	}

	public void setSendButtonUx() {
		setSendButtonMode(FragmentComposeController.SEND_BUTTON_MODE.NORMAL_TEXT);
	}

	public void setSendButtonMode(FragmentComposeController.SEND_BUTTON_MODE mode) {
		_composeBar.setSendButtonMode(mode);
	}

	public void setSendViewEnabled(boolean enabled) {
		_composeBar.setSendViewEnabled(enabled);
	}

	public void resetInput() {
		_composeBar.resetInput();
		setSendButtonUx();
	}

	/**
	 * Enables or disables the text box and both buttons, and the call and photo items of the
	 * current menu.
	 */
	public void disableAll(boolean disable) {
		_inputDisabled = disable;
		_editTextSend.setEnabled(!disable);
		_sendButton.setEnabled(!disable);
		_priorityButton.setEnabled(!disable);
		_applyMenuState();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean result = super.onCreateOptionsMenu(menu);
		_menu = menu;
		_composeBar.prepareMenu(menu);
		_applyMenuState();
		return result;
	}

	/**
	 * Only narrows what the menu shows: the call item hides while calls are not allowed, and the
	 * items are disabled while the input is. Callers may have set the items themselves.
	 */
	private void _applyMenuState() {
		if (_menu == null) {
			return;
		}
		MenuItem call = _menu.findItem(R.id.menu_contact_call);
		MenuItem photo = _menu.findItem(R.id.menu_attach_photo);
		if (call != null) {
			call.setVisible(call.isVisible() && _allowOutgoingCalls);
			call.setEnabled(call.isEnabled() && !_inputDisabled);
		}
		if (photo != null) {
			photo.setEnabled(photo.isEnabled() && !_inputDisabled);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return _composeBar.onOptionsItemSelected(item);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		_composeBar.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Update 2 carries the store of the opened conversation: its contact becomes the active one.
	 */
	@Override
	public void onUpdate(int type, Object value) {
		if (type == InterfaceUpdateHandler.UPDATE_TYPE_CONVERSATION_CONTACT_STORE && value instanceof ContactInfoStore
				&& ((ContactInfoStore) value).isContactReady()) {
			_conversationStarted = true;
			setActiveContact(((ContactInfoStore) value).getContact());
			setSendButtonUx();
		}
		super.onUpdate(type, value);
	}

	/**
	 * A new message in this conversation scrolls the list to the end.
	 */
	@Override
	public void onSystemEvent(String eventName, Object... args) {
		if ("New-Incoming-Message".equals(eventName) && ComposeBar.isNewMessageInConversation(args, _activeContact)) {
			selectLastItem();
		}
	}

	@Override
	public void registerSystemEvents(ApplicationInterface.SystemInterfaceCallback callback) {
		_systemEventContext = ApplicationInterface.registerApplicationEventHandler(callback, "New-Incoming-Message");
	}

	@Override
	public void unregisterSystemEvents() {
		if (_systemEventContext != null) {
			ApplicationInterface.unregisterApplicationEventHandler(_systemEventContext);
			_systemEventContext = null;
		}
	}
}
