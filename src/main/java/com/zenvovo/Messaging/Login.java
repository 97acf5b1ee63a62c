/*
 * Drives the sign-in screens by swapping three fragments into one container: a credentials form, a
 * scan-info screen and a QR scanner, with Back and Up stepping from scanner to scan-info to form.
 * The fragments report input through onLoginFromFragment or onScanFromTextureViewFragment, which
 * start device provisioning and keep the fragment's progress dialog. Results arrive through
 * onActionCallback or, once registered, through onSystemEvent, and both lead into
 * onLoginActionCompleted. That method advances the launch state on success or turns the error code
 * into a dialog or a toast. The current fragment is the shared state that decides navigation,
 * which error dialog is built and whether the QR preview restarts.
 */
package com.zenvovo.Messaging;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.Window;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;

import com.zenvovo.Messaging.UI.Model.ModelInterfaceSystem;
import com.zenvovo.Messaging.UI.Model.context.ApplicationInterface;
import com.zenvovo.Messaging.UI.Model.context.store.SelfInfoStore;
import com.zenvovo.Messaging.UI.Model.object.OnePreference;
import com.zenvovo.Messaging.UI.View.Dialog.DialogBuilder;
import com.zenvovo.Messaging.UI.View.Dialog.UpgradeAccountDialog;
import com.zenvovo.Messaging.controller.LaunchingStateController;
import com.zenvovo.Messaging.fragments.base.CortextFragment;
import com.zenvovo.Messaging.fragments.signin.LoginFragment;
import com.zenvovo.Messaging.fragments.signin.QRcodeScanTextureViewFragment;
import com.zenvovo.Messaging.fragments.signin.ScanInfoFragment;
import com.zenvovo.compatibility.ActionBarController;
import com.zenvovo.compatibility.CortextActivity;

public class Login extends CortextActivity implements LoginFragment.FragmentLoginEventHandler, QRcodeScanTextureViewFragment.FragmentTextureScanInEventHandler, ApplicationInterface.ApplicationActionCallback, ApplicationInterface.SystemInterfaceCallback, ApplicationInterface.SystemEventsHandler
{
	private ActionBarController 	_actionBarController;
	/**
	 * Last fragment passed to setCurrentFragment; onCreate always sets one, and every navigation
	 * and error branch tests its type.
	 */
	private CortextFragment 	_currentFragment;
	/**
	 * Progress dialog handed over by the fragment that started provisioning; any action callback
	 * dismisses and clears it, and onDestroy dismisses it if it is still showing.
	 */
	private ProgressDialog 		_waitingDialog;
	/**
	 * Username from the last credentials login, passed to the launching state on success; the QR
	 * path leaves it unchanged.
	 */
	private String 				_username;
	/**
	 * Handle returned by registerApplicationEventHandler; null means no handler is registered,
	 * which makes unregisterSystemEvents do nothing.
	 */
	private Object 				mSystemEventContext = null;
	
