package com.zenvovo.Messaging.UI.Model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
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

    private static void tap(App app, int id) {
        View view = app.view(id);
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        app.later(1500);
    }

    @Test
    public void foldUnfoldAndBackFromOwnDoNotDisturb() {
        App app = App.launch().signIn("alice", "Alice2024").clickText("OK");
        StandIn.sendMessage("gus", "Off now, call Bruno");
        app.settle().clickText("Gus Lindqvist, RRT");
        View details = app.view(R.id.banner_detail_group);
        assertEquals(View.VISIBLE, details.getVisibility());

        tap(app, R.id.banner_control_Group);
        assertEquals(View.GONE, details.getVisibility());
        assertEquals(View.VISIBLE, app.view(R.id.banner_control_open).getVisibility());
        tap(app, R.id.banner_control_Group);
        assertEquals(View.VISIBLE, details.getVisibility());

        StandIn.setAvailability("alice", "dnd", null);
        app.later(1000);
        StandIn.setAvailability("alice", "available", null);
        app.later(1000);
        assertTrue(app.view(R.id.banner_container).isShown());
        assertEquals("Off shift", ((TextView) app.view(R.id.option_availability_note)).getText().toString());
    }
}
