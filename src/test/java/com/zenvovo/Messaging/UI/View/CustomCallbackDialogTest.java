/*
 * Shows a CustomCallbackDialog on a bare Robolectric activity and presses its positive button,
 * android.R.id.button1, first with an empty number and then with a filled one. The listener
 * records each value and returns keepOpen, and the dialog stays open when it returns true.
 */
package com.zenvovo.Messaging.UI.View;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CustomCallbackDialogTest {

    @Test
    public void staysOpenOnAnEmptyNumberOrWhenTheListenerSaysSoAndClosesOtherwise() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CustomCallbackDialog dialog = new CustomCallbackDialog(activity);
        List<String> numbers = new ArrayList<>();
        // keepOpen is a one-element array so the anonymous listener can read a value the test
        // changes before the third press.
        boolean[] keepOpen = {true};
        dialog.setOnResultListener(new SimpleEditDialog.OnDialogResultListener() {
            public boolean onDialogResultOk(String value) { numbers.add(value); return keepOpen[0]; }
            public boolean onDialogResultCancel(String value) { return false; }
        });
        dialog.show();

        // With the field empty the listener is never called: the dialog only shows a toast and
        // stays open.
        dialog.findViewById(android.R.id.button1).performClick();
        assertTrue(dialog.isShowing());
        assertEquals(0, numbers.size());
        assertEquals(1, ShadowToast.shownToastCount());

        ((EditText) dialog.findViewById(android.R.id.edit)).setText("5551234");
        dialog.findViewById(android.R.id.button1).performClick();
        assertTrue(dialog.isShowing());
        keepOpen[0] = false;
        dialog.findViewById(android.R.id.button1).performClick();
        assertFalse(dialog.isShowing());
        // The same number was recorded twice, once for the press that kept the dialog open and
        // once for the press that closed it.
        assertEquals(List.of("5551234", "5551234"), numbers);
    }
}
