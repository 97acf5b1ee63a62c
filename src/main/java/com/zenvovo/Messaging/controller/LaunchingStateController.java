/*
 * Drives app startup as a state machine. Each LaunchingState constant overrides the nextState
 * overloads for the events it handles. It reads and writes OnePreference flags, starts the
 * matching activity (WelcomeSliders, Login, PinLock, PinLockRecovery or cortext) and returns the
 * state to move to. Every transition in the enum returns through the static
 * nextState(LaunchingState), which logs the target and stores it in the one shared _currentState
 * field. An overload a state does not override returns null and leaves _currentState as it was, so
 * events must be sent to the state that is expecting them.
 */
package com.zenvovo.Messaging.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.zenvovo.Messaging.Login;
import com.zenvovo.Messaging.LoginWeb;
import com.zenvovo.Messaging.PinLock;
import com.zenvovo.Messaging.PinLockRecovery;
import com.zenvovo.Messaging.R;
import com.zenvovo.Messaging.UI.Model.ModelInterfaceSystem;
import com.zenvovo.Messaging.UI.Model.context.ApplicationInterface;
import com.zenvovo.Messaging.UI.Model.object.OnePreference;
import com.zenvovo.Messaging.UI.View.Dialog.DialogBuilder;
import com.zenvovo.Messaging.WelcomeSliders;
import com.zenvovo.Messaging.cortext;

