/*
 * Shows the availability settings fragment declared in the activity's layout under a Cancel and
 * Done menu. The Done action hands off to the fragment's finishSetSelfAvailability, while Cancel
 * just closes the screen. Done is disabled whenever PreferencesInfoStore reports the AVAILABILITY
 * feature flag as false. The action bar controller is set to show no up arrow and no navigation
 * bar.
 */
package com.zenvovo.Messaging;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.zenvovo.Messaging.UI.Model.context.store.PreferencesInfoStore;
import com.zenvovo.Messaging.fragments.AvailabilitySettingsFragment;
import com.zenvovo.compatibility.ActionBarController;
import com.zenvovo.compatibility.CortextActivity;

public class AvailabilitySettingsActivity extends CortextActivity {
    private ActionBarController _actionBarController;
    private AvailabilitySettingsFragment _availabilitySettingsFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The controller is created and configured before setContentView, with up navigation off
        // and the navigation bar hidden.
        _actionBarController=ActionBarController.getNewInstance(this);
        _actionBarController.setHomeUpEnabled(false);
        _actionBarController.setNavigationBarVisibility(false);

        setContentView(R.layout.activity_availability_settings);

        // The fragment comes from the inflated layout by id, so this lookup must follow
        // setContentView or it returns null.
        _availabilitySettingsFragment = (AvailabilitySettingsFragment)getSupportFragmentManager().findFragmentById(R.id.fragment_availability);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        _actionBarController.onCreateOptionsMenu(menu, R.menu.menu_availaibility_setting);
        super.onCreateOptionsMenu(menu);
        // After the menu is built, the navigation bar is hidden again through the controller.
        if(_actionBarController != null){
            _actionBarController.setNavigationBarVisibility(false);
        }
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // With the AVAILABILITY flag off, Done is greyed out and only Cancel remains usable.
        if (!PreferencesInfoStore.getInstance().getMonetizationLevel(PreferencesInfoStore.MonitizedFeature.AVAILABILITY)) {
            MenuItem item = menu.findItem(R.id.menu_availabity_done);
            if (item != null) {
                item.setEnabled(false);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case R.id.menu_availabity_cancel:
                finish();
                // Cancel closes the screen without calling the fragment, so nothing is saved.
                return false;

            case R.id.menu_availabity_done:
                // Done only delegates to the fragment; the activity itself stays open here.
                _availabilitySettingsFragment.finishSetSelfAvailability();
                return true;

            default:
                return false;
        }
    }

}
