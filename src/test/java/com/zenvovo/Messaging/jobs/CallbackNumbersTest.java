/*
 * Edits alice's callback numbers through MyInfo, saving after each change, and reads them back as
 * bruno sees them through seen(), which CallbackNumbersRulesTest also uses.
 */
package com.zenvovo.Messaging.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zenvovo.Messaging.App;
import com.zenvovo.Messaging.MyInfo;
import com.zenvovo.Messaging.R;
import com.zenvovo.standin.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Account → My callback numbers: edit the mobile, remove the office, add it back; others see them. */
@RunWith(RobolectricTestRunner.class)
public class CallbackNumbersTest {

    /** The callback numbers another user sees for alice. */
    static List<String> seen() {
        List<String> numbers = new ArrayList<>();
        // Each entry is an array of the number then its kind, joined with a space, for example
        // '6175550199 mobile'; the Office field is stored with kind work.
        for (Object phone : (Object[]) StandIn.contact("bruno", "alice").get("Phone_Numbers"))
            numbers.add(((Object[]) phone)[0] + " " + ((Object[]) phone)[1]);
        return numbers;
    }

    @Test
    public void editRemoveAdd() {
        App app = App.launch().signIn("alice", "Alice2024").later(2000);
        app.nav("Account").click(R.id.account_settings_callback);
        app.top(MyInfo.class);
        assertTrue(app.texts(), app.texts().contains("Mobile | 6175550101 | Office | 6175550102"));
        // No Save item appears until a field is edited.
        assertFalse(app.texts(), app.texts().contains("Save"));

        app.type(R.id.mobile_callback, "6175550199");
        app.menu(R.id.menu_myinfo_save);
        assertEquals(List.of("6175550199 mobile", "6175550102 work"), seen());
        assertFalse(app.texts(), app.texts().contains("Save"));

        app.type(R.id.office_callback, "");
        app.menu(R.id.menu_myinfo_save);
        // An emptied office field removes its entry instead of storing a blank number.
        assertEquals(List.of("6175550199 mobile"), seen());

        app.type(R.id.office_callback, "6175550177");
        app.menu(R.id.menu_myinfo_save);
        // The new office number comes back after the mobile, in the same order as before.
        assertEquals(List.of("6175550199 mobile", "6175550177 work"), seen());
    }
}
