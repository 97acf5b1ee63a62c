/*
 * Puts alice in do not disturb on the StandIn server and opens her conversation with bruno. It
 * checks the options menu of the top activity and what a send does.
 */
package com.zenvovo.Messaging.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.Menu;

import androidx.fragment.app.FragmentActivity;

import com.zenvovo.Messaging.App;
import com.zenvovo.Messaging.R;
import com.zenvovo.Messaging.fragments.dialog.ComposeOfflineDialogFragment;
import com.zenvovo.standin.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** While the user is Do not disturb, photo and callback stay in the menu but disabled, and sending asks to change status. */
@RunWith(RobolectricTestRunner.class)
public class ConversationMainFragmentTest {

    @Test
    public void ownDoNotDisturb() {
        App app = App.launch().signIn("alice", "Alice2024").clickText("OK");
        StandIn.sendMessage("bruno", "Free for a consult?");
        StandIn.setAvailability("alice", "dnd", null);
        app.later(1000).clickText("Bruno Silva, RN");

        Menu menu = shadowOf(app.top()).getOptionsMenu();
        assertTrue(menu.findItem(R.id.menu_attach_photo).isVisible());
        assertFalse(menu.findItem(R.id.menu_attach_photo).isEnabled());
        // The callback entry is R.id.menu_contact_call, disabled in the same way.
        assertFalse(menu.findItem(R.id.menu_contact_call).isEnabled());

        app.type(R.id.compose_edittext, "Later today").click(R.id.compose_send);
        assertNotNull(((FragmentActivity) app.top()).getSupportFragmentManager().findFragmentByTag(ComposeOfflineDialogFragment.DIALOG_FRAGMENT_TAG));
        // Send opens the ComposeOfflineDialogFragment and sends nothing: bruno still holds only
        // his own first message.
        assertEquals(1, StandIn.messagesFor("bruno").size());
    }
}
