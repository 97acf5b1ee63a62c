/*
 * Has StandIn send structured messages to the signed-in user, opens the conversation with the
 * sender, and works the form inside each message bubble. The bubble helper finds a row of
 * R.id.list_context by its shown text. lastResponse reads Form_Response from the newest message
 * held for bruno, which is where each submitted answer lands.
 */
package com.zenvovo.Messaging.UI.View;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zenvovo.Messaging.App;
import com.zenvovo.Messaging.R;
import com.zenvovo.Messaging.UI.Model.object.StructuredMessage;
import com.zenvovo.standin.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

/** The form kinds: acknowledge (button only) and multiple choice (check boxes, an answer needed). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h760dp")   // a phone's screen: both bubbles fit
public class StructuredMessageViewTest {

    /** The bubble (list row) of the message with this text. */
    private static View bubble(App app, String text) {
        // Only the laid-out children of the list are searched, which is why the class fixes the
        // screen size.
        ViewGroup list = app.view(R.id.list_context);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView shown = list.getChildAt(i).findViewById(R.id.message_text);
            // contentEquals compares with whatever CharSequence the TextView holds, not only a
            // String. The null check skips rows that have no message text view.
            if (shown != null && text.contentEquals(shown.getText()))
                return list.getChildAt(i);
        }
        // On failure the error carries every text on screen, to show what was there instead.
        throw new AssertionError("no bubble shows " + text + "\n" + app.texts());
    }

    private static Object lastResponse() {
        List<Map<String, Object>> messages = StandIn.messagesFor("bruno");
        // The newest message is the last in the list; an empty list would throw here.
        return messages.get(messages.size() - 1).get("Form_Response");
    }

    @Test
    public void acknowledgeThenMultipleChoice() {
        App app = App.launch().signIn("alice", "Alice2024").clickText("OK");
        StandIn.sendMessage("bruno", "Fire drill at 3 pm", "urgent", StructuredMessage.STRUCTURED_MESSAGE_ONE_CHOICE);
        app.settle().clickText("Bruno Silva, RN");

        View drill = bubble(app, "Fire drill at 3 pm");
        // An acknowledge form has no option list, only its button, and the urgent marker shows
        // because sendMessage was given "urgent".
        assertEquals(View.GONE, drill.findViewById(R.id.structured_message_options).getVisibility());
        assertEquals(View.VISIBLE, drill.findViewById(R.id.urgent_marker).getVisibility());
        Button acknowledge = drill.findViewById(R.id.structured_message_button);
        assertEquals("Acknowledge", acknowledge.getText().toString());
        acknowledge.performClick();
        app.settle();
        assertEquals("<acknowledged/>", lastResponse());

        StandIn.sendMessage("bruno", "Which days can you take?", null, StructuredMessage.STRUCTURED_MESSAGE_MULTI_CHOICE, "Mon", "Tue", "Wed");
        app.settle();
        View days = bubble(app, "Which days can you take?");
        days.findViewById(R.id.structured_message_button).performClick();
        // Submitting a multiple-choice form with nothing ticked only shows a toast.
        assertEquals("Choose an answer first", ShadowToast.getTextOfLatestToast());
        ((CheckBox) days.findViewWithTag("Mon")).performClick();
        ((CheckBox) days.findViewWithTag("Wed")).performClick();
        days.findViewById(R.id.structured_message_button).performClick();
        app.settle();
        // The ticked options come back joined by a comma and a space: ticking Mon then Wed gives
        // "Mon, Wed".
        assertEquals("Mon, Wed", lastResponse());
        // The bubble is looked up again because the list may have rebuilt its rows after the
        // answer.
        days = bubble(app, "Which days can you take?");
        assertTrue(((CheckBox) days.findViewWithTag("Wed")).isChecked());
        // Once the form is answered, the unticked Tue box stays unchecked and is disabled.
        assertTrue(!((CheckBox) days.findViewWithTag("Tue")).isChecked() && !days.findViewWithTag("Tue").isEnabled());
    }
}
