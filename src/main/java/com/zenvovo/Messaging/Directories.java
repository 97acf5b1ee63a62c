/*
 * Shows the user's directories and lets them join a new one by invite code. onCreate sets the
 * shared DomainListStore to hide its "all" entries, shows it in a non-clickable list, and either
 * hides the add section (when the own contact reports isInAFeration) or wires the add button and
 * prefills any "inviteCode" intent extra. A click runs addDirectory, which shows a progress
 * dialog, stamps the start time and calls ApplicationInterface.joinDomain with this activity as
 * callback. onActionCallback turns "Join-Domain" reports into a result code and posts it to
 * _popupHandler, which dismisses the dialog and shows a toast.
 */
package com.zenvovo.Messaging;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.zenvovo.Messaging.UI.Model.BaseLogger;
import com.zenvovo.Messaging.UI.Model.context.ApplicationInterface;
import com.zenvovo.Messaging.UI.Model.context.liststore.DomainListStore;
import com.zenvovo.Messaging.UI.Model.context.store.PreferencesInfoStore;
import com.zenvovo.Messaging.UI.Model.context.store.SelfInfoStore;
import com.zenvovo.Messaging.controller.ListController;
import com.zenvovo.Messaging.pages.DirectoryListController;
import com.zenvovo.compatibility.ActionBarController;
import com.zenvovo.compatibility.CortextActivity;

