package com.zenvovo.Messaging.compose;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.Editable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.zenvovo.Messaging.ContactInfo;
import com.zenvovo.Messaging.MessageStatus;
import com.zenvovo.Messaging.R;
import com.zenvovo.Messaging.UI.Model.ModelInterface;
import com.zenvovo.Messaging.UI.Model.ModelValues;
import com.zenvovo.Messaging.UI.Model.context.ContextStoreBase;
import com.zenvovo.Messaging.UI.Model.context.store.ContactInfoStore;
import com.zenvovo.Messaging.UI.Model.context.store.MessageInfoStore;
import com.zenvovo.Messaging.UI.Model.context.store.PreferencesInfoStore;
import com.zenvovo.Messaging.UI.Model.context.store.SelfInfoStore;
import com.zenvovo.Messaging.UI.Model.object.IOneContact;
import com.zenvovo.Messaging.UI.Model.object.OneContact;
import com.zenvovo.Messaging.UI.Model.object.OneContactPhone;
import com.zenvovo.Messaging.UI.Model.object.OnePhoto;
import com.zenvovo.Messaging.UI.Model.object.OutMessage;
import com.zenvovo.Messaging.UI.View.AttachmentData;
import com.zenvovo.Messaging.UI.View.AttachmentItem;
import com.zenvovo.Messaging.UI.View.CustomCallbackDialog;
import com.zenvovo.Messaging.UI.View.SimpleEditDialog;
import com.zenvovo.Messaging.delegate.PhotoCaptureActivityDelegate;
import com.zenvovo.Messaging.fragments.dialog.ComposeOfflineDialogFragment;
import com.zenvovo.compatibility.ActionBarController;
import com.zenvovo.compatibility.ClickableTitle;

import java.util.List;

/**
 * The compose bar both conversation controllers share: sending, attachments, the send button and
 * send boxes, message taps and the menu actions (callback request, photo, quick text).
 * ComposeController (a View page) and FragmentComposeController (a Fragment page) supply their
 * views through the accessors, which are read on every call because the fragment binds its views
 * only once they are inflated.
 */
abstract class ComposeBar {

	abstract Activity activity();
	abstract ModelInterface model();
	abstract EditText editText();
	abstract ImageButton sendButton();
	abstract ImageButton priorityButton();
	abstract View enabledSendBox();
	abstract View disabledSendBox();
	abstract TextView disabledSendText();
	abstract AttachmentController attachments();
	abstract View.OnClickListener sendListener();

	/**
	 * Kept between the chooser and the result, because the result reaches the delegate's
	 * listener.
	 */
	private PhotoCaptureActivityDelegate _photoDelegate;

	/**
	 * Text that is not only blanks, or at least one attachment.
	 */
	boolean isReadyToSend() {
		return editText().getText().toString().trim().length() > 0
				|| attachments().getAttachmentCount() > 0;
	}

	/**
	 * While the current user is offline (DND counts) nothing is sent: the compose-offline dialog
	 * shows instead, and this returns true.
	 */
	boolean blockedOffline() {
		OneContact self = SelfInfoStore.getInstance().getContact();
		if (self == null || !self.isOffline()) {
			return false;
		}
		new ComposeOfflineDialogFragment().show(((FragmentActivity) activity()).getSupportFragmentManager(),
				ComposeOfflineDialogFragment.DIALOG_FRAGMENT_TAG);
		return true;
	}

	/**
	 * Sends text into the open conversation (event 10), or each attachment through
	 * AttachmentData.sendItem (events 11 and 12). The text goes with the first attachment only.
	 * Urgent comes from the priority button's activated state.
	 */
	void send(String text, boolean isNew) {
		boolean urgent = priorityButton().isActivated();
		AttachmentController attachments = attachments();
		int count = attachments.getAttachmentCount();
		if (count == 0) {
			model().sendEvent(10, text, urgent, isNew);
			return;
		}
		for (int i = 0; i < count; i++) {
			AttachmentData data = (AttachmentData) attachments.getItemAt(i).getTag();
			data.sendItem(activity(), model(), i == 0 ? text : "", urgent, isNew);
		}
	}

	/**
	 * Clears the text, drops the attachments (their data is recycled once the bar has hidden) and
	 * turns urgent off.
	 */
	void resetInput() {
		if (editText() == null) {
			return;
		}
		editText().setText("");
		priorityButton().setActivated(false);
		AttachmentController attachments = attachments();
		if (attachments.getAttachDataCount() > 0) {
			attachments.removeAllAttachments();
			attachments.recycleAttachmentData();
			attachments.hideAttachmentContainer(false);
		}
	}

	void attachItem(AttachmentData data) {
		attachments().addAttachment(newAttachmentItem(activity(), data));
	}

