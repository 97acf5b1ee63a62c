/*
 * Shows the directory list. It backs the list with a domain list store, using the federated
 * variant when the account is federated. The store is chosen only when none is attached; each view
 * creation then turns on its managed all-state and tells it the data changed before the
 * DirectoriesItem adapter is bound. The empty-list page is used only for non-federated accounts. A
 * tapped row is looked up in the store by its position and passed to onItemClicked.
 */
package com.zenvovo.Messaging.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zenvovo.Messaging.R;
import com.zenvovo.Messaging.UI.Model.ModelInterfaceSystem;
import com.zenvovo.Messaging.UI.Model.context.liststore.DomainListStore;
import com.zenvovo.Messaging.UI.View.DirectoriesItem;
import com.zenvovo.Messaging.controller.FragmentListController;
import com.zenvovo.Messaging.controller.MainController;

public class DirectoryListMainFragment extends FragmentListController {

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		_activity = getActivity();
		_context = getActivity();
		_resources = this.getActivity().getResources();
		_actionBarController = MainController.getInstance().getActionBarController();

		_pageTitle = _resources.getString(R.string.page_directory);

		_main = inflater.inflate(R.layout.fragment_main_directory_list, container, false);

		_listView = (ListView) _main.findViewById(R.id.list_context);

		_emptyView = _main.findViewById(R.id.list_empty);

		// A store that is already attached is kept, so a recreated view shows the same list
		// source.
		if (this.getInterface() == null) {
			DomainListStore store;
			if (ModelInterfaceSystem.isFederated())
				store = DomainListStore.FederatedDomainList.getInstance();
			else
				store = DomainListStore.getInstance();
			
			store.setManagedAllStateEnabled(true);
			this.setInterface(store);
		}

		((DomainListStore) this.getInterface()).setManagedAllStateEnabled(true);
		((DomainListStore) this.getInterface()).onContextDataChanged();

		DirectoriesItem itemAdapter = new DirectoriesItem(_context);
		this.setupList(itemAdapter);

		// Federated accounts show no empty-list page when the store has no rows.
		this.setEmptyPageEnabled(!ModelInterfaceSystem.isFederated());

		return _main;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		
		onCreateOptionsMenu(menu);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		// The list position is used directly as the index into the store.
		onItemClicked(this.getInterface().getItemFromStore(position));
	}
}
