/*
 * Builds the settings page, where each row opens another screen or a dialog. It also signs the
 * user out and keeps the page in step with outside changes. onCreateView wires the row clicks,
 * sets which rows show, reads the current sound profile and registers for directory refresh
 * events; onResume refreshes the availability line and the rows. Sign-out shows a progress dialog
 * and calls ApplicationInterface.logout with this fragment as callback, and onActionCallback
 * closes that dialog and either exits the process or shows an error. onDestroy unregisters the
 * event handler and the self-info listener, then writes the sound profile held in
 * _userSoundProfile.
 */
package com.zenvovo.Messaging.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zenvovo.Messaging.AccountSettingsHelp;
import com.zenvovo.Messaging.AvailabilitySettingsActivity;
import com.zenvovo.Messaging.CortextSound;
import com.zenvovo.Messaging.Directories;
import com.zenvovo.Messaging.PinLockForce;
import com.zenvovo.Messaging.R;
import com.zenvovo.Messaging.SendLog;
import com.zenvovo.Messaging.UI.Model.Log;
import com.zenvovo.Messaging.UI.Model.ModelInterfaceSystem;
import com.zenvovo.Messaging.UI.Model.context.ApplicationInterface;
import com.zenvovo.Messaging.UI.Model.context.ContextStoreBase;
import com.zenvovo.Messaging.UI.Model.context.store.PreferencesInfoStore;
import com.zenvovo.Messaging.UI.Model.context.store.SelfInfoStore;
import com.zenvovo.Messaging.UI.Model.object.IOneSoundProfile;
import com.zenvovo.Messaging.UI.Model.object.OneContact;
import com.zenvovo.Messaging.UI.Model.object.OnePreference;
import com.zenvovo.Messaging.UI.Model.object.OneSoundProfile;
import com.zenvovo.Messaging.UI.View.CustomClickableView;
import com.zenvovo.Messaging.UI.View.Dialog.About;
import com.zenvovo.Messaging.UI.View.Dialog.DialogBuilder;
import com.zenvovo.Messaging.UI.View.Dialog.SignOutDialogAdapter;
import com.zenvovo.Messaging.controller.FragmentPageController;
import com.zenvovo.Messaging.controller.MainController;
import com.zenvovo.Messaging.notification.Notifications;

import java.util.ArrayList;

