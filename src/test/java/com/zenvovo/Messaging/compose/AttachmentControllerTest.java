/*
 * Attaches three photos from a fake gallery to a conversation through the attach menu, deletes the
 * middle one from the attachment bar, and sends. The bar is the first child of
 * R.id.compose_attachment_scroll. Each message StandIn holds for bruno is read back as a map of
 * fields.
 */
package com.zenvovo.Messaging.compose;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;

import com.zenvovo.Messaging.App;
import com.zenvovo.Messaging.Gallery;
import com.zenvovo.Messaging.R;
import com.zenvovo.standin.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

/** Several attachments: one removed fades out, the rest go as one message each, the text with the first. */
@RunWith(RobolectricTestRunner.class)
public class AttachmentControllerTest {

    @Test
    public void threeAttachedOneRemovedTwoSent() {
        Gallery.install();
        Uri[] photos = { Gallery.add(800, 600), Gallery.add(600, 800), Gallery.add(640, 640) };
        App app = App.launch().signIn("alice", "Alice2024").clickText("OK");
        StandIn.sendMessage("bruno", "Photos of the rash?");
        app.settle().clickText("Bruno Silva, RN");
        for (Uri photo : photos)
            app.menu(R.id.menu_attach_photo).clickText("Gallery").answer(Activity.RESULT_OK, new Intent().setData(photo)).later(1000);
        ViewGroup bar = (ViewGroup) ((ViewGroup) app.view(R.id.compose_attachment_scroll)).getChildAt(0);
        assertEquals(3, bar.getChildCount());

        bar.getChildAt(1).findViewById(R.id.attachment_item_delete).performClick();
        // The count is checked only after the wait, since the deleted item stays in the bar while
        // it fades.
        app.later(1000);
        assertEquals(2, bar.getChildCount());

        app.type(R.id.compose_edittext, "Left arm, then back").click(R.id.compose_send);
        List<Map<String, Object>> messages = StandIn.messagesFor("bruno");
        // Three messages: bruno's own at index 0, then one for each remaining photo. The typed
        // text goes with the first photo and the second has empty text.
        assertEquals(3, messages.size());
        assertEquals("Left arm, then back", messages.get(1).get("Text"));
        assertEquals("", messages.get(2).get("Text"));
        assertNotNull(messages.get(2).get("Photo_Native_Image"));
        // Sending empties the bar.
        assertEquals(0, bar.getChildCount());
    }
}
