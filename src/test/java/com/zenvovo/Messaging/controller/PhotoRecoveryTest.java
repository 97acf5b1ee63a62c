/*
 * Starts a camera capture and writes a photo at the output uri the app gave the camera. It then
 * recreates the activity before the camera result arrives, so the result reaches the new instance.
 * The photo must land in the bar with no toast and go out on send.
 */
package com.zenvovo.Messaging.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;

import com.zenvovo.Messaging.App;
import com.zenvovo.Messaging.Gallery;
import com.zenvovo.Messaging.R;
import com.zenvovo.standin.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

/** MainController.recoverConversation: the conversation and the photo taken meanwhile come back after the activity is made anew. */
@RunWith(RobolectricTestRunner.class)
public class PhotoRecoveryTest {

    @Test
    public void photoTakenWhileTheActivityWasGone() {
        Gallery.install();
        Gallery.add(800, 600);
        App app = App.launch().signIn("alice", "Alice2024").clickText("OK");
        StandIn.sendMessage("bruno", "Photo of the chart?");
        app.settle().clickText("Bruno Silva, RN");

        app.menu(R.id.menu_attach_photo).clickText("Camera");
        // app.outside holds the intents the app sent outside itself. The first here is the camera
        // request, whose EXTRA_OUTPUT uri is where the photo is written.
        Gallery.write((Uri) app.outside.get(0).getParcelableExtra(MediaStore.EXTRA_OUTPUT), 1200, 900);
        app.recreate();
        app.answer(Activity.RESULT_OK, null);

        assertNull(ShadowToast.getLatestToast());
        ViewGroup bar = (ViewGroup) ((ViewGroup) app.view(R.id.compose_attachment_scroll)).getChildAt(0);
        assertEquals(1, bar.getChildCount());
        // One gallery entry remains, the same count as before the capture began.
        assertEquals(1, Gallery.count());
        app.click(R.id.compose_send);
        List<Map<String, Object>> messages = StandIn.messagesFor("bruno");
        assertNotNull(messages.get(messages.size() - 1).get("Photo_Native_Image"));
    }
}