public class Directories extends CortextActivity implements
        View.OnClickListener,
        ApplicationInterface.ApplicationActionCallback {

    /**
     * Result codes used as Message.what values for _popupHandler; -1 in onActionCallback means no
     * message.
     */
    public final static int JOIN_FAILED = 0;
    public final static int JOIN_SUCCESS = 1;
    public final static int INVALID_INVITE = 2;
    public final static int EXPIRED_INVITE = 3;
    public final static int NETWORK_ERROR = 4;
    public final static int INVALID_FORMAT = 5;

    private ActionBarController _actionBar;
    private ListController _directoryList;
    private DomainListStore _directoryInterface;
    private EditText _inviteCodeEditText;

    /**
     * Set by addDirectory and read by onActionCallback to keep the dialog up for at least 1.5 s.
     */
    private long _joinRequestStartTime;
    /**
     * Created once on the first join and reused by later joins; dismissed only by _popupHandler.
     */
    private ProgressDialog _joiningDialog;

    /**
     * Only this event name is handled in onActionCallback; any other is logged and ignored.
     */
    private static String JOIN_DOMAIN_EVENT = "Join-Domain";

    /**
     * Cleared at the start of each join so that only the first network error of that attempt shows
     * a toast; later ones still dismiss the dialog silently.
     */
    private boolean _networkProblemMessageShown;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings_add_directory);

        // The store is a shared instance, so these two settings also affect other users of it
        // while this screen is open.
        _directoryInterface = DomainListStore.getInstance();
        _directoryInterface.setManagedAllStateEnabled(false); // don't render the "all" state
        _directoryInterface.setAllDirectoriesEnabled(false);  // don't render "all directories" entry in list

        _actionBar = ActionBarController.getNewInstance(this);
        _actionBar.setHomeUpEnabled(true);
        final String title = getResources().getString(R.string.directories_title);
        _actionBar.setTitle(title);

        _directoryList = new DirectoryListController(findViewById(R.id.list_context), _actionBar);
        _directoryList.setInterface(_directoryInterface);
        _directoryList.setItemClickEnabled(false);
        _directoryList.show();

        _inviteCodeEditText = (EditText) findViewById(R.id.directories_invite_code);

        // check if we are already in a federation and in that case hide the add directory option
        if (SelfInfoStore.getInstance().getContact().isInAFeration()) {
            View addNewDirectoryView = findViewById(R.id.add_new_directory);
            if (addNewDirectoryView != null) {
                addNewDirectoryView.setVisibility(View.GONE);
            }
        } else {

            View addDirectoryButton = findViewById(R.id.directories_add);
            addDirectoryButton.setOnClickListener(this);

            // A prefilled code is not submitted automatically; the user still has to press the add
            // button.
            String inviteCode = getIntent().getStringExtra("inviteCode");
            if (inviteCode != null) {
                _inviteCodeEditText.setText(inviteCode);
            }
        }
    }

    public void addDirectory(String inviteCode)
    {
        // Repeats the onCreate check because the add section is hidden but this method is public.
        if (SelfInfoStore.getInstance().getContact().isInAFeration())
            return;

        PreferencesInfoStore preferencesInfo = PreferencesInfoStore.getInstance();
        // Returns without feedback when the AD_AUTH monetization level is set.
        if (preferencesInfo.getMonetizationLevel(PreferencesInfoStore.MonitizedFeature.AD_AUTH))
            return;

        // An empty code is ignored and no dialog appears.
        if (inviteCode.length() > 0) {
            _networkProblemMessageShown = false;
            if (_joiningDialog != null) {
                _joiningDialog.show();
            } else {
                _joiningDialog = ProgressDialog.show(this,
                        getResources().getString(R.string.directories_joining_title),
                        getResources().getString(R.string.directories_joining_message),
                        true);
            }

            // Must be set before joinDomain, since the callback may arrive and compute the delay
            // from it.
            _joinRequestStartTime = System.currentTimeMillis();

            ApplicationInterface.joinDomain(this, inviteCode);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Hides the list controller shown in onCreate.
        _directoryList.hide();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.directories_add:
                String inviteCode = _inviteCodeEditText.getText().toString();
                addDirectory(inviteCode);
                break;
        }
    }

    @Override
    public void onActionCallback(String event, Object... parameters) {
        // The varargs array wraps a second array that carries the actual report fields.
        Object[] params = (Object[]) parameters[0];
        if (event.equals(JOIN_DOMAIN_EVENT)) {
            // A report that matches none of the cases below, such as "completed" with an unknown
            // status, leaves -1, so no message is posted and the dialog stays open.
            int messageType = -1;
            String status = params[0].toString();
            // For example, "completed", "error", "expired-invite" gives EXPIRED_INVITE, and
            // "completed", "timeout" gives NETWORK_ERROR.
            if ( status.equals("completed")) {
                status = params[1].toString();
                String errorReason = "";
                // The reason is optional; without it an "error" status falls through to
                // JOIN_FAILED.
                if (params.length > 2 && params[2] != null) {
                    errorReason = params[2].toString();
                }

                if (status.equals("error")) {
                    if (errorReason.equals("invalid-invite")) {
                        messageType = INVALID_INVITE;
                    } else if (errorReason.equals("expired-invite")) {
                        messageType = EXPIRED_INVITE;
                    } else if (errorReason.equals("invalid-format")) {
                        messageType = INVALID_FORMAT;
                    } else if (errorReason.equals("network-error")) {
                        messageType = NETWORK_ERROR;
                    } else {
                        messageType = JOIN_FAILED;
                    }
                } else if (status.equals("timeout")) {
                    messageType = NETWORK_ERROR;
                } else if (status.equals("success")) {
                    messageType = JOIN_SUCCESS;
                }
            } else if (params[0].toString().equals("waiting-to-connect")) {
                // Only the "network-unreachable" reason produces a message; other waiting reports
                // are ignored so the dialog keeps spinning.
                String reason = "";
                if (params.length > 1 && params[1] != null) {
                    reason  = params[1].toString();
                }

                if (reason.equals("network-unreachable")) {
                    messageType = NETWORK_ERROR;
                }
            }

            if (messageType != -1) {
                // keep the progress dialog visible for at least 1.5 seconds
                long interval = 1500 - (System.currentTimeMillis() - _joinRequestStartTime);
                // If the join started 400 ms ago the delay is 1100 ms; once more than 1.5 s have
                // passed the delay is negative, and Handler runs the message without waiting.
                _popupHandler.sendEmptyMessageDelayed(messageType, interval);
            }
        } else {
            Log.w("Directories", "onSystemEvent - Unknown event: " + event);
        }
    }

    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * builds the activity; the dialog and toasts are handled there.
     */
    private Handler _popupHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            String message = "";
            // AssertTrue both reports a missing dialog and returns the condition, so dismiss runs
            // only when the dialog exists.
            if (BaseLogger.DefaultLogger.getInstance()
                    .AssertTrue(_joiningDialog != null, "Trying to dismiss an non-existing _joiningDialog ????????")) {
                _joiningDialog.dismiss();
            }
            switch (msg.what) {
                case JOIN_SUCCESS:
                    // Clears the code only on success so a failed code can be corrected and
                    // retried.
                    _inviteCodeEditText.setText(null);
                    message = getResources().getString(R.string.directory_added);
                    break;
                case INVALID_INVITE:
                    message = getResources().getString(R.string.error_add_directory_invalid_invite);
                    break;
                case EXPIRED_INVITE:
                    message = getResources().getString(R.string.error_add_directory_expired_invite);
                    break;
                case INVALID_FORMAT:
                    // The format error shares the invalid-invite text.
                    message = getResources().getString(R.string.error_add_directory_invalid_invite);
                    break;
                case NETWORK_ERROR:
                    // Leaves message empty when a network toast was already shown for this join.
                    if (!_networkProblemMessageShown) {
                        message = getResources().getString(R.string.error_network);
                        _networkProblemMessageShown = true;
                    }
                    break;
                case JOIN_FAILED:
                default:
                    message = getResources().getString(R.string.error_unknown);
            }

            // An empty message means nothing to show, as with a repeated network error.
            if (message != "") {
                Toast toast = Toast.makeText(Directories.this, message, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }

        }

    };
}
