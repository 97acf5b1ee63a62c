/*
 * Implements a phone dial pad as a LinearLayout whose inflated children include an edit field and
 * buttons for the digits, star, pound and delete. Clicks, long clicks and hardware key events are
 * turned into characters and passed to appendNumber. appendNumber keeps the raw typed string in
 * _currentNumber and shows it in the field, reformatted from scratch by the optional
 * AsYouTypeFormatter on each change. All views are looked up in onFinishInflate, so the dialer
 * must be inflated from a layout containing those ids before other methods are used.
 */
package com.zenvovo.imprivatalib.ui.view;

import android.content.Context;
import android.telephony.PhoneNumberUtils;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.google.i18n.phonenumbers.AsYouTypeFormatter;
import com.zenvovo.imprivatalib.R;

public class PhoneDialer extends LinearLayout
        implements View.OnClickListener, View.OnLongClickListener, View.OnKeyListener, View.OnTouchListener
{

    private AsYouTypeFormatter _formatter;
    private String _currentNumber;
    private EditText _dialerText;
    private EditText _convertText;

    public PhoneDialer(Context context)
    {
        super(context);
    }

    public PhoneDialer(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public PhoneDialer(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    public void onFinishInflate()
    {
        super.onFinishInflate();

        // A detached phone-type field, used only to turn key events into the characters a phone
        // input would type.
        _convertText = new EditText(getContext());
        _convertText.setInputType(InputType.TYPE_CLASS_PHONE);

        _dialerText = (EditText) this.findViewById(android.R.id.edit);
        // The hidden cursor and the consumed touches (onTouch always returns true) stop direct
        // editing, so the field only mirrors _currentNumber.
        _dialerText.setCursorVisible(false);
        _dialerText.setOnKeyListener(this);
        _dialerText.setOnTouchListener(this);

        // Suppress the context menu
        this.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener()
        {
            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
            {
                menu.clear();
            }
        });

        _currentNumber = "";
        // Every key gets a short-click listener; only star, zero and delete also get long-click
        // handling below.
        final int ids[] =
        {R.id.one, R.id.two, R.id.three, R.id.four, R.id.five, R.id.six, R.id.seven, R.id.eight,
                R.id.nine, R.id.zero, R.id.delete,
                R.id.pound, R.id.star};

        // Short click
        for (int id : ids)
        {
            this.findViewById(id).setOnClickListener(
                    this);
        }

        // Long Click, special case some
        this.findViewById(R.id.star).setOnLongClickListener(this);
        this.findViewById(R.id.zero).setOnLongClickListener(this);
        this.findViewById(R.id.delete).setOnLongClickListener(this);
    }

    /**
     * Return the number on the Dialer TextView.
     *
     * @return The current number this dailer TextView is.
     */
    public String getCurrentNumber()
    {
        return _currentNumber;
    }

    /**
     * Set number to be in the TextView of this dailer.
     *
     * @param number Number you want to put into the view.
     */
    public void setCurrentNumber(String number)
    {
        // Each character goes through appendNumber, so separators such as spaces or dashes are
        // dropped and the display is reformatted.
        deleteAllDigits();
        if (number != null)
        {
            for (int i = 0; i < number.length(); i++)
            {
                appendNumber(number.charAt(i));
            }
        }
    }

    /**
     * Converts a key event into the character it types in a phone input field.
     *
     * @param v KeyEvent's monitor
     * @param keyCode The input key code
     * @param event The input key event
     * @return the typed character; 0 if nothing was typed.
     */
    public char convertToNumber( View v, int keyCode, KeyEvent event ){

        // The hidden field inserts whatever the event types, and its first character is the
        // result. Clearing it on key-up leaves one character per key press: for the 5 key, both
        // the down and the up event return '5'.
        _convertText.dispatchKeyEvent( event );

        char number = 0;

        if ( _convertText.getText().length() > 0 )
        {
            number = _convertText.getText().toString().charAt( 0 );
        }

        if ( event.getAction() == KeyEvent.ACTION_UP )
        {
            _convertText.setText("");
        }
        return number;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event)
    {
        final int action = event.getAction();
        char number = 0;

        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            return false;
        }
        else if (keyCode == KeyEvent.KEYCODE_DEL && event.isLongPress())
        {
            deleteAllDigits();
            return true;
        }

        number = convertToNumber(v, keyCode, event);
        // Characters are appended only on key-up, so one press adds one character; a delete key-up
        // removes one. A key that typed nothing yields 0, which appendNumber ignores.
        if (action == KeyEvent.ACTION_UP)
        {
            if (keyCode != KeyEvent.KEYCODE_DEL)
            {
                appendNumber(number);
                return true;
            }
            else
            {
                deleteLastDigit();
            }
        }
        // Other events are reported as handled so the field's own key handling can't edit the
        // text; the Alt keys return false and reach the default handling.
        return keyCode != KeyEvent.KEYCODE_ALT_LEFT
                && keyCode != KeyEvent.KEYCODE_ALT_RIGHT;
    }

    @Override
    public void onClick(View v)
    {
        int number = 0;
        int id = v.getId();
        if (id == R.id.zero)
        {
            number = '0';
        }
        else if (id == R.id.one)
        {
            number = '1';
        }
        else if (id == R.id.two)
        {
            number = '2';
        }
        else if (id == R.id.three)
        {
            number = '3';
        }
        else if (id == R.id.four)
        {
            number = '4';
        }
        else if (id == R.id.five)
        {
            number = '5';
        }
        else if (id == R.id.six)
        {
            number = '6';
        }
        else if (id == R.id.seven)
        {
            number = '7';
        }
        else if (id == R.id.eight)
        {
            number = '8';
        }
        else if (id == R.id.nine)
        {
            number = '9';
        }
        else if (id == R.id.star)
        {
            number = '*';
        }
        else if (id == R.id.pound)
        {
            number = '#';
        }
        else if (id == R.id.delete)
        {
            deleteLastDigit();
            return;
        }
        appendNumber((char) number);
    }

    @Override
    public boolean onLongClick(View v)
    {
        // Long-pressing zero types '+' and star types ','. Returning true in every case means no
        // short click follows the long press.
        int retVal = 0;
        int id = v.getId();

        if (id == R.id.zero)
        {
            retVal = '+';
        }
        else if (id == R.id.star)
        {
            // visual pause
            retVal = ',';
        }
        else if (id == R.id.delete)
        {
            deleteAllDigits();
            return true;
        }

        appendNumber((char) retVal);
        return true;
    }

    private void appendNumber(char number)
    {
        // isNonSeparator accepts dial characters such as digits, '*', '#', '+' and ','. Anything
        // else, including the 0 char used when nothing was typed, changes nothing.
        if (PhoneNumberUtils.isNonSeparator(number))
        {
            _currentNumber += number;
            _dialerText.setText(parseFormatter(_currentNumber));
            // The cursor moves to the end and the scroll view jumps to its right edge, keeping the
            // newest digit in view.
            _dialerText.setSelection(_dialerText.length());

            // Scroll the scroll view down to the right
            HorizontalScrollView sv = (HorizontalScrollView) this
                    .findViewById(R.id.dialpad_scrollview);
            sv.fullScroll(FOCUS_RIGHT);
        }
    }

    private void deleteLastDigit()
    {
        if (_currentNumber.length() == 0)
        {
            return;
        }
        // Removes the last raw character, not the last formatted one, then reformats the whole
        // number.
        _currentNumber = _currentNumber.substring(0, _currentNumber.length() - 1);
        _dialerText.setText(parseFormatter(_currentNumber));
    }

    private void deleteAllDigits()
    {
        _currentNumber = "";
        _dialerText.setText("");
    }

    private String parseFormatter(String s)
    {
        if (_formatter == null)
        {
            return s;
        }

        // The formatter keeps state, so it is cleared and fed the whole number again; the output
        // after the last character is the full formatted text.
        _formatter.clear();

        String phoneString = "";
        for (int i = 0; i < s.length(); i++)
        {
            phoneString = _formatter.inputDigitAndRememberPosition(s.charAt(i));
        }
        return phoneString;
    }

    /**
     * Takes effect on the next change to the number; the text already shown isn't reformatted.
     */
    public void setFormatter(AsYouTypeFormatter formatter)
    {
        this._formatter = formatter;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        return true;
    }
}
