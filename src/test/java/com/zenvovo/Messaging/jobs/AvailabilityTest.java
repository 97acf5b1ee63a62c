/*
 * Signs in as alice, sets Busy with a note through the status screen, and reads the result from
 * bruno's copy of her record.
 */
package com.zenvovo.Messaging.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.zenvovo.Messaging.App;
import com.zenvovo.Messaging.AvailabilityNoteTaker;
import com.zenvovo.Messaging.R;
import com.zenvovo.Messaging.cortext;
import com.zenvovo.standin.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/** Settings → status → Busy with the default expiry and a note → Done; others see it. */
@RunWith(RobolectricTestRunner.class)
public class AvailabilityTest {

    @Test
    public void setBusyWithExpiryAndNote() {
        App app = App.launch().signIn("alice", "Alice2024").later(2000);
        App.paid("availability");
        app.nav("Settings").click(R.id.setting_user_status);
        app.click(R.id.availability_busy);
        // The default expiry may land on today or tomorrow depending on the clock, so either
        // wording passes.
        assertTrue(app.texts(), app.texts().contains("Busy until Today at") || app.texts().contains("Busy until Tomorrow at"));
        app.click(R.id.message_group).top(AvailabilityNoteTaker.class);
        app.type(R.id.availability_note, "In surgery");
        // The count 90 is on screen once the note is typed.
        assertTrue(app.texts(), app.texts().contains("90"));
        app.menu(R.id.menu_done);
        // The first Done closes the note taker, and this second Done saves the status.
        app.menu(R.id.menu_availabity_done);
        app.later(2000).top(cortext.class);
        assertTrue(app.texts(), app.texts().contains("My availability | Busy"));

        Map<String, Object> seen = StandIn.contact("bruno", "alice");
        assertEquals("busy", seen.get("Availability"));
        assertEquals("In surgery", seen.get("Availability_Note"));
        // Only the existence of a timestamp is checked, since its value depends on the clock.
        assertNotNull(seen.get("Availability_Expire_Timestamp"));
    }
}
