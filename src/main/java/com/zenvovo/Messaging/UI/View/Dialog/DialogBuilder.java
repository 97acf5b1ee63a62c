/*
 * Static factory methods that build Android AlertDialogs for account, PIN, QR sign-in, permission,
 * reset and availability errors, each from string and layout resources of the given Context. Some
 * methods show the dialog before returning it, while others return it unshown so the caller must
 * call show(). Several dialogs replace a button's click handler inside an OnShowListener, because
 * a dialog's Button objects exist only once it is shown. Replacing the handler also bypasses
 * AlertDialog's dismiss-on-click, so a button can stay disabled until an EditText's content passes
 * a check. The reset flow chains buildResetApplicationDialog into
 * buildResetApplicationConfirmDialog and buildHapticConfirmDialog, then clears data, schedules a
 * Login relaunch and exits the process. No state is kept between calls.
 */
package com.zenvovo.Messaging.UI.View.Dialog;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zenvovo.Messaging.AvailabilitySettingsActivity;
import com.zenvovo.Messaging.Login;
import com.zenvovo.Messaging.PinLock;
import com.zenvovo.Messaging.R;
import com.zenvovo.Messaging.UI.Model.ModelInterfaceSystem;
import com.zenvovo.Messaging.UI.Model.context.ApplicationInterface;
import com.zenvovo.Messaging.UI.Model.context.store.SelfInfoStore;
import com.zenvovo.Messaging.UI.Model.object.OnePreference;
import com.zenvovo.Messaging.controller.LaunchingStateController;
import com.zenvovo.Messaging.fragments.AvailabilitySettingsFragment;
import com.zenvovo.compatibility.CortextActivity;
import com.zenvovo.imprivatalib.utility.SystemUtility;

/**
 * This class includes dialogs and dialog styles for cortext.
 * You should use methods in this class to create dialog if possible.
 * The methods in this class should be only tools to create dialogs.
 * 
 * This class should be used by only View.
 *
 */
public class DialogBuilder {
	
	/**
	 * Build up a dialog which indicates that cannot login if account has been disabled.
	 * @param context the current context.
	 * @return the built dialog.
	 */
	
