/*
 * Shows a list of help topics and, when one is tapped, opens HelpSliders at that topic. onCreate
 * inflates the layout, enables the action bar's up arrow and registers this activity as the click
 * listener for each topic view. onClick maps the tapped view's id to an index and passes it along
 * with the layout and title arrays.
 */
package com.zenvovo.Messaging;

import android.os.Bundle;
import android.view.View;

import com.zenvovo.compatibility.ActionBarController;
import com.zenvovo.compatibility.CortextActivity;

public class AccountSettingsHelp extends CortextActivity implements View.OnClickListener {
	
	/**
	 * Index i here, in HELP_LAYOUT_IDS and in PAGE_TITLES_IDS must describe the same topic,
	 * because onClick uses a single position for all three arrays.
	 */
	public static final int[] HELP_VIEW_IDS = {
		R.id.help_topic_new_to_cortext,
		R.id.help_topic_multi_device,
		R.id.help_topic_forgot_password,
		R.id.help_topic_forgot_username,
		R.id.help_topic_multi_org,
		R.id.help_topic_create_account,
		R.id.help_topic_sms,
	};
	
	public static final int[] HELP_LAYOUT_IDS = {
		R.layout.help_page_new_to_cortext,
		R.layout.help_page_multi_device,
		R.layout.help_page_forgot_password,
		R.layout.help_page_forgot_username,
		R.layout.help_page_multi_org,
		R.layout.help_page_create_account,
		R.layout.help_page_sms,
	};
		
	public static final int[] PAGE_TITLES_IDS = {
		R.string.help_topic_label_new_user,
		R.string.help_topic_label_multi_device,
		R.string.help_topic_label_password,
		R.string.help_topic_label_username,
		R.string.help_topic_label_multi_org,
		R.string.help_topic_label_create_account,
		R.string.help_topic_label_sms,
	};
	
	private ActionBarController _actionBarController;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_account_settings_help);	
		setupActionBar();
		
		// Each view registered here must also appear in HELP_VIEW_IDS, or a tap on it opens the
		// first page.
		findViewById(R.id.help_topic_new_to_cortext).setOnClickListener(this);
		findViewById(R.id.help_topic_multi_device).setOnClickListener(this);
		findViewById(R.id.help_topic_forgot_password).setOnClickListener(this);
		findViewById(R.id.help_topic_forgot_username).setOnClickListener(this);
		findViewById(R.id.help_topic_multi_org).setOnClickListener(this);
		findViewById(R.id.help_topic_create_account).setOnClickListener(this);
		findViewById(R.id.help_topic_sms).setOnClickListener(this);
	}
	
	private void setupActionBar() {
		_actionBarController = ActionBarController.getNewInstance(this);
		_actionBarController.setHomeUpEnabled(true);
	}

	@Override
	public void onClick(View v) {
		final int id = v.getId();
		// A view id not found in HELP_VIEW_IDS leaves the position at 0, so the first topic opens.
		int pagePosition = 0;
		for (int i = 0; i < HELP_VIEW_IDS.length; ++i) {
			if (id == HELP_VIEW_IDS[i]) {
				pagePosition = i;
			}
		}
		
		HelpSliders.startHelpSliders(this, HELP_LAYOUT_IDS,
				pagePosition, PAGE_TITLES_IDS);
	}

}