	/**
	 * The data rides on the item as its tag, where send and AttachmentController read it back.
	 */
	static AttachmentItem newAttachmentItem(Context context, AttachmentData data) {
		AttachmentItem item = new AttachmentItem(context);
		Object image = data.getAttachmentImage();
		if (image instanceof Uri) {
			item.setAttachmentImage((Uri) image);
		} else {
			item.setAttachmentImage((Bitmap) image);
		}
		item.setTag(data);
		return item;
	}

	/**
	 * NORMAL_TEXT sends on a tap and is clickable only when there is something to send. DISABLED
	 * is never clickable.
	 */
	void setSendButtonMode(FragmentComposeController.SEND_BUTTON_MODE mode) {
		ImageButton button = sendButton();
		if (button == null) {
			return;
		}
		if (mode == FragmentComposeController.SEND_BUTTON_MODE.NORMAL_TEXT) {
			// setOnClickListener makes the button clickable, so clickability is set after it.
			button.setOnClickListener(sendListener());
			FragmentComposeController.setButtonClickable(button, isReadyToSend());
		} else {
			FragmentComposeController.setButtonClickable(button, false);
		}
	}

	/**
	 * Shows the compose box, or the disabled box with the reason the recipient cannot be
	 * written to. A null recipient leaves the compose box.
	 */
	void setSendMode(OneContact recipient) {
		if (enabledSendBox() == null) {
			return;
		}
		int reason = _sendDisabledReason(recipient);
		if (reason != 0) {
			disabledSendText().setText(reason);
		}
		setSendViewEnabled(reason == 0);
	}

	void setSendViewEnabled(boolean enabled) {
		enabledSendBox().setVisibility(enabled ? View.VISIBLE : View.GONE);
		disabledSendBox().setVisibility(enabled ? View.GONE : View.VISIBLE);
	}

	/**
	 * String id of the reason, or 0 when messages can be sent.
	 */
	private static int _sendDisabledReason(OneContact recipient) {
		if (recipient == null) {
			return 0;
		}
		if (recipient.isAnApiAgent()) {
			return R.string.compose_send_disabled_api_agent;
		}
		if (recipient.isCortextSystemUser()) {
			return R.string.compose_send_disabled_system_user;
		}
		if (recipient.isPhoneContact()) {
			return PreferencesInfoStore.getInstance().getMonetizationLevel(PreferencesInfoStore.MonitizedFeature.OOB_MESSAGING)
					? 0 : R.string.sms_no_oob_allowed;
		}
		if (recipient.isDisabled() || !recipient.isStatusActive()) {
			return R.string.compose_send_disabled_inactive;
		}
		return 0;
	}

