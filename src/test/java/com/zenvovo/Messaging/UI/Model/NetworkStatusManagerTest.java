/*
 * Drives a signed-in app through an outage using the StandIn reachability switch, and checks the
 * text ConnectionBannerTest.banner reads at each step. The long outage is not waited out: the test
 * moves back the status-change time that the NetworkStatusManager singleton holds.
 */
package com.zenvovo.Messaging.UI.Model;

import static org.junit.Assert.assertEquals;

import com.zenvovo.Messaging.App;
import com.zenvovo.Messaging.jobs.ConnectionBannerTest;
import com.zenvovo.standin.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Past 14 s without the server the banner offers RETRY, which starts over and asks for a session. */
@RunWith(RobolectricTestRunner.class)
public class NetworkStatusManagerTest {

    @Test
    public void noServerForLongThenRetry() {
        App.allowPermissions();
        App app = App.launch().signIn("alice", "Alice2024").clickText("OK").later(3000);
        StandIn.setServerReachable(false);
        app.later(1000);
        assertEquals("Connecting…", ConnectionBannerTest.banner(app));

        // Moving the last change 15000 ms into the past makes the outage count as 15 s old,
        // although the test clock has moved only a few seconds.
        NetworkStatusManager.getInstance().setmStatusChangedTime(System.currentTimeMillis() - 15000);
        StandIn.setServerReachable(false);     // the framework reports the same state again
        app.later(1000);
        assertEquals("Cannot reach the server | RETRY", ConnectionBannerTest.banner(app));

        // After RETRY the banner shows Connecting… and keeps showing it while the server is still
        // down. Only a reachable server changes it to Connected, and the banner is empty once the
        // wait has passed.
        app.clickText("RETRY");
        assertEquals("Connecting…", ConnectionBannerTest.banner(app));
        app.later(1000);
        assertEquals("Connecting…", ConnectionBannerTest.banner(app));
        StandIn.setServerReachable(true);
        app.settle();
        assertEquals("Connected", ConnectionBannerTest.banner(app));
        app.later(3000);
        assertEquals("", ConnectionBannerTest.banner(app));
    }
}
