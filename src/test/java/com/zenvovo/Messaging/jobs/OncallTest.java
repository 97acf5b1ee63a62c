/*
 * Walks the on-call list down to one role in a unit. It adds an assignee through the contact
 * picker, messages the role, opens one assignee's info and removes another. The feature is
 * unlocked with App.paid after sign-in, because MainSectionsRulesTest shows the entry starts
 * disabled.
 */
package com.zenvovo.Messaging.jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import com.zenvovo.Messaging.App;
import com.zenvovo.Messaging.ComposeMessage;
import com.zenvovo.Messaging.ContactInfo;
import com.zenvovo.Messaging.R;
import com.zenvovo.Messaging.SelectContacts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** With the on-call list paid for by the test: browse to a role, assign a colleague, message the role, open and remove an assignee. */
@RunWith(RobolectricTestRunner.class)
public class OncallTest {

    @Test
    public void browseAssignMessageAndRemove() {
        App.allowPermissions();
        App app = App.launch().signIn("alice", "Alice2024", null);
        App.paid("on-call-list");
        app.nav("On-Call").clickText("Northgate General Hospital").clickText("Intensive Care");
        // texts() joins the screen's texts with " | ", so the expected string fixes the order: the
        // unit, the prompt, the role, its Message button, then the current assignee's lines.
        assertTrue(app.texts(), app.texts().contains("Intensive Care | Choose a specialty | ICU Attending | Message | Chen Wei, MD | Hospitalist"));

        app.clickInRow("ICU Attending", R.id.add_assignee_button).top(SelectContacts.class);
        // Passing android.R.id.list picks the row from the picker's list; menu_done confirms the
        // choice and returns to the role.
        app.type(R.id.search_edittext, "gus").clickRow(android.R.id.list, "Gus Lindqvist, RRT").menu(R.id.menu_done);
        assertTrue(app.texts(), app.texts().contains("ICU Attending | Message | Chen Wei, MD | Hospitalist | Internal Medicine | Gus Lindqvist, RRT"));

        app.clickInRow("ICU Attending", R.id.send_Msg_button);
        // Messaging the role passes each assignee, as a user address and in order of assignment,
        // in the "contacts" extra.
        assertArrayEquals(new String[] {"u/chen/northgate.example", "u/gus/northgate.example"},
                app.top(ComposeMessage.class).getIntent().getStringArrayExtra("contacts"));

        app.back().clickText("Gus Lindqvist, RRT").top(ContactInfo.class);
        // The assignee row's action button opens a menu, and picking Remove assignee leaves only
        // the other assignee under the role.
        app.back().clickInRow("Chen Wei, MD", R.id.contact_action_button).clickRow("Remove assignee");
        assertTrue(app.texts(), app.texts().contains("ICU Attending | Message | Gus Lindqvist, RRT | Respiratory Therapist | Respiratory Care | Add assignee"));

        // the user is listed too, and may take the role
        app.clickInRow("ICU Attending", R.id.add_assignee_button);
        // The signed-in user can be found in the picker's search and is then listed under the
        // role.
        app.type(R.id.search_edittext, "alice").clickRow(android.R.id.list, "Alice Moreau, MD").menu(R.id.menu_done);
        assertTrue(app.texts(), app.texts().contains("Respiratory Care | Alice Moreau, MD | Attending Physician"));
    }
}