	/**
	 * Title is the recipient's name; the subtitle is a group's member line or a person's
	 * availability. Tapping the title opens the contact (or group) info.
	 */
	static void setupTitle(final Context context, ActionBarController actionBarController, ClickableTitle title, final OneContact recipient) {
		if (recipient == null || title == null || actionBarController == null) {
			return;
		}
		title.setTitle(String.valueOf(recipient.getDisplayName()));
		title.setSubTitle(String.valueOf(recipient.isGroup() ? recipient.getDisplaySubtitle() : recipient.getDisplayAvailabilityDetail(context)));
		title.setOnTitleClickedListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ContactInfo.showContact(context, recipient);
			}
		});
		actionBarController.setClickableTitle(title);
	}

	/**
	 * The store that follows the recipient: the current one while it is live and has the same
	 * key, otherwise a new one with the listener (the old one is destroyed). Null without a
	 * recipient.
	 */
	static ContactInfoStore trackContact(ContactInfoStore current, OneContact recipient, ContextStoreBase.OnDataChangedListener listener) {
		String key = recipient != null ? recipient.getFwKey() : null;
		if (current != null && key != null && current.isStoreReady() && key.equals(current.getContact().getFwKey())) {
			return current;
		}
		if (current != null) {
			current.onDestroy();
		}
		if (key == null) {
			return null;
		}
		ContactInfoStore store = new ContactInfoStore(key);
		store.addOnDataChangedListener(listener);
		return store;
	}

	/**
	 * True when the payload of a New-Incoming-Message event is a message of the recipient's conversation.
	 */
	static boolean isNewMessageInConversation(Object[] eventArgs, OneContact recipient) {
		if (eventArgs.length == 0 || !(eventArgs[0] instanceof Object[])) {
			return false;
		}
		Object[] message = (Object[]) eventArgs[0];
		return message.length > ModelValues.NEW_MSG_INDEX_MSGID && message[ModelValues.NEW_MSG_INDEX_MSGID] != null
				&& isMessageInConversation(message[ModelValues.NEW_MSG_INDEX_MSGID].toString(), recipient);
	}

	static boolean isMessageInConversation(String messageId, OneContact recipient) {
		if (messageId == null || recipient == null) {
			return false;
		}
		String key = MessageInfoStore.getConversationByMsgId(messageId);
		return key != null && (key.equals(recipient.getFwKey()) || key.equals(recipient.getManagedGroupAndSelfKey()));
	}

	/**
	 * A tap on an outgoing message that was not sent resends it; on any other outgoing message it
	 * opens its read status.
	 */
	void onMessageClicked(Object item) {
		if (!(item instanceof OutMessage)) {
			return;
		}
		OutMessage message = (OutMessage) item;
		if (message.getStatus() == OutMessage.SEND_STATE_FAILED) {
			model().sendEvent(4, message);
		} else {
			MessageStatus.showMessageStatus(activity(), message);
		}
	}

	/**
	 * Quick text shows only with its monetization and while the compose box is shown.
	 */
	void prepareMenu(Menu menu) {
		MenuItem quickText = menu.findItem(R.id.menu_quick_text);
		if (quickText != null) {
			quickText.setVisible(PreferencesInfoStore.getInstance().getMonetizationLevel(PreferencesInfoStore.MonitizedFeature.QUICK_TEXT)
					&& (enabledSendBox() == null || enabledSendBox().getVisibility() == View.VISIBLE));
		}
	}

	/**
	 * Returns false for items it does not handle, so the caller can handle them (Up, for one).
	 */
	boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.menu_contact_call:
				_requestCallback();
				return true;
			case R.id.menu_attach_photo:
				PhotoCaptureActivityDelegate.getImageChooser(activity(), _photoDelegate()).create().show();
				return true;
			case R.id.menu_quick_text:
				_showQuickText();
				return true;
		}
		return false;
	}

	/**
	 * Camera, crop and gallery results go to the photo workflow, which attaches the photo. A camera
	 * result without a cut-off left to trace from has nothing to attach: MainController recovered
	 * that capture when the activity was made anew, or the process was started anew.
	 */
	boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case PhotoCaptureActivityDelegate.CAMERA_CAPTURE:
				if (PhotoCaptureActivityDelegate.getKnownRecords() == null) {
					return true;
				}
			case PhotoCaptureActivityDelegate.CROP_IMAGE:
			case PhotoCaptureActivityDelegate.ACCESS_GALLERY:
				_photoDelegate().onResultWorkflow(requestCode, resultCode, data, false);
				return true;
		}
		return false;
	}

	private PhotoCaptureActivityDelegate _photoDelegate() {
		if (_photoDelegate == null) {
			_photoDelegate = new PhotoCaptureActivityDelegate(activity(), new PhotoCaptureActivityDelegate.PhotoCaptureActivityDelegateListener() {
				@Override
				public void onPhotoReady(OnePhoto photo, Uri photoUri) {
					if (photo != null) {
						attachItem(new AttachmentData(activity(), photo));
					}
				}
			});
		}
		return _photoDelegate;
	}

	/**
	 * Lists the user's callback numbers as "type: number" and a last Custom entry that opens the
	 * dial pad. The chosen number is attached as a callback request.
	 */
	private void _requestCallback() {
		final Activity activity = activity();
		final List<IOneContact.IOneContactPhone> numbers = SelfInfoStore.getInstance().getCallbackNumbers();
		String[] labels = new String[numbers.size() + 1];
		for (int i = 0; i < numbers.size(); i++) {
			labels[i] = String.format("%s: %s", numbers.get(i).getPhoneType().toString(activity), numbers.get(i).getDisplayPhoneNumber());
		}
		labels[numbers.size()] = activity.getString(R.string.label_custom);
		new AlertDialog.Builder(activity)
				.setTitle(R.string.label_request_callback)
				.setAdapter(new ComposeController.OptionsDialogAdapter(activity, labels), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which < numbers.size()) {
							attachItem(new AttachmentData(activity, OneContactPhone.toContactPhone(numbers.get(which).toBundle())));
							return;
						}
						CustomCallbackDialog custom = new CustomCallbackDialog(activity);
						custom.setOnResultListener(new SimpleEditDialog.OnDialogResultListener() {
							@Override
							public boolean onDialogResultOk(String value) {
								attachItem(new AttachmentData(activity, new OneContactPhone(value,
										IOneContact.IOneContactPhone.CONTACT_PHONE_TYPES.CUSTOM, false, false)));
								return false;
							}

							@Override
							public boolean onDialogResultCancel(String value) {
								return false;
							}
						});
						custom.show();
					}
				})
				.create().show();
	}

	/**
	 * The chosen text is added at the end of what is typed.
	 */
	private void _showQuickText() {
		final String[] texts = SelfInfoStore.getInstance().getPredefinedQuickText();
		new AlertDialog.Builder(activity())
				.setTitle(R.string.compose_quick_text)
				.setAdapter(new ComposeController.OptionsDialogAdapter(activity(), texts), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Editable text = editText().getText();
						if (text.length() > 0) {
							text.append(' ');
						}
						text.append(texts[which]);
						editText().setSelection(text.length());
					}
				})
				.create().show();
	}
}
