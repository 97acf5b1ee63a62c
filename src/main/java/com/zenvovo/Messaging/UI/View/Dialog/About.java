/*
 * Builds a cancelable About dialog that fills the app version into a formatted string resource. It
 * shows a shared-device notice only when the stored "device_type" preference is "shared". All
 * setup happens in onCreate, and the constructors only pass the context and theme to Dialog.
 */
package com.zenvovo.Messaging.UI.View.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zenvovo.Messaging.R;
import com.zenvovo.Messaging.UI.Model.object.OnePreference;
import com.zenvovo.imprivatalib.utility.SystemUtility;

public class About extends Dialog {
    public About(Context context) {
        super(context);
    }

    public About(Context context, int theme) {
        super(context, theme);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getContext().getResources().getString(R.string.label_about));
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        setContentView(R.layout.about);
        String about_text = getContext().getResources().getString(R.string.about_version);
        String version = SystemUtility.getVersionString(getContext());
        TextView textView = (TextView) findViewById(R.id.about_version);
        // The about_version string is used as a format pattern, so it needs a placeholder for the
        // version string to land in.
        textView.setText(String.format(about_text, version));

        int display_shared_device_text;
        // The match is exact and case-sensitive, so a value such as "Shared" or "personal" hides
        // the notice.
        if (OnePreference.getPreferencesString(getContext(), "device_type")
                                        .equals("shared")) {
            display_shared_device_text = View.VISIBLE;
        } else {
            display_shared_device_text = View.GONE;
        }

        // GONE takes the view out of the layout, so no blank gap is left where the notice would
        // be.
        findViewById(R.id.shared_device_text)
                .setVisibility(display_shared_device_text);
    }
}