public class LaunchingStateController {
	/**
	 * Transitional states for application startup. Each state has navigation
	 * into other states depending on the events that occurred in that state.
	 */
	public static enum LaunchingState {
		/**
		 * Entry state. It receives the launch Intent and picks onboarding, the pin checks or the
		 * login screen.
		 */
		LAUNCH_MODE_STATE {
			// Determine if a pin is required, or to start onboarding, or go to
			// inbox, etc
			@Override
			public LaunchingState nextState(Context context, Intent intent) {
				OnePreference.handleUpgradeEvent(context);

				boolean mPreviouslyLoggedIn = OnePreference
						.getPreferencesBoolean("autologin");
				String mPreviousUserName = OnePreference.getPreferencesString(
						context, "current_account_user_name");

				// Onboarding runs only when auto-login is off and show_screen is not exactly
				// "false". Any other stored value, including null, shows it, because
				// "false".equals(null) is false.
				if (!mPreviouslyLoggedIn
						&& !("false".equals(OnePreference.getPreferencesString(
								context, "show_screen")))) {
					// Start the onboarding activity
					// WARNING: Intent extras are dropped for this Intent
					WelcomeSliders.startWelcomeActivity(context, true);
					return LaunchingStateController.nextState(WELCOME_STATE);
				} else if (mPreviouslyLoggedIn
						&& (intent != null
						&& intent.getStringExtra("password") != null && intent.getStringExtra("username") != null
						&& !intent.getStringExtra("username").equals(mPreviousUserName)) == false) {
					// Taken when auto-login is on and the intent does not carry a username and
					// password for a user other than current_account_user_name. For example, a
					// null intent, or a username equal to the stored name, lands here.
					return LaunchingStateController.nextState(CHECK_PIN_POLICY_STATE);
				} else {
					Log.v("activity-event",
							"determineLaunchState - start login process");

					// Only true here when the intent names a different user. Clearing autologin
					// stops the next launch from taking the pin-policy branch for the old account.
					if (mPreviouslyLoggedIn) {
						OnePreference.setPreferences("autologin", false);
					}

					Intent loginIntent = new Intent(context, Login.class);

					// Preserve original intent, for deep linking.
					if (intent != null) {
						loginIntent.putExtras(intent);
						loginIntent.setData(intent.getData());
					}

					context.startActivity(loginIntent);
				}
				// Only the login branch reaches this line; the onboarding and pin-policy branches
				// have already returned.
				return LaunchingStateController.nextState(LOGIN_STATE);
			}
		},
		/**
		 * Writing show_screen as "false" makes the check in LAUNCH_MODE_STATE skip onboarding on
		 * later launches. The context must be an Activity or the cast throws.
		 */
		WELCOME_STATE {
			@Override
			public LaunchingState nextState(Context context) {
				OnePreference.setPreferencesString(context, "show_screen",
						"false");
				// Start the login activity
				Intent loginIntent = new Intent(context, Login.class);
				context.startActivity(loginIntent);
				((Activity) context).finish();
				return LaunchingStateController.nextState(LOGIN_STATE);
			}
		},
		/**
		 * Handles two kinds of event: a click on the login screen (the View overload) and the
		 * result of a login attempt (the username overload).
		 */
		LOGIN_STATE {
			@Override
			public LaunchingState nextState(Context context, View view) {
				// Take the action from the view and transition to the correct
				// state.
				// The user has selected the tour
				if (view.getId() == R.id.welcome_tour_textView1) {
					WelcomeSliders.startWelcomeActivity(context, true);
					// The tour's "Sign in" opens a new Login (WELCOME_STATE), so this one closes.
					((Activity) context).finish();
					return LaunchingStateController.nextState(WELCOME_STATE);
				} else { // Return back to the login
					return LaunchingStateController.nextState(LOGIN_STATE);
				}
			}

			@Override
			public LaunchingState nextState(Context context, boolean shouldCreateNew, String username,
					Object... data) {
				
				// When shouldCreateNew is false, no preference is touched and the machine stays in
				// LOGIN_STATE.
				if (shouldCreateNew) {
					// auto login next time
					OnePreference.setPreferences("autologin", true);

					// reset policy while log in
					OnePreference.updatePinPolicy(null);
					
					// Display shared device flag based on the device type
					// preference
					boolean deviceType = OnePreference.getPreferencesString(
							context, "device_type").equals("shared");
					// Stores the negation of the device-type check: "shared" stores false and any
					// other value stores true. The device_type string must not be null, or equals
					// throws.
					OnePreference.setPreferencesBoolean(context,
							"display_shared_device",
							!deviceType);

					// Store the user name
					if (username != null) {
						OnePreference.setPreferencesString(context,
								"current_account_user_name",
								username);
					}

					// Only data[0] is used; its toString becomes the server preference, and
					// further elements are ignored.
					if (data.length > 0) {
						// store current server
						OnePreference.setPreferences("server",
								data[0].toString());
					}

					// Determine if we need to create a new pin OR use an
					// existing pin.
					// If we have already created a pin before, then we should
					// not attempt to create a new one.
					if (OnePreference
							.getPreferencesBoolean("LKJH123FDSAhsh33457")
							&& !OnePreference
									.getPreferencesBoolean("pin-required")) {
						// If startSession returns false, PinLock opens for an initial pin and the
						// state becomes CHECK_PIN_POLICY_STATE. If it returns true, or the flags
						// above do not call for a new pin, the activity just finishes and control
						// falls to INBOX_CONVERSATION_STATE.
						if (ModelInterfaceSystem.getOsmSession().startSession() == false) {
							Intent intent = new Intent(context, PinLock.class);
							intent.putExtra("initial_pin_set", true);

							// launch_cortext tells PinLock whether this activity's launch intent
							// has a "code" entry in its provisioning data.
							boolean loginCode = LoginWeb.getProvisioningData(((Activity) context)
									.getIntent(), "code") != null;
							intent.putExtra("launch_cortext",
									loginCode);
							context.startActivity(intent);
							((Activity) context).finish();
							return LaunchingStateController.nextState(CHECK_PIN_POLICY_STATE);
						} else {
							((Activity) context).finish();
						}
					} else {
						((Activity) context).finish();
					}
				} else {
					return LaunchingStateController.nextState(LOGIN_STATE);
				}
				return LaunchingStateController.nextState(INBOX_CONVERSATION_STATE);
			}

		},
		/**
		 * The checks run in a fixed order and the first match wins: locked account, then policy
		 * change, then first pin creation, then the lock screen. If startSession returns true or
		 * nothing matches, the state goes to the inbox.
		 */
		CHECK_PIN_POLICY_STATE {
			@Override
			public LaunchingState nextState(Context context) {
				OnePreference.updatePinPolicy(null);
				if (ModelInterfaceSystem.getOsmSession().startSession() == false) {
					if (OnePreference
							.getPreferencesBoolean("locked")) {
						// Handle lock
						Log.d("activity-event",
								"determineLaunchState - account locked");
						context.startActivity(new Intent(context, PinLockRecovery.class));
						return LaunchingStateController.nextState(RECOVERY_PIN_CODE_STATE);
					} else if (OnePreference
							.getPreferencesBoolean("policy_changed")) {
						// The policy has changed since the last time the user
						// had a PIN, we need to create a new one
						Log.d("activity-event",
								"determineLaunchState - pin policy has changed");
						Intent intent = new Intent(context,
								PinLock.class);
						// allow_exit false is passed so the new-pin screen opened after a policy
						// change is told not to allow leaving.
						intent.putExtra("allow_exit", false);
						context.startActivity(intent);
						return LaunchingStateController.nextState(CREATE_PIN_CODE_STATE);
					} else if (OnePreference
							.getPreferencesBoolean("LKJH123FDSAhsh33457")
							&& !OnePreference
									.getPreferencesBoolean("pin-required")) {
						// Start the Pin lock to create a PIN
						Log.d("activity-event",
								"determineLaunchState - start pin set process");
						Intent intent = new Intent(context,
								PinLock.class);
						intent.putExtra("initial_pin_set", true);
						context.startActivity(intent);
						return LaunchingStateController.nextState(CREATE_PIN_CODE_STATE);
					} else if (OnePreference
							.getPreferencesBoolean("pin-required")
							&& !ModelInterfaceSystem.isPinAccepted()) {
						// Show the lock screen
						Log.d("activity-event",
								"determineLaunchState - show lock screen");
						// Later pin results arrive through ENTER_PIN_CODE_STATE.nextState(context,
						// pinAccepted, data).
						ModelInterfaceSystem.showLockScreen();
						return LaunchingStateController.nextState(ENTER_PIN_CODE_STATE);
					}
				}
				return LaunchingStateController.nextState(INBOX_CONVERSATION_STATE);
			}
		},
		/**
		 * Handles recovery results. A wrong code with launchCortext false shows a long centered
		 * toast and stays in RECOVERY_PIN_CODE_STATE.
		 */
		RECOVERY_PIN_CODE_STATE {
			@Override
			public LaunchingState nextState(Context context, boolean recovery,
					boolean launchCortext) {

				// launchCortext takes precedence over recovery: the activity finishes, the
				// application is reset and the process exits.
				if (launchCortext) {
					// Exit the activity
					((Activity) context).finish();
					ApplicationInterface.resetApplication(true);
					System.exit(0);
					return LaunchingStateController.nextState(LAUNCH_MODE_STATE);
				} else {
					// A valid recovery sets account_recovery and opens PinLock so the user creates
					// a new pin.
					if (recovery) {
						OnePreference.setPreferences(
								"account_recovery", true);
						context.startActivity(new Intent(
								context, PinLock.class));
						((Activity) context).finish();
						return LaunchingStateController.nextState(CREATE_PIN_CODE_STATE);
					} else {
						Toast toast = Toast.makeText(context,
								context.getResources().getString(
										R.string.error_incorrect_recovery_code),
								Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
				}
				return LaunchingStateController.nextState(RECOVERY_PIN_CODE_STATE);
			}
		},
		/**
		 * data[1] carries the tries left and data[2] equal to "recovery" marks recovery mode;
		 * data[0] is not read.
		 */
		ENTER_PIN_CODE_STATE {
			@Override
			public LaunchingState nextState(Context context, boolean pinAccepted,
					Object... data) {

				final int tries_left;
				final boolean recovery;

				// Recovery needs at least three entries. For example, {x, 2, "recovery"} sets it
				// and {x, 2} does not.
				if (data.length > 2 && data[2].toString().equals("recovery"))
					recovery = true;
				else
					recovery = false;

				if (pinAccepted) {
					Log.d("PinLockForce", "Pin Sucess, Is recovery: "
							+ String.valueOf(recovery));
					if (recovery) {
						OnePreference.setPreferences(
								"account_recovery", true);
						context.startActivity(new Intent(
								context, PinLock.class));
						return LaunchingStateController.nextState(CREATE_PIN_CODE_STATE);
					} else {
						// NEW_TASK with CLEAR_TOP brings an existing cortext instance forward and
						// removes the activities above it, instead of stacking a new one.
						Intent mainActivityIntent = new Intent(context, cortext.class);
						mainActivityIntent
								.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
										| Intent.FLAG_ACTIVITY_CLEAR_TOP);
						context.startActivity(mainActivityIntent);
						return LaunchingStateController.nextState(INBOX_CONVERSATION_STATE);
					}
				} else {
					if (recovery) {
						Toast toast = Toast.makeText(context,
								context.getResources().getString(
										R.string.error_incorrect_recovery_code),
								Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					} else {
						// tries_left is -1 when data has no second entry, which matches neither
						// branch below, so the state stays ENTER_PIN_CODE_STATE. data[1] must
						// parse as an int, or Integer.valueOf throws NumberFormatException.
						tries_left = data.length > 1 ? Integer
								.valueOf(data[1].toString()) : -1;

						if (data.length > 1)
							Log.d("SystemEvent", "Pin Failed, Tries left: "
									+ String.valueOf(tries_left));

						// With one try left, the lockout warning appears only while the shared
						// current state is still ENTER_PIN_CODE_STATE.
						if (tries_left == 1 && _currentState == ENTER_PIN_CODE_STATE) {
							DialogBuilder.buildPinLockoutDialog(context,
									null).show();
						} else if (tries_left == 0) {
							// At zero tries the locked flag is set and recovery opens only the
							// first time. A repeated zero report skips that but still finishes the
							// activity and moves to RECOVERY_PIN_CODE_STATE.
							if (!OnePreference
									.getPreferencesBoolean("locked")) {
								OnePreference.setPreferences(
										"locked", true);
								context.startActivity(new Intent(
										context, PinLockRecovery.class));
							}
							((Activity) context).finish();
							return LaunchingStateController
									.nextState(RECOVERY_PIN_CODE_STATE);
						}
					}
				}
				return LaunchingStateController.nextState(ENTER_PIN_CODE_STATE);
			}
		},
		/**
		 * A false result, such as a cancelled pin, keeps waiting in this state without starting
		 * any activity.
		 */
		CREATE_PIN_CODE_STATE {
			@Override
			public LaunchingState nextState(Context context, boolean pinAccepted) {
				// Pin Created
				if (pinAccepted) {
					Intent mainActivityIntent = new Intent(
							context, cortext.class);
					mainActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TOP);
					context.startActivity(mainActivityIntent);
					return LaunchingStateController.nextState(INBOX_CONVERSATION_STATE);
				} else {
					// Pin was not created, it may have been cancelled.
					return LaunchingStateController.nextState(CREATE_PIN_CODE_STATE);
				}
			}
		},
		/**
		 * Final state: its override returns null without calling nextState, so _currentState stays
		 * INBOX_CONVERSATION_STATE.
		 */
		INBOX_CONVERSATION_STATE {
			@Override
			public LaunchingState nextState(Context context, boolean create_new) { return null; }
		};
		
		/**
		 * Defaults for every event signature. A state answers only the overloads it overrides; the
		 * rest return null without a transition.
		 */
		public LaunchingState nextState( Context context) { return null; }
		
		public LaunchingState nextState( Context context, int passcode) { return null; }

		public LaunchingState nextState( Context context, boolean create_new) { return null; }

		public LaunchingState nextState( Context context, boolean pinAccepted, boolean launchCortext){ return null; }
		
		public LaunchingState nextState( Context context, boolean pinAccepted, boolean launchCortext, Object...args){ return null; }
		
		public LaunchingState nextState( Context context, boolean pinAccepted, Object...args){ return null; }

		public LaunchingState nextState( Context context, boolean shouldCreateNew, String username, Object...data){ return null; }
		public LaunchingState nextState( Context context, Intent intent) { return null; }
		public LaunchingState nextState( Context context, View eventView) { return null; }
		
    	
    }
	
