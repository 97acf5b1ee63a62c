/*
 * Clears both of alice's callback fields in one save and checks that the server keeps none. It
 * then reopens the screen to find it empty with no Save item.
 */
package com.zenvovo.Messaging.jobs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zenvovo.Messaging.App;
import com.zenvovo.Messaging.MyInfo;
import com.zenvovo.Messaging.R;
import com.zenvovo.Messaging.cortext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Rule: clearing both fields removes every callback number; the screen opens empty afterwards. */
@RunWith(RobolectricTestRunner.class)
public class CallbackNumbersRulesTest {

    @Test
    public void clearBoth() {
        App app = App.launch().signIn("alice", "Alice2024").later(2000);
        app.nav("Account").click(R.id.account_settings_callback);
        app.type(R.id.mobile_callback, "").type(R.id.office_callback, "");
        app.menu(R.id.menu_myinfo_save);
        // An empty list from seen() means the record's Phone_Numbers is empty.
        assertTrue(CallbackNumbersTest.seen().isEmpty());

        app.back().top(cortext.class);
        app.later(2000).click(R.id.account_settings_callback).top(MyInfo.class);
        assertTrue(app.texts(), app.texts().contains("Mobile | Office | "));
        // Save shows only after an edit, so a freshly opened screen lacks it.
        assertFalse(app.texts(), app.texts().contains("Save"));
    }
}
