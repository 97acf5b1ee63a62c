/*
 * Opens Gus's conversation after he writes, then folds and unfolds its availability banner by
 * tapping the control. It then puts alice in dnd and back and checks that the banner is shown
 * again with the note Off shift.
 */
package com.zenvovo.Messaging.UI.Model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.zenvovo.Messaging.App;
import com.zenvovo.Messaging.R;
import com.zenvovo.standin.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The availability banner folds away and back on a tap, and comes back after the own Do-not-disturb banner. */
@RunWith(RobolectricTestRunner.class)
public class BannerManagerTest {

    @Test
    public void foldUnfoldAndBackFromOwnDoNotDisturb() {
        App app = App.launch().signIn("alice", "Alice2024").clickText("OK");
        StandIn.sendMessage("gus", "Off now, call Bruno");
        app.settle().clickText("Gus Lindqvist, RRT");
        View details = app.view(R.id.banner_detail_group);
        assertEquals(View.VISIBLE, details.getVisibility());

        // Each tap is checked after later(1500). Folding hides the details and shows the open
        // control.
        app.tap(R.id.banner_control_Group, 5).later(1500);
        assertEquals(View.GONE, details.getVisibility());
        assertEquals(View.VISIBLE, app.view(R.id.banner_control_open).getVisibility());
        app.tap(R.id.banner_control_Group, 5).later(1500);
        assertEquals(View.VISIBLE, details.getVisibility());

        StandIn.setAvailability("alice", "dnd", null);
        app.later(1000);
        // Back to available after a second in dnd, the banner container is shown again.
        StandIn.setAvailability("alice", "available", null);
        app.later(1000);
        assertTrue(app.view(R.id.banner_container).isShown());
        assertEquals("Off shift", ((TextView) app.view(R.id.option_availability_note)).getText().toString());
    }
}