	public static AlertDialog buildDisabledAccountDialog(Context context) {
		// Returned unshown, with default cancelability and no buttons, so the caller must call
		// show() and the user leaves it with back or an outside tap.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(context.getResources().getString(
				R.string.error_account_disabled_title));
		builder.setMessage(context.getResources().getString(
				R.string.error_account_disabled));
		return builder.create();
	}

	/**
	 * Build the dialog which indicates the security policy has been changed.
	 * @param context - The current context.
	 * @return the built dialog.
	 */
	public static AlertDialog buildSecurityPolicyChangedDialog(Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(context.getResources().getString(
				R.string.dialog_security_policy_changed_title));
		builder.setMessage(context.getResources().getString(
				R.string.dialog_security_policy_changed));
		// Non-cancelable and with no buttons, so once shown, back presses and outside taps do
		// nothing; the caller has to dismiss it.
		builder.setCancelable(false);
		return builder.create();
	}

	/**
	 * Build up and show a dialog which indicates that is need to update to strong pin code.
	 * @param context - The current context.
	 */
	public static void buildStrongPinCodeDialog(final Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// A plain TextView serves as the body instead of setMessage so the text can be centred
		// horizontally and set to 18 sp.
		TextView messageView = new TextView(context);
		messageView.setText(context.getResources().getString(
				R.string.pinlock_strog_pin_dialog_body));
		messageView.setGravity(Gravity.CENTER_HORIZONTAL);
		builder.setView(messageView);
		messageView.setTextSize(18);

		// A null listener still lets AlertDialog dismiss the dialog on click, so this button only
		// closes it.
		builder.setNegativeButton(context.getResources().getString(
				R.string.pinlock_strog_pin_failed_dialog_button), null);

		final AlertDialog resetDialog = builder.create();
		// The negative Button exists only after the dialog is shown, so its colour and text size
		// are applied in this listener rather than before show().
		resetDialog.setOnShowListener(new DialogInterface.OnShowListener() {

			@Override
			public void onShow(DialogInterface dialog) {
				Button button = resetDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
				button.setTextColor(context.getResources().getColor(R.color.selector_blue));
				button.setTextSize(18);

			}
		});
		resetDialog.setCancelable(false);
		// Removes the title area; no title is set on the builder, so only the custom text view and
		// the button remain.
		resetDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Places the window at the top centre, 100 px below the top edge, before show() lays it
		// out.
		LayoutParams layoutparams = resetDialog.getWindow().getAttributes();
		layoutparams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
		layoutparams.y = 100;
		resetDialog.show();
	}
	


	/**
	 * Build and show a dialog which inform user that they should update pin to a strong pin code.
	 * @param context - The current Context.
	 */
	public static void buildUpdateToStrongPinCodeDialog(final Context context) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent because the dialog supplies the container; custom_dialog must
		// contain custom_button_dialog, otherwise goButton is null and setOnClickListener throws.
		View toastRoot = inflater.inflate(R.layout.custom_dialog, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		builder.setView(toastRoot);

		Button goButton = (Button) toastRoot
				.findViewById(R.id.custom_button_dialog);
		// This button is part of the custom view, not one of the dialog's own buttons, so clicking
		// it does not dismiss the dialog; the hosting activity is finished instead.
		goButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, PinLock.class);
				// Requires context to be an Activity, since the cast on the next line throws
				// ClassCastException otherwise.
				context.startActivity(intent);
				// finish current activity when jumping to pin lock view
				((Activity) context).finish();
			}
		});

		AlertDialog pinUpdateNotificationDialog = builder.create();
		// Cannot be cancelled, so the PinLock button is the only way out; the window sits at the
		// top centre, 300 px down.
		pinUpdateNotificationDialog.setCancelable(false);
		LayoutParams lParam = pinUpdateNotificationDialog.getWindow()
				.getAttributes();
		lParam.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
		lParam.y = 300;
		pinUpdateNotificationDialog.show();
	}

	/**
	 * Construct and show an error dialog.
	 * @param context - The current Context.
	 * @param title - The dialog title.
	 * @param message - The dialog content.
	 * @param buttonLable - The text of confirm button.
	 * @return the shown dialog.
	 */
	public static AlertDialog buildErrorDialog(Context context, String title, String message, String buttonLable) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(message);
		// Shown immediately and non-cancelable, so this positive button is the only way for the
		// user to close it; the returned reference lets callers dismiss it themselves.
		builder.setPositiveButton(buttonLable, new Dialog.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
		        dialog.dismiss();
			}
		});
		AlertDialog errorDialog = builder.create();
		errorDialog.setCancelable(false);
		errorDialog.show();
		return errorDialog;
	}

	/**
	 * permission request dialog.
	 * @param context - current context.
	 * @return the shown dialog.
	 */
	public static AlertDialog permissionRequestDialog(Context context){
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setCancelable(false);
		// Not cancelable: the user has to choose between the positive button (request permissions)
		// and the negative one (log out).
		builder.setTitle(context.getResources().getString(R.string.permission_dialog_title));
		builder.setMessage(context.getResources().getString(R.string.permission_dialog_text));
		builder.setPositiveButton(context.getResources().getString(R.string.permission_dialog_positive_button), new Dialog.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				ModelInterfaceSystem.mayRequestPermissions(true);
			}
		});
		builder.setNegativeButton(context.getResources().getString(R.string.permission_dialog_negative_button), new Dialog.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Declining logs out. The callback gets the action name and, in params[0], an
				// Object[] whose entries 0 and 1 are compared with "completed" and "success". Only
				// that exact combination clears the single-session data and ends the process with
				// System.exit(0). With any other result the app keeps running, and the dialog is
				// already gone.
				ApplicationInterface.logout(new ApplicationInterface.ApplicationActionCallback() {
					@Override
					public void onActionCallback(String action, Object... params) {
						final Object[] actionParams = (Object[]) params[0];
						if ("Logout".equals(action) && "completed".equals(actionParams[0]) && "success".equals(actionParams[1])) {
							OnePreference.clearSingleSessionData(ModelInterfaceSystem.getCurrentContext());
							System.exit(0);
						}
					}
				});
			}
		});
		AlertDialog permissionDialog = builder.create();
		permissionDialog.show();
		return permissionDialog;
	}

	/**
	 * support method to include a image within a textView.
	 * @param view - The view with the textView.
	 * @param context - The current context.
	 */
	private static void includeImgaeWithinTextView(View view, Context context){
		// The passed view must contain head_textView.
		TextView textView = (TextView) view.findViewById(R.id.head_textView);
		String body = context.getResources().getString(R.string.error_qr_invalid_code_body_head);
		
		// indexOf finds the first occurrence of the literal word image in the resource string, and
		// the span below covers exactly its 5 characters, so that word is drawn as the icon. For
		// "Tap image to scan", the offset is 4 and the span covers 4 to 9. If the word is missing,
		// the offset is -1 and setSpan throws IndexOutOfBoundsException.
		int positionOffset = body.indexOf("image");
		SpannableString spannableBody = new SpannableString(body);
		Drawable qrImage = context.getResources().getDrawable(R.drawable.scan_mobile_icon);
		// An ImageSpan needs explicit bounds; using the intrinsic width and height keeps the icon
		// at its natural size.
		qrImage.setBounds(0, 0, qrImage.getIntrinsicWidth(), qrImage.getIntrinsicHeight());
		// ALIGN_BOTTOM lines the icon up with the bottom of the line. INCLUSIVE_EXCLUSIVE means
		// text inserted at the span's start would join it and text inserted at its end would not.
		spannableBody.setSpan(new ImageSpan(qrImage, ImageSpan.ALIGN_BOTTOM), positionOffset, positionOffset+5,
				Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		textView.setText(spannableBody);
		
	}

	/**
	 * Construct and show an Invalid QR Code error dialog which use template custom_multiple_steps_dialog.
	 * @param context - The current Context.
	 * @return the shown dialog.
	 */
	public static AlertDialog buildInvalidQRCodeErrorDialog(final Context context) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View multipleStepsLayout = inflater
				.inflate(R.layout.custom_multiple_steps_dialog, null);

		AlertDialog.Builder builder = new AlertDialog.Builder(
				context);
		builder.setTitle(context.getResources().getString(
				R.string.error_qr_invalid_code_title));
		
		// The span is set on the inflated view before the dialog is created, so the icon appears
		// from the first draw.
		includeImgaeWithinTextView(multipleStepsLayout, context);
		
		builder.setView(multipleStepsLayout);

		final AlertDialog customDialog = builder.create();
		// Sets the positive button directly on the created dialog; like the builder's buttons, it
		// dismisses the dialog after the listener runs.
		customDialog.setButton(context.getResources().getString(
				R.string.custom_button_text),
				new Dialog.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						customDialog.dismiss();

					}
				});
		customDialog.setCancelable(false);
		customDialog.show();
		return customDialog;

	}

	/**
	 * Support method to make words bold within text.
	 * Does not support finding pattern within strings yet
	 * @param text - The whole text.
	 * @param boldSequence - The words to make bold.
	 * @return the formatted text.
	 */
	private static Spanned makeWordBoldWinthinText(String text, String boldSequence) {
		// Splits text around the first occurrence of boldSequence, wraps that occurrence in <b>
		// tags and parses the result with Html.fromHtml. The tail ends at text.length()-1, so the
		// final character is not included. For "Tap Reload now." and "Reload", the HTML is "Tap
		// <b>Reload</b> now". If boldSequence is absent, position is -1 and substring throws
		// StringIndexOutOfBoundsException. Characters such as < or & in text are read as HTML.
		int position = text.indexOf(boldSequence);
		return Html.fromHtml(text.substring(0, position)
				+ "<b>" + boldSequence + "</b>"
				+ text.substring(position + boldSequence.length(), text.length()-1));
	}
	
	/**
	 * Support method to make words bold within text.
	 * Does not support finding pattern within strings yet
	 * @param context - The current context.
	 * @param text - The whole text.
	 * @param boldSequence - The words to make bold.
	 * @return the formatted text, followed by the second part of the unable to sign in body.
	 */
	private static Spanned makeWordBoldWinthinText(String text, String boldSequence, Context context) {
		// Performs the same split and bolding as the two-argument form. It then appends two <br>
		// tags and the error_qr_unable_to_sign_in_body_part2 string, so both parts are parsed as
		// one HTML document with a blank line between them.
		int position = text.indexOf(boldSequence);
		return Html.fromHtml(text.substring(0, position)
				+ "<b>" + boldSequence + "</b>"
				+ text.substring(position + boldSequence.length(), text.length()-1)
				+ "<br><br>" + context.getResources().getString(R.string.error_qr_unable_to_sign_in_body_part2));
	}
	
	/**
	 * Construct and show a Unable to signIn QR error dialog.
	 * @param context - The current Context.
	 * @return the shown dialog.
	 */
	public static AlertDialog buildUnableToSignQRErrorDialog(Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(context.getResources().getString(R.string.error_qr_unable_to_sign_in_title));
		// Only part1 is passed in, and it must contain Reload; the context overload adds part2
		// after a blank line.
		builder.setMessage(makeWordBoldWinthinText(context.getResources().getString(R.string.error_qr_unable_to_sign_in_body_part1),"Reload", context));
				
		final AlertDialog errorDialog = builder.create();
		// Shown immediately and non-cancelable, so this button, added after create(), is the only
		// way to close it.
		errorDialog.setButton(context.getResources().getString(
				R.string.custom_button_text),
				new Dialog.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		errorDialog.setCancelable(false);
		errorDialog.show();
		return errorDialog;
	}
	
	/**
	 * Construct and show an expired QR dialog.
	 * @param context - The current Context.
	 * @return the shown dialog.
	 */
	public static AlertDialog buildQRExpiredDialog(Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(context.getResources().getString(R.string.error_qr_expired_code_title));
		// Uses the two-argument helper, so no second part is appended; the expired-code body must
		// contain Reload.
		builder.setMessage(makeWordBoldWinthinText(context.getResources().getString(R.string.error_qr_expired_code_body),"Reload"));
		
		final AlertDialog expiredDialog = builder.create();
		expiredDialog.setButton(context.getResources().getString(
				R.string.custom_button_text),
				new Dialog.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		expiredDialog.setCancelable(false);
		expiredDialog.show();
		return expiredDialog;
	}

	/**
	 * Recover application dialog.
	 * @param context - The current context.
	 * @param continueClickListener - The click listener when click continue button.
	 * @return - Returns the recover application dialog. 
	 */
	public static AlertDialog buildRecoverApplicationDialog(Context context, final OnClickListener continueClickListener) {
		// Build view.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		LayoutInflater inflaterDl = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// dialog_forgot_unlock_code must contain a view with id android.R.id.edit, which the show
		// listener looks up.
		View layout = inflaterDl.inflate(R.layout.dialog_forgot_unlock_code, null);
		builder.setView(layout);

		// Setup dialog title.
		builder.setTitle(context.getResources().getString(
				R.string.dialog_forgot_unlock_code_title));

		// Setup buttons.
		builder.setNegativeButton(context.getResources().getString(
				R.string.label_cancel), null);
		// Null listeners only create the buttons. The positive button gets its real handler after
		// show, so clicking Continue does not close the dialog.
		builder.setPositiveButton(context.getResources().getString(
				R.string.label_continue), null);

		// Create dialog.
		final AlertDialog dialog = builder.create();
		// Returned unshown. This listener runs on every show(), clearing the field and disabling
		// Continue before the user types.
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialogInterface) {
				final EditText editText = (EditText) dialog.findViewById(android.R.id.edit);
				
				
				final Button continueButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
				
				editText.setText("");
				continueButton.setEnabled(false);
				
				editText.addTextChangedListener(new TextWatcher() {
					public void afterTextChanged(Editable s) {
						// Any non-empty text, even one character, enables Continue; clearing the
						// field disables it again.
						boolean enableButton = s.length() > 0;
						continueButton.setEnabled(enableButton);
					}

					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					}

					public void onTextChanged(CharSequence s, int start, int before, int count) {
					}
				});
				
				// Replacing the button's View listener bypasses AlertDialog's own handler, so the
				// dialog stays open. The caller's listener receives the EditText, not the button,
				// and the dialog remains open unless that listener closes it.
				continueButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						if (continueClickListener != null) {
							continueClickListener.onClick(editText);
						}
					}
				});
			}
		});
		
		return dialog;
	}
	
	/**
	 * Build up a dialog which indicates that the account has been disabled
	 * and resets the application when confirmed.
	 * @param context the current context.
	 * @return the built dialog.
	 */
	
	public static AlertDialog buildAutoLogoutDialogWithExit(Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(context.getResources().getString(
				R.string.error_account_disabled_title));
		builder.setMessage(context.getResources().getString(
				R.string.error_account_disabled));
		// The null listener only creates the OK button, and its real handler is attached on show;
		// with setCancelable(false), OK is the only way out.
		builder.setNeutralButton(context.getResources().getString(
				R.string.label_ok), null);
		builder.setCancelable(false);
		final AlertDialog resetDialog = builder.create();
		resetDialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				Button button = resetDialog.getButton(DialogInterface.BUTTON_NEUTRAL);
				button.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// Dismisses the dialog and then calls resetApplication with true. The
						// dialog is returned unshown, so the caller must call show().
						resetDialog.dismiss();
						ApplicationInterface.resetApplication(true);
					}
				});
			}
		});
		return resetDialog;
	}
	
	/**
	 * Build reset application dialog, which contain EditText with user's name.
	 * @param context - The current context.
	 * @return - The reset application dialog. Need to be shown manually.
	 */
	public static AlertDialog buildResetApplicationDialog(final Context context) {
		// Build view.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		LayoutInflater inflaterDl = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// dialog_reset_app must contain android.R.id.edit, where the user enters the name that is
		// later passed to Login as reset_user.
		View layout = inflaterDl.inflate(R.layout.dialog_reset_app, null);
		builder.setView(layout);

		// Setup dialog title.
		builder.setTitle(context.getResources().getString(
				R.string.dialog_reset_app_title));

		// Setup buttons.
		builder.setNegativeButton(context.getResources().getString(
				R.string.label_cancel), null);
		builder.setPositiveButton(context.getResources().getString(
				R.string.label_continue), null);

		// Create dialog.
		final AlertDialog dialog = builder.create();
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialogInterface) {
				// Setup validation of user text.
				final EditText editText = (EditText) dialog.findViewById(android.R.id.edit);
				final Button continueButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
				// Cleared and disabled on every show(), so a reopened dialog never starts with
				// Continue enabled.
				editText.setText("");
				continueButton.setEnabled(false);
				
				editText.addTextChangedListener(new TextWatcher() {
					public void afterTextChanged(Editable s) {
						boolean enableButton = s.length() > 0;
						// Any non-empty name enables Continue; no format check is made here.
						continueButton.setEnabled(enableButton);
					}

					public void beforeTextChanged(CharSequence s,
							int start, int count, int after) {
					}

					public void onTextChanged(CharSequence s, int start, int before, int count) {
					}
				});
				
				// Attach hook to launch clear user data and application restart.
				continueButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						// The first dialog closes before the typed-confirmation dialog opens. The
						// inner variable named dialog below shadows this one, while editText stays
						// captured for the relaunch intent.
						dialog.dismiss();
						
						// Build further confirmation dialog.
						AlertDialog dialog = DialogBuilder.buildResetApplicationConfirmDialog(context,  
								new OnClickListener() {

									@Override
									public void onClick(View view) {
										// Clear application data.
										SystemUtility.clearApplicationData(context);
										Intent intent = new Intent(context, Login.class);
										if (SystemUtility.isDebuggable(context)) {
											String host = OnePreference.getPreferencesString("server");
											String suffix = "";
											if ("cortext.com".equals(host)) {
												suffix = "";
											} else if ("gocortext.com".equals(host)) {
												suffix = "@go";
											} else {
												suffix = "@admin." + host;
											}
											intent.putExtra("reset_user", editText.getText().toString() + suffix);
										} else {
											intent.putExtra("reset_user", editText.getText().toString());
										}
										PendingIntent pendingIntent;
										// API 31 and later require a PendingIntent to declare its
										// mutability, so FLAG_IMMUTABLE is added there.
										// FLAG_CANCEL_CURRENT replaces any earlier pending intent
										// with request code 0, so the new reset_user extra is the
										// one delivered.
										if (android.os.Build.VERSION.SDK_INT >= 31)
											pendingIntent = PendingIntent.getActivity(context, 0, intent,  PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
										else
											pendingIntent = PendingIntent.getActivity(context, 0, intent,  PendingIntent.FLAG_CANCEL_CURRENT);
										AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
										// The RTC alarm fires at wall-clock time now plus 2000 ms
										// and does not wake a sleeping device; System.exit(0) then
										// ends the process so Login starts in a fresh one.
										alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + 2000, pendingIntent);
										System.exit(0);
									}
								});						
						// The confirm dialog is cancelable, so the user can still back out here,
						// although the name dialog has already closed.
						dialog.show();
					}
				});
			}
		});
		
		return dialog;
	}

	/**
	 * Cancelable variant of the typed-yes dialog, with the reset title set after creation; it is
	 * returned unshown.
	 */
	public static AlertDialog buildResetApplicationConfirmDialog(Context context, final OnClickListener confirmClickListener) {
		AlertDialog dialog = buildHapticConfirmDialog(context, R.layout.dialog_reset_app_confirm, true, confirmClickListener);
		dialog.setTitle(context.getResources().getString(R.string.dialog_reset_app_title));
		return dialog;
	}

	/**
	 * Non-cancelable variant: there is no Cancel button and no back-press dismissal, so only
	 * typing yes and pressing Confirm closes it.
	 */
	public static AlertDialog buildPinLockoutDialog(Context context, final OnClickListener confirmClickListener) {
		AlertDialog dialog = buildHapticConfirmDialog(context, R.layout.dialog_pin_lockout_confirm, false, confirmClickListener);
		dialog.setTitle(context.getResources().getString(R.string.dialog_pin_lockout_title));
		return dialog;
	}
	
	/**
	 * Builds a dialog from layoutId with the error icon, whose Confirm button stays disabled until
	 * the user types yes. The layout must contain android.R.id.edit. The dialog is returned
	 * unshown, and its handlers are wired in the show listener because the buttons exist only
	 * then.
	 */
	public static AlertDialog buildHapticConfirmDialog(Context context, int layoutId, boolean cancelable, final OnClickListener confirmClickListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(layoutId, null);
		
		builder.setIcon(R.drawable.message_error);
		if (layout != null) {
			builder.setView(layout);
		}
		// cancelable controls both the Cancel button and back or outside dismissal: true adds
		// Cancel and keeps the default cancelable dialog, false gives neither.
		if (cancelable) {
			builder.setNegativeButton(context.getResources().getString(R.string.label_cancel), null);
		} else {
			builder.setCancelable(false);
		}
		builder.setPositiveButton(context.getResources().getString(R.string.label_confirm), null);
		
		final AlertDialog confirmDialog = builder.create();
		
		confirmDialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialogInterface) {
				// Setup validation of user text.
				final EditText editText = (EditText) confirmDialog.findViewById(android.R.id.edit);
				final Button confirmButton = confirmDialog.getButton(DialogInterface.BUTTON_POSITIVE);
				confirmButton.setEnabled(false);
				
				editText.addTextChangedListener(new TextWatcher() {
					public void afterTextChanged(Editable s) {
						// The whole text is compared after lowercasing. For example, yes, YES and
						// "Yes" (with the quotes) enable Confirm, while "yes " with a trailing
						// space or just y do not.
						String selectionValue = s.toString().toLowerCase();
						boolean enableButton = "yes".equals(selectionValue) || "\"yes\"".equals(selectionValue);
						confirmButton.setEnabled(enableButton);
					}

					public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
					public void onTextChanged(CharSequence s, int start, int before, int count) {}
				});
				
				// The caller's listener runs first and receives the Confirm button view, and the
				// dialog is dismissed afterwards. If that listener exits the process, as the reset
				// flow does, the dismiss never runs.
				confirmButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (confirmClickListener != null) {
							confirmClickListener.onClick(view);
						}
						confirmDialog.dismiss();
					}
				});
			}
		});
		
		return confirmDialog;
	}	
	
	/**
	 * Returned unshown. The button label is the literal OK rather than a string resource.
	 */
	public static AlertDialog buildLogSentConfirmationDialog(Context context) {
		return new AlertDialog.Builder(context)
				.setMessage(context.getResources().getString(R.string.dialog_alert_logs_sent))
				.setPositiveButton("OK", new DialogInterface.OnClickListener() 
				{
						@Override
						public void onClick(DialogInterface dialog,	int which) 
						{
							if ( dialog != null)
							{
								dialog.dismiss();
							}
						}
				}).create();
	}

	
	public static AlertDialog buildLogSentFailedDialog(Context context) {
			return new AlertDialog.Builder(context)
				.setMessage(R.string.logging_send_log_failed)
				.setPositiveButton(R.string.label_ok, new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog,	int which) 
						{
							if (dialog != null)
							{
								dialog.dismiss();
							}
						}
					}).create();
	}
	
	/**
	 * The neutral button opens availability settings for a result. context must be an Activity or
	 * the cast throws ClassCastException, and the result returns to that activity with
	 * REQUEST_CHANGE_AVAILABILITY.
	 */
	public static AlertDialog buildComposeOfflineDialog(final Context context) {
		return new AlertDialog.Builder(context).setTitle(R.string.status_conv_dnd_title)
				.setMessage(R.string.status_conv_dnd_msg)
				.setPositiveButton(R.string.label_ok, new DialogInterface.OnClickListener()					{
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if ( dialog != null){
							dialog.dismiss();
						}
					}
				})
				.setNeutralButton(R.string.label_status_settings, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(context, AvailabilitySettingsActivity.class);
						((Activity) context).startActivityForResult(intent, AvailabilitySettingsFragment.REQUEST_CHANGE_AVAILABILITY);
					}
				}).create();
	}
	
	/**
	 * Continue advances the LaunchingStateController's current state via nextState, after which
	 * AlertDialog's own handling closes the dialog; Cancel only closes it.
	 */
	public static AlertDialog buildResetConfirmationDialog(final Context context){
		return new AlertDialog.Builder(context).setTitle(R.string.dialog_reset_conf_title)
				.setMessage(R.string.dialog_reset_conf_msg)
				.setPositiveButton(R.string.label_continue, new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which){
						LaunchingStateController.getCurrentState().nextState(context, false, true);
					}
				}) 
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which){
						if (dialog != null) {
							dialog.dismiss();
						} 
					}
				}).create();
	}
	
	public static AlertDialog buildSharedDevicePremiumOnlyError(Context context) {
		return new AlertDialog.Builder(context)
				.setMessage(R.string.error_shared_device_premium_only)
				.setPositiveButton(R.string.label_ok, new DialogInterface.OnClickListener() 
				{
						@Override
						public void onClick(DialogInterface dialog,	int which) 
						{
							if ( dialog != null)
							{
								dialog.dismiss();
							}
						}
				}).create();
	}

	/**
	 * The message formats the current contact's display name into the string resource when the
	 * dialog is built, so SelfInfoStore must already hold a contact at that point.
	 */
	public static AlertDialog buildSingleSharedSignOnError(final CortextActivity activity) {
		return new AlertDialog.Builder(activity)
				.setMessage(String.format(activity.getString(R.string.dialog_shared_device_single_sign_on_msg), SelfInfoStore.getInstance().getContact().getDisplayName()))
				.setPositiveButton(R.string.dialog_account_sign_out_confirm, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog,	int which)
					{
						if ( dialog != null)
						{
							// Signs out by clearing session data, resetting the application,
							// finishing the activity and then requesting exit. The dialog is
							// non-cancelable, and AlertDialog's own click handling closes it.
							OnePreference.clearSingleSessionData(activity);
							ApplicationInterface.resetApplication(false);
							activity.finish();
							ModelInterfaceSystem.requstExitOnFinish();
						}
					}
				}).setCancelable(false).create();
	}
	
	public static AlertDialog buildNoMobileAccessErrorDialog(final CortextActivity activity)
	{
		// Non-cancelable. OK logs out with the same callback check as the permission dialog,
		// ending the process only when the logout reports completed and success.
		return new AlertDialog.Builder(activity).setTitle(R.string.no_mobile_access_title)
				.setCancelable(false)
				.setMessage(R.string.no_mobile_access_message)
				.setCancelable(false)
				.setPositiveButton(R.string.label_ok, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						ApplicationInterface.logout(new ApplicationInterface.ApplicationActionCallback() {
							@Override
							public void onActionCallback(String action, Object... params) {
								final Object[] actionParams = (Object[]) params[0];
								if ("Logout".equals(action) && "completed".equals(actionParams[0]) && "success".equals(actionParams[1])) {
									OnePreference.clearSingleSessionData(activity);
									System.exit(0);
								}								
							}
						});
					} 
				}).create();
	}

	public static AlertDialog buildDesktopOnlyProvisionErrorDialog(final CortextActivity activity)
	{
		// Non-cancelable, and OK only closes it, leaving what follows to the caller.
		return new AlertDialog.Builder(activity).setTitle(R.string.error_desktop_only_provision_title)
				.setMessage(R.string.error_desktop_only_provision_message)
				.setCancelable(false)		
				.setPositiveButton(R.string.label_ok, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which) 
					{
						dialog.dismiss();	
					} 
				}).create();
	}
	
	/**
	 * Built on the fragment's host activity, so the fragment must be attached when this is called.
	 * With exitOnOk, finishSetSelfAvailability runs right after the dismiss; otherwise OK only
	 * closes the dialog.
	 */
	public static AlertDialog buildAvailabilitySettingError(final AvailabilitySettingsFragment availabilitySettingsFragment, final boolean exitOnOk) {
		return new AlertDialog.Builder(availabilitySettingsFragment.getActivity())
				.setTitle(R.string.status_update_failed_dialog_title)
				.setMessage(R.string.status_update_failed_dialog_message)
				.setPositiveButton(R.string.status_update_failed_dialog_button, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which) 
					{
						if ( dialog != null)
						{
							dialog.dismiss();
							if (exitOnOk) {
								availabilitySettingsFragment.finishSetSelfAvailability();
							}
						}
					}
				}).create();
	}

	/**
	 * Replaces the standard title with a centred TextView that has 20 px padding on every side and
	 * 20 sp text in selector_blue.
	 */
	private static void setupDialogTitle(Context context, AlertDialog.Builder alertDialogBuilder, String dialogTitle ) {
		TextView titleView = new TextView(context);
		titleView.setText(dialogTitle);
		titleView.setGravity(Gravity.CENTER);
		titleView.setPadding(20, 20, 20, 20);
		titleView.setTextSize(20);
		titleView.setTextColor(context.getResources().getColor(R.color.selector_blue));
		alertDialogBuilder.setCustomTitle(titleView);
	}
	
	/**
	 * Sets a centred 18 sp TextView with 40 px padding as the dialog's whole content view; a later
	 * setView on the same builder would replace it.
	 */
	private static void setupDialogMessage(Context context, AlertDialog.Builder alertDialogBuilder, String message ) {
		TextView messageView = new TextView(context);
		messageView.setText(message);
		messageView.setPadding(40, 40, 40, 40);
		messageView.setGravity(Gravity.CENTER);
		messageView.setTextSize(18);
		alertDialogBuilder.setView(messageView);
	}
	
}
