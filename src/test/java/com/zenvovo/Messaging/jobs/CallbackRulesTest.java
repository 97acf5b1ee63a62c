package com.zenvovo.Messaging.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.zenvovo.Messaging.App;
import com.zenvovo.Messaging.R;
import com.zenvovo.standin.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/**
 * Rules: a custom number from the conversation's dial pad (empty refused); a contact's call row dials
 * only with a ready SIM; an unavailable user gets the offline dialog instead of the number list.
 */
@RunWith(RobolectricTestRunner.class)
public class CallbackRulesTest {

    @Test
    public void customNumberCallRowsAndOffline() {
        App.allowPermissions();
        App app = App.launch().signIn("alice", "Alice2024").clickText("OK");
        StandIn.sendMessage("bruno", "Hello Alice");
        app.settle().clickRow("Hello Alice").menu(R.id.menu_contact_call).clickRow("Custom number");
        app.click(android.R.id.button1);
        assertEquals("Enter a phone number of 1 to 25 digits.", ShadowToast.getTextOfLatestToast());
        app.enterPin("5550142").click(android.R.id.button1).click(R.id.compose_send);
        Map<String, Object> request = StandIn.messagesFor("bruno").get(1);
        assertEquals("5550142", request.get("Callback_Number").toString().replaceAll("\\D", ""));

        app.back().clickInRow("Bruno Silva, RN", R.id.item_info).clickText("617-555-0111");
        assertEquals("tel:6175550111", app.outside.get(0).getDataString());
        TelephonyManager phone = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        app.back().clickText("617-555-0111");
        assertEquals(1, app.outside.size());

        StandIn.setAvailability("alice", "dnd", null);
        app.later(1000).click(R.id.contact_request_callback_action);    // the own contact is refetched half a second after a change
        assertTrue(app.texts(), !app.texts().contains("Custom number") && app.texts().contains("[dialog]"));
    }
}