	/**
	 * Shared by all callers and updated on every transition. ENTER_PIN_CODE_STATE reads it to
	 * decide whether to show the lockout dialog.
	 */
	private static LaunchingState _currentState = LaunchingState.LAUNCH_MODE_STATE;
	
	/**
	 * Logs the target under the "state" tag, stores it as _currentState and returns it unchanged,
	 * so each state method can record and return its result in one call.
	 */
	public static LaunchingState nextState( LaunchingState nextState){
		
		switch (nextState){
			case LAUNCH_MODE_STATE:
	        	Log.v("state", "Launch");  
	        	break;
	        case WELCOME_STATE:
	            Log.v("state", "Welcome");
	        	break;
	            case LOGIN_STATE:
            	Log.v("state", "Login"); 	            	
        		break;
	        case CHECK_PIN_POLICY_STATE:
            	Log.v("state", "Check policy");               	
        		break;
            case RECOVERY_PIN_CODE_STATE:
                Log.v("state", "Recovery");
            	break;
            case ENTER_PIN_CODE_STATE:
                Log.v("state", "enter pin");  
            	break;
            case CREATE_PIN_CODE_STATE:
                Log.v("state", "Create pin");
            	break;
            case INBOX_CONVERSATION_STATE:
                Log.v("state", "inbox or conversation");
            	break;
            default:
            	break;    
        	}	
		
		_currentState = nextState;
		return nextState;
	}

	public static LaunchingState getCurrentState(){
		return _currentState;
	}
	
	/**
	 * The reset methods set the state directly, without the log line that nextState writes.
	 */
	public static void resetToInboxConversationState(){
		_currentState = LaunchingState.INBOX_CONVERSATION_STATE;
	}
	
	public static void resetToLaunchingModeState(){
		_currentState = LaunchingState.LAUNCH_MODE_STATE;
	}
	
	public static void resetToLoginState(){
		_currentState = LaunchingState.LOGIN_STATE;
	}

}
