package com.zenvovo.Messaging.UI.View;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

/**
 * Dialog asking for one text. The layout must hold the EditText android.R.id.edit, the OK button
 * android.R.id.button1 and the Cancel button android.R.id.button2. A result handler returning
 * true keeps the dialog open; false closes it.
 */
public class SimpleEditDialog extends Dialog implements View.OnClickListener
{
    public interface OnDialogResultListener
    {
        boolean onDialogResultOk(String value);

        boolean onDialogResultCancel(String value);
    }

    private final EditText _editText;
    private OnDialogResultListener _listener;

    /**
     * @param hintResId the hint of the text field, or -1 for none
     */
    public SimpleEditDialog(Context context, int layoutResId, int titleResId, int hintResId, int okLabelResId)
    {
        super(context);
        // Set at once, so a subclass constructor can look up its views after super().
        setContentView(layoutResId);
        setTitle(titleResId);
        // Only the buttons and Back close the dialog.
        setCanceledOnTouchOutside(false);

        _editText = (EditText) findViewById(android.R.id.edit);
        if (hintResId != -1)
        {
            _editText.setHint(hintResId);
        }

        Button okButton = (Button) findViewById(android.R.id.button1);
        okButton.setText(okLabelResId);
        okButton.setOnClickListener(this);
        findViewById(android.R.id.button2).setOnClickListener(this);
    }

    public void setOnResultListener(OnDialogResultListener listener)
    {
        _listener = listener;
    }

    /**
     * @return true to keep the dialog open
     */
    public boolean onDialogResultOk(String value)
    {
        return _listener != null && _listener.onDialogResultOk(value);
    }

    /**
     * @return true to keep the dialog open
     */
    public boolean onDialogResultCancel(String value)
    {
        return _listener != null && _listener.onDialogResultCancel(value);
    }

    @Override
    public void onClick(View view)
    {
        String value = _editText.getText().toString();
        boolean keepOpen = (view.getId() == android.R.id.button1) ? onDialogResultOk(value) : onDialogResultCancel(value);
        if (!keepOpen)
        {
            dismiss();
        }
    }

    @Override
    public void onBackPressed()
    {
        // Back counts as Cancel.
        if (!onDialogResultCancel(_editText.getText().toString()))
        {
            super.onBackPressed();
        }
    }
}
