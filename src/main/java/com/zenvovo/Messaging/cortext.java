/*
 * Main messaging activity: onCreate handles the framework-ready signal, either at once or through
 * a one-shot handler, then reads managed application restrictions and registers receivers for
 * restriction changes and for screen and unlock broadcasts. startupMainActivity sets the layout,
 * initializes the shared MainController and subscribes to system events. Most lifecycle, menu,
 * key, focus and result callbacks are forwarded to that controller once it exists. Restrictions
 * live in a static holder read through getAppRestrictions. An Incompatible-Version event opens the
 * update screen at once, or waits until the window regains focus. onDestroy undoes the
 * registrations this instance made.
 */
package com.zenvovo.Messaging;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.UserManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import com.zenvovo.Messaging.UI.Model.ModelInterfaceSystem;
import com.zenvovo.Messaging.UI.Model.NetworkStatusManager;
import com.zenvovo.Messaging.UI.Model.context.ApplicationInterface;
import com.zenvovo.Messaging.UI.Model.object.OneContact;
import com.zenvovo.Messaging.UI.Model.object.OneContactPhone;
import com.zenvovo.Messaging.UI.Model.object.OnePreference;
import com.zenvovo.Messaging.UI.Utils.Migration;
import com.zenvovo.Messaging.controller.MainController;
import com.zenvovo.Messaging.notification.Notifications;
import com.zenvovo.Messaging.receiver.CortextReceiver;
import com.zenvovo.compatibility.StartupActivity;

import java.util.Set;

import org.json.JSONObject;

public class cortext extends StartupActivity implements ApplicationInterface.SystemInterfaceCallback, ApplicationInterface.SystemEventsHandler {
	/**
	 * Static, so other classes can read it through getAppRestrictions; null while no restrictions
	 * have been stored.
	 */
	private static Restrictions _cortextRestriction;
	/**
	 * Shared controller set in startupMainActivity; until then it is null, which most callbacks
	 * below check before forwarding.
	 */
	private static MainController _mainController;
	private CortextReceiver _lockScreenReceiver = null;
	private BroadcastReceiver _restrictionsReceiver = null;
	/**
	 * Set when an update is required while the app is not in focus; onWindowFocusChanged shows the
	 * update screen and showUpdateActivity clears the flag.
	 */
	private boolean _showUpdateScreenOnVisibility = false;
	/**
	 * String copies of the Incompatible-Version event arguments, handed to the update screen as
	 * its "allow_cancel" extra.
	 */
	private String[] _extraArgs = null;

	/**
	 * Copies the current auth info into protected migration storage; a null auth info skips the
	 * save, and a failed save is only logged.
	 */
	private Runnable saveNGInfoTask = new Runnable() {
		@Override
		public void run() {
			JSONObject	authInfo = ModelInterfaceSystem.getAuthInfo();
			
			if(authInfo!=null) {
				Migration migration = Migration.getInstance(cortext.this.getApplicationContext());
				boolean success = migration.saveProtectedInfo(authInfo.toString());
				
				if(!success) {
					Log.e("NG Migration", "Failed to save migration info.");
				}
			}
			// Drops the field's reference once the task has run, so the field reads null
			// afterwards.
			saveNGInfoTask = null;
		}
	};

	/**
	 * Returns null until _setupRestrictions has been given a non-null bundle.
	 */
	public static Restrictions getAppRestrictions() {
		return _cortextRestriction;
	}

	/**
	 * Always replaces the previous restrictions; a null bundle leaves none stored.
	 */
	static void _setupRestrictions(Bundle applicationRestriction) {
		_cortextRestriction = null;
		if (applicationRestriction != null)
			_cortextRestriction = new Restrictions(applicationRestriction);
	}

	/**
	 * Wraps the managed restrictions bundle; each getter falls back to a default (null, or false
	 * for the PIN flag) when the bundle or key is missing.
	 */
	public static class Restrictions {
		Bundle	_appRestrictions;

		Restrictions(Bundle applicationRestriction) {
			_appRestrictions = applicationRestriction;
		}

		public String getUserNameRestriction() {
			String retVal = null;
			if ((_appRestrictions != null) && (_appRestrictions.containsKey(CortextRestrictionUserName)))
				retVal = _appRestrictions.getString(CortextRestrictionUserName);
			return retVal;
		}

