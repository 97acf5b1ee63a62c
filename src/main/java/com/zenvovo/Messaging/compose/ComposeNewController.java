/*
 * Routes a newly composed message to one of three send paths: direct SMS, a direct or
 * managed-group send, or a domain picker that decides later. The path depends on the recipients,
 * how many domain identities the user has, and whether the user is in a federation. prepareMessage
 * is the entry point; once a conversation exists it defers to the superclass. A managed-group send
 * shows a progress dialog and posts START_CONVERSATION to _sendingHandler. The
 * "Outgoing-Message-Assigned-To-Conversation" event, delivered only after registerSystemEvents,
 * opens the conversation and schedules the dialog's dismissal. _currentContactList tracks the
 * picked recipients and controls whether outgoing calls are allowed.
 */
package com.zenvovo.Messaging.compose;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.zenvovo.Messaging.PYTHON_MESSAGING_APPLICATION;
import com.zenvovo.Messaging.R;
import com.zenvovo.Messaging.UI.Model.IPyResource;
import com.zenvovo.Messaging.UI.Model.ModelUtility;
import com.zenvovo.Messaging.UI.Model.context.ApplicationInterface;
import com.zenvovo.Messaging.UI.Model.context.liststore.DomainListStore;
import com.zenvovo.Messaging.UI.Model.context.store.ContactInfoUtil;
import com.zenvovo.Messaging.UI.Model.context.store.SelfInfoStore;
import com.zenvovo.Messaging.UI.Model.object.OneContact;
import com.zenvovo.Messaging.UI.Model.object.OnePhoneContact;
import com.zenvovo.compatibility.ActionBarController;
import com.zenvovo.compatibility.CortextActivity;

import java.util.ArrayList;
import java.util.List;

public class ComposeNewController extends ComposeController implements ApplicationInterface.SystemEventsHandler{
	private static final int START_CONVERSATION=0;
	private static final int DISMISS_SENDING_DIALOG=1;

	/**
	 * Bundles the arguments of a managed-group send so they can travel in Message.obj to
	 * _sendingHandler.
	 */
	private class MessageObj {
		public OneContact[] _recipientList;
		public String _msg;
		public CharSequence _domain;

	    public MessageObj(OneContact[] recipientList, String msg, CharSequence domain) {
	    	_recipientList = recipientList;
	    	_msg = msg;
	    	_domain = domain;
	    }
	}

	/**
	 * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
	 * creates the controller. Work posted here runs only after the current callback returns, which
	 * lets the progress dialog appear before the send starts.
	 */
	private Handler _sendingHandler = new Handler() {
	    public void handleMessage(Message msg) {
	        switch (msg.what) {
	            case START_CONVERSATION:
	            	MessageObj msgData = (MessageObj)msg.obj;
	            	getInterface().sendEvent(3, msgData._domain);
	            	getInterface().sendEvent(2, new Object[]{msgData._recipientList});
	            	// Qualified with ComposeNewController.this because an unqualified sendMessage
	            	// inside this anonymous Handler would resolve to Handler.sendMessage(Message).
	            	ComposeNewController.this.sendMessage(msgData._recipientList, msgData._msg, msgData._domain, true);
	            	break;
	            case DISMISS_SENDING_DIALOG:
	            	if (_sendingDialog != null) {
	            		_sendingDialog.dismiss();
	            	}
	            	// Clearing the field lets onUpdate forward api 1 updates to the superclass
	            	// again.
	            	_sendingDialog = null;
	            	break;
	        }
	    }
	};

	private static final int SENDING_DIALOG_DISPLAY_TIME_MIN = 500;
	private ProgressDialog _sendingDialog;
	private List<OneContact> _currentContactList = new ArrayList<OneContact>();
	private long _sendingStartTime;

	private Object mSystemEventContext2 = null;
	
	public ComposeNewController(View main, ActionBarController actionBarController) {
		super(main, actionBarController);
	}

	/**
	 * Duplicates are ignored, but the call flag is always recomputed; adding a second distinct
	 * contact gives size 2 and disables outgoing calls.
	 */
	public void addContact(OneContact contact) {
		if (!_currentContactList.contains(contact)) {
			_currentContactList.add(contact);
		}
		//Allow outgoing calls if one contact listed
		setAllowOutoingCalls(_currentContactList.size() < 2);
	}

	public void setPhoneContact(OnePhoneContact contact) {
		if (_currentContactList.isEmpty()) {
		}
	}

	/**
	 * Removing a contact that is not in the list changes nothing except recomputing the call flag,
	 * for example from 2 contacts down to 1 re-enables calls.
	 */
	public void removeContact(OneContact contact) {
		_currentContactList.remove(contact);
		//Allow outgoing calls if one contact listed
		setAllowOutoingCalls(_currentContactList.size() < 2);
	}

