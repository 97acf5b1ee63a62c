/*
 * Covers the help on the sign-in screen. The forgot-user-name link must send a browser view
 * intent, and the terms dialog must open. Ten taps must reveal the server picker, where choosing
 * the stage server changes the forgot-password link. The tour link must open the welcome slides.
 */
package com.zenvovo.Messaging.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.zenvovo.Messaging.App;
import com.zenvovo.Messaging.R;
import com.zenvovo.Messaging.WelcomeSliders;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp")
public class SignInHelpTest {

    @Test
    public void helpLinksTermsSiloPickerAndTour() {
        App app = App.launch().clickText("Sign in");
        app.click(R.id.forgot_user_name);
        // Intents that leave the app are collected in app.outside in order, so index 0 is this one
        // and index 1 is the forgot-password intent below.
        Intent browser = app.outside.get(0);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://sspr.chatservice.example/", browser.getDataString());

        app.click(R.id.terms_of_use);
        assertTrue(app.texts(), app.texts().contains("By using this messaging application you agree"));
        app.clickText("OK");

        // Nine taps must not be enough; the picker appears only on the tenth.
        for (int i = 0; i < 9; i++)
            app.tap(R.id.ten_tap_layout, 600);
        assertEquals(View.GONE, app.view(R.id.silo_picker).getVisibility());
        app.tap(R.id.ten_tap_layout, 600);
        assertEquals(View.VISIBLE, app.view(R.id.silo_picker).getVisibility());
        app.type(R.id.login_server_spinner, "Stage").click(R.id.forgot_password);
        assertEquals("https://sspr.stage.chatservice.example/", app.outside.get(1).getDataString());

        app.click(R.id.welcome_tour_textView1);
        app.top(WelcomeSliders.class);
    }
}
