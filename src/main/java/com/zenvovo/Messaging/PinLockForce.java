/*
 * Asks for the existing PIN and checks it through ApplicationInterface.verifyPin; the result
 * returns to onActionCallback, which hands it to handlePinSucess or handlePinFailure. On success
 * the PIN is marked accepted, and the first matching case runs in this order: a recovery result
 * advances the launching state, a restriction can disable the PIN, PinLock can be opened to set a
 * new PIN, or a weak code under the strong policy keeps the screen open. Otherwise the screen
 * finishes. On failure the screen shows the remaining tries and, outside ENTER_PIN_CODE_STATE,
 * warns at one try left and moves to PinLockRecovery at zero. The "device_type" preference decides
 * whether the forgot-code link or the sign-out link is offered.
 */
package com.zenvovo.Messaging;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvovo.Messaging.UI.Model.Log;
import com.zenvovo.Messaging.UI.Model.ModelInterfaceSystem;
import com.zenvovo.Messaging.UI.Model.context.ApplicationInterface;
import com.zenvovo.Messaging.UI.Model.context.store.PreferencesInfoStore;
import com.zenvovo.Messaging.UI.Model.object.OnePreference;
import com.zenvovo.Messaging.UI.Utils.WeakPinCodeList;
import com.zenvovo.Messaging.UI.View.Dialog.DialogBuilder;
import com.zenvovo.Messaging.UI.View.Dialog.SignOutDialogAdapter;
import com.zenvovo.Messaging.UI.View.UnlockCode;
import com.zenvovo.Messaging.controller.LaunchingStateController;
import com.zenvovo.compatibility.CortextActivity;

import java.util.ArrayList;

