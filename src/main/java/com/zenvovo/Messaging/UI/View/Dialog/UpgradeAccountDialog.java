/*
 * Builds a non-cancelable alert with a title, a message and one positive button; the context-only
 * constructor fills these from the create-account upgrade string resources and delegates to the
 * four-argument one.
 */
package com.zenvovo.Messaging.UI.View.Dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.zenvovo.Messaging.R;

/**
 * Modal, non-cancelable alert dialog about upgrading the account.
 */
public class UpgradeAccountDialog extends AlertDialog {
	public UpgradeAccountDialog(Context context) {
		this(context,
				context.getString(R.string.create_account_upgrade_dialog_title),
				context.getString(R.string.create_account_upgrade_dialog_text),
				context.getString(R.string.create_account_upgrade_dialog_next));
	}

	public UpgradeAccountDialog(Context context, String title, String message, String buttonText) {
		super(context);

		this.setTitle(title);
		this.setMessage(message);
		this.setButton(BUTTON_POSITIVE, buttonText, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				// Nothing to do; the dialog dismisses itself.
			}
		});

		// With both cancel paths off, neither the back key nor a touch outside closes the dialog,
		// so the positive button is the only way out.
		this.setCanceledOnTouchOutside(false);
		this.setCancelable(false);
		this.setInverseBackgroundForced(true);
	}
}
