/*
 * Shows an update prompt whose message, update link and exit behaviour come from a string array
 * extra. The update button opens the given URL with an ACTION_VIEW intent. The exit button and the
 * back key both close the screen; when the first array element is "reject" they first call
 * ModelInterfaceSystem.requstExitOnFinish.
 */
package com.zenvovo.Messaging;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zenvovo.Messaging.UI.Model.ModelInterfaceSystem;
import com.zenvovo.compatibility.CortextActivity;

public class UpdateApplication extends CortextActivity
implements View.OnClickListener
{
    /**
     * Key of a string array extra: [0] is the cancel mode, [1] an optional server message, [2] an
     * optional update URL.
     */
    public static final String KEY_ALLOW_CANCEL = "allow_cancel";

    private Button _okButton;
    private Button _updateButton;

    private String _updateURL;
    private boolean _forceExit;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_upgrade_app);

        _okButton = (Button)findViewById(R.id.update_button_exit);
        _updateButton = (Button)findViewById(R.id.update_button_update);

        _okButton.setOnClickListener(this);
        _updateButton.setOnClickListener(this);

        String params[] = getIntent().getStringArrayExtra(KEY_ALLOW_CANCEL);

        String allowCancel = params[0];

        // Later elements are optional, and null or empty entries leave the layout as it is, so the
        // update button is enabled only when a non-empty URL is given.
        if (params.length > 1)
        {
            if (params[1] != null && params[1].length() > 0)
            {
                ((TextView)findViewById(R.id.update_server_text)).setText(params[1]);
            }

            if (params.length > 2)
            {
                String url = params[2];

                if (url != null && url.length() > 0)
                {
                    _updateURL = params[2];
                    _updateButton.setEnabled(true);
                }
            }
        }

        // Only the exact value "reject" forces exit; any other value, null included, relabels the
        // exit button as cancel.
        _forceExit = "reject".equals(allowCancel);

        if (!_forceExit)
        {
            _okButton.setText(getResources().getString(R.string.update_cancel));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back acts like the exit button and is consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            if (_forceExit)
            {
                ModelInterfaceSystem.requstExitOnFinish();
            }

            finish();

            return true;
        }

        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void onClick(View v)
    {
        switch(v.getId())
        {
        case R.id.update_button_update:
            if (_updateURL != null)
            {
                startActivity(
                    new Intent(Intent.ACTION_VIEW, Uri.parse(_updateURL))
                );
            }
            break;

        case R.id.update_button_exit:
            if (_forceExit)
                ModelInterfaceSystem.requstExitOnFinish();

            finish();
            break;
        }
    }
}