	/**
	 * Returns without sending when recipientList is null, when a domain was supplied, or when the
	 * user has no domain identities. Only recipientList[0] decides the phone versus non-phone
	 * branch. For example, a non-phone recipient with one user domain and recipients spanning one
	 * domain goes to sendWithManagedGroup with that domain, while two user domains opens the
	 * picker.
	 */
	@Override
	protected void prepareMessage(OneContact[] recipientList, String msg, CharSequence domain) {
		if (isConversationStarted()) {
			super.prepareMessage(recipientList, msg, domain);
		} else {
			if (recipientList == null || domain != null) {
				return;
			}

			int domainCount = SelfInfoStore.getInstance().getNumberOfDomainIdentities();
			boolean isInAFeration = SelfInfoStore.getInstance().getContact().isInAFeration();
			
			if (domainCount == 0) { // disable message sending otherwise
				return;
			}

			if (recipientList[0].isPhoneContact()) {
				if (domainCount >= 2 && !isInAFeration) {
					sendWithDomainPickerOption(recipientList, msg);
				} else {
					sendSMSMessage(recipientList, msg, null);
				}
			} else if (isInAFeration) {
				sendWithManagedGroup(recipientList, msg, null);
			} else {
				if (domainCount <= 1 && DomainPicker.getDomainCount(recipientList) <= 1) {
					sendWithManagedGroup(recipientList, msg, ModelUtility.getDomain(recipientList));
				} else {
					sendWithDomainPickerOption(recipientList, msg);
				}
			}
		}
	}

	// pops up domain picker dialog if needed, otherwise sends without it
	private void sendWithDomainPickerOption(final OneContact[] recipientList, final String msg) {
		// showDomainPicker returns false when no choice is needed, and the message then goes out
		// with a null domain.
		final DomainPicker domainPicker = new DomainPicker(_context);
		final boolean picker_popped = domainPicker.showDomainPicker(recipientList,
				_context.getString(R.string.compose_select_domain_text),
				_context.getString(R.string.label_send));

		if (!picker_popped) {
			sendWithManagedGroup(recipientList, msg, null);
		} else {
			// The keyboard is hidden before the dialog appears; the send itself waits until the
			// listener below fires.
			hideSoftKeyboard();
			domainPicker.setDomainPickerListener(new DomainPicker.DomainPickerListener() {
				@Override
				public void onDomainPickerResult(CharSequence domain) {
					// A phone recipient goes out as SMS only when DomainListStore holds more than
					// one entry; otherwise the picked domain, which is "Global" for the global
					// entry, is used for a managed-group send.
					if (recipientList[0].isPhoneContact()
							&& DomainListStore.getInstance().getDataStoreCount() > 1) {
						sendSMSMessage(recipientList, msg, domain);
					} else {
						sendWithManagedGroup(recipientList, msg, domain);
					}
				}
			});
		}
	}

	private void hideSoftKeyboard() {
		if (_context == null) {
			return;
		}

		// Requires _context to be a CortextActivity, since the cast fails for any other Context.
		CortextActivity activity = (CortextActivity)_context;
		InputMethodManager inputManager =  (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);

		// Hiding is skipped when the input method is not taking text or no view has focus, because
		// a window token is needed.
		if (inputManager.isAcceptingText() && (activity.getCurrentFocus() != null)) {
			inputManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
		}
	}

	/**
	 * Acts only for exactly one recipient that is a phone contact; any other list does nothing. It
	 * rebuilds the contact's Python context from its 10-digit number, a display name, and the
	 * domain as a string or null. It then re-initializes the contact with CONTACT_main attributes
	 * before starting the conversation and sending.
	 */
	public void sendSMSMessage(final OneContact[] recipientList, String msg, CharSequence domain) {
		if (recipientList.length == 1 && recipientList[0].isPhoneContact()) {
			getInterface().sendEvent(3, domain);
			OnePhoneContact contact = (OnePhoneContact)recipientList[0];
			String contactName = contact.getDisplayName();
			// When there is no display name, the formatted phone number is used as the name
			// instead.
			if (contactName == null) {
				contactName = contact.getDisplayPhoneNumber();
			}
			
			Object pyContext = contact.createPythonContextWithPhoneNumber(contact.get10DigitPhoneNumber(), contactName,
					domain != null ? domain.toString() : null);
			Object[] contactDomainAttributes = PYTHON_MESSAGING_APPLICATION.Get_Context_Attributes(contact.getPythonContext(), null, IPyResource.CONTACT_main, true);
			((OnePhoneContact)recipientList[0]).initializeBaseClass(pyContext, IPyResource.CONTACT_main, contactDomainAttributes);
			startConversation(recipientList);
			sendMessage(recipientList, msg, domain, true);
		}
	}

