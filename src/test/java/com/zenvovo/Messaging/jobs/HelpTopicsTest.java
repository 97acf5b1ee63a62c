/*
 * Picks a topic from the help topics list, then moves the pager straight to its last page with
 * setCurrentItem rather than a swipe gesture. settle() runs the pending work so the title shows
 * the new page.
 */
package com.zenvovo.Messaging.jobs;

import static org.junit.Assert.assertTrue;

import androidx.viewpager.widget.ViewPager;

import com.zenvovo.Messaging.AccountSettingsHelp;
import com.zenvovo.Messaging.App;
import com.zenvovo.Messaging.HelpSliders;
import com.zenvovo.Messaging.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Settings → Help topics → a topic opens the help pages at it; swiping moves the "n of total" title. */
@RunWith(RobolectricTestRunner.class)
public class HelpTopicsTest {

    @Test
    public void openTopicAndSwipe() {
        App app = App.launch().signIn("alice", "Alice2024").later(2000);
        app.nav("Settings").click(R.id.settings_help_topics);
        app.top(AccountSettingsHelp.class);
        app.clickText("Forgot password").top(HelpSliders.class);
        assertTrue(app.texts(), app.texts().contains("Help 3 of 7"));
        ((ViewPager) app.view(R.id.help_pager)).setCurrentItem(6);
        app.settle();
        assertTrue(app.texts(), app.texts().contains("Help 7 of 7"));
    }
}
