package com.zenvovo.Messaging.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.zenvovo.Messaging.App;
import com.zenvovo.Messaging.ContactInfo;
import com.zenvovo.Messaging.MessageStatus;
import com.zenvovo.Messaging.R;
import com.zenvovo.standin.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ReadReceiptsTest {

    /** The recipients the chosen tab lists, "name@read time" (Robolectric's TabHost keeps tab contents off the window). */
    static String tab(App app, MessageStatus.MessageStatusTabs tab) {
        TabHost tabs = app.view(R.id.tabhost);
        tabs.setCurrentTabByTag(tab.getTabId());
        app.settle();
        // The lookup starts from the current tab's view, so the list found is the one the chosen
        // tab shows.
        ListView list = tabs.getCurrentView().findViewById(R.id.list_context);
        ListAdapter rows = list.getAdapter();
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < rows.getCount(); i++) {
            // Each row is built fresh from the adapter, with no view to reuse, and both fields are
            // read from it.
            TextView name = rows.getView(i, null, list).findViewById(R.id.contact_item_name);
            TextView time = rows.getView(i, null, list).findViewById(R.id.contact_item_read_reciept_time);
            shown.append(name.getText()).append('@').append(time.getText()).append(';');
        }
        return shown.toString();
    }

    @Test
    public void seeWhoReadAMessage() {
        App app = App.launch().signIn("alice", "Alice2024").clickText("OK");
        StandIn.sendMessage("bruno", "Are you on the ward?");
        app.settle().clickText("Bruno Silva, RN");
        app.type(R.id.compose_edittext, "On my way").click(R.id.compose_send);

        app.clickText("On my way");
        assertTrue(app.top(MessageStatus.class) != null && app.texts().startsWith("On my way | "));
        // An unread recipient has no read time, so nothing follows the '@' in its row.
        assertEquals("Bruno Silva, RN@;", tab(app, MessageStatus.MessageStatusTabs.UNREAD));
        assertEquals("", tab(app, MessageStatus.MessageStatusTabs.READ));

        List<Map<String, Object>> messages = StandIn.messagesFor("bruno");
        // The last message stored for the contact is taken to be the reply just sent, and the read
        // is reported for its UUID.
        StandIn.readMessage("bruno", (String) messages.get(messages.size() - 1).get("UUID"));
        app.later(1000);
        // The time must be a 12-hour clock value, such as 9:05 AM.
        assertTrue(tab(app, MessageStatus.MessageStatusTabs.READ).matches("Bruno Silva, RN@\\d+:\\d\\d [AP]M;"));
        assertEquals("", tab(app, MessageStatus.MessageStatusTabs.UNREAD));
        tab(app, MessageStatus.MessageStatusTabs.ALL);
        ListView all = ((TabHost) app.view(R.id.tabhost)).getCurrentView().findViewById(R.id.list_context);
        // Row 0 of All is the only recipient, and clicking it must open that contact's info.
        all.performItemClick(null, 0, 0);
        app.settle().top(ContactInfo.class);

        app.back().back().later(1000);
        // Going back twice returns to the conversation, where the sent message's status icon must
        // be the read drawable.
        ImageView status = (ImageView) app.view(R.id.list_context).findViewById(R.id.message_status);
        assertEquals(R.drawable.message_read_light, shadowOf(status.getDrawable()).getCreatedFromResId());
    }
}
