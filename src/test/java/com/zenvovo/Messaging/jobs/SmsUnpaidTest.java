package com.zenvovo.Messaging.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.zenvovo.Messaging.App;
import com.zenvovo.Messaging.PYTHON_MESSAGING_APPLICATION;
import com.zenvovo.Messaging.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Unpaid form (OOB_MESSAGING as the stand-in answers it): a typed number finds nothing, and a text
 * conversation kept from a paid time shows the red banner instead of the compose box.
 */
@RunWith(RobolectricTestRunner.class)
public class SmsUnpaidTest {

    @Test
    public void noNumberRecipientAndTextConversationLocked() {
        App.allowPermissions();
        App app = App.launch().signIn("alice", "Alice2024").clickText("OK");
        App.paid("out-of-band");
        app.menu(R.id.menu_compose).typeKeys(R.id.search_edittext, "617-555-0199");
        app.type(R.id.compose_edittext, "Sent while paid").click(R.id.compose_send).back();

        PYTHON_MESSAGING_APPLICATION.Set_Context_Attributes("Preferences", null, "configuration-enable.out-of-band", "false");
        app.clickRow("Sent while paid");
        assertTrue(app.texts(), app.texts().contains("Text messages are not allowed in this conversation."));
        assertEquals(View.GONE, app.view(R.id.enable_send_box).getVisibility());

        app.back().menu(R.id.menu_compose).typeKeys(R.id.search_edittext, "617-555-0188");
        assertTrue(app.texts(), app.texts().contains("No matching contacts"));
        assertFalse(app.texts().contains("text message (SMS)"));
    }
}
