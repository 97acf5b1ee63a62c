package com.zenvovo.Messaging;

import static org.junit.Assert.assertNull;

import android.content.Intent;

import com.zenvovo.standin.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A launch that only brings the task to front is ignored: it closes at once and leaves the running app whole. */
@RunWith(RobolectricTestRunner.class)
public class BroughtToFrontTest {

    @Test
    public void broughtToFrontLaunchFinishesAndTheRunningAppStillLocksWhenIdle() {
        App app = App.launch().signIn("chen", "ChenWei2024").enterPin("4831").enterPin("4831");
        app.top(cortext.class);

        App front = App.launch(new Intent(Intent.ACTION_MAIN).addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT));
        assertNull(front.top());

        StandIn.idle(16 * 60 * 1000L);
        app.settle().top(PinLockForce.class);
    }
}
