package com.zenvovo.Messaging.jobs;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.ViewGroup;

import com.zenvovo.Messaging.App;
import com.zenvovo.Messaging.Gallery;
import com.zenvovo.Messaging.PYTHON_MESSAGING_APPLICATION;
import com.zenvovo.Messaging.R;
import com.zenvovo.standin.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SendPhotoTest {

    @Test
    public void pickFromTheGalleryThenSend() {
        Gallery.install();
        Uri photo = Gallery.add(1600, 1200);
        App app = App.launch().signIn("alice", "Alice2024").clickText("OK");
        StandIn.sendMessage("bruno", "Can you send the ECG?");
        app.settle().clickText("Bruno Silva, RN");

        app.menu(R.id.menu_attach_photo).clickText("Gallery");
        app.answer(Activity.RESULT_OK, new Intent().setData(photo));
        ViewGroup bar = app.view(R.id.compose_attachment_scroll);
        assertEquals(1, ((ViewGroup) bar.getChildAt(0)).getChildCount());
        app.type(R.id.compose_edittext, "Here it is").click(R.id.compose_send);

        List<Map<String, Object>> messages = StandIn.messagesFor("bruno");
        Map<String, Object> sent = messages.get(messages.size() - 1);
        assertEquals("Here it is", sent.get("Text"));
        byte[] thumbnail = PYTHON_MESSAGING_APPLICATION.getByteArrayObjectBytes(sent.get("Photo_Native_Image"));
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, only the width and height are read into the options and no
        // bitmap is built. Scaling 1600x1200 to a width of 200 keeps the 4:3 ratio, which gives
        // 200x150.
        BitmapFactory.decodeByteArray(thumbnail, 0, thumbnail.length, size);
        assertEquals("200x150", size.outWidth + "x" + size.outHeight);
        assertEquals("the chooser's placeholder is gone", 1, Gallery.count());
        assertEquals(0, ((ViewGroup) bar.getChildAt(0)).getChildCount());
    }
}