	public void sendWithManagedGroup(final OneContact[] recipientList, String msg, CharSequence domain) {
		boolean inManagedGroup = false;
		// A single managed group anywhere in the list is enough to take the dialog path.
		for (int ii = 0; ii < recipientList.length; ii++) {
			OneContact contact = recipientList[ii];
			if (contact.isManagedGroup()) {
				inManagedGroup = true;
			}
		}
		
		if (inManagedGroup) {
			// The compose view stays hidden until onSystemEvent calls show() after the
			// conversation is assigned.
			_main.setVisibility(View.INVISIBLE);
			_sendingDialog = ProgressDialog.show(_context,
						_context.getResources().getString(R.string.inbox_message_sending),
						_context.getResources().getString(R.string.label_please_wait));
			// The dialog cannot be cancelled, so it stays up until DISMISS_SENDING_DIALOG clears
			// it.
			_sendingDialog.setCancelable(false);
			_sendingDialog.show();
			
			// Read in onSystemEvent to work out how long the dialog must still stay up.
			_sendingStartTime = System.currentTimeMillis();
			
			Message msg1 = Message.obtain();
			msg1.what = START_CONVERSATION;
			msg1.obj = new MessageObj(recipientList, msg, domain);
			_sendingHandler.sendMessage(msg1);
		} else {
			getInterface().sendEvent(3, domain);
			startConversation(recipientList);
			sendMessage(recipientList, msg, domain, true);
		}
	}
	
	/**
	 * For api 1 the recipient list is cleared and calls are re-enabled. The update is withheld
	 * from the superclass while the sending dialog is up; every other api is always forwarded.
	 */
	@Override
	public void onUpdate(int api, Object data) {
		if (api == 1) {
			_currentContactList.clear();
			setAllowOutoingCalls(true);
			if (_sendingDialog == null) {
				super.onUpdate(api, data);
			}
		} else {
			super.onUpdate(api, data);
		}
	}

	@Override
	public void onSystemEvent(String message, Object ... data) {
		super.onSystemEvent(message, data);
		if (message.equals("Outgoing-Message-Assigned-To-Conversation")) {
			// data[0] carries the conversation ids, the old one at index 1 and the new one,
			// possibly null, at index 2.
			Object[] changedIds = (Object[])data[0];
			String oldUID = changedIds[1].toString();
			//Even if there is no new conversation id, dismiss the dialog.
			String newUID = (changedIds[2] != null) ? changedIds[2].toString() : null;
	
			if ((newUID != null && oldUID != null) && !(newUID.equals(oldUID))) {
				Log.d("Outgoing-Message-Assigned-To-Conversation","Conversation has changed, must not be in the managed group");
			} else {
				Log.d("Outgoing-Message-Assigned-To-Conversation","Conversation hasn't changed, must be in the managed group");
			}
	
			// The conversation is opened from the new id when there is one, else from the old id.
			startConversation(ContactInfoUtil.getBasicContact(newUID != null ? newUID : oldUID));
			show();
			selectLastItem();
			// Keeps the dialog visible for at least SENDING_DIALOG_DISPLAY_TIME_MIN ms from
			// _sendingStartTime. For example, 200 ms elapsed gives a 300 ms delay; past 500 ms the
			// delay is negative, which Handler treats as zero.
			_sendingHandler.sendEmptyMessageDelayed(DISMISS_SENDING_DIALOG, SENDING_DIALOG_DISPLAY_TIME_MIN - (System.currentTimeMillis() - _sendingStartTime));
		} else {
			Log.w("ComposeNewController", "onSystemEvent - Unknown event: " + message);
		}
	}

	@Override
	public void registerSystemEvents(ApplicationInterface.SystemInterfaceCallback callback) {
		// Releasing any earlier registration first means a repeated call does not leave a second
		// handler registered.
		unregisterSystemEvents();
		super.registerSystemEvents(callback);
		mSystemEventContext2 = ApplicationInterface.registerApplicationEventHandler(callback, "Outgoing-Message-Assigned-To-Conversation");		
	}

	@Override
	public void unregisterSystemEvents() {
		super.unregisterSystemEvents();
		// The handle is nulled after release, so a later call skips this block.
		if (mSystemEventContext2 != null) {
			boolean result =  ApplicationInterface.unregisterApplicationEventHandler(mSystemEventContext2);			
			Log.d("ComposeNewController", "unregister event handler result: " + result);
			mSystemEventContext2 = null;
		}	
	}

}
