package com.zenvovo.Messaging;

import android.os.Bundle;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.zenvovo.compatibility.ActionBarController;
import com.zenvovo.compatibility.CortextActivity;

public class ShowContactList extends CortextActivity {

    private ActionBarController _actionBarController;

    /**
     * Must be set before this activity starts; the list stays empty when it is null.
     */
    public static ListAdapter contactListAdapter;
    

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        _actionBarController = ActionBarController.getNewInstance(this);
        _actionBarController.setTitle(getString(R.string.group_info_title));
        _actionBarController.setHomeUpEnabled(true);
        _actionBarController.setNavigationBarVisibility(false);
        setContentView(R.layout.contact_availability_overflow_list);
        
        ListView contactListView = (ListView)findViewById(R.id.contact_list);
        
        if(contactListAdapter != null)
        	contactListView.setAdapter(contactListAdapter);
    }


    @Override
    public void onResume() 
    {
		super.onResume();
    }

    @Override
    public void onPause() 
    {
		super.onPause();
    }

    @Override
    public void onDestroy() 
    {
        super.onDestroy();
        // Cleared so the static field no longer holds the adapter, which means callers must set it
        // again for every launch. A re-creation keeps it for the new instance.
        if (!isChangingConfigurations())
            contactListAdapter = null;
    }
}
