/*
 * Has StandIn deliver two incoming messages, then checks a row's name, time and text. It also
 * opens contact info from a row's info button, checks that opening a conversation marks it read,
 * and deletes one conversation while the other stays.
 */
package com.zenvovo.Messaging.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zenvovo.Messaging.App;
import com.zenvovo.Messaging.ContactInfo;
import com.zenvovo.Messaging.R;
import com.zenvovo.Messaging.cortext;
import com.zenvovo.standin.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The inbox lists conversations; one opens, one shows its contact's info, one is deleted. */
@RunWith(RobolectricTestRunner.class)
public class InboxTest {

    @Test
    public void listsOpensShowsInfoAndDeletesConversations() {
        App.allowPermissions();
        // Clicking OK dismisses the directory sync notice that the first sign-in shows, as
        // InboxRulesTest checks.
        App app = App.launch().signIn("alice", "Alice2024").clickText("OK");
        StandIn.sendMessage("bruno", "Hello Alice");
        StandIn.sendMessage("chen", "Hi from Chen");
        String inbox = app.settle().texts();
        // The expected time label is taken from the signed-in user's stored message at index 0
        // rather than computed, so the test does not need to rebuild the row's date format.
        String time = (String) StandIn.messagesFor("alice").get(0).get("Timestamp_String");
        assertTrue(inbox, inbox.contains("Bruno Silva, RN | " + time) && inbox.contains("Hello Alice | 1 |"));

        app.clickInRow("Hello Alice", R.id.item_info);
        assertTrue(app.top(ContactInfo.class) != null && app.texts().contains("Charge Nurse"));
        app.back().clickRow("Hi from Chen");
        // Opening the conversation must mark the sender's message read in what StandIn records.
        assertEquals("read", StandIn.messagesFor("chen").get(0).get("Status"));
        app.back().top(cortext.class);

        // android.R.id.button1 is the positive button of an Android dialog, here confirming the
        // delete.
        app.longClickText("Hello Alice").menu(R.id.menu_delete).click(android.R.id.button1);
        assertFalse(app.texts().contains("Hello Alice"));
        assertTrue(app.texts().contains("Hi from Chen"));
    }
}
