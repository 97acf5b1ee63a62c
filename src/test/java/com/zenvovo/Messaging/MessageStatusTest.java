/*
 * Sends a callback request and a photo in Bruno's conversation, then taps the newest row each time
 * to open MessageStatus and check its title.
 */
package com.zenvovo.Messaging;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;

import com.zenvovo.standin.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A message without text gets a title from what it carries: a callback request or a photo. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h760dp")
public class MessageStatusTest {

    /** Taps the newest message of the conversation. */
    private static void tapLast(App app) {
        ListView list = app.view(R.id.list_context);
        // Child views exist only for visible rows, so the newest row is found at its position
        // minus the first visible one. For example, 12 items with position 7 first visible gives
        // child 11 - 7 = 4.
        int last = list.getCount() - 1;
        list.performItemClick(list.getChildAt(last - list.getFirstVisiblePosition()), last, list.getItemIdAtPosition(last));
        app.settle();
    }

    @Test
    public void titlesOfCallbackAndPhotoMessages() {
        // Installed before launch so the photo exists and Gallery can be picked.
        Gallery.install();
        Uri photo = Gallery.add(800, 600);
        App app = App.launch().signIn("alice", "Alice2024").clickText("OK");
        StandIn.sendMessage("bruno", "Call or send the film");
        app.settle().clickText("Bruno Silva, RN");

        app.menu(R.id.menu_contact_call).clickText("Mobile: 617-555-0101").click(R.id.compose_send);
        tapLast(app);
        assertTrue(app.texts(), app.top(MessageStatus.class) != null && app.texts().startsWith("Callback request | "));
        app.back();

        // RESULT_OK with the photo's Uri answers the way the Gallery app would.
        app.menu(R.id.menu_attach_photo).clickText("Gallery").answer(Activity.RESULT_OK, new Intent().setData(photo));
        app.click(R.id.compose_send);
        tapLast(app);
        assertTrue(app.texts(), app.top(MessageStatus.class) != null && app.texts().startsWith("Photo | "));
    }
}
