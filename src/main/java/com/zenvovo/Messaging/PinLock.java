/*
 * Lets the user create a new PIN by typing it twice. Once both entries match, it hands the PIN to
 * ApplicationInterface.setPin, and the outcome comes back later through onActionCallback. onCreate
 * picks the prompt texts and visible notices from the intent extras and stored preferences.
 * onUnlockCodeSet runs a two-step cycle kept in _firstUnlockCode: when it is empty the next code
 * is a first entry, otherwise it is a confirmation. A mismatch, or a first entry rejected under
 * the strong PIN policy, clears that field and returns to the first prompt. On a "success" result
 * the preference flags are cleared and the screen either advances the launching state (initial set
 * mode) or finishes.
 */
package com.zenvovo.Messaging;

import android.app.AlertDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvovo.Messaging.UI.Model.ModelInterfaceSystem;
import com.zenvovo.Messaging.UI.Model.context.ApplicationInterface;
import com.zenvovo.Messaging.UI.Model.context.store.PreferencesInfoStore;
import com.zenvovo.Messaging.UI.Model.context.store.SelfInfoStore;
import com.zenvovo.Messaging.UI.Model.object.OneContact;
import com.zenvovo.Messaging.UI.Model.object.OnePreference;
import com.zenvovo.Messaging.UI.Utils.WeakPinCodeList;
import com.zenvovo.Messaging.UI.View.Dialog.DialogBuilder;
import com.zenvovo.Messaging.UI.View.UnlockCode;
import com.zenvovo.Messaging.controller.LaunchingStateController;
import com.zenvovo.compatibility.CortextActivity;

