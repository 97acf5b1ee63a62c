/*
 * Dialog fragment that builds the reset-confirmation dialog through DialogBuilder for the host
 * activity, with a fixed tag string in DIALOG_FRAGMENT_TAG.
 */
package com.zenvovo.Messaging.fragments.dialog;

import android.app.Dialog;
import android.os.Bundle;

import com.zenvovo.Messaging.UI.View.Dialog.DialogBuilder;
import com.zenvovo.Messaging.fragments.base.CortextDialogFragment;

public class ResetConfirmationDialogFragment extends CortextDialogFragment {

    public static final String DIALOG_FRAGMENT_TAG = "reset_confirmation_dialog";

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {

        return DialogBuilder.buildResetConfirmationDialog(getActivity());
    }

}
