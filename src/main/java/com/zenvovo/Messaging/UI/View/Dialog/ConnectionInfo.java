/*
 * Shows the network state, the time of the last status change and the current domain from
 * NetworkStatusManager, and keeps them current in two ways. A static handler re-reads the values
 * every second while the dialog is showing. A status listener, added in onStart and removed in
 * onStop, refreshes them on each status change. The static _this field holds the most recently
 * created dialog, and both refresh paths write to that instance.
 */
package com.zenvovo.Messaging.UI.View.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.TextView;

import com.zenvovo.Messaging.R;
import com.zenvovo.Messaging.UI.Model.NetworkStatusListener;
import com.zenvovo.Messaging.UI.Model.NetworkStatusManager;

public class ConnectionInfo extends Dialog implements NetworkStatusListener {

    public static final String LOG_TAG = "ConnectionInfo";
    /**
     * Shared with the static handler and setDialogValues, and replaced whenever another
     * ConnectionInfo runs onCreate.
     */
    private static ConnectionInfo _this;
    // Refreshes the shown values once a second while the dialog is showing
    private static Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Once the dialog is hidden, nothing is re-posted, so the once-a-second chain ends by
            // itself.
            if (_this != null && _this.isShowing()) {
                setDialogValues();
                // Each message posts the next one, giving one refresh per second.
                mHandler.sendEmptyMessageDelayed(0, 1000);
            }
        }
    };

    public ConnectionInfo(Context context) {
        super(context);
    }

    public ConnectionInfo(Context context, int theme) {
        super(context, theme);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getContext().getResources().getString(R.string.connection_info));
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        setContentView(R.layout.connection_info);

        // Must be set before setDialogValues, which reads its views through _this.
        _this = this;
        setDialogValues();
        // Starts the refresh chain, and the first tick lands one second after creation.
        mHandler.sendEmptyMessageDelayed(0, 1000);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Register for status changes.
        NetworkStatusManager.getInstance().addNetworkStatusListener(this);
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Stop listening for status changes.
        NetworkStatusManager.getInstance().removeNetworkStatusListener(this);
    }

    /**
     * Looks up the views on _this rather than on the calling object, so every refresh writes to
     * the last created dialog.
     */
    private static void setDialogValues() {
        TextView time = (TextView) _this.findViewById(R.id.connection_info_time_text);
        time.setText(NetworkStatusManager.getInstance().getStatusChangedTimeString());

        TextView state = (TextView) _this.findViewById(R.id.connection_info_state_text);
        state.setText(NetworkStatusManager.getInstance().getNetworkState());

        TextView domain = (TextView) _this.findViewById(R.id.connection_info_domain_text);
        domain.setText(NetworkStatusManager.getInstance().getCurrentDomain());
    }

    // NetworkStatusListener implementation
    // --------------------------------------
    @Override
    public void onNetworkStatusChanged() {
        Log.d(LOG_TAG, "Network status changed: " + NetworkStatusManager.getInstance().getNetworkState());

        // Updates at once instead of waiting up to a second for the next timed refresh.
        setDialogValues();
    }

    /**
     * No shown field depends on connected or directory-loading state, so these callbacks do
     * nothing.
     */
    @Override
    public void onConnectedStatusChanged() {

    }

    @Override
    public void onDirectoryLoadingChanged() {

    }
}
