/*
 * Shows the availability banner in bruno's conversation following the server's status. It first
 * shows his busy or do-not-disturb state, note and warning, then disappears when he is available.
 * It then shows alice's own do-not-disturb, and that banner opens status settings.
 */
package com.zenvovo.Messaging.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.zenvovo.Messaging.App;
import com.zenvovo.Messaging.AvailabilitySettingsActivity;
import com.zenvovo.Messaging.R;
import com.zenvovo.standin.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AvailabilityBannerTest {

    /**
     * A hidden field reads as an empty string, the same as an empty one, so asserting "" covers
     * both.
     */
    private static String text(App app, int id) {
        View view = app.view(id);
        return view.isShown() ? ((TextView) view).getText().toString() : "";
    }

    @Test
    public void recipientsAndOwnAvailabilityWhileMessaging() {
        App app = App.launch().signIn("alice", "Alice2024").clickText("OK");
        StandIn.sendMessage("bruno", "Need a hand in bed 4");
        app.settle().clickText("Bruno Silva, RN");

        View banner = app.view(R.id.banner_container);
        assertTrue(banner.isShown());
        // bruno starts Busy with a note, and busy alone brings no warning.
        assertEquals("Busy", text(app, R.id.option_contact_presence_detail));
        assertEquals("In a code, back at 3", text(app, R.id.option_availability_note));
        assertEquals("", text(app, R.id.option_availability_warning));

        StandIn.setAvailability("bruno", "dnd", "Asleep after nights");
        // later(1000) gives the screen time to pick up the server change.
        app.later(1000);
        assertEquals("Do not disturb", text(app, R.id.option_contact_presence_detail));
        assertEquals("Asleep after nights", text(app, R.id.option_availability_note));
        assertEquals("Do not disturb: messages will not alert this person.", text(app, R.id.option_availability_warning));

        StandIn.setAvailability("bruno", "available", null);
        app.later(1000);
        // Available with no note leaves nothing to show, so the whole banner is GONE.
        assertEquals(View.GONE, banner.getVisibility());

        StandIn.setAvailability("alice", "dnd", null);
        app.later(1000);
        assertTrue(banner.isShown());
        assertEquals("Your status is Do not disturb. Others see that you are not taking messages.", text(app, R.id.banner_text));
        app.click(R.id.banner_container).top(AvailabilitySettingsActivity.class);
    }
}
