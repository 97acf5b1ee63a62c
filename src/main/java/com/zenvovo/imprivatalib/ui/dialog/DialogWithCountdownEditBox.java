/*
 * Builds a non-cancelable AlertDialog around a length-limited text field and a label that counts
 * the characters left. Call createDialog before showing the dialog: it inflates the layout and
 * attaches the filter, the text watcher and the show listener. On show, the listener takes over
 * the OK button, so input shorter than the minimum raises a toast and keeps the dialog open.
 * getName returns the accepted text after OK, and null after Cancel or before confirmation. Set
 * the length limits before createDialog, because the filter and the truncation of the default text
 * read them there.
 */
package com.zenvovo.imprivatalib.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvovo.imprivatalib.R;

public class DialogWithCountdownEditBox {

    private int
        MIN_LENGTH = 1,
        MAX_LENGTH = 25;

    private EditText
        _editText = null;

    private Context
        _context = null;

    private String
        _name = null,
        _minLengthError = null;

    private TextView
        _countdownText = null;

    private AlertDialog
        _alertDialog;

    private DialogInterface.OnShowListener
            _onShowListener = new DialogInterface.OnShowListener() {

                @Override
                public void onShow( DialogInterface alertDialog ){

                    // Reset on every show, so that reopening the dialog and then cancelling
                    // doesn't report an earlier accepted value.
                    _name = null;

                    // override the positive button so the dialog stays open while the input is too short
                    _alertDialog.getButton( AlertDialog.BUTTON_POSITIVE ).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick( View v) {

                            // The LengthFilter has already capped the text at MAX_LENGTH, so only
                            // the lower bound is tested here. The toast uses the custom message
                            // when one was set, otherwise the library string resource.
                            if ( _editText.getText().toString().length() < MIN_LENGTH ) {
                                String message = _minLengthError != null ? _minLengthError : _context.getString(R.string.min_length_error);
                                Toast t = Toast.makeText( _context , message, Toast.LENGTH_SHORT );
                                t.setGravity( Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
                                t.show();
                            } else {

                                // _name is assigned before dismiss, so anything reacting to the
                                // dismissal already sees the accepted text.
                                _name = _editText.getText().toString();

                                //hide dialog
                                _alertDialog.dismiss();
                            }
                        }
                    });
                }
            };

    private TextWatcher
            _editTextWatcher = new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence s, int start, int acount, int count) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // The label shows MAX_LENGTH minus the current length: with a limit of 25 and
                    // 7 characters typed, it shows 18. The watcher is attached before the default
                    // text is set, so the label is filled before the user types anything.
                    _countdownText.setText(String.valueOf(MAX_LENGTH - s.length()));
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            };

    public DialogWithCountdownEditBox( Context context )
    {
        this._context = context;
        this._name = null;
        this._minLengthError = null;
    }

    public AlertDialog createDialog( String title, String detail, String defaultInput ) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this._context);

        LayoutInflater inflater = LayoutInflater.from( this._context );
        View dialogLayout = inflater.inflate(R.layout.simple_editbox_with_countdown, null);

        builder.setCancelable(false);
        builder.setTitle(title);
        builder.setMessage(detail);
        builder.setView(dialogLayout);

        this._editText = (EditText) dialogLayout.findViewById(android.R.id.edit);
        this._countdownText = (TextView)dialogLayout.findViewById(android.R.id.text1);

        InputFilter[] filterArray = new InputFilter[1];

        // MAX_LENGTH is read once here, so the filter keeps the limit that was in force when the
        // dialog was created.
        filterArray[0] = new InputFilter.LengthFilter(MAX_LENGTH);

        this._editText.setFilters( filterArray );
        this._editText.addTextChangedListener( _editTextWatcher );

        // truncate the default input to the maximum length
        if ( defaultInput.length() > MAX_LENGTH )
            this._editText.setText( defaultInput.substring(0, MAX_LENGTH) );
        else
            this._editText.setText( defaultInput );

        // Selecting all of the default text lets the first keystroke replace it.
        this._editText.setSelection( 0, this._editText.getText().length() );

        // Cancel only closes the dialog and leaves _name null.
        builder.setNegativeButton( this._context.getString( android.R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

        // The empty handler only makes the builder create an OK button. Its real behavior is
        // attached on show, because builder button listeners always dismiss the dialog after
        // running.
        builder.setPositiveButton( this._context.getString( android.R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        this._alertDialog = builder.create();
        // show the keyboard when the dialog opens
        this._alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        // getButton returns a usable button only once the dialog is showing, so the OK override
        // waits for onShow.
        this._alertDialog.setOnShowListener( this._onShowListener );

        return this._alertDialog;
    }

    public void setMinLengthErrorMessage( String errorMessage ) {

        this._minLengthError = errorMessage;
    }

    public String getName() {
        return _name;
    }

    public void setMinLength( int length ){

        this.MIN_LENGTH = length;
    }

    public void setMaxLength( int length ){

        this.MAX_LENGTH = length;
    }
}
