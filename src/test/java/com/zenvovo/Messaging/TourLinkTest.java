package com.zenvovo.Messaging;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Login's "tour" link replaces Login by the tour, whose "Sign in" opens a Login that signs in to the inbox. */
@RunWith(RobolectricTestRunner.class)
public class TourLinkTest {

    @Test
    public void signInAfterTheTourLinkReachesTheInbox() {
        App app = App.launch().clickText("Sign in");
        app.click(R.id.welcome_tour_textView1).top(WelcomeSliders.class);
        app.clickText("Sign in").top(Login.class);
        app.signIn("alice", "Alice2024").top(cortext.class);
    }
}