		public boolean getDisablePinRestriction() {
			boolean retVal = false;
			if ((_appRestrictions != null) && (_appRestrictions.containsKey(CortextRestrictionDisablePin)))
				retVal = _appRestrictions.getBoolean(CortextRestrictionDisablePin);
			return retVal;
		}

		public String getCortextSiloRestriction() {
			String retVal = null;
			if ((_appRestrictions != null) && (_appRestrictions.containsKey(CortextRestrictionSilo)))
				retVal = _appRestrictions.getString(CortextRestrictionSilo);
			return retVal;
		}
	}

	/**
	 * Key names looked up in the restrictions bundle by the getters above.
	 */
	public static String CortextRestrictionDisablePin = "DisableCortextPIN";
	public static String CortextRestrictionSilo = "CortextSilo";
	public static String CortextRestrictionUserName = "CortextUserName";

	@Override
	public void onDestroy() {
		// A launch brought to front finished in onCreate and set up nothing; the shared controller
		// and event handlers belong to the instance already running.
		if (_SystemEventContext != null) {
			if (_mainController != null)
				_mainController.cleanup();
			unregisterSystemEvents();
			ModelInterfaceSystem.stopListenToFWApplicationEvents();
		}

		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered, so this is caught and logged rather than allowed to abort teardown.
		if (_restrictionsReceiver != null) {
			try {
				unregisterReceiver(_restrictionsReceiver);
			} catch (IllegalArgumentException exception) {
				Log.e("AFW Restrictions", "Restriction Receiver had not been registered and thus could not be unregistered");
			}
		}

		if (_lockScreenReceiver != null) {
			try {
				unregisterReceiver(_lockScreenReceiver);
			} catch (Exception exception) {
				Log.e("LockScreenReceiver", "LockScreen Receiver had not been registered and thus could not be unregistered");
			}
		}
		// The base class is destroyed last, after every receiver this instance registered has been
		// removed.
		super.onDestroy();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Framework-ready handling runs before super.onCreate; when the framework is not ready
		// yet, a handler marked as one-shot waits for the "Framework-Ready" signal.
		if (!PYTHON_MESSAGING_APPLICATION.isFWReady()) {
			setFrameworkReadyHandler(new PYTHON_MESSAGING_APPLICATION.SystemSignalHandler() {

				@Override
				public void onSystemSignal(String signal) {
					if ("Framework-Ready".equals(signal))
						_handleFrameworkReady();
				}

				@Override
				public final boolean isOnceHandler() {
					return true;
				}
			});
		} else {
			_handleFrameworkReady();
		}

		super.onCreate(savedInstanceState);

		// Registered only once per instance; current restrictions are read before the receiver
		// starts listening for changes to them.
		if (_restrictionsReceiver == null) {
			_updateRestrictions();

			_restrictionsReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					_handleRestrictionChanged();

					Log.d("AFW Restrictions", "Received Restrictions Changed signal");
				}
			};