public class CortextSettingsMainFragment extends FragmentPageController implements View.OnClickListener, 
	IOneSoundProfile, ApplicationInterface.ApplicationActionCallback, ApplicationInterface.SystemInterfaceCallback,
	ApplicationInterface.SystemEventsHandler {

	/**
	 * Event name passed to registerApplicationEventHandler; onSystemEvent acts only on events with
	 * this exact name.
	 */
	private static String DIR_REFRESH_EVENT = "Directories-Refresh";
	private ProgressDialog _waitingDialog;
	private Dialog _aboutDialog,  _incomplete_signoutDialog;
	/**
	 * Handle returned by registerApplicationEventHandler; null means no handler is currently
	 * registered.
	 */
	private Object mSystemEventContext = null;
	protected boolean _bPaidForRepeatableAlerts = false;
	/**
	 * Starts as an empty profile and is replaced by the urgent or routine profile when the
	 * matching row is tapped; onDestroy writes whichever profile is held at that point.
	 */
	private OneSoundProfile _userSoundProfile = new OneSoundProfile.Empty();
	/**
	 * Forwards custom view clicks to performClick, so they reach this fragment's onClick switch
	 * like ordinary taps.
	 */
	public CustomClickableView.ViewClickedListener _viewClickedListener = new CustomClickableView.ViewClickedListener() {
		@Override
		public void onViewClicked(View view) {
			view.performClick();
		}

		@Override
		public void onViewClickded() {}
	};
	
	/**
	 * Get settings fragment's instance.
	 * 
	 * @param context
	 * @return CortextSettingsMainFragment CortextSettingsMainFragment object
	 */
	public static CortextSettingsMainFragment getInstance(Context context) {
		// Sets the shared static context before the fragment has an activity; onCreateView later
		// replaces it with the host activity.
		_context = context;
		return new CortextSettingsMainFragment();
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		_activity = getActivity();
		_context = getActivity();
		_resources = this.getActivity().getResources();     
		_actionBarController = MainController.getInstance().getActionBarController();
		_main = inflater.inflate(R.layout.fragment_main_settings_16_9, container, false);


		// Each id here gets this fragment as its click listener, and onClick switches on the same
		// ids.
		int[] btnresID = new int[] { 
				R.id.setting_user_status,
				R.id.urgent_alerts,
				R.id.routine_alerts,
				R.id.settings_account_directories,
				R.id.settings_account_pin,
				R.id.settings_about,
				R.id.settings_logging,
				R.id.settings_help_topics, 
				
		};
		for (int btn : btnresID) {
			_main.findViewById(btn).setOnClickListener(this);
		}

		_bPaidForRepeatableAlerts = PreferencesInfoStore.getInstance().getMonetizationLevel(PreferencesInfoStore.MonitizedFeature.REPEATABLE_SOUND);

		setupSettingsPage(_main);
		// Reads into whatever profile is current, which on first creation is the empty profile.
		this.oneSoundProfileUsed().read();

		// Registration replaces any earlier handler, because registerSystemEvents unregisters
		// first.
		registerSystemEvents(this);
		return _main;
	}
	

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		// Hands off to the one-argument overload, which builds the menu through the action bar
		// controller and sets up the sign-off item.
		onCreateOptionsMenu(menu);
	}
	
	public boolean onCreateOptionsMenu(Menu menu) {
		_actionBarController.onCreateOptionsMenu(menu, this.getOptionMenuResourceId());

		MenuItem item = menu.findItem(R.id.menu_sign_off);
		View v = item.getActionView();
		v.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AlertDialog alert = buildLogOutDialog(CortextSettingsMainFragment._context);
				alert.show();
			}
		});
		
		String deviceType = OnePreference.getPreferencesString(CortextSettingsMainFragment._context, "device_type");
		// The sign-off item is hidden unless the device type is "shared", but the MOBILE_SIGNOUT
		// feature below shows it again; for example, a "personal" device with that feature still
		// shows the item.
		if (!deviceType.equals("shared"))
			menu.findItem(R.id.menu_sign_off).setVisible(false);
		
		if (PreferencesInfoStore.getInstance().getMonetizationLevel(PreferencesInfoStore.MonitizedFeature.MOBILE_SIGNOUT))
		{
			menu.findItem(R.id.menu_sign_off).setVisible(true);
		}
		return true;
	}

	private OneSoundProfile oneSoundProfileUsed(){ return this._userSoundProfile; }

	@Override
	public void onResume() {
		super.onResume();
		// The screens started from this page can change availability, PIN or directory state, so
		// both are refreshed each time the page returns.
		_setUserAvailability();
		setupSettingsPage(_main);
	}
	
	@Override
	public void onDestroy() {
		// Event and listener cleanup runs before super.onDestroy, and the sound profile is written
		// last.
		unregisterSystemEvents();
		SelfInfoStore.getInstance().removeOnDataChangedListener(_selfListener);
		super.onDestroy();
		oneSoundProfileUsed().write();
	}
	
	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.setting_user_status:
			intent = new Intent(_context, AvailabilitySettingsActivity.class);
			_context.startActivity(intent);
			break;
		case R.id.urgent_alerts:
			// The profile is chosen before CortextSound starts, so the profile onDestroy writes
			// matches the screen that was opened.
			this._userSoundProfile = OneSoundProfile.Urgent.getInstance();
			intent = new Intent(_context, CortextSound.class);
			intent.putExtra("urgent", true);
			_context.startActivity(intent);
			break;
		case R.id.routine_alerts:
			this._userSoundProfile = OneSoundProfile.getInstance();
			intent = new Intent(_context, CortextSound.class);
			intent.putExtra("routine", true);
			_context.startActivity(intent);
			break;
		case R.id.settings_account_directories:
			intent = new Intent(_context, Directories.class);
			_context.startActivity(intent);
			break;
		case R.id.settings_about:

	         // The About dialog is built on first use and reused on later taps.
	         if (_aboutDialog == null) {
	        	// Create custom dialog object
	 			_aboutDialog = new About(_context, R.style.CenterDialog);
	         }
	         _aboutDialog.show();
			
			break;
		case R.id.settings_account_pin:
			// Clearing the accepted flag makes PinLockForce ask for the PIN again; the extras let
			// the user leave and send them on to setting a new PIN.
			ModelInterfaceSystem.setPinAccepted(false);
			intent = new Intent(_context, PinLockForce.class);
			intent.putExtra("allow_exit", true);
			intent.putExtra("launch_pinset", true);
			_context.startActivity(intent);
			break;
		case R.id.settings_help_topics:
			intent = new Intent(_context, AccountSettingsHelp.class);
			_context.startActivity(intent);
			break;
		case R.id.settings_logging:
			// The code prompt appears only until the correct code has been entered once; the
			// preference stored under the same key then skips it.
			if (!OnePreference.getPreferencesBoolean("911"))
			{
				LayoutInflater li = ((Activity) _context).getLayoutInflater();
				View view = li.inflate(R.layout.passcode_prompt, null);
				final EditText eText = (EditText) view.findViewById(R.id.passcode_box);
				final View errView = view.findViewById(R.id.error_message);
				AlertDialog.Builder builder = new AlertDialog.Builder(_context)
					.setTitle(R.string.logging_support_code_dialog_title).setView(view)
					.setNeutralButton("Next", null);
				final AlertDialog alert = builder.create();
				// Override the neutral button so a wrong code keeps the dialog open
				alert.setOnShowListener(new DialogInterface.OnShowListener() {
					@Override
					public void onShow(DialogInterface dialogInt) {
						Button b = alert.getButton(AlertDialog.BUTTON_NEUTRAL);
						b.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if ("911".equals(eText.getText().toString()))
								{
									OnePreference.setPreferences("911", true);
									alert.dismiss();
									Intent intent = new Intent(_context, SendLog.class);
									_context.startActivity(intent);
								}
								else
									errView.setVisibility(View.VISIBLE);

							}
						});
					}
				});
				alert.show();
			}
			else
			{
					intent = new Intent(_context, SendLog.class);
					// Once the code has been accepted, the log screen opens directly from the
					// fragment.
					this.startActivity(intent);
			}
						
			break;
		}
	}
	
	/**
	 * Re-renders the availability line whenever the self-info store reports a change.
	 */
	private final ContextStoreBase.OnDataChangedListener _selfListener = new ContextStoreBase.OnDataChangedListener() {
			
			@Override
			public void onDataChangedListener(Object objects) {
				_setUserAvailability();
			}
		};

	private void _setUserAvailability() {
		
		SelfInfoStore store = SelfInfoStore.getInstance();
		// Registers the listener on every refresh; onDestroy removes it.
		store.setOnDataChangedListener(_selfListener);
		
		OneContact contact = store.getContact();
		// With no contact loaded, the availability text and icon stay as they were.
		if (contact != null) {

			TextView userAvailability = (TextView) _main.findViewById(R.id.setting_user_availability);
			userAvailability.setText(contact.getDisplayAvailability(_context));
			userAvailability.setCompoundDrawablesWithIntrinsicBounds(contact.getAvailabilityDrawable(_context), null, null, null);
			userAvailability.setCompoundDrawablePadding(5);
		}
	}

	
	/**
	 * The PIN row shows only when "pin-required" is set. The directories row shows only when AD
	 * auth is off, the account is not federated and all data is loaded. The divider shows only
	 * when both rows do; for example, PIN on with AD auth on shows the PIN row alone, with no
	 * divider.
	 */
	private void setupSettingsPage(View main) {
		boolean usePin = OnePreference.getPreferencesBoolean("pin-required");
		
		boolean adAuth = PreferencesInfoStore.getInstance().getMonetizationLevel(PreferencesInfoStore.MonitizedFeature.AD_AUTH);
		
		boolean useDirectories = false;
		if (!adAuth && !ModelInterfaceSystem.isFederated() && ModelInterfaceSystem.isAllLoaded())
			useDirectories = true;
		else
			useDirectories = false;

		main.findViewById(R.id.settings_account_pin).setVisibility(usePin ? View.VISIBLE : View.GONE);
		main.findViewById(R.id.pindivider).setVisibility((useDirectories && usePin) ? View.VISIBLE : View.GONE);
		main.findViewById(R.id.settings_account_directories).setVisibility(useDirectories ? View.VISIBLE : View.GONE);
	}
	
	/**
	 * The confirm text is added first and deny second, so list positions 0 and 1 in the click
	 * switch mean confirm and deny.
	 */
	private AlertDialog buildLogOutDialog(final Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		this.setupDialogTitle(context, builder);

		ArrayList<String> menuArrays = new ArrayList<String>();
		menuArrays.add(context.getResources().getString(R.string.dialog_account_sign_out_confirm));
		menuArrays.add(context.getResources().getString(R.string.dialog_account_sign_out_deny));

		SignOutDialogAdapter signOutDialogAdapter = new SignOutDialogAdapter(context, menuArrays);

		builder.setAdapter(signOutDialogAdapter, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {

				case 0:
					// The progress dialog stays open until onActionCallback receives a "completed"
					// logout result.
					_waitingDialog = ProgressDialog.show(context, getResources().getString(R.string.dialog_signing_out), getResources().getString(R.string.label_please_wait), true);
					ApplicationInterface.logout(CortextSettingsMainFragment.this);
					dialog.cancel();
					break;

				case 1:
					dialog.cancel();
					break;
				}
			}
		});

		AlertDialog alert = builder.create();
		return alert;
	}

	private void setupDialogTitle(Context context, AlertDialog.Builder builder) {
		TextView title = new TextView(context);
		title.setText(context.getResources().getString(R.string.dialog_account_sign_out_title));
		title.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		title.setPadding(20, 20, 20, 20);
		title.setTextSize(20);
		title.setTextColor(context.getResources().getColor(R.color.selector_blue));

		builder.setCustomTitle(title);
	}

	@Override
	public void onActionCallback(String action, Object... result) {
		// The first result element holds the message parameters: a status at index 0 and, once
		// completed, an outcome at index 1.
		Object[] msgParams = (Object[]) result[0];

		if ("Logout".equals(action)) {

			if ("completed".equals(msgParams[0])) 
			{
				if (_waitingDialog != null)
					_waitingDialog.cancel();
				
				if ("success".equals(msgParams[1]))
				{
					// On success, notifications and session data are cleared before the process
					// exits, because nothing runs after System.exit.
					Notifications.clearNotification();
					
					OnePreference.clearSingleSessionData(this.getActivity());
					
					System.exit(0);
				}
				else if ("failed".equals(msgParams[1]))
				{
					// Both "failed" and "timeout" show the same sign-out error dialog.
					launchErrorDialog();
				}
				else if ("timeout".equals(msgParams[1]))
				{	launchErrorDialog(); }
				else
				{ Log.d("CortextSetting","Recived invalid value onActionCallback()");	}
			}
		}
	}

	/**
	 * The error text ends with the user's display name; if there is no contact, the failure is
	 * only logged.
	 */
	private void launchErrorDialog() {
		OneContact user = SelfInfoStore.getInstance().getContact();
		if (user != null) {
			_incomplete_signoutDialog = DialogBuilder.buildErrorDialog(_context,
					getResources().getString(R.string.error_dialog_failedSignout_title),
					getResources().getString(R.string.error_dialog_failedSignout) + " " + user.getDisplayName().toString(),
					getResources().getString(R.string.error_dialog_failedSignout_buttonText));
			_incomplete_signoutDialog.show();
		}
		else
		{
			Log.d("CortextSetting","Failed to get contact.");
		}
	}
	
	@Override
	public void registerSystemEvents(ApplicationInterface.SystemInterfaceCallback cb) {
		// Removing any earlier handler first stops repeated calls from leaving two handlers
		// registered.
		unregisterSystemEvents();

		this.mSystemEventContext = ApplicationInterface.registerApplicationEventHandler(this, DIR_REFRESH_EVENT);
	}

	@Override
	public void unregisterSystemEvents() {
		// The null check means repeated calls do nothing, and resetting the field lets
		// registration run again.
		if (mSystemEventContext != null) {
			boolean result = ApplicationInterface.unregisterApplicationEventHandler(mSystemEventContext);
			Log.d("CortextSetting","unregister event handler result: " + result);
			mSystemEventContext = null;
		}
	}

	@Override
	public void onSystemEvent(String event, Object... state) {
		Log.d("CortextSetting","Settings onSystemEvent: " + event);

		// Only a refresh event whose first state element is a non-empty parameter array is
		// handled.
		if (event.equals(DIR_REFRESH_EVENT) && state != null && state.length > 0) {

			Object[] msgParams = (Object[]) state[0];
			if (msgParams != null && msgParams.length > 0) {
				String s = msgParams[0].toString();
				if (s != null) {
					// "completed" or "home-downloaded" can change whether all data is loaded, so
					// the row visibility is worked out again.
					if (s.equals("completed") || s.equals("home-downloaded")) {

						setupSettingsPage(_main);
					}
				}
			}
		}
	}
	/**
	 * Supplies the menu resource that onCreateOptionsMenu inflates through the action bar
	 * controller.
	 */
	private int getOptionMenuResourceId() {

		int res = R.menu.menu_settings;

		return res;
	}
}
