package com.zenvovo.Messaging.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.zenvovo.Messaging.AccountSettingsHelp;
import com.zenvovo.Messaging.App;
import com.zenvovo.Messaging.R;
import com.zenvovo.Messaging.UI.Model.Settings.SystemService;
import com.zenvovo.Messaging.cortext;
import com.zenvovo.compatibility.ActionBarController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J39 rules: without a crop app the photo is scaled to the avatar size; help in the menu; AD sign-in hides the password. */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {

    @Test
    public void uncroppedPhotoHelpAndAdAuth() throws Exception {
        Steps.installed(SystemService.GetBrowseGalleryIntent(null, 0), "Gallery");
        App app = Steps.signIn("alice", "Alice2024");
        Steps.page(app, ActionBarController.ACTION_ACCOUNT_POSITION);
        app.click(R.id.account_settings_avatar_selector).clickText("Gallery");
        Steps.answer(app, app.outside.get(0), Activity.RESULT_OK, new Intent().setData(AccountPhotoTest.imageFile()));
        Bitmap photo = AccountPhotoTest.photo("bruno");
        assertEquals(120, photo.getWidth());
        assertEquals(90, photo.getHeight());

        Steps.menu(app, R.id.menu_account_settings_help).top(AccountSettingsHelp.class);
        app.back().top(cortext.class);
        assertTrue(app.view(R.id.account_settings_change_password).isShown());
        Steps.paid("ad-auth");
        Steps.page(app, ActionBarController.ACTION_SETTINGS_POSITION);
        Steps.page(app, ActionBarController.ACTION_ACCOUNT_POSITION);
        assertFalse(app.view(R.id.account_settings_change_password).isShown());
    }
}
