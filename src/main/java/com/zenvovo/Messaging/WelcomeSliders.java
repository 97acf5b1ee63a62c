/*
 * Shows the portrait-only welcome screen and, when sign-in is pressed, advances the launch flow
 * through the current LaunchingStateController state.
 */
package com.zenvovo.Messaging;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;

import com.zenvovo.Messaging.controller.LaunchingStateController;
import com.zenvovo.compatibility.CortextActivity;

public class WelcomeSliders extends CortextActivity
{
    /**
     * Starts the screen with the "exit_application_on_back" extra set to exitAppOnBack.
     */
    public static void startWelcomeActivity(
        Context    context,
        boolean    exitAppOnBack)
    {
        Intent      sliderIntent = new Intent(context, WelcomeSliders.class);

        sliderIntent.putExtra("exit_application_on_back", exitAppOnBack);

        context.startActivity(sliderIntent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_welcome_screen);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setExitApplicationOnBack(true);
    }

    /**
     * Hands this activity to the current launch state's nextState.
     */
    public void onSignInClicked(View v)
    {
        LaunchingStateController.getCurrentState().nextState(this);
    }
}
