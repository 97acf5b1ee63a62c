/*
 * Tapping the empty-inbox image while unavailable shows a dialog; choosing Available there and
 * pressing Done later brings up ComposeMessage without another tap.
 */
package com.zenvovo.Messaging.jobs;

import com.zenvovo.Messaging.App;
import com.zenvovo.Messaging.AvailabilitySettingsActivity;
import com.zenvovo.Messaging.ComposeMessage;
import com.zenvovo.Messaging.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Unavailable, I start a message; the offline dialog's status settings make me available and compose opens. */
@RunWith(RobolectricTestRunner.class)
public class AvailabilityFromComposeTest {

    @Test
    public void availableThenCompose() {
        App app = App.launch().signIn("gus", "Gustavo2024").later(2000);
        // The availability licence is granted after sign-in but before the dialog, so the settings
        // screen is usable.
        App.paid("availability");
        app.click(R.id.empty_inbox_image).clickText("Status settings").top(AvailabilitySettingsActivity.class);
        app.click(R.id.availability_available);
        app.menu(R.id.menu_availabity_done);
        app.later(2000).top(ComposeMessage.class);
    }
}
