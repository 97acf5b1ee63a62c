package com.zenvovo.Messaging.jobs;

import com.zenvovo.Messaging.App;
import com.zenvovo.Messaging.AvailabilitySettingsActivity;
import com.zenvovo.Messaging.ComposeMessage;
import com.zenvovo.Messaging.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J33: unavailable, I start a message; the offline dialog's status settings make me available and compose opens. */
@RunWith(RobolectricTestRunner.class)
public class AvailabilityFromComposeTest {

    @Test
    public void availableThenCompose() {
        App app = Steps.signIn("gus", "Gustavo2024");
        Steps.paid("availability");
        app.click(R.id.empty_inbox_image).clickDialogText("Status settings").top(AvailabilitySettingsActivity.class);
        app.click(R.id.availability_available);
        Steps.menu(app, R.id.menu_availabity_done);
        Steps.later(app).top(ComposeMessage.class);
    }
}
