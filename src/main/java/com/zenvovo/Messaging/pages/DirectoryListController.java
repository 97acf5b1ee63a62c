package com.zenvovo.Messaging.pages;

import android.view.View;
import android.widget.AdapterView;

import com.zenvovo.Messaging.R;
import com.zenvovo.Messaging.UI.View.DirectoriesItem;
import com.zenvovo.Messaging.controller.ListController;
import com.zenvovo.compatibility.ActionBarController;

/**
 * 
 *         Controller for viewing and using the Directories List.<br>
 *         <p>
 *         This controls the
 *         {@linkplain DirectoriesItem} list as a child of
 *         {@link ListController}.
 * 
 * 
 */

public class DirectoryListController extends ListController {
	/**
	 * Page controller for the directory list; the title comes from resources and the empty page is
	 * enabled so an empty directory has something to show.
	 */
	public DirectoryListController(View container,
			ActionBarController controller) {
		super(container, controller);
		_pageTitle = _resources.getString(R.string.page_directory);
		setupList(new DirectoriesItem(_context));
		setEmptyPageEnabled(true);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The clicked position is mapped to its stored item and passed to the shared click
		// handling in the parent controller.
		onItemClicked(getInterface().getItemFromStore(position));
	}
}
