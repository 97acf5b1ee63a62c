/*
 * Runs one signed-in session through the contact screens and checks the shown texts and views
 * after each step. Steps depend on earlier ones: disableUser and setAvailability change state for
 * everything after them, so availability is put back before composing. Each back() returns to the
 * screen that the next step starts from.
 */
package com.zenvovo.Messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.zenvovo.standin.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A deleted user (in the directory, in a group), an API agent, an offline self, the menu compose, adding a favorite. */
@RunWith(RobolectricTestRunner.class)
public class ContactInfoBranchesTest {

    @Test
    public void deletedAgentOfflineAndFavorite() {
        App.allowPermissions();
        App app = App.launch().signIn("alice", "Alice2024", null).nav("Directory");
        app.clickRow("Eli Novak").top(ContactInfo.class);
        assertTrue(app.texts(), app.texts().contains("This user has been deleted."));
        // A deleted user gets no actions at all, because the actions fragment is GONE.
        assertEquals(View.GONE, app.view(R.id.contact_info_actions_fragment).getVisibility());

        app.back().clickRow("Pathology Service");
        // An agent opens AgentContactInfo, titled with its name, instead of ContactInfo.
        assertEquals("Pathology Service", app.top(AgentContactInfo.class).getActionBar().getTitle());
        assertTrue(app.texts(), app.texts().startsWith("Laboratory results"));

        // a member deleted since the group was made: no actions, no numbers
        StandIn.disableUser("bruno");
        app.back().nav("Favorites").clickRow("Cardiac Night Shift").clickRow("Bruno Silva, RN");
        assertTrue(app.texts(), app.texts().contains("This group has been deleted."));
        assertFalse(app.texts(), app.texts().contains("617-555-0111") || app.texts().contains("Send message"));

        StandIn.setAvailability("alice", "offline", null);
        // While offline, the send action stays on ContactInfo and shows the unavailable dialog
        // instead of opening compose.
        app.back().back().later(600).clickRow("Chen Wei, MD").click(R.id.contact_send_message_action);
        app.top(ContactInfo.class);
        assertTrue(app.texts(), app.texts().contains("You are unavailable"));
        // The menu's compose item goes through the same check.
        app.clickText("OK").menu(R.id.menu_compose).top(ContactInfo.class);
        assertTrue(app.texts(), app.texts().contains("You are unavailable"));

        StandIn.setAvailability("alice", "available", null);
        app.clickText("OK").later(600).menu(R.id.menu_compose).top(ComposeMessage.class);

        app.back().back().nav("Directory").clickRow("Gus Lindqvist, RRT");
        assertTrue(app.texts(), app.texts().contains("Add to favorites"));
        app.click(R.id.contact_add_favorites_action);
        // Once the contact is added, the button turns into its opposite, and the new favorite is
        // listed under Colleagues.
        assertTrue(app.texts(), app.texts().contains("Remove from favorites"));
        app.back().nav("Favorites").tab("Colleagues");
        assertTrue(app.hasRow("Gus Lindqvist, RRT"));
    }
}
