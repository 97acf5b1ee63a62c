/*
 * Shows an agent's name in the action bar and their specialty in a text view, redrawing both when
 * the contact's data changes. Callers build the launching intent with getAgentContactIntent, which
 * stores the contact as a bundle under KEY_CONTACT_INFO. setupData turns that bundle back into a
 * ContactInfoStore before loadUI reads it.
 */
package com.zenvovo.Messaging;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.zenvovo.Messaging.UI.Model.context.ContextStoreBase;
import com.zenvovo.Messaging.UI.Model.context.store.ContactInfoStore;
import com.zenvovo.Messaging.UI.Model.object.OneContact;
import com.zenvovo.compatibility.ActionBarController;
import com.zenvovo.compatibility.CortextActivity;

public class AgentContactInfo extends CortextActivity {
	public static final String KEY_CONTACT_INFO = "contact_info";
	
	private ActionBarController _actionBarController;
	private ContactInfoStore _contactInfoStore;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_agent_contact_info);
		// setupData must run first because loadUI reads _contactInfoStore. The listener it
		// registers already exists, since field initializers run before onCreate.
		setupData();
		loadUI();
	}

	@SuppressWarnings("deprecation")
	private void loadUI() {
		_actionBarController = ActionBarController.getNewInstance(this);
		_actionBarController.setTitle(_contactInfoStore.getContact().getDisplayName().toString()); 
		_actionBarController.setHomeUpEnabled(true);
		_actionBarController.setNavigationBarVisibility(false);
		 

		((TextView) findViewById(R.id.agent_description)).setText(_contactInfoStore.getContact().getSpecialty());

	}

	private void setupData() {
		Bundle bundle = getIntent().getExtras();
		// Requires intent extras holding a bundle under KEY_CONTACT_INFO; an intent without extras
		// throws a NullPointerException here.
		ContactInfoStore agent = OneContact.toContact(bundle.getBundle(KEY_CONTACT_INFO));
		_contactInfoStore = agent;
		_contactInfoStore.setOnDataChangedListener(_onContactDataChangedListener);
	}

	private ContextStoreBase.OnDataChangedListener _onContactDataChangedListener = new ContextStoreBase.OnDataChangedListener() {
		@Override
		public void onDataChangedListener(Object data) {
			loadUI();
		}
	};

	public static void showAgentContact(Context context, OneContact contact) {
		context.startActivity(getAgentContactIntent(context, contact));
	}

	public static Intent getAgentContactIntent(Context context, OneContact contact) {
		Intent intent = new Intent(context, AgentContactInfo.class);
		intent.putExtra(KEY_CONTACT_INFO, contact.toBundle());
		return intent;
	}

}