public class PinLock extends CortextActivity implements UnlockCode.OnUnlockCodeSetListener, View.OnClickListener,
        ApplicationInterface.ApplicationActionCallback {

    /**
     * A stored boolean preference, not an intent extra. When true, onCreate shows the directory
     * line or the account-recovered notice, and a successful result resets it to false.
     */
    public static final String KEY_ACCOUNT_RECOVERY = "account_recovery";
    /**
     * An intent extra that defaults to true here, so the back key leaves the screen unless a
     * caller passes false.
     */
    public static final String KEY_ALLOW_EXIT = "allow_exit";
    /**
     * An intent extra. When true, the back key is always refused and a successful result advances
     * the launching state instead of finishing.
     */
    public static final String KEY_INITIAL_PIN_SET = "initial_pin_set";
    /**
     * A preference key that a successful result resets to false.
     */
    public static final String KEY_PIN_POICY_CHANGED = "policy_changed";
    public static final String KEY_LAUNCH_CORTEXT_ON_EXIT = "launch_cortext";
    /**
     * Matched in onActionCallback together with the "set-pin" event name.
     */
    private static String PIN_VERIFICATION_RESULT_EVENT = "PIN-Verification-Result";
    private ViewGroup _unlockCodeRoot;
    private UnlockCode _unlockCode;
    private TextView _unlockCodeText;
    private TextView _pinlockHelp;
    private TextView _memberOfText;
    private TextView _foundAccountText;
    private boolean _initialSetMode;
    private boolean _allowExit;
    private String _enterCode;
    private String _enterCodeConfirm;
    /**
     * Holds the first entry while it awaits confirmation. Null or empty means the next code
     * entered is treated as a first entry.
     */
    private String _firstUnlockCode;
    /**
     * Static, so every PinLock instance in the process shares it and getFlagPinLockRunning can
     * read it without an instance.
     */
    private static boolean _isPinLockRunning = false;
    /**
     * Built on the first help click and reused on later clicks.
     */
    private AlertDialog _helpDialog;
    /**
     * onCreate shows this panel only when the strong policy applies and the create-code branch is
     * not taken. It is hidden again once a matching confirmation is submitted.
     */
    private LinearLayout _strongPinCodeRules;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pinlock);

        // Set before any view lookup, so the flag is already true while the screen is built. An
        // allowed back press or a success result clears it.
        PinLock.setFlagPinLockRunning(true);

        _strongPinCodeRules = (LinearLayout) findViewById(R.id.strong_pin_rules);
        // Check if we are in initial set mode
        _initialSetMode = getIntent().getBooleanExtra(KEY_INITIAL_PIN_SET, false);

        // Check if we should allow exiting the PinLock
        _allowExit = getIntent().getBooleanExtra(KEY_ALLOW_EXIT, true);

        // Unlock code objects
        _unlockCodeRoot = (ViewGroup) findViewById(R.id.pinlock_enter_root);
        _unlockCode = (UnlockCode) findViewById(R.id.pinlock_unlock_code);
        _unlockCodeText = (TextView) findViewById(R.id.pinlock_enter_code);

        // Directory text
        _memberOfText = (TextView) findViewById(R.id.pinlock_memberof_text);

        // Account recovered text
        _foundAccountText = (TextView) findViewById(R.id.pinlock_found_account_text);

        // Help
        _pinlockHelp = (TextView) findViewById(R.id.pinlock_help);
        _pinlockHelp.setOnClickListener(this);

        // Set the Unlock Code listener
        _unlockCode.setOnUnlockCodeSetListener(this);

        // If we are in new account and we have some account info
        if (_initialSetMode && OnePreference.<Boolean> getPreferencesBoolean(KEY_ACCOUNT_RECOVERY)) {
            // Get code prompts and handle the directory name text
            _enterCode = getResources().getString(R.string.pinlock_create_code);
            _enterCodeConfirm = getResources().getString(R.string.pinlock_create_code_confirm);
            OneContact self = SelfInfoStore.getInstance().getContact();

            // The directory line is hidden when there is no self contact, the contact is
            // unaffiliated, or its domain name is null or empty. Otherwise the domain name is
            // formatted into the pinlock_directory string.
            if (self == null || self.isUnaffiliated() || self.getDomainName() == null || self.getDomainName().length() <= 0) {
                _memberOfText.setVisibility(View.GONE);
            } else {
                String directoryText = String.format(getResources().getString(R.string.pinlock_directory), self.getDomainName().toString());
                _memberOfText.setText(directoryText);
            }
        // Else, fill in the text accordingly
        } else {
            // Get code prompts and handle the directory name text
            _enterCode = getResources().getString(R.string.pinlock_enter_new_code);
            _enterCodeConfirm = getResources().getString(R.string.pinlock_enter_new_code_confirm);
            _memberOfText.setVisibility(View.GONE);

            // Handle the account recovered text
            _foundAccountText.setVisibility(View.GONE);
            // Reads the same preference as the branch condition above. This branch sees it true
            // only when not in initial set mode, so the recovered notice appears only on a
            // non-initial launch.
            if (OnePreference.<Boolean> getPreferencesBoolean(KEY_ACCOUNT_RECOVERY)) {
                _foundAccountText.setText(R.string.pinlock_account_recovered);
                _foundAccountText.setVisibility(View.VISIBLE);
            } else {
                // Without recovery, the must-create notice is hidden and the logo is shown in its
                // place.
                findViewById(R.id.pinlock_must_create_text).setVisibility(View.GONE);
                findViewById(R.id.pinlock_cortext_logo).setVisibility(View.VISIBLE);
            }
            
            if (PreferencesInfoStore.getInstance().isPinPolicyStrong()) {
                _strongPinCodeRules.setVisibility(View.VISIBLE);
            }
        }

        // Set the Pin Code entry text
        _unlockCodeText.setText(_enterCode);
    }

    /**
     * Back is consumed with a toast in initial set mode or when exit is disallowed. Otherwise the
     * running flag is cleared before finish, so getFlagPinLockRunning reports false once the
     * screen closes. Every other key, and an allowed back press, still reaches super.onKeyDown.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK: {
            // Don't allow the user to leave if we are in initial PIN set mode or if we want to stay in the PinLock
            if (_initialSetMode || !_allowExit) {
                // If back is pressed, then tell the user they can't go back
                Toast toast = Toast.makeText(this, getResources().getString(R.string.pinlock_error_back_key), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

                return true;
            } else {
                PinLock.setFlagPinLockRunning(false);
                finish();
            }

            break;
        }
        }

        return super.onKeyDown(keyCode, event);
    }

    // Show the help text in a dialog
    @Override
    public void onClick(View v) {
        // The help dialog is created once on the first click and kept; each click then shows it.
        if (_helpDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getResources().getString(R.string.pinlock_help_title));
            builder.setMessage(getResources().getString(R.string.pinlock_help_text));
            _helpDialog = builder.show();
        }
        _helpDialog.show();
    }

    // Handle the locking
    @Override
    public void onUnlockCodeSet(String code) {
        // If this is the first attempt at entering a pin
        if (_firstUnlockCode == null || _firstUnlockCode.length() == 0) {
            // Check if strong pin is required
            if(PreferencesInfoStore.getInstance().isPinPolicyStrong() && !WeakPinCodeList.pinCodeFilter(code)) {
                // Under the strong policy, a first entry for which WeakPinCodeList.pinCodeFilter
                // returns false keeps the cycle at step one. The strong-PIN dialog opens instead
                // of a confirmation prompt.
                _firstUnlockCode = null;
                _unlockCodeText.setText(_enterCode);
                _unlockCode.resetSelection();
                DialogBuilder.buildStrongPinCodeDialog(this);
            } else {
                // Example: with no strong policy, entering 1234 stores it here and switches the
                // prompt to the confirmation text. Entering 1234 again then reaches setPin, while
                // 1243 fails isValidPin and returns the cycle to step one with this field cleared.
                _firstUnlockCode = code;
                _unlockCodeText.setText(_enterCodeConfirm);
                _unlockCode.resetSelection();
            }
        } else {
            // Confirmation entry: set the pin if it matches the first one, otherwise start over
            if (isValidPin(_firstUnlockCode, code)) {
                // The panel is hidden as soon as a matching pair is submitted, before any result
                // arrives. The first entry stays stored, so another code entered afterwards is
                // again treated as a confirmation.
                _strongPinCodeRules.setVisibility(View.GONE);
                // Passes this activity as the callback, so the outcome is expected in
                // onActionCallback.
                ApplicationInterface.setPin(this, code);
            } else {
                _firstUnlockCode = null;
                _unlockCode.resetSelection();
                _unlockCodeText.setText(_enterCode);
            }
        }
    }

    /**
     * Compares the two entries exactly. On a mismatch it also gives feedback itself: a long
     * centered toast and the shake animation on the entry root. a must be non-null;
     * onUnlockCodeSet calls this only when the first entry is non-empty.
     */
    private boolean isValidPin(String a, String b) {
        if (!a.equals(b)) {
            Toast toast = Toast.makeText(this, getResources().getString(R.string.error_unlock_code_mismatch), Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();

            Animation shakeAnim = AnimationUtils.loadAnimation(this, R.anim.shake);
            _unlockCodeRoot.startAnimation(shakeAnim);
            return false;
        }

        return true;
    }

    public static boolean getFlagPinLockRunning() {
        return _isPinLockRunning;
    }

    public static void setFlagPinLockRunning(boolean flag) {
        _isPinLockRunning = flag;
    }

    /**
     * args[0] must hold the result array, so values[0] is the status string; values[1] and
     * values[2] are only logged. Only the "success" and "failure" statuses lead to action. Any
     * other status under a matching event is logged and otherwise ignored.
     */
    @Override
    public void onActionCallback(String event, Object... args) {
        Log.d("PinLock", "Event: " + event);
        Object[] values = (Object[]) args[0];
        if (PIN_VERIFICATION_RESULT_EVENT.equals(event) || "set-pin".equals(event)) {
            Log.d("PinLock", "size of values: " + String.valueOf(values.length));
            if (values.length > 0) {
                Log.d("PinLock", "value 0: " + values[0]);
            }
            if (values.length > 1) {
                Log.d("PinLock", "value 1: " + values[1]);
            }

            if (values.length > 2) {
                Log.d("PinLock", "value 2: " + values[2]);
            }
            if (values[0].equals("success")) {
                // Success marks the PIN accepted and clears the policy-changed, account-recovery
                // and "locked" preferences and the running flag. A later onCreate therefore no
                // longer shows the recovered notice.
                ModelInterfaceSystem.setPinAccepted(true);

                OnePreference.setPreferences(KEY_PIN_POICY_CHANGED, false);
                OnePreference.setPreferences(KEY_ACCOUNT_RECOVERY, false);
                OnePreference.setPreferences("locked", false);
                PinLock.setFlagPinLockRunning(false);
                if (_initialSetMode) {
                    // values[0] is already known to be "success" here, so nextState always
                    // receives true.
                    LaunchingStateController.getCurrentState().nextState(this, values[0].equals("success"));
                } else {
                    finish();
                }
            }

            if (values[0].equals("failure")) {
                Toast toast = Toast.makeText(this, getResources().getString(R.string.error_unlock_code_invalid), Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

                // _firstUnlockCode is not cleared, so the next code entered is checked as a
                // confirmation against the stored first entry.
                _unlockCode.resetSelection();

                // This is the same view already held in _unlockCodeRoot.
                ViewGroup layout = (ViewGroup) this.findViewById(R.id.pinlock_enter_root);

                Animation shakeAnim = AnimationUtils.loadAnimation(this, R.anim.shake);
                layout.startAnimation(shakeAnim);
            }
        } else {
            Log.w("PinLock", "onSystemEvent - Unknown event: " + event);
        }
    }

}
