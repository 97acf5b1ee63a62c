/*
 * Runs one signed-in session through the inbox rules in a fixed order, because later checks depend
 * on state left by earlier ones. The notice is dismissed before the empty-inbox controls are used,
 * and the server goes unreachable only after the incoming messages have arrived. The delete checks
 * then act on the two rows marked earlier. The marker helper reads a single marker's visibility
 * inside one row.
 */
package com.zenvovo.Messaging.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.zenvovo.Messaging.App;
import com.zenvovo.Messaging.AvailabilitySettingsActivity;
import com.zenvovo.Messaging.ComposeMessage;
import com.zenvovo.Messaging.R;
import com.zenvovo.Messaging.cortext;
import com.zenvovo.standin.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Rules: the directory notice of the first sign-in shows once; the empty inbox's image composes and
 * the own availability opens its settings; urgent and not-sent markers; deleting asks first (one or
 * several), Cancel and back keep the conversations.
 */
@RunWith(RobolectricTestRunner.class)
public class InboxRulesTest {

    @Test
    public void noticeOnceMarkersAndDeleteConfirmation() {
        App.allowPermissions();
        App app = App.launch().signIn("alice", "Alice2024");
        assertTrue(app.texts(), app.texts().contains("[dialog] Directory sync"));
        // Leaving for Favorites and coming back shows whether the dismissed notice would appear a
        // second time.
        app.clickText("OK").nav("Favorites").back();
        assertFalse(app.texts().contains("[dialog]"));
        app.click(R.id.empty_inbox_image).top(ComposeMessage.class);
        app.back().click(R.id._user_availability).top(AvailabilitySettingsActivity.class);
        app.back().top(cortext.class);

        StandIn.sendMessage("bruno", "Come now", "urgent");
        StandIn.sendMessage("chen", "Hi from Chen");
        app.settle();
        assertEquals(View.VISIBLE, marker(app, "Come now", R.id.urgent_marker));
        assertEquals(View.GONE, marker(app, "Hi from Chen", R.id.urgent_marker));
        app.clickRow("Hi from Chen");
        // With the server unreachable, the message typed next is the one that must carry the
        // not-sent marker.
        StandIn.setServerReachable(false);
        app.type(R.id.compose_edittext, "Lost").click(R.id.compose_send).back();
        assertEquals(View.VISIBLE, marker(app, "Lost", R.id.message_not_sent_maker));
        assertEquals(View.GONE, marker(app, "Come now", R.id.message_not_sent_maker));

        // The long-press starts a selection and the tap on a second row adds to it, so the prompt
        // counts 2.
        app.longClickText("Come now").clickRow("Lost").menu(R.id.menu_delete);
        assertTrue(app.texts().contains("Delete these 2 conversations?"));
        // android.R.id.button2 is the negative button of an Android dialog, the Cancel choice
        // here.
        app.click(android.R.id.button2);
        // Selecting again and then pressing back must end the selection without deleting. The
        // title's count of 1 is the urgent message, which was never opened.
        app.longClickText("Come now").back().top(cortext.class);
        assertTrue(app.texts().contains("Come now") && app.texts().contains("Lost") && app.texts().contains("Inbox (1)"));
    }

    /**
     * Finds the row holding the given text and returns the visibility of its child view with that
     * id. In these checks the result is View.VISIBLE or View.GONE.
     */
    private static int marker(App app, String row, int id) {
        return app.rowView(row).findViewById(id).getVisibility();
    }
}
