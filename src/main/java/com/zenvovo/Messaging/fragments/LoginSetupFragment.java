/*
 * Shows one switch that marks the device as shared or private and keeps it in step with the
 * device_type preference. setupUI reads the preference to set the switch's starting state, and
 * onCheckedChanged writes "shared" or "private" back on every toggle.
 */
package com.zenvovo.Messaging.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.zenvovo.Messaging.R;
import com.zenvovo.Messaging.UI.Model.object.OnePreference;
import com.zenvovo.Messaging.UI.View.CustomClickableView;
import com.zenvovo.Messaging.fragments.base.CortextFragment;

public class LoginSetupFragment extends CortextFragment implements CompoundButton.OnCheckedChangeListener {

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login_setup, container, false);
        setupUI(view);
        return view;
    }

    private void setupUI(View view) {
        // Any stored value other than "shared" starts the switch off.
        if (OnePreference.getPreferencesString(getActivity(), "device_type").equals("shared")) {
            setToggleButton(view, true, R.id.shared_device_toggle);
        } else {
            setToggleButton(view, false, R.id.shared_device_toggle);
        }
    }

    /**
     * Expects the view with the given id to be a ViewGroup whose first child is a Switch. That
     * same switch is also set as the content of the shared_device_preference row.
     */
    public void setToggleButton(View view, boolean initState, int id) {
        Switch sw = (Switch) ((ViewGroup) view.findViewById(id)).getChildAt(0);
        sw.setChecked(initState);
        sw.setOnCheckedChangeListener(this);

        CustomClickableView customClickableView = (CustomClickableView)view.findViewById(R.id.shared_device_preference);
        customClickableView.setContent(((ViewGroup) view.findViewById(id)).getChildAt(0));

        customClickableView.setViewClickedListener(new CustomClickableView.ViewClickedListener() {
            @Override public void onViewClicked(View view) {
                view.performClick();
            }

            @Override public void onViewClickded() {
            }
        });
    }

    /**
     * Writes on every change, so the stored value follows the switch with no separate save step.
     */
    @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        String value = isChecked ? "shared" : "private";
        OnePreference.setPreferencesString(getActivity(), "device_type", value);
    }
}
