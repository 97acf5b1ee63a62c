/*
 * Runs compose through its recipient and sending rules on one signed-in session. Server settings
 * are changed at run time through PYTHON_MESSAGING_APPLICATION. The participant limit is lowered
 * to 2 for one check and then restored to 10, so the later group send is not refused. The last
 * steps enter compose from contact info and check that the priority button hides once its setting
 * is off.
 */
package com.zenvovo.Messaging.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.zenvovo.Messaging.App;
import com.zenvovo.Messaging.PYTHON_MESSAGING_APPLICATION;
import com.zenvovo.Messaging.R;
import com.zenvovo.standin.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Rules: nothing is sent without a recipient; an on-call role adds its assignees; the participant
 * limit (a server setting) refuses one more; a managed group is
 * sent behind the sending dialog; contact info's Send message starts with that contact; the priority
 * button follows its pay level.
 */
@RunWith(RobolectricTestRunner.class)
public class ComposeRulesTest {

    @Test
    public void recipientsRoleManagedGroupContactInfoAndPriority() {
        App.allowPermissions();
        App app = App.launch().signIn("alice", "Alice2024").clickText("OK").menu(R.id.menu_compose);
        // With no recipient, send does nothing, so the typed text stays in the box.
        app.type(R.id.compose_edittext, "To nobody").click(R.id.compose_send);
        assertEquals("To nobody", app.<EditText>view(R.id.compose_edittext).getText().toString());

        // Picking the role puts its assignee, Chen Wei, at the head of the recipients.
        app.type(R.id.search_edittext, "ICU").clickRow("ICU Attending");
        assertTrue(app.texts(), app.texts().startsWith("Chen Wei, MD |"));
        PYTHON_MESSAGING_APPLICATION.Set_Context_Attributes("Preferences", null, "configuration-send-max-recipients", "2");
        // One more recipient goes past the lowered limit of 2, so Bruno is refused with a toast
        // and is not added.
        app.type(R.id.search_edittext, "Br").clickRow("Bruno Silva, RN");
        assertEquals("A conversation can have at most 2 participants.", ShadowToast.getTextOfLatestToast());
        assertFalse(app.texts().contains("Bruno Silva, RN"));
        PYTHON_MESSAGING_APPLICATION.Set_Context_Attributes("Preferences", null, "configuration-send-max-recipients", "10");
        // A fresh compose screen, so the managed ICU Team is the only recipient.
        app.back().menu(R.id.menu_compose).type(R.id.search_edittext, "ICU").clickRow("ICU Team");
        app.type(R.id.compose_edittext, "Team huddle").click(R.id.compose_send);
        assertTrue(app.texts(), app.texts().contains("Team huddle") && app.texts().contains("ICU Team"));
        // Every member of the managed group receives the text as their first message.
        for (String member : new String[] {"bruno", "chen", "gus"})
            assertEquals("Team huddle", StandIn.messagesFor(member).get(0).get("Text"));

        // The conversation row's info button opens the group, and a member row there opens Bruno's
        // contact info.
        app.back().clickInRow("Me: Team huddle", R.id.item_info).clickRow("Bruno Silva, RN");
        app.click(R.id.contact_send_message_action);
        assertTrue(app.texts(), app.texts().startsWith("Bruno Silva, RN |"));
        // With priority off, the compose screen opened next shows no priority button.
        PYTHON_MESSAGING_APPLICATION.Set_Context_Attributes("Preferences", null, "configuration-enable.priority", "false");
        app.back().click(R.id.contact_send_message_action);
        assertEquals(View.GONE, app.view(R.id.compose_priority).getVisibility());
    }
}
