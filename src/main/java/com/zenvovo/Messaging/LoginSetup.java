/*
 * Shows the setup layout under an action bar titled with the setup string and with Up enabled; it
 * keeps no state of its own.
 */
package com.zenvovo.Messaging;

import android.os.Bundle;

import com.zenvovo.compatibility.ActionBarController;
import com.zenvovo.compatibility.CortextActivity;

public class LoginSetup extends CortextActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_setup);

		ActionBarController actionBarController = ActionBarController.getNewInstance(this);
		actionBarController.setHomeUpEnabled(true);
		actionBarController.setTitle(getText(R.string.setup).toString());

	}

}
