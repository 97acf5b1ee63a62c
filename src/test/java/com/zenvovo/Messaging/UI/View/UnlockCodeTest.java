/*
 * Inflates the PIN lock layout, takes its UnlockCode pad, and clicks keys by view id. The listener
 * records each code the pad reports.
 */
package com.zenvovo.Messaging.UI.View;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.LayoutInflater;

import com.zenvovo.Messaging.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UnlockCodeTest {

    @Test
    public void reportsTheCodeOnceAtTheFourthDigitUntilReset() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnlockCode pad = (UnlockCode) LayoutInflater.from(activity).inflate(R.layout.activity_pinlock, null)
                .findViewById(R.id.pinlock_unlock_code);
        List<String> codes = new ArrayList<>();
        pad.setOnUnlockCodeSetListener(codes::add);

        // Keys 4, 8, delete, 3 and 1 leave 4, 3, 1 entered, only three digits, so nothing is
        // reported yet.
        for (int key : new int[] {R.id.four, R.id.eight, R.id.delete, R.id.three, R.id.one})
            pad.findViewById(key).performClick();
        assertEquals(0, codes.size());
        pad.findViewById(R.id.nine).performClick();
        // The 9 was the fourth digit and reported 4319. This fifth key adds no second report, and
        // a new code is reported only after resetSelection.
        pad.findViewById(R.id.two).performClick();
        assertEquals(List.of("4319"), codes);

        pad.resetSelection();
        for (int key : new int[] {R.id.one, R.id.two, R.id.three, R.id.four})
            pad.findViewById(key).performClick();
        assertEquals(List.of("4319", "1234"), codes);
    }
}
