/*
 * Signs in as alice with do-not-disturb and a note already set, and checks that the status screen
 * is locked without the licence. Once licensed, it saves Available while the server is
 * unreachable, sees the error, and retries on OK once the server is reachable.
 */
package com.zenvovo.Messaging.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zenvovo.Messaging.App;
import com.zenvovo.Messaging.AvailabilitySettingsActivity;
import com.zenvovo.Messaging.R;
import com.zenvovo.Messaging.cortext;
import com.zenvovo.standin.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Rules: unpaid screen locked; a failed save offers a retry; Available sends no expiry or note. */
@RunWith(RobolectricTestRunner.class)
public class AvailabilityRulesTest {

    @Test
    public void unpaidThenFailedSaveThenAvailable() {
        StandIn.setAvailability("alice", "dnd", "Off shift");
        App app = App.launch().signIn("alice", "Alice2024").later(2000);
        app.nav("Settings").click(R.id.setting_user_status);
        assertTrue(app.texts(), app.texts().contains("not included in your plan"));
        assertFalse(app.view(R.id.availability_busy).isEnabled());
        // menu() fails with an AssertionError when Done cannot be used; reaching the throw means
        // Done worked, which fails the test.
        try {
            app.menu(R.id.menu_availabity_done);
            throw new IllegalStateException("Done usable without the licence");
        } catch (AssertionError expected) {
        }
        app.menu(R.id.menu_availabity_cancel).top(cortext.class);

        App.paid("availability");
        app.click(R.id.setting_user_status);
        StandIn.setServerReachable(false);
        app.click(R.id.availability_available);
        app.menu(R.id.menu_availabity_done).top(AvailabilitySettingsActivity.class);
        assertTrue(app.texts(), app.texts().contains("Your status could not be updated"));
        // The failed save leaves the server's record at dnd.
        assertEquals("dnd", StandIn.contact("bruno", "alice").get("Availability"));
        StandIn.setServerReachable(true);
        app.clickText("OK").later(2000).top(cortext.class);
        assertEquals("available", StandIn.contact("bruno", "alice").get("Availability"));
        // The retry stores available, and the earlier note Off shift is cleared rather than kept.
        assertNull(StandIn.contact("bruno", "alice").get("Availability_Note"));
    }
}
