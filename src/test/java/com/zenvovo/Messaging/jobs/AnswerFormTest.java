/*
 * Signs in as alice and answers two forms from bruno. The first is a Yes/No form whose chosen
 * answer is sent as Form_Response and then locked. The second is a multi-choice form whose choices
 * contain a comma and a space.
 */
package com.zenvovo.Messaging.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.zenvovo.Messaging.App;
import com.zenvovo.Messaging.R;
import com.zenvovo.Messaging.UI.Model.object.StructuredMessage;
import com.zenvovo.standin.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AnswerFormTest {

    @Test
    public void chooseAnAnswerAndSendIt() {
        App.allowPermissions();
        App app = App.launch().signIn("alice", "Alice2024").clickText("OK");
        StandIn.sendMessage("bruno", "Can you cover the night shift?", null, StructuredMessage.STRUCTURED_MESSAGE_BINARY_CHOICE, "Yes", "No");
        app.settle().clickText("Bruno Silva, RN");

        app.clickText("Yes").clickText("Send");
        List<Map<String, Object>> messages = StandIn.messagesFor("bruno");
        // The newest entry in bruno's messages holds the answer that was sent.
        assertEquals("Yes", messages.get(messages.size() - 1).get("Form_Response"));
        assertTrue(app.texts(), app.texts().contains("Responded "));
        RadioButton yes = app.view(R.id.structured_message_options).findViewWithTag("Yes");
        assertTrue(yes.isChecked());
        // The chosen option stays checked but disabled, so a sent answer cannot be changed.
        assertFalse(yes.isEnabled());

        // Chosen options holding a space or a comma show ticked once answered.
        StandIn.sendMessage("bruno", "Who takes Friday?", null, StructuredMessage.STRUCTURED_MESSAGE_MULTI_CHOICE, "Night shift", "No, give it");
        app.settle().back().clickText("Bruno Silva, RN").clickText("Night shift").clickText("No, give it");
        // The form's send button is found through its row; leaving and reopening the conversation
        // redraws the rows from the stored answer.
        app.clickInRow("Night shift", R.id.structured_message_button).back().clickText("Bruno Silva, RN");
        // Index messages.size() is the first entry after those read before. The two choices are
        // joined with ', ', so the joined string holds three comma-separated pieces.
        assertEquals("Night shift, No, give it", StandIn.messagesFor("bruno").get(messages.size()).get("Form_Response"));
        for (String choice : new String[] {"Night shift", "No, give it"})
            assertTrue(choice, ((CompoundButton) app.rowView("Who takes Friday?").findViewWithTag(choice)).isChecked());
    }
}
