/*
 * Collects a recovery code and submits it with ApplicationInterface.recoverPin. A non-cancelable
 * wait dialog stays up until the verification result returns to onActionCallback. Every result,
 * success or not, is handed to the current launching state's nextState, which decides what
 * follows. The sign-in button tracks the text field, and a reset link opens a confirmation
 * fragment. Back does not return to an earlier screen; it requests exit and finishes.
 */
package com.zenvovo.Messaging;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.FragmentManager;

import com.zenvovo.Messaging.UI.Model.ModelInterfaceSystem;
import com.zenvovo.Messaging.UI.Model.context.ApplicationInterface;
import com.zenvovo.Messaging.controller.LaunchingStateController;
import com.zenvovo.Messaging.fragments.dialog.ResetConfirmationDialogFragment;
import com.zenvovo.compatibility.CortextActivity;

public class PinLockRecovery extends CortextActivity implements View.OnClickListener,
        ApplicationInterface.ApplicationActionCallback {

    private Button _buttonLogin;
    private ProgressDialog _waitingDialog;
    private EditText _editTextRecovery;
    private View _resetApplication;
    /**
     * The only event name onActionCallback acts on; other events are logged as warnings.
     */
    private static String PIN_VERIFICATION_RESULT_EVENT = "PIN-Verification-Result";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pinlock_recovery);
        _editTextRecovery = (EditText) findViewById(R.id.recovery_code);
        _buttonLogin = (Button) findViewById(R.id.button_signin);
        _resetApplication = findViewById(R.id.reset_application);

        _editTextRecovery.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Enable sign in only when a recovery code is entered
                _buttonLogin.setEnabled(s.length() > 0);
            }
        });

        _resetApplication.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fm = getSupportFragmentManager();
                ResetConfirmationDialogFragment resetConfirmationDialog = new ResetConfirmationDialogFragment();
                // The tag names this fragment within the support FragmentManager.
                resetConfirmationDialog.show(fm, "reset_confirmation_dialog");
            }
        });

        _buttonLogin.setOnClickListener(this);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK: {
            // Back exits the application
            ModelInterfaceSystem.requstExitOnFinish();
            finish();
            // Returning true keeps super.onKeyDown from handling the back key again.
            return true;
        }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        // popup wait dialog
        if (_waitingDialog == null) {
            // Created on the first click only. The true argument makes it indeterminate, and
            // setCancelable(false) keeps it showing until onActionCallback dismisses it.
            _waitingDialog = ProgressDialog.show(this, getResources().getString(R.string.pin_recovery_progress_title),
                    getResources().getString(R.string.label_please_wait), true);
            _waitingDialog.setCancelable(false);

        }
        // show wait dialog
        _waitingDialog.show();
        // Sends the field text as typed. The button is enabled only while that text is non-empty
        // after an edit.
        ApplicationInterface.recoverPin(this, _editTextRecovery.getText().toString());
    }

    @Override
    public void onActionCallback(String event, Object... args) {
        // args[0] must hold the result array, and values[0] is the status string.
        Object[] values = (Object[]) args[0];
        if (event.equals(PIN_VERIFICATION_RESULT_EVENT)) {
            // Dismissed before anything else, so the wait dialog closes whatever the outcome.
            if (_waitingDialog != null && _waitingDialog.isShowing()) {
                _waitingDialog.dismiss();
            }
            boolean verificationSuccess = values[0].toString().equals("success")
                    || values[0].toString().equals("success-using-recovery-pin");
            // Either success string counts as success, and the third argument is always false. A
            // failure is also forwarded to nextState rather than handled on this screen.
            LaunchingStateController.getCurrentState().nextState(this, verificationSuccess, false);
        } else {
            Log.w("PinLockRecovery", "onSystemEvent - Unknown event: " + event);
        }
    }
}
