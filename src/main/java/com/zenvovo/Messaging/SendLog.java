/*
 * Hosts a screen that turns a logging flag on and off and sends logs on demand. The activity only
 * places SendLogFragment into logging_container. The fragment binds a switch to a boolean
 * preference, and when the switch changes it enables or disables the send button to match.
 * Pressing send shows a progress dialog and asks ApplicationInterface to send logs; on the
 * "send-logs" callback it dismisses the dialog and shows a success or failure dialog.
 */
package com.zenvovo.Messaging;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zenvovo.Messaging.UI.Model.context.ApplicationInterface;
import com.zenvovo.Messaging.UI.Model.object.OnePreference;
import com.zenvovo.Messaging.UI.View.CustomClickableView;
import com.zenvovo.Messaging.UI.View.Dialog.DialogBuilder;
import com.zenvovo.compatibility.ActionBarController;
import com.zenvovo.compatibility.CortextActivity;

public class SendLog extends CortextActivity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logging_container);
        ActionBarController.getNewInstance(this).setHomeUpEnabled(true);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        SendLogFragment fragment = new SendLogFragment();
        ft.replace(R.id.logging_container, fragment);
        ft.commit();
    }

    public static class SendLogFragment extends Fragment implements
        View.OnClickListener,
        CompoundButton.OnCheckedChangeListener,
        CustomClickableView.ViewClickedListener
    {
        /**
         * Set in onAttach and used for resources and dialogs in _forceSendLog and its callback.
         */
        Activity _activity;
        // UI objects
        private ProgressDialog _waitingDialog = null;
        private Button _sendLogButton;
        // Toggle logging state
        private CustomClickableView _loggingToggleView;

        public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState)
        {
            final ViewGroup view = (ViewGroup) inflater.inflate(
                R.layout.activity_logging, container, false
            );

            // Assigned before _setupToggleButton, because setting the switch can fire
            // onCheckedChanged, which touches this button.
            _sendLogButton = (Button) view.findViewById(R.id.sendLogButton);
            _sendLogButton.setOnClickListener(this);

            _setClickableView(view);

            _setupToggleButton(
                R.id.Logging_Toggle,
                _getCurrentLoggingState(),
                view
            );

            return view;
        }

        @Override
        public void onAttach(Activity activity)
        {
            super.onAttach(activity);

            _activity = activity;
        }

        @Override
        public void onDestroyView()
        {
            super.onDestroyView();
        }

        /**
         * Gives the switch to the CustomClickableView row, so a tap anywhere on the row reaches
         * onViewClicked and is forwarded as a click.
         */
        private void _setClickableView(ViewGroup rootView)
        {
            _loggingToggleView = (
                CustomClickableView
            ) rootView.findViewById(R.id.send_log_toggle_root);

            _loggingToggleView.setContent(((ViewGroup)rootView.findViewById(
                R.id.Logging_Toggle)).getChildAt(0));

            _loggingToggleView.setViewClickedListener(this);
        }

        private void _setupToggleButton(
            int        id,
            boolean    currentState,
            ViewGroup  rootView)
        {
            Switch switch_ = (Switch) (
                (ViewGroup) rootView.findViewById(id)
            ).getChildAt(0);

            // The listener is attached before setChecked, so when the stored state differs from
            // the switch's initial state the change is handled and the send button is updated.
            switch_.setOnCheckedChangeListener(this);
            switch_.setChecked(currentState);
        }

        /**
         * Reads the stored flag, or false when it was never set.
         */
        private boolean _getCurrentLoggingState()
        {
            return OnePreference.getPreferencesBoolean(
                getActivity(),
                "LKJH123FDSAhsh33456",
                false
            );
        }

        /**
         * Keeps the send button's enabled state equal to the flag and saves the flag under the
         * same key _getCurrentLoggingState reads. The caller ignores the return value.
         */
        private boolean _setLoggingState(boolean enabled)
        {
            _sendLogButton.setEnabled(enabled);

            OnePreference.setPreferencesBoolean(
                getActivity(),
                "LKJH123FDSAhsh33456",
                enabled
            );

            return false;
        }

        private boolean _forceSendLog()
        {
            Resources resources = _activity.getResources();

            this._waitingDialog = ProgressDialog.show(
                _activity,
                resources.getString(R.string.logging_sending_log ),
                resources.getString(R.string.label_please_wait   )
            );

            ApplicationInterface.sendLogs(

                new ApplicationInterface.ApplicationActionCallback()
                {
                    @Override
                    public void onActionCallback(
                        String id,
                        Object ...parameters)
                    {
                        // Callbacks with other ids are ignored and leave the dialog open.
                        if ("send-logs".equals(id))
                        {
                            if (SendLogFragment.this._waitingDialog != null)
                                SendLogFragment.this._waitingDialog.dismiss();

                            // The first parameter is itself an array whose first element is the
                            // status; only "success" counts as sent, and anything else shows the
                            // failure dialog.
                            if ("success".equals(
                                    ((Object[]) parameters[0])[0]))
                            {
                                DialogBuilder.buildLogSentConfirmationDialog(
                                    SendLogFragment.this._activity).show();
                            }
                            else
                            {
                                DialogBuilder.buildLogSentFailedDialog(
                                    SendLogFragment.this._activity).show();
                            }
                        }
                    }
                }
            );

            return true;
        }

        @Override
        public void onClick(View v)
        {
            if (R.id.sendLogButton == v.getId())
            {
                _forceSendLog();
            }
        }

        @Override
        public void onCheckedChanged(
            CompoundButton buttonView,
            boolean isChecked)
        {

            // Matches by the switch's parent, because the switch is the first child of the
            // Logging_Toggle group.
            if (R.id.Logging_Toggle ==
                ((ViewGroup) buttonView.getParent()).getId())
            {
                _setLoggingState(isChecked);
            }
        }

        @Override
        public void onViewClicked(View view)
        {
            // Clicks the row's content, the switch, which toggles it and so goes through
            // onCheckedChanged.
            view.performClick();
        }

        @Override
        public void onViewClickded()
        {

        }
    }
}
