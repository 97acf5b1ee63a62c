/*
 * Dialog with a dialpad for entering a custom callback number. Input comes from a PhoneDialer that
 * formats digits through the shared dialer formatter. On confirm, lengths outside 1 to 25 show a
 * short error toast and return true without calling the base handler; valid input is passed to
 * SimpleEditDialog.
 */
package com.zenvovo.Messaging.UI.View;

import android.content.Context;
import android.view.WindowManager;
import android.widget.Toast;

import com.zenvovo.Messaging.R;
import com.zenvovo.imprivatalib.ui.view.PhoneDialer;
import com.zenvovo.imprivatalib.utility.DialerUtility;

public class CustomCallbackDialog extends SimpleEditDialog
{
    private static final int MAX_CALLBACK_SIZE = 25;
    private static final int MIN_CALLBACK_SIZE = 1;

    private PhoneDialer _phoneDialer;

    public CustomCallbackDialog(Context context)
    {
        super(context, R.layout.dialpad, R.string.inbox_custom_callback_title, -1, R.string.label_done);

        // Keeps the soft keyboard hidden so that digits are entered through the dialpad view.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        _phoneDialer = (PhoneDialer) findViewById(R.id.dialpad);
        _phoneDialer.setFormatter(DialerUtility.getFormatter());
    }

    @Override
    public boolean onDialogResultOk(String strNumber)
    {
        // For example, an empty string or a 26-character string is rejected, while 1 to 25
        // characters are passed on.
        if (strNumber.length() < MIN_CALLBACK_SIZE || strNumber.length() > MAX_CALLBACK_SIZE)
        {
            Toast.makeText(getContext(), R.string.error_min_phone_digits, Toast.LENGTH_SHORT).show();
            return true;
        }
        return super.onDialogResultOk(strNumber);
    }

    /**
     * Reads from and writes to the dialpad directly, so these work before and after the dialog is
     * shown.
     */
    public String getCurrentNumber()
    {
        return _phoneDialer.getCurrentNumber();
    }

    public void setCurrentNumber(String number)
    {
        _phoneDialer.setCurrentNumber(number);
    }
}
