/*
 * Opens a favorite colleague's info page and checks the order of its fields. It exercises the
 * number, Send message and favorite actions. Dialing is read from the intents the app sent
 * outward, and Send message from the extras of the ComposeMessage it opens. Removing the favorite
 * drops the colleague from the Colleagues tab. A second contact then checks the order and icons of
 * mobile and work numbers.
 */
package com.zenvovo.Messaging.jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zenvovo.Messaging.App;
import com.zenvovo.Messaging.ComposeMessage;
import com.zenvovo.Messaging.ContactInfo;
import com.zenvovo.Messaging.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A colleague's info: who, where, availability, numbers; call, message, favorite toggle; a mobile number first, with its icon. */
@RunWith(RobolectricTestRunner.class)
public class ContactInfoTest {

    @Test
    public void showCallMessageAndUnfavoriteAColleague() {
        App.allowPermissions();
        App app = App.launch().signIn("alice", "Alice2024", null).nav("Favorites").clickRow("Bruno Silva, RN");
        app.top(ContactInfo.class);
        // The expected order is name, title, unit, site, status, status note, number, then the
        // three actions.
        assertTrue(app.texts(), app.texts().startsWith("Bruno Silva, RN | Charge Nurse | Intensive Care | Northgate General Hospital"
                + " | Busy | In a code, back at 3 | 617-555-0111 | Send message | Request callback | Remove from favorites"));

        app.clickText("617-555-0111");
        // The last recorded intent is taken, so any intents sent earlier do not matter.
        Intent dial = app.outside.get(app.outside.size() - 1);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:6175550111", dial.getData().toString());

        app.back().click(R.id.contact_send_message_action);
        // Send message hands ComposeMessage the contact's address in the "contacts" string array.
        assertArrayEquals(new String[] {"u/bruno/northgate.example"},
                app.top(ComposeMessage.class).getIntent().getStringArrayExtra("contacts"));

        // Pressing the action removes the favorite, and its label then reads "Add to favorites".
        app.back().click(R.id.contact_add_favorites_action);
        assertTrue(app.texts(), app.texts().contains("Add to favorites"));
        app.back().tab("Colleagues");
        assertFalse(app.hasRow("Bruno Silva, RN"));

        // a mobile number sits above a work number, each with its own icon
        ViewGroup rows = app.clickRow("Chen Wei, MD").view(R.id.contact_info_call_actions);
        assertEquals(R.drawable.action_call_cell, icon(rows.getChildAt(0)));
        assertEquals(R.drawable.action_call_office, icon(rows.getChildAt(1)));
        assertTrue(app.texts(), app.texts().contains("617-555-0121 | 617-555-0122"));
    }

    /**
     * Reads the resource id that Robolectric recorded when the row's icon drawable was created.
     */
    private static int icon(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.contact_info_action_icon)).getDrawable()).getCreatedFromResId();
    }
}
