package com.zenvovo.Messaging.UI.View;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvovo.Messaging.R;

/**
 * Four-digit PIN pad. Digits come from its keypad or a hardware keyboard and are shown masked.
 * Entering the fourth digit reports the code once; the pad then takes no input until
 * resetSelection or onResume clears it.
 */
public class UnlockCode extends LinearLayout implements View.OnClickListener
{
    public interface OnUnlockCodeSetListener
    {
        void onUnlockCodeSet(String code);
    }

    private static final int CODE_LENGTH = 4;

    /**
     * Key ids indexed by the digit they enter.
     */
    private static final int[] KEY_IDS = {R.id.zero, R.id.one, R.id.two, R.id.three, R.id.four,
            R.id.five, R.id.six, R.id.seven, R.id.eight, R.id.nine};

    private static final int[] DIGIT_IDS = {R.id.unlock_code_digit_1, R.id.unlock_code_digit_2,
            R.id.unlock_code_digit_3, R.id.unlock_code_digit_4};

    private final StringBuilder _code = new StringBuilder();
    private final TextView[] _digits = new TextView[CODE_LENGTH];
    private OnUnlockCodeSetListener _listener;

    public UnlockCode(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        // Focus lets a hardware keyboard type the digits.
        setFocusable(true);
        setFocusableInTouchMode(true);

        LayoutInflater.from(context).inflate(R.layout.unlock_code, this, true);

        for (int i = 0; i < CODE_LENGTH; i++)
        {
            _digits[i] = (TextView) findViewById(DIGIT_IDS[i]);
        }
        for (int id : KEY_IDS)
        {
            findViewById(id).setOnClickListener(this);
        }
        findViewById(R.id.delete).setOnClickListener(this);
    }

    public void setOnUnlockCodeSetListener(OnUnlockCodeSetListener listener)
    {
        _listener = listener;
    }

    /**
     * Clears the entered digits and takes input again.
     */
    public void resetSelection()
    {
        _code.setLength(0);
        showCode();
    }

    /**
     * A half-typed or reported code is dropped when the screen comes back, and the pad takes the
     * keyboard focus.
     */
    public void onResume()
    {
        resetSelection();
        requestFocus();
    }

    @Override
    public void onClick(View view)
    {
        if (view.getId() == R.id.delete)
        {
            deleteLastDigit();
            return;
        }
        for (int digit = 0; digit < KEY_IDS.length; digit++)
        {
            if (KEY_IDS[digit] == view.getId())
            {
                appendDigit(digit);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9)
        {
            appendDigit(keyCode - KeyEvent.KEYCODE_0);
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_DEL)
        {
            deleteLastDigit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void appendDigit(int digit)
    {
        // A complete code takes no more digits until it is reset.
        if (_code.length() == CODE_LENGTH)
        {
            return;
        }
        _code.append(digit);
        showCode();

        // The listener may reset the pad at once, so the code is taken before the call.
        if (_code.length() == CODE_LENGTH && _listener != null)
        {
            _listener.onUnlockCodeSet(_code.toString());
        }
    }

    private void deleteLastDigit()
    {
        // A reported code stays until it is reset.
        if (_code.length() > 0 && _code.length() < CODE_LENGTH)
        {
            _code.setLength(_code.length() - 1);
            showCode();
        }
    }

    private void showCode()
    {
        String mask = getResources().getString(R.string.unlock_code_mask);
        for (int i = 0; i < CODE_LENGTH; i++)
        {
            boolean entered = i < _code.length();
            _digits[i].setText(entered ? mask : "");
            _digits[i].setActivated(entered);
        }
    }
}