public class PinLockForce extends CortextActivity implements UnlockCode.OnUnlockCodeSetListener, View.OnClickListener,
        ApplicationInterface.ApplicationActionCallback {
    /**
     * Read in onCreate and again in onNewIntent. It defaults to false here, so back is ignored
     * unless a caller opts in.
     */
    public static final String KEY_ALLOW_EXIT = "allow_exit";
    /**
     * When true, a plain successful verification opens PinLock to set a new PIN instead of simply
     * finishing.
     */
    public static final String LAUNCH_PINSET = "launch_pinset";
    public static final String KEY_PIN_LOCK_PIN = "pin";
    private static String PIN_VERIFICATION_RESULT_EVENT = "PIN-Verification-Result";
    public boolean _allowExit;
    public boolean _launchPinset;
    private UnlockCode _unlockCode;
    private TextView _attemptsRemaining;
    /**
     * The last entered code, kept so handlePinSucess can test it against the strong policy once
     * the asynchronous result arrives.
     */
    private String _unLockCode;
    private View _forgotCode;
    private View _signOut;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pinlock_force);

        // Rendering the UI
        _unlockCode = (UnlockCode) findViewById(R.id.pinlock_unlock_code);
        _attemptsRemaining = (TextView) findViewById(R.id.pinlock_attempts_remaining);
        _forgotCode = findViewById(R.id.pinlock_forgot_code);
        _signOut = findViewById(R.id.pinlock_sign_out);

        // Check if we should allow exiting the PinLock
        _allowExit = getIntent().getBooleanExtra(KEY_ALLOW_EXIT, false);

        // Check if we should launch pin set after finishing
        _launchPinset = getIntent().getBooleanExtra(LAUNCH_PINSET, false);

        // Setup the listeners
        _forgotCode.setOnClickListener(this);
        _signOut.setOnClickListener(this);

        // Set the Unlock Code listener
        _unlockCode.setOnUnlockCodeSetListener(this);

        // Setup Sign out
        setupSignOut();
        setupForgotCode();
    }

    /**
     * Hides the forgot-code link on "shared" devices, while setupSignOut hides sign-out on every
     * other device type. The two links are therefore offered for opposite values of the same
     * preference.
     */
    public void setupForgotCode() {
        final String deviceType = OnePreference.<String> getPreferencesString(this, "device_type");

        if (deviceType.equals("shared")) {
            _forgotCode.setVisibility(View.GONE);
        }
    }

    public void setupSignOut() {
        final String prefix = getResources().getString(R.string.pinlock_sign_out);

        final String currentUsername = OnePreference.<String> getPreferencesString(this, "current_user_name");

        final String deviceType = OnePreference.<String> getPreferencesString(this, "device_type");

        ((TextView) _signOut).setText(prefix + " " + currentUsername);
        if (!deviceType.equals("shared")) {
            _signOut.setVisibility(View.GONE);
        }
    }

    /**
     * A re-delivered intent can change whether back may leave the screen. LAUNCH_PINSET is not
     * re-read, so the value from onCreate stays in effect.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Check if we should allow exiting the PinLock
        _allowExit = intent.getBooleanExtra(KEY_ALLOW_EXIT, false);
    }

    /**
     * If the PIN is already marked accepted, the screen closes at once instead of asking again.
     * handlePinSucess clears that mark in its weak-PIN branch, which keeps this screen up.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (ModelInterfaceSystem.isPinAccepted()) {
            finish();
        } else {
            _unlockCode.onResume();
        }
    }

    /**
     * Back is swallowed unless _allowExit is set. When it is set, finish() is called and control
     * still reaches super.onKeyDown.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK: {
            if (!_allowExit) {
                return true;
            } else {
                finish();
            }

            break;
        }
        }

        return super.onKeyDown(keyCode, event);
    }

    // Handle the locking
    @Override
    public void onUnlockCodeSet(String code) {
        // Verify the entered code
        _unLockCode = code;
        // Nothing on screen changes until the verification result reaches onActionCallback.
        ApplicationInterface.verifyPin(PinLockForce.this, code);
    }

    @Override
    public void onActionCallback(String event, Object... args) {
        Log.d("PinLockForce", "Event: " + event);
        boolean verificationSucess = false;
        // args[0] must hold the result array. Its first element is the status, and
        // handlePinFailure reads a try count and a recovery marker from the later elements.
        Object[] values = (Object[]) args[0];
        if (event.equals(PIN_VERIFICATION_RESULT_EVENT)) {
            Log.d("PinLockForce", "size of values: " + String.valueOf(values.length));
            if (values.length > 0)
                Log.d("PinLockForce", "value 0: " + values[0]);
            if (values.length > 1)
                Log.d("PinLockForce", "value 1: " + values[1]);
            if (values.length > 2)
                Log.d("PinLockForce", "value 2: " + values[2]);
            // Both "success" and "success-using-recovery-pin" count as success. Every other
            // status, including unknown ones, goes to handlePinFailure.
            if (values[0].toString().equals("success") || values[0].toString().equals("success-using-recovery-pin")) {
                verificationSucess = true;
            }
            if (verificationSucess) {
                handlePinSucess(verificationSucess, values);
            } else {
                handlePinFailure(verificationSucess, values);
            }
        } else {
            Log.d("PinLockForce", "onSystemEvent - Unknown event: " + event);
        }

    }

    /**
     * Only the first matching branch runs. Example: values {"success", x, "recovery"} takes the
     * recovery branch even when a restriction disables the PIN or _launchPinset is true.
     */
    private void handlePinSucess(boolean verificationSucess, Object... values) {

        // Accepted is set before branching; only the weak-PIN branch below resets it to false.
        ModelInterfaceSystem.setPinAccepted(true);
        boolean isRecoverySuccess = false;
        if (values.length > 2 && "recovery".equals(values[2].toString())) {
            isRecoverySuccess = true;
        }
        Log.d("PinLockForce", "Pin Sucess, Is recovery: " + String.valueOf(isRecoverySuccess));
        // Check for App Restrictions
        cortext.Restrictions restrictions = cortext.getAppRestrictions();
        if (isRecoverySuccess) {
            LaunchingStateController.getCurrentState().nextState(PinLockForce.this, verificationSucess, values);
            finish();
        } else if (restrictions != null && restrictions.getDisablePinRestriction()) {
            ModelInterfaceSystem.UpdatePinSuppression(restrictions.getDisablePinRestriction());
            finish();
        } else if (_launchPinset) {
            Log.d("PinLockForce", "Launch Pin Set");
            // We launch pinset after we confirm the verification
            Intent i = new Intent(PinLockForce.this, PinLock.class);
            startActivity(i);
            _launchPinset = false;
            finish();
        }
        // If strong pin and weak code
        else if (PreferencesInfoStore.getInstance().isPinPolicyStrong()
                && !WeakPinCodeList.pinCodeFilter(_unLockCode)) {
            // The activity stays open with the PIN no longer accepted, so onResume will not
            // auto-finish while the dialog asks for a stronger code.
            _unlockCode.resetSelection();
            DialogBuilder.buildUpdateToStrongPinCodeDialog(this);
            ModelInterfaceSystem.setPinAccepted(false);
        } else {
            Log.d("PinLockForce", "Finish Pin Lock and go back");
            finish();
        }

    }

    /**
     * Every failure first advances the launching state with false, before any on-screen feedback.
     * values[1] is the try count as text, and a third value of "recovery" marks a recovery-code
     * attempt, which gets its own toast instead of the try handling.
     */
    private void handlePinFailure(boolean verificationSucess, Object... values) {
        boolean isRecoverySuccess = false;
        if (values.length > 2 && values[2].toString().equals("recovery")) {
            isRecoverySuccess = true;
        }
        LaunchingStateController.getCurrentState().nextState(PinLockForce.this, verificationSucess, values);
        Log.d("PinLockForce", "Pin Failed, Is recovery: " + String.valueOf(isRecoverySuccess));
        if (isRecoverySuccess) {
            Toast toast = Toast.makeText(this, getResources().getString(R.string.error_incorrect_recovery_code),
                    Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } else {
            // -1 means no count was supplied, and since -1 is also at most 5, a missing count
            // still gets the toast and shake but no attempts text. Example: {"failure", "3"} shows
            // the toast, shakes and sets the attempts text to 3, while {"failure", "8"} does none
            // of these.
            int numTries = -1;
            if (values.length > 1) {
                numTries = Integer.valueOf(values[1].toString());
                Log.d("SystemEvent", "Pin Failed, Tries left: " + String.valueOf(numTries));
            }
            if (numTries <= 5) {
                Toast toast = Toast.makeText(PinLockForce.this,
                        getResources().getString(R.string.error_incorrect_unlock_code), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

                ViewGroup layout = (ViewGroup) this.findViewById(R.id.pinlock_enter_root);

                Animation shakeAnim = AnimationUtils.loadAnimation(this, R.anim.shake);
                layout.startAnimation(shakeAnim);
            }
            if (numTries != -1) {
                if (numTries <= 5) {
                    // Set the failed attempts text and animate
                    if (_attemptsRemaining.getVisibility() != View.VISIBLE) {
                        _attemptsRemaining.setVisibility(View.VISIBLE);
                        Animation fadeInAnim = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
                        _attemptsRemaining.startAnimation(fadeInAnim);
                    }
                    String attempts = String.format(getResources().getString(R.string.pinlock_attempts), numTries);
                    _attemptsRemaining.setText(attempts);
                }
            }

            // The warning and lockout steps are skipped while the state is ENTER_PIN_CODE_STATE.
            // With 1 try left a lockout warning is shown. At 0, "locked" is set, recovery opens
            // once, the launching state moves to recovery, and the screen finishes.
            if (LaunchingStateController.getCurrentState() != LaunchingStateController.LaunchingState.ENTER_PIN_CODE_STATE) {
                if (numTries == 1) {
                    AlertDialog dialog = DialogBuilder.buildPinLockoutDialog(this, null);
                    dialog.show();
                } else if (numTries == 0) {
                    // PIN lockout
                    if (!OnePreference.<Boolean> getPreferencesBoolean("locked")) {
                        OnePreference.setPreferences("locked", true);
                        Intent i = new Intent(PinLockForce.this, PinLockRecovery.class);
                        startActivity(i);
                    }
                    LaunchingStateController.nextState(LaunchingStateController.LaunchingState.RECOVERY_PIN_CODE_STATE);
                    finish();
                }
            }
        }
        // Runs on every failure path, including after finish() at zero tries, so the entry is
        // cleared for the next attempt.
        _unlockCode.resetSelection();
    }

    /**
     * Clears single-session data, resets the application with false, finishes, then requests exit
     * on finish. The context argument is used only for clearing the session data.
     */
    void logoutFromPinLock(Context context) {
        final Context gContext = context;
        // Clean up
        OnePreference.clearSingleSessionData(gContext);
        ApplicationInterface.resetApplication(false);

        // Finish this activity
        finish();
        ModelInterfaceSystem.requstExitOnFinish();
        return;
    }

    /**
     * The forgot-code dialog passes its recovery EditText to the listener as v. The recoverPin
     * result comes back through onActionCallback, where a third value of "recovery" selects the
     * recovery branches.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.pinlock_forgot_code:
            AlertDialog dialog = DialogBuilder.buildRecoverApplicationDialog(PinLockForce.this, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EditText recoveryText = (EditText) v;
                    ApplicationInterface.recoverPin(PinLockForce.this, recoveryText.getText().toString());
                }
            });
            dialog.show();
            break;
        case R.id.pinlock_sign_out:
            AlertDialog signOutDialog = buildLogOutDialog(this);
            signOutDialog.show();
            break;
        }
    }

    /**
     * The list order fixes the click positions: index 0 is the confirm entry and signs out, and
     * index 1 is the deny entry and cancels. Adding or reordering entries requires the switch to
     * match.
     */
    private AlertDialog buildLogOutDialog(Context context) {
        final Context finalContext = context;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        setupDialogTitle(context, builder);
        ArrayList<String> commands = new ArrayList<String>();
        commands.add(context.getResources().getString(R.string.dialog_account_sign_out_confirm));
        commands.add(context.getResources().getString(R.string.dialog_account_sign_out_deny));
        SignOutDialogAdapter adapter = new SignOutDialogAdapter(context, commands);
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                case 0:
                    logoutFromPinLock(finalContext);
                    break;
                case 1:
                    dialog.cancel();
                    break;
                }
            }
        };
        builder.setAdapter(adapter, listener);
        return builder.create();
    }

    /**
     * setPadding takes pixels, while the one-argument setTextSize uses sp, so the two 20s are in
     * different units.
     */
    private void setupDialogTitle(Context context, AlertDialog.Builder builder) {
        TextView title = new TextView(context);
        title.setText(context.getResources().getString(R.string.dialog_account_sign_out_title));
        title.setGravity(Gravity.CENTER);
        title.setPadding(20, 20, 20, 20);
        title.setTextSize(20);
        title.setTextColor(context.getResources().getColor(R.color.selector_blue));
        builder.setCustomTitle(title);
    }
}
