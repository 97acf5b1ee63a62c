/*
 * Dialog fragment whose dialog comes from DialogBuilder.buildComposeOfflineDialog, built against
 * the host activity each time the dialog is created. DIALOG_FRAGMENT_TAG gives it a fixed tag
 * string.
 */
package com.zenvovo.Messaging.fragments.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import com.zenvovo.Messaging.UI.View.Dialog.DialogBuilder;
import com.zenvovo.Messaging.fragments.base.CortextDialogFragment;

public class ComposeOfflineDialogFragment extends CortextDialogFragment {
	
	public static final String DIALOG_FRAGMENT_TAG = "compose_offline_fragment";
	
    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {

        Activity activity;

        activity = getActivity();

        return DialogBuilder.buildComposeOfflineDialog(activity);
    }

}
