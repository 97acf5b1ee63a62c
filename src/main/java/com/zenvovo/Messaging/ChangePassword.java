/*
 * Runs a three-field password change: old password, new password and confirmation. When the old
 * field loses focus, its text goes to ApplicationInterface.verifyPassword. The answer comes back
 * through onActionCallback as "verify-password" and sets the old-password flag, the indicator and
 * the button state. The new password is checked locally with ModelUtility.isValidPassword, and the
 * confirmation is compared on focus loss or IME Done. Submit calls
 * ApplicationInterface.setPassword only when all three flags are set, and that result returns as
 * "set-provision-credentials". A tap on a failed indicator clears its field.
 */
package com.zenvovo.Messaging;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvovo.Messaging.UI.Model.ModelUtility;
import com.zenvovo.Messaging.UI.Model.context.ApplicationInterface;
import com.zenvovo.compatibility.ActionBarController;
import com.zenvovo.compatibility.CortextActivity;

public class ChangePassword extends CortextActivity implements ApplicationInterface.ApplicationActionCallback {
    private EditText _oldPassword;
    private EditText _newPassword;
    private EditText _confirmPassword;
    private Button _changePasswordButton;
    /**
     * _tempNewPassword holds the last new-password text that passed validation, and
     * _newPasswordString holds it once the confirmation matched. _oldPasswordString is the old
     * password the server accepted. Submission sends these stored values, not the current field
     * texts.
     */
    private String _newPasswordString = "", _oldPasswordString = "", _tempNewPassword = "";
    // The old password text sent with the latest verification request.
    private String _pendingOldPassword = "";
    /**
     * These three flags gate submission in showWarning. Each one is set by its indicator method.
     */
    private boolean _oldPasswordChecked = false;
    private boolean _newPasswordChecked = false;
    private boolean _confirmChecked = false;
    private ImageView _imageOldPasswordIndicator;
    private ImageView _imageNewPasswordIndicator;
    private ImageView _imageNewPasswordConfirmIndicator;
    private ActionBarController _actionbarController;
    /**
     * This stays null until the first change request.
     */
    private ProgressDialog _waitingDialog;
    private ProgressBar _verifyPasswordProgressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_setting_change_password);

        _actionbarController = ActionBarController.getNewInstance(this);
        _actionbarController.setHomeUpEnabled(true);
        _actionbarController.setTitle(getString(R.string.page_change_password));

        _oldPassword = (EditText) findViewById(R.id.old_password_edit_text);
        _newPassword = (EditText) findViewById(R.id.new_password_edit_text);
        _confirmPassword = (EditText) findViewById(R.id.new_password_confirm_edit_text);

        // Each hint is wrapped in small tags, so it renders smaller than the typed text.
        _oldPassword.setHint(Html.fromHtml("<small>" + this.getString(R.string.old_password_hint) + "</small>"));
        _newPassword.setHint(Html.fromHtml("<small>" + this.getString(R.string.new_password_hint) + "</small>"));
        _confirmPassword.setHint(Html.fromHtml("<small>" + this.getString(R.string.new_passowrd_confirm_hint) + "</small>"));
        _changePasswordButton = (Button) findViewById(R.id.change_password_button);

        // The button and each indicator get their own ChangePasswordListener, which dispatches on
        // the view id.
        _changePasswordButton.setOnClickListener(new ChangePasswordListener());
        setupProgressBar();
        setupEditText();
        setupIndicator();
    }

    public void setupProgressBar() {
        _verifyPasswordProgressBar = (ProgressBar) findViewById(R.id.verify_password_progressbar);
        // Hidden until a verification request is in flight.
        _verifyPasswordProgressBar.setVisibility(View.GONE);
    }

    public void setupIndicator() {
        _imageNewPasswordIndicator = (ImageView) findViewById(R.id.new_password_indicator);
        _imageOldPasswordIndicator = (ImageView) findViewById(R.id.old_password_indicator);
        _imageNewPasswordConfirmIndicator = (ImageView) findViewById(R.id.new_password_confirm_indicator);

        // The indicators double as clear buttons for fields whose check failed.
        _imageNewPasswordIndicator.setOnClickListener(new ChangePasswordListener());
        _imageOldPasswordIndicator.setOnClickListener(new ChangePasswordListener());
        _imageNewPasswordConfirmIndicator.setOnClickListener(new ChangePasswordListener());

    }

    public void setupEditText() {
        // Only the confirm field reacts to IME Done, while all three fields validate when they
        // lose focus.
        _confirmPassword.setOnEditorActionListener(new OnEditCompleteListener());
        _oldPassword.setOnFocusChangeListener(new OnLostFocusListener());
        _newPassword.setOnFocusChangeListener(new OnLostFocusListener());
        _confirmPassword.setOnFocusChangeListener(new OnLostFocusListener());
    }

    private class OnEditCompleteListener implements TextView.OnEditorActionListener {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            switch (actionId) {
                case EditorInfo.IME_ACTION_DONE:
                    if (v.getId() == R.id.new_password_confirm_edit_text) {
                        boolean compareConfirm = isNewPasswordMatch();
                        setConfirmIndicator(_imageNewPasswordConfirmIndicator, compareConfirm);
                        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.hideSoftInputFromWindow(_confirmPassword.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                    return true;
                default:
                    return false;
            }
        }
    }

    private class OnLostFocusListener implements View.OnFocusChangeListener {
        @Override
        public void onFocusChange(View view, boolean gotFocus) {
            if (!gotFocus) {
                switch (view.getId()) {
                    case R.id.old_password_edit_text:
                        if (_oldPassword.getText().toString() != null) {
                            // Each time the old field loses focus, its text is sent to the server
                            // for verification, even when it is unchanged.
                            startVerifyPassword(_oldPassword.getText().toString());
                        }
                        break;
                    case R.id.new_password_edit_text:
                        boolean isNewConfiguationVaild = false;
                        if (_newPassword.getText().toString() != null) {
                            // The new password is checked locally only, with no server request.
                            isNewConfiguationVaild = isNewPasswordGood(_newPassword.getText().toString());
                        }
                        setNewPasswordIndicator(_imageNewPasswordIndicator, isNewConfiguationVaild);
                        break;
                    case R.id.new_password_confirm_edit_text:
                        boolean compareConfirm = isNewPasswordMatch();
                        setConfirmIndicator(_imageNewPasswordConfirmIndicator, compareConfirm);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    private class ChangePasswordListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.old_password_indicator:
                    // A field is cleared and refocused only when its check failed; a tap on a
                    // passed check does nothing.
                    if (!_oldPasswordChecked) {
                        _oldPassword.setText("");
                        _oldPassword.requestFocus();
                    }
                    break;
                case R.id.new_password_indicator:
                    if (!_newPasswordChecked) {
                        _newPassword.setText("");
                        _newPassword.requestFocus();
                    }
                    break;
                case R.id.new_password_confirm_indicator:
                    if (!_confirmChecked) {
                        _confirmPassword.setText("");
                        _confirmPassword.requestFocus();
                    }
                    break;
                case R.id.change_password_button:
                    // If either field held focus, clearing it fires its focus-loss listener, so
                    // its check reruns before showWarning reads the flags.
                    _newPassword.clearFocus();
                    _confirmPassword.clearFocus();
                    showWarning();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Shows a short toast centred on the screen.
     */
    private void _displayWaringing(int id) {
        Toast message = Toast.makeText(this, getString(id), Toast.LENGTH_SHORT);
        message.setGravity(Gravity.CENTER, 0, 0);
        message.show();
    }

    public boolean isNewPasswordGood(String password) {
        return ModelUtility.isValidPassword(password);
    }

    public boolean isNewPasswordMatch() {
        // This checks the last validated new password (_tempNewPassword), not the current field
        // text, and requires both current field texts to be equal.
        return isNewPasswordGood(_tempNewPassword) && _newPassword.getText().toString().equals(_confirmPassword.getText().toString());
    }

    public void setOldPasswordIndicator(ImageView imageOldPasswordIndicator, boolean isOldPasswordCorrect) {
        // Only this method enables or disables the change button. On success it records the text
        // sent with the latest request as the accepted old password.
        _oldPasswordChecked = isOldPasswordCorrect;
        if (isOldPasswordCorrect) {
            imageOldPasswordIndicator.setImageResource(R.drawable.btn_check_on);
            _changePasswordButton.setEnabled(true);
            _oldPasswordString = _pendingOldPassword;
        } else {
            imageOldPasswordIndicator.setImageResource(R.drawable.clear_search);
            _changePasswordButton.setEnabled(false);
        }
        imageOldPasswordIndicator.setVisibility(View.VISIBLE);
    }

    public void setNewPasswordIndicator(ImageView imageNewPasswordIndicator, boolean isNewPasswordCorrect) {
        if (isNewPasswordCorrect) {
            imageNewPasswordIndicator.setImageResource(R.drawable.btn_check_on);
            // Snapshots the validated text. If it differs from the already confirmed value, the
            // confirmation has to be matched again. For example, with "Secret1!" confirmed and the
            // field changed to a valid "Secret2!", _confirmChecked drops to false.
            _tempNewPassword = _newPassword.getText().toString();
            _newPasswordChecked = true;
            if (!_tempNewPassword.equals(_newPasswordString)) {
                _confirmChecked = false;
            }
        } else {
            imageNewPasswordIndicator.setImageResource(R.drawable.clear_search);
            // A failed new password also clears the confirmation flag, so both fields must pass
            // again.
            _tempNewPassword = "";
            _newPasswordChecked = false;
            _confirmChecked = false;
            _displayWaringing(R.string.error_new_password_not_good);
        }
    }

    public void setConfirmIndicator(ImageView imageNewPasswordConfirmIndicator, boolean isConfirmRight) {
        if (isConfirmRight) {
            imageNewPasswordConfirmIndicator.setImageResource(R.drawable.btn_check_on);
            // The confirmed value is the validated snapshot, not the confirm field text.
            _newPasswordString = _tempNewPassword;
            _confirmChecked = true;
        } else {
            imageNewPasswordConfirmIndicator.setImageResource(R.drawable.clear_search);
            _displayWaringing(R.string.error_new_password_not_confirmed);
            _confirmChecked = false;
        }
    }

    public void startChangePassword(String current, String newValue) {
        // The dialog is cancelable and is dismissed in onChangePasswordFinish.
        _waitingDialog = ProgressDialog.show(this, getResources().getString(R.string.change_progress_title),
                getResources().getString(R.string.label_please_wait), true);
        _waitingDialog.setCancelable(true);
        _waitingDialog.show();

        // The result comes back through onActionCallback with action "set-provision-credentials".
        ApplicationInterface.setPassword(this,current, newValue);
    }

    public void startVerifyPassword(String currentpassword) {
        // The indicator is swapped for a spinner. The sent text is kept so that a success records
        // exactly what the server checked, even if the field is edited meanwhile.
        _imageOldPasswordIndicator.setVisibility(View.GONE);
        _verifyPasswordProgressBar.setVisibility(View.VISIBLE);
        _pendingOldPassword = currentpassword;
        ApplicationInterface.verifyPassword(this,currentpassword);
    }

    /**
     * On failure, error[0] of "not-connected" shows the connection warning. Otherwise error[1] is
     * shown as text, with an extra connection toast when it is "service-unavailable". A failure
     * with a single element other than "not-connected" shows nothing.
     */
    public void onChangePasswordFinish(boolean valid, Object... error) {
        if (_waitingDialog != null) {
            _waitingDialog.dismiss();
        }
        if (valid) {
            Toast.makeText(this, getString(R.string.password_changed), Toast.LENGTH_LONG).show();
        } else {
            if (error != null && error.length > 0) {
                if ("not-connected".equals(error[0])) {
                    _displayWaringing(R.string.error_password_change_not_connected);
                } else if (error.length > 1) {
                    String note = error[1].toString();
                    Toast.makeText(this, note, Toast.LENGTH_LONG).show();
                    if (note.equals(("service-unavailable"))){
                        Toast.makeText(this, getString(R.string.error_password_change_not_connected) , Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    public void onVerifyPasswordFinish(boolean isOldPasswordGood, Object... error) {
        // The spinner is hidden, and setOldPasswordIndicator makes the indicator visible again.
        _verifyPasswordProgressBar.setVisibility(View.GONE);
        _oldPasswordChecked = isOldPasswordGood;
        setOldPasswordIndicator(_imageOldPasswordIndicator, isOldPasswordGood ? true : false);
        if (!isOldPasswordGood) {
            // The message depends on whether error[0] is "not-connected" or the password was
            // simply wrong.
            _displayWaringing((error != null && error.length>0 && "not-connected".equals(error[0])) ? R.string.error_password_change_not_connected : R.string.error_old_password_failed);
        }
    }

    private void showWarning() {
        // If the old field was edited after verification, the check is revoked and the button
        // disabled before the flags are read. For example, with "pw1" verified and the field now
        // holding "pw2", submission is blocked with the old-password warning.
        if (!_oldPassword.getText().toString().equals(_oldPasswordString)) {
            setOldPasswordIndicator(_imageOldPasswordIndicator, false);
        }
        if (_oldPasswordChecked && _newPasswordChecked && _confirmChecked) {
            startChangePassword(_oldPasswordString, _newPasswordString);
        }

        // At most one warning is shown, and the old password takes precedence.
        if (!_oldPasswordChecked) {
            _displayWaringing(R.string.error_old_password_failed);
        } else if (!_confirmChecked) {
            _displayWaringing(R.string.error_new_password_not_confirmed);
        }
    }

    @Override
    public void onActionCallback(String action, Object... params) {
    	Log.v("test", "test!!");
        // The first parameter is unwrapped as an Object[] and replaces params, so results arrive
        // nested, with the status string in the first inner element.
        if(params != null && params.length > 0){
    		params =(Object[])params[0];
    	}
        if ("set-provision-credentials".equals(action)) {
        	Log.v("change password result", params[0].toString());
           // On success the screen closes right after the success toast.
           if ("success".equals(params[0])) {
           	Log.v("test", "success");
        	   onChangePasswordFinish(true, params);	
        	   finish();
           } else {
        	   Log.v("test", "failed");
        	   onChangePasswordFinish(false, params);
           }
        }
        // The verification status is compared by its string form.
        if("verify-password".equals(action) ){
        	Log.v("verify-result", params[0].toString());
        	if ("success".equals(params[0].toString())) {
                onVerifyPasswordFinish(true, params);   	
            } else {
                onVerifyPasswordFinish(false, params);
            }
        }
    }
}
