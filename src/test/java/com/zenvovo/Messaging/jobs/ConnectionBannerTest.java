/*
 * Simulates server and device network outages and reads the main screen's connection banner after
 * each one. The network helper changes Robolectric's connectivity state and rebroadcasts it. The
 * banner helper extracts the banner's text from the flattened screen text. The test checks that
 * losing the server shows "Connecting…" and that getting it back shows "Connected" for under 3
 * seconds. It also checks that losing the network offers a Wi-Fi settings button, and that the
 * banner closes after returning from settings with the network back.
 */
package com.zenvovo.Messaging.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.view.View;

import com.zenvovo.Messaging.App;
import com.zenvovo.Messaging.R;
import com.zenvovo.standin.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConnectionBannerTest {

    /** The device's network goes away (or comes back): Android's reachability broadcast, a sticky one. */
    public static void network(boolean up) {
        if (up)
            App.useWifi();
        else
            shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // A sticky broadcast also reaches receivers registered after it was sent, so a screen
        // created later sees the latest state.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /** The banner's text, or "" while it is closed. */
    public static String banner(App app) {
        View banner = app.view(R.id.main_connecting);
        // Takes the screen text up to " | Alice Moreau", so this relies on the banner's texts
        // coming before the user's name.
        return banner.getVisibility() == View.VISIBLE ? app.texts().substring(0, app.texts().indexOf(" | Alice Moreau")) : "";
    }

    @Test
    public void serverAndNetworkComeAndGo() {
        App.allowPermissions();
        App app = App.launch().signIn("alice", "Alice2024").clickText("OK").later(3000);
        assertEquals("", banner(app));

        StandIn.setServerReachable(false);
        app.later(1000);
        // One second after the server becomes unreachable, the banner reads "Connecting…".
        assertEquals("Connecting…", banner(app));
        StandIn.setServerReachable(true);
        app.settle();
        assertEquals("Connected", banner(app));
        // "Connected" is temporary; 3000 ms later the banner is closed again.
        app.later(3000);
        assertEquals("", banner(app));

        network(false);
        app.later(1000);
        assertEquals("No internet connection | SETTINGS", banner(app));
        // The banner's SETTINGS action sends the user to the Wi-Fi settings screen.
        app.clickText("SETTINGS");
        assertEquals(Settings.ACTION_WIFI_SETTINGS, app.outside.get(0).getAction());
        network(true);
        // Returning from settings with RESULT_CANCELED and the network restored closes the banner.
        // The screen text then starts with the user's name.
        app.answer(Activity.RESULT_CANCELED, null).later(3000);
        assertEquals("", banner(app));
        assertTrue(app.texts(), app.texts().startsWith("Alice Moreau"));
    }
}
