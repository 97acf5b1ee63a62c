/*
 * Checks the navigation entries and the back and up behaviour of the main screen in one signed-in
 * session.
 */
package com.zenvovo.Messaging.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.zenvovo.Messaging.App;
import com.zenvovo.compatibility.NavigationAdapter;
import com.zenvovo.standin.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Rules: On-Call follows its pay level; reselecting keeps the page; reading clears the count; up leaves
 * the conversation for the inbox, back there leaves the app.
 */
@RunWith(RobolectricTestRunner.class)
public class MainSectionsRulesTest {

    @Test
    public void onCallPayLevelReselectUnreadTitleAndBack() {
        App.allowPermissions();
        App app = App.launch().signIn("alice", "Alice2024").clickText("OK");
        NavigationAdapter entries = (NavigationAdapter) app.navigation().getAdapter();
        // Position 3 of the navigation adapter is the On-Call entry. Until App.paid unlocks it,
        // the entry is disabled and its label view is GONE.
        assertFalse(entries.isEnabled(3));
        assertEquals(View.GONE, entries.getDropDownView(3, null, null).findViewById(android.R.id.text1).getVisibility());
        App.paid("on-call-list");
        assertTrue(entries.isEnabled(3));

        StandIn.sendMessage("bruno", "Hello Alice");
        // Selecting Favorites twice shows that reselecting the current entry keeps the page. Back
        // then returns to the inbox, whose title counts the one unread message.
        app.nav("Favorites").nav("Favorites").back();
        assertEquals("Inbox (1)", app.navigation().getSelectedItem().toString());
        // Opening the message reads it, so after up the inbox title loses its count.
        app.clickRow("Hello Alice").up();
        assertEquals("Inbox", app.navigation().getSelectedItem().toString());
        assertTrue(app.texts().contains("Hello Alice"));
        app.back();
        // A null top activity means back from the inbox has left the app.
        assertNull(app.top());
    }
}