	public static final String KEY_RESET_USER ="reset_user";
	

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView; Android rejects a feature
		// request once content has been added.
		requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);

		setContentView(R.layout.activity_login);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// remove all the information on self info store to avoid using the old info for subscription
		SelfInfoStore.getInstance().resetSelfInfoStore();

		_actionBarController = ActionBarController.getNewInstance(this);
		_actionBarController.setHomeUpEnabled(true);
		_actionBarController.setBackgroundDrawable(getResources().getDrawable(R.drawable.action_bar_transparent));

		// Rebuilds the screen named by the marker that onSaveInstanceState wrote, putting the
		// saved server text into the fragment class's static field before the fragment is created;
		// a missing or unknown marker falls back to the credentials form.
		if (savedInstanceState != null) {
			String currentFragment = savedInstanceState.getString("CURRENT_FRAGMENT");
			String serverAddr = savedInstanceState.getString("SERVER_TEXT");
			if ("scanInfoFragment".equals(currentFragment)) {
				ScanInfoFragment._server = serverAddr;
				setCurrentFragment(new ScanInfoFragment());
			} else if ("qrCodeFragment".equals(currentFragment)) {
				QRcodeScanTextureViewFragment._server = serverAddr;
				setCurrentFragment(new QRcodeScanTextureViewFragment());
			} else {
				setCurrentFragment(new LoginFragment());
			}
		} else {
			setCurrentFragment(new LoginFragment());
		}
		setupSkippedEvent();

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {

		super.onSaveInstanceState(outState);
		// Only the two scanning fragments write a marker; while the credentials form shows,
		// SERVER_TEXT is stored as null and no marker is written, so onCreate restores the form.
		String serverAddr = null;
		if (_currentFragment != null) {
			if (_currentFragment instanceof QRcodeScanTextureViewFragment) {
				serverAddr = QRcodeScanTextureViewFragment._server; 
				outState.putString("CURRENT_FRAGMENT", "qrCodeFragment");
			} else if (_currentFragment instanceof ScanInfoFragment) {
				serverAddr = ScanInfoFragment._server;
				outState.putString("CURRENT_FRAGMENT", "scanInfoFragment");
			}
			outState.putString("SERVER_TEXT", serverAddr);
		} 
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

		// Up mirrors Back: scan-info returns to the form, and the scanner returns to scan-info
		// with its server text cleared. On the form the event is consumed with no effect.
		case android.R.id.home:

			if ((_currentFragment != null) && (_currentFragment instanceof ScanInfoFragment))
				setCurrentFragment(new LoginFragment());

			else if ((_currentFragment != null) && (_currentFragment instanceof QRcodeScanTextureViewFragment)) {
				ScanInfoFragment._server = "";
				setCurrentFragment(new ScanInfoFragment());
				
			}
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onBackPressed() {

		// Back leaves the activity only when neither scanning fragment is showing, and then flags
		// the activity to exit the application on back.
		if ((_currentFragment != null) && (_currentFragment instanceof ScanInfoFragment))
			setCurrentFragment(new LoginFragment());

		else if ((_currentFragment != null) && (_currentFragment instanceof QRcodeScanTextureViewFragment)) {
			ScanInfoFragment._server = "";
			setCurrentFragment(new ScanInfoFragment());
			
		} else {
			super.onBackPressed();
			setExitApplicationOnBack(true);
		}
	}

	/**
	 * Tells the framework events handler to skip the two directory-subscription events while
	 * signing in.
	 */
	public void setupSkippedEvent() {
		ModelInterfaceSystem.getFWEventsHandler()
				.addEventSkips(new String[] {"Directory-Subscription-Added", "Directory-Subscription-Removed"});
	}

	/**
	 * The handler is attached before the transaction so callbacks reach this activity;
	 * ScanInfoFragment gets none here. commit() only schedules the replacement, so the fragment is
	 * attached after this returns.
	 */
	public void setCurrentFragment(CortextFragment fragment) {
		_currentFragment = fragment;

		if (_currentFragment instanceof LoginFragment)
			((LoginFragment) _currentFragment).setFragmentLoginEventHanlder(this);
		else if (_currentFragment instanceof QRcodeScanTextureViewFragment)
			((QRcodeScanTextureViewFragment) _currentFragment).setFragmentScanInTextureEventHanlder(this);

		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.login_fragment_container, _currentFragment);
		transaction.commit();
	}

	public CortextFragment getCurrentFragment() {
		return _currentFragment;
	}

	@Override
	public void onNewIntent(Intent intent) {

		super.onNewIntent(intent);
		Log.d("activity-event","Login: on new intent");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// A dialog that is still showing is dismissed before the window goes away, and events are
		// unregistered so no callback reaches the destroyed activity.
		if (_waitingDialog != null && _waitingDialog.isShowing())
			_waitingDialog.dismiss();
		unregisterSystemEvents();
	}

	/**
	 * Does nothing unless the QR scanner is the current fragment; it runs after an error toast or
	 * when an error dialog is dismissed, so scanning resumes.
	 */
	private void restartQRCodeScanFragmentPreview() {
		CortextFragment fragment = getCurrentFragment();
		if (fragment instanceof QRcodeScanTextureViewFragment) {
			QRcodeScanTextureViewFragment scanFragment = (QRcodeScanTextureViewFragment) fragment;
			scanFragment.restartPreview();
		}
	}
	
	// some error cases need to reset the invite-code field in Sign In page
	private void resetEditTextIfLoginFragment() {
		if (_currentFragment instanceof LoginFragment){
			LoginFragment fragment = (LoginFragment) _currentFragment;
			fragment.resetEditTextInput();
		}
	}
	
  private AlertDialog prepareNetworkErrorDialog(){
  	return DialogBuilder.buildErrorDialog(this, 
  																 getString(R.string.error_qr_network_error_title),
                                   getString(R.string.error_network), 
                                   getString(R.string.custom_button_text));
  }
  
  /**
   * true selects the device-limit dialog with a Next button; false selects the lockout dialog with
   * an OK button.
   */
  private AlertDialog prepareUpgradeAccountDialog(boolean deviceOrTrail){
  	AlertDialog dialog = null;
  	
  	if (deviceOrTrail){
  		dialog = new UpgradeAccountDialog(this, 
																				getString(R.string.login_exceed_account_device_limit_dialog_title), 
																				getString(R.string.login_exceed_account_device_limit_dialog_message), 
																				getString(R.string.create_account_upgrade_dialog_next));
    }else{
    	dialog = new UpgradeAccountDialog(this, 
											 getString(R.string.login_exceed_trials_lockout_title), 
											 getString(R.string.login_exceed_trials_lockout_message), 
											 getString(R.string.label_ok));
    }   	
  	return dialog;
  }
  
  /**
   * Invalid credentials from the QR scanner get a QR-specific dialog; any other screen gets the
   * generic incorrect-credentials dialog.
   */
  private AlertDialog prepareSignInFailedDialog(){
  	AlertDialog dialog = null;
  
  	if (_currentFragment instanceof QRcodeScanTextureViewFragment) 
    dialog = DialogBuilder.buildUnableToSignQRErrorDialog(this);
  	else
    dialog = DialogBuilder.buildErrorDialog(this, getString(R.string.error_sign_in_failed),
                                            getString(R.string.error_incorrect_credentials), 
                                            getString(R.string.custom_button_text));
  	return dialog;
  }
  
	/**
	 * Maps a detailed error code to a ready dialog, or returns null for a null or unrecognised
	 * code so the caller falls back to an unknown-error toast. Some branches also clear the form's
	 * invite-code field, and the shared-device branch rewrites a preference.
	 */
	private AlertDialog handleInviteCodeError(String errorCode) {
		AlertDialog dialog = null;
	    // Both codes share one dialog builder; for example "ERR_CLI_LOCKOUT" passes false and
	    // yields the lockout dialog.
	    if ("ERR_CLI_DEVICE_LIMIT".equals(errorCode)||"ERR_CLI_LOCKOUT".equals(errorCode))
	    	dialog = prepareUpgradeAccountDialog("ERR_CLI_DEVICE_LIMIT".equals(errorCode));
	    else if ("Network-Error".equals(errorCode)) 
	    	dialog = prepareNetworkErrorDialog();
	    else if ("ERR_CLI_INVALID_CRED".equals(errorCode)) 
	    	dialog = prepareSignInFailedDialog();
	    else if ("ERR_CLI_SHARED_NOT_ENABLED".equals(errorCode)) {
	    	dialog = DialogBuilder.buildSharedDevicePremiumOnlyError(this);
	      // Resets device_type to "private", the value onScanFromTextureViewFragment sends with
	      // the next QR provisioning.
	      OnePreference.setPreferencesString(this, "device_type", "private");
		} else if ("ERR_CLI_DEVICE_NOT_ENABLED".equals(errorCode)) {
			resetEditTextIfLoginFragment();
			dialog = DialogBuilder.buildDesktopOnlyProvisionErrorDialog(this);
		} else if ("ERR_CLI_NO_LICENSE".equals(errorCode)) {
			resetEditTextIfLoginFragment();
			dialog = DialogBuilder.buildErrorDialog(
			this, 
			getString(R.string.error_no_License_title),
			getString(R.string.error_no_License_body), 
			getString(R.string.custom_button_text));
		} else if ("ERR_SVR_USER_DISABLED".equals(errorCode) ||
				"ERR_SVR_USER_DELETED".equals(errorCode))
		{
			resetEditTextIfLoginFragment();
			dialog = DialogBuilder.buildErrorDialog(
					this, 
					getString(R.string.error_sign_in_failed),
					getString(R.string.error_disabled_account_body), 
					getString(R.string.custom_button_text));
		} else if ("ERR_CLI_EXPIRED_CRED".equals(errorCode)) {
			dialog = DialogBuilder.buildQRExpiredDialog(this);
		} else if ("ERR_SVR_AD_UNAVAILABLE".equals(errorCode)) {
			dialog = DialogBuilder.buildErrorDialog(
            this, 
            getString(R.string.error_sign_in_failed),
            getString(R.string.error_ad_auth_unable_to_validate_credentials), 
            getString(R.string.label_ok));
		} else if ("ERR_CLI_EXPIRED_AD_CRED".equals(errorCode))
		{
			dialog = DialogBuilder.buildErrorDialog(this, 
            getString(R.string.error_sign_in_failed),
            getString(R.string.error_ad_auth_password_expired), 
            getString(R.string.label_ok));
		}
		return dialog;
	}
		
	/**
	 * For example code "X" gives the unknown-error text followed by ": X"; a null code gives the
	 * text alone.
	 */
	private String getUnknownErrorText(String errorCode){
		return  getString(R.string.error_unknown) + (errorCode!=null?": "+errorCode:"");
	}
		
	/**
	 * context is the whole argument array from onLoginActionCompleted, so context[0] repeats
	 * errorCode and any detailed code sits at context[1]. A dialog, when one is built, is shown
	 * instead of the toast.
	 */
	private void handleErrorEvent(String errorCode, Object... context) {

		String errorMessage = null;
		AlertDialog dialog = null;
	    
		switch (errorCode) {
		// An expired invite builds no dialog, so it falls through to the toast branch below.
		case "ERR_CLI_EXPIRED_INVITE":
			errorMessage  =  getString(R.string.error_expired_credentials);
			break;

		case "Network-Error":
		    errorMessage  =  getString(R.string.error_network);
		    dialog = prepareNetworkErrorDialog();
		    break;

		case "Invite-Code-Error":

		    // With a single argument errorMessage stays null, handleInviteCodeError returns null
		    // and the toast shows the bare unknown-error text.
		    if (context.length > 1)
		    	errorMessage = context[1].toString();
		    dialog = handleInviteCodeError(errorMessage);
		    if (dialog == null)
		    	errorMessage = getUnknownErrorText(errorMessage);
		    break;
		default :
		    errorMessage = getUnknownErrorText(errorCode);
		}

		// The dismiss listener restarts the QR preview once the user closes the dialog; without a
		// dialog the preview restarts at once and the message shows as a long toast.
		if (dialog != null) {
			dialog.setOnDismissListener(dialogDismissListener);
		    if (!dialog.isShowing())
		    	dialog.show();
		} else {
		    restartQRCodeScanFragmentPreview();
		    Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * On success the launch state is called twice, first with the result, username and arguments
	 * and then with no result, fetching the current state anew each time. On failure the first
	 * argument is the error code; an empty argument list is ignored.
	 */
	private void onLoginActionCompleted(boolean success, Object... arg0) {
		Log.d("Login Action Callback", "Login: " + success);

		if (success) {
			LaunchingStateController.getCurrentState().nextState(this, success,_username, arg0);
			
			LaunchingStateController.getCurrentState().nextState(this);
			ModelInterfaceSystem.toShowSlownessWarning();
		} else {
			if (arg0.length > 0) {
				String errorCode = arg0[0].toString();
				handleErrorEvent(errorCode, arg0);
			}
		}
	}
	
  @Override
  public void onSystemEvent(String event, Object... context)
  {
      // context[0] is expected to hold the event's own argument array, which is passed on as it
      // is; Session-Started takes the success path and Invite-Code-Error the failure path.
      Object[] arg0 = (Object[])context[0];
      
      if ("Session-Started".equals(event)) {
          onLoginActionCompleted(true, arg0);
      } else if ("Invite-Code-Error".equals(event)) {
          onLoginActionCompleted(false, arg0);
      } else
        Log.w("Login", "onSystemEvent - Unknown event: " + event);
  }

  @Override
  public void registerSystemEvents(ApplicationInterface.SystemInterfaceCallback cb)
  {
      // Dropping any earlier registration first keeps repeated calls from leaving two handlers
      // active.
      unregisterSystemEvents();
      
      mSystemEventContext = ApplicationInterface.registerApplicationEventHandler(this,
              "Session-Started", 
              "Invite-Code-Error");
  }
  
  @Override
  public void unregisterSystemEvents()
  {
      if (mSystemEventContext != null)
      {
          Log.d("Login", "unregister event handler result: "
                  + ApplicationInterface.unregisterApplicationEventHandler(mSystemEventContext));
          mSystemEventContext = null;
      }
  }
  
	/**
	 * The waiting dialog is dismissed for every action name, before the result is checked.
	 */
	@Override
  public void onActionCallback(String actionName, Object... context) {
	   	
	   	// hide dialog
		if (_waitingDialog != null)
		{
			_waitingDialog.dismiss();
			_waitingDialog = null;
		}
	   		   	
		boolean success = false;
		// Callbacks wrap their arguments, so the first element is unpacked as the real argument
		// array.
		if(context!=null  && context.length > 0 && context instanceof Object[] ){
			context = (Object[]) context[0];
		}
			
		// Only the three provisioning actions report a result. For example {"success"} gives true,
		// while {"Invite-Code-Error", "ERR_CLI_LOCKOUT"} gives false and handleErrorEvent then
		// shows the lockout dialog.
		if ("set-login-credentials".equals(actionName) 
    		|| "set-invite-code".equals(actionName)
    		|| "provision-device".equals(actionName)) {
		   	
        	success = context != null && context.length > 0 && "success".equals(context[0]);
        	onLoginActionCompleted(success, context);  
   	}
   } 

	/**
	 * Provisioning starts before the dialog and username are stored; the result comes back later
	 * through onActionCallback or onSystemEvent, which read these fields.
	 */
	@Override
	public void onLoginFromFragment(final ProgressDialog dialog, String usernameParam, String server, String password, String inviteCode) {
		// provision the device with the entered credentials
		ApplicationInterface.provisionDevice(this, usernameParam, server, password, inviteCode);
		_waitingDialog = dialog;
		_username = usernameParam;
	}

	/**
	 * The QR path leaves _username as it was and sends the stored device_type preference along
	 * with the code.
	 */
	@Override
	public void onScanFromTextureViewFragment(final ProgressDialog dialog, String qrCode, String server) {
		
		// provision the device with the scanned QR code
		_waitingDialog = dialog;
		ApplicationInterface.provisionDeviceByQRCode(this, qrCode, server, OnePreference.getPreferencesString(this, "device_type"));
	}
	
	/**
	 * Restarts the QR preview when an error dialog closes; handleErrorEvent sets it on every
	 * dialog it shows.
	 */
	public DialogInterface.OnDismissListener dialogDismissListener = new DialogInterface.OnDismissListener() {

		@Override
		public void onDismiss(DialogInterface dialogInterface) {
			restartQRCodeScanFragmentPreview();
		}
	};
}