			// setup signal to receive restrictions changed
			IntentFilter filter = new IntentFilter(Intent.ACTION_APPLICATION_RESTRICTIONS_CHANGED);
			registerReceiver(_restrictionsReceiver, filter);
		}

		// Screen on, screen off and user-present broadcasts go to CortextReceiver.
		if (_lockScreenReceiver == null) {
			_lockScreenReceiver = new CortextReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_SCREEN_ON);
			filter.addAction(Intent.ACTION_SCREEN_OFF);
			filter.addAction(Intent.ACTION_USER_PRESENT);
			registerReceiver(_lockScreenReceiver, filter);
		}

		setFinishActivityOnHomeClicked(false);
	}

	@Override
	public void startupMainActivity(Bundle savedInstanceState) {
		// Order matters: the controller must be initialized before the event listeners started
		// below can reach it.
		super.startupMainActivity(savedInstanceState);
		setContentView(R.layout.activity_cortext);
		_mainController = MainController.getInstance();
		_mainController.init(this, savedInstanceState);
		ModelInterfaceSystem.startListenToFWApplicationEvents();
		NetworkStatusManager.getInstance().registerNetworkEvents();
		// start listening to events
		registerSystemEvents(this);
	}

	/**
	 * Checks the sources in order: a notification bundle wins and returns early. A data URI is
	 * handled but the contact extras are still checked afterwards. Each path clears the stored
	 * startup intent that onResume passes to determineLaunchState.
	 */
	@Override
	public void parseIntent(Intent intent) {
		super.parseIntent(intent);
		Log.d("activity-event", "parseIntent");
		if (intent == null) {
			Log.d("activity-event", "parseIntent - intent is null");
			return;
		}

		Bundle extras = intent.getExtras();
		if (extras == null) {
			Log.d("activity-event", "parseIntent - extras are null");
			return;
		}
		
		Bundle notificationData = extras.getBundle("notification_data");
		if (notificationData != null) {
			Log.d("activity-event", "parseIntent - start conversation from notfication");
			ModelInterfaceSystem.setApplicationStartupIntent(null);
			_mainController.showConversation(notificationData);
			return;
		}

		Uri data = intent.getData();
		if (data != null) {
			
				Log.d("activity-event", "parseIntent - start conversation from conversation URL");
				ModelInterfaceSystem.setApplicationStartupIntent(null);
				_mainController.checkForUrlConversation(data);
		}

		// A contact in the extras starts a conversation; if a phone is also present, the log calls
		// it a conversation with a callback request.
		OneContact contact = ContactInfo.toContact(extras);
		if (contact != null) {
			_mainController.resetDirectorySearch();
			OneContactPhone phone = ContactInfo.toContactPhone(extras);
			if (phone == null)
				Log.d("activity-event", "parseIntent - start conversation from app");
			else
				Log.d("activity-event", "parseIntent - start conversation and request callback from app");
			ModelInterfaceSystem.setApplicationStartupIntent(null);
			_mainController.showConversation(contact, phone);

			// Shows the connecting indicator, without animation, only while the network is
			// disconnected.
			_mainController.setConnectingVisibleNoAnim(!NetworkStatusManager.getInstance().isConnected());
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Before the controller exists, configuration changes reach only the base class.
		if (_mainController == null)
			return;
		_mainController.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (_mainController == null)
			return;
		_mainController.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		if (_mainController != null)
			_mainController.onCreateOptionsMenu(menu);
		// Returns true whether or not the controller added items, so the menu is always shown.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		if (_mainController != null)
			_mainController.onOptionsItemSelected(item);
		// Reports every item as handled, regardless of the result from super or the controller.
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (_mainController != null) {
			// Back is always consumed here: when the controller does not use it, the app asks to
			// exit once finished and then finishes. The search key is forwarded and still passed
			// on to super.
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				if (!_mainController.onBackKeyPressed()) {
					ModelInterfaceSystem.requstExitOnFinish();
					finish();
				}
				return true;
			} else if (keyCode == KeyEvent.KEYCODE_SEARCH)
				_mainController.onSearchKeyPressed();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onResume() {
		super.onResume();
		determineLaunchState(ModelInterfaceSystem.getApplicationStartupIntent());
	}

	@Override
	protected void onResumeFragments() {
		super.onResumeFragments();

		if (_mainController == null)
			return;
		_mainController.onResume(this);
	}


	/**
	 * Example: an empty bundle with nothing stored is skipped and returns false; an empty bundle
	 * after earlier restrictions stores an empty Restrictions and returns true, so each getter
	 * yields its default.
	 */
	private boolean _updateRestrictions() {
		// read the application restrictions
		UserManager restrictionManager = (UserManager) this.getSystemService(Context.USER_SERVICE);
		Bundle restrictionBundle = restrictionManager.getApplicationRestrictions(getPackageName());

		// An empty bundle replaces earlier restrictions when some were stored, and is otherwise
		// skipped.
		if (!restrictionBundle.isEmpty() || getAppRestrictions() != null) {
			cortext._setupRestrictions(restrictionBundle);
			// log the restriction keys
			Set<String> keySet = restrictionBundle.keySet();
			// The loop only logs key names; values are not printed.
			if (keySet != null && !keySet.isEmpty()) {
				for (String key : restrictionBundle.keySet()) {
					Log.d("AFW Restrictions", key.toString());
				}
			}
		}

		// True whenever restrictions are stored, including an empty set that replaced earlier ones.
		return getAppRestrictions() != null;
	}

	private void _handleRestrictionChanged() {
		// With restrictions stored, the disable-PIN value is pushed each time; a missing key
		// pushes false.
		if (_updateRestrictions()) {
			ModelInterfaceSystem.UpdatePinSuppression(_cortextRestriction.getDisablePinRestriction());
		}
	}

	@Override
	public void onStart() {
		super.onStart();

		// Unlike most callbacks here, this one is forwarded with no null check on the controller.
		_mainController.onStart();
	}

	@Override
	public void onPause() {
		// The controller pauses before the base class; onStop below stops the base class first.
		if (_mainController != null)
			_mainController.onPause();

		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();

		if (_mainController != null)
			_mainController.onStop();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		if (_mainController != null) {
			_mainController.onSavedInstaceState(outState);
		}
	}

	@Override
	public void onSystemEvent(String eventType, Object... data) {
		// The first variadic argument is read as the event's own argument array.
		Object[] extra = (Object[]) data[0];

		if ("Incompatible-Version".equals(eventType)) {
			// The update screen is needed when the first argument is "reject", or when the second
			// or third is non-empty. For example, ["accept", "", "x"] qualifies through its third
			// entry, while ["accept", ""] does not.
			if (extra != null && extra.length > 0
					&& (("reject".equals(extra[0].toString())) || (extra.length > 1 && extra[1].toString().length() > 0) || (extra.length > 2 && extra[2].toString().length() > 0))) {
				_extraArgs = new String[extra.length];
				// Null arguments stay null in the copy; every other argument is stored as its
				// toString.
				for (int index = 0; index < extra.length; index++)
					_extraArgs[index] = extra[index] != null ? extra[index].toString() : null;

				// In focus, the screen opens now; otherwise the flag defers it to the next focus
				// gain.
				if (ModelInterfaceSystem.isCortextInfocus())
					showUpdateActivity();
				else
					_showUpdateScreenOnVisibility = true;
			}
		} else if ("Framework-Ready".equals(eventType)) {
			_handleFrameworkReady();
		} else if ("Session-Started".equals(eventType)) {
			// clear notifications when the session starts in the foreground
			if( ModelInterfaceSystem.isFrameworkInBackground() == false)  
				Notifications.clearNotification();
		}
	}

	/**
	 * Clears the ready handler so the signal is not handled again, then reapplies restrictions and
	 * PIN suppression.
	 */
	@Override
	protected void _handleFrameworkReady() {
		setFrameworkReadyHandler(null);
		_handleRestrictionChanged();
	}

	/**
	 * A null handle does nothing; otherwise the result of unregistering is only logged.
	 */
	private void _unregisterSystemEvents(Object SystemEventHandle) {
		if (SystemEventHandle != null)
			Log.d("cortext", "unregister event handler result: " + ApplicationInterface.unregisterApplicationEventHandler(SystemEventHandle));
	}

	/**
	 * Handle returned by registerApplicationEventHandler; non-null only while this instance holds
	 * a registration.
	 */
	private Object _SystemEventContext = null;

	@Override
	public void registerSystemEvents(ApplicationInterface.SystemInterfaceCallback listener) {
		// Unregistering first means repeated calls never leave two registrations behind.
		unregisterSystemEvents();
		_SystemEventContext = ApplicationInterface.registerApplicationEventHandler(listener, "Incompatible-Version", "Join-Domain",
				"Session-Started");
	}

	@Override
	public void unregisterSystemEvents() {
		if (_SystemEventContext != null) {
			_unregisterSystemEvents(_SystemEventContext);
			_SystemEventContext = null;
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		boolean policyChanged = OnePreference.getPreferencesBoolean("policy_changed");

		// On gaining focus, a pending update screen takes precedence over the policy-changed
		// dialog. The dialog is skipped while the PIN lock is running. In this branch the
		// controller is not told about the focus change.
		if (hasFocus && (_showUpdateScreenOnVisibility || policyChanged)) {
			if (_showUpdateScreenOnVisibility)
				showUpdateActivity();
			else if (policyChanged && !PinLock.getFlagPinLockRunning()) {
				ModelInterfaceSystem.showPinPolicyChangedDialog();
			}
		} else if (_mainController != null)
			_mainController.onWindowFocusChanged(hasFocus);
	}

	/**
	 * Passes the arguments stored with the event, then clears the flag and arguments so one event
	 * opens the screen only once.
	 */
	private void showUpdateActivity() {
		Intent updateIntent = new Intent(this, UpdateApplication.class);
		if (_extraArgs != null)
			updateIntent.putExtra("allow_cancel", _extraArgs);
		startActivity(updateIntent);

		_showUpdateScreenOnVisibility = false;
		_extraArgs = null;
	}
}
