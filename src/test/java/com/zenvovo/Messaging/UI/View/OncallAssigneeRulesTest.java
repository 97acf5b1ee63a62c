/*
 * Signs in without the on-call feature and expects navigation to its entry to fail, then enables
 * the feature with App.paid and walks the facility and role screens. The assignee rows' action
 * menus are then used while StandIn changes assignments behind the screen. The server's refusals
 * surface as toasts, and the list keeps its rows.
 */
package com.zenvovo.Messaging.UI.View;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zenvovo.Messaging.App;
import com.zenvovo.Messaging.R;
import com.zenvovo.standin.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Unpaid the on-call entry is disabled; paid: back, the options at Min_Offspring, the server's refusals. */
@RunWith(RobolectricTestRunner.class)
public class OncallAssigneeRulesTest {

    @Test
    public void unpaidBackMinimumAndRefusals() {
        App.allowPermissions();
        App app = App.launch().signIn("alice", "Alice2024", null);
        // nav is expected to throw an AssertionError that mentions disabled. The
        // IllegalStateException is thrown only if the entry opened, and it escapes the catch, so
        // it fails the test.
        try {
            app.nav("On-Call");
            throw new IllegalStateException("the on-call entry is enabled unpaid");
        } catch (AssertionError expected) {
            assertTrue(expected.getMessage(), expected.getMessage().contains("disabled"));
        }

        App.paid("on-call-list");
        app.nav("On-Call").clickText("Northgate General Hospital").clickText("Intensive Care").clickText("Back");
        // Back returns to the screen that lists Intensive Care and Cardiology under the chosen
        // facility.
        assertTrue(app.texts(), app.texts().contains("Northgate General Hospital | Choose a facility | Intensive Care | Cardiology"));

        // at its minimum a role offers no removal
        app.clickText("Intensive Care").clickInRow("Chen Wei, MD", R.id.contact_action_button);
        assertFalse(app.hasRow("Remove assignee"));
        assertTrue(app.hasRow("Reassign role"));
        app.back();

        // the server refuses what the screen still offers once another change brought the role to its minimum
        app.clickInRow("Bruno Silva, RN", R.id.contact_action_button);
        assertEquals(null, StandIn.assignOncallRole("ngh-icu-rt", "gus", null));
        app.clickRow("Remove assignee");
        assertEquals("This role needs at least one assignee.", ShadowToast.getTextOfLatestToast());
        // The refused removal leaves Bruno Silva in the role's list.
        assertTrue(app.hasRow("Bruno Silva, RN"));

        app.clickInRow("Respiratory Therapist", R.id.add_assignee_button);
        app.type(R.id.search_edittext, "bruno").clickRow(android.R.id.list, "Bruno Silva, RN").menu(R.id.menu_done);
        // Picking someone who already holds the role is refused by the server with its own toast.
        assertEquals("This person is already assigned to the role.", ShadowToast.getTextOfLatestToast());
    }
}
