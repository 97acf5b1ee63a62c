/*
 * Builds the compose search model from four stores: on-call roles, favorites, saved groups and
 * searchable directory contacts. The section labels come from a string array resource. Favorites,
 * saved groups and contacts all fetch the same combined set of minimal contact, domain name and
 * domain logo properties.
 */
package com.zenvovo.Messaging.compose;

import android.content.Context;

import com.zenvovo.Messaging.R;
import com.zenvovo.Messaging.UI.Model.IPyResource;
import com.zenvovo.Messaging.UI.Model.ModelInterface;
import com.zenvovo.Messaging.UI.Model.ModelInterfaceSystem;
import com.zenvovo.Messaging.UI.Model.context.CompositeModel;
import com.zenvovo.Messaging.UI.Model.context.liststore.FavoritesListStore;
import com.zenvovo.Messaging.UI.Model.context.liststore.SavedGroupsListStore;
import com.zenvovo.Messaging.UI.Model.context.liststore.SearchableContactsListStore;
import com.zenvovo.Messaging.UI.Model.context.liststore.SearchableOncallRoleStore;
import com.zenvovo.Messaging.UI.Model.object.OneDirectory;
import com.zenvovo.imprivatalib.StringUtils;

public class ComposeSearchInterface extends CompositeModel {
	private ModelInterface _oncallRoleInterface;
	private ModelInterface _favoritesInterface;
	private ModelInterface _savedGroupsInterface;
	private ModelInterface _directoriesInterface;
	
	public ComposeSearchInterface(final Context context){
		final String[] propsToFetch = StringUtils.combineStringArray(IPyResource.CONTACT_min, IPyResource.DOMAIN_name, IPyResource.DOMAIN_logo);
		
		_oncallRoleInterface=new SearchableOncallRoleStore();
		_favoritesInterface=new FavoritesListStore(propsToFetch);
		_savedGroupsInterface=new SavedGroupsListStore(propsToFetch, true);
		_directoriesInterface=new SearchableContactsListStore(propsToFetch);
		
		String[] tabLabels = context.getResources().getStringArray(R.array.compose_search_sections);
		// The directory's label (entry 3) is replaced while the model is still loading.
		if (!ModelInterfaceSystem.isAllLoaded()) {
			tabLabels[3] = "Directory (Loading...)";
		}
		_sections=tabLabels;
		
		// The order here must match the order of tabLabels, since each label names the store at
		// the same position.
		setInterfaces(_oncallRoleInterface, _favoritesInterface, _savedGroupsInterface, _directoriesInterface);

		// Creates the default directory only when none exists, so repeated construction reuses it.
		if (OneDirectory.getDefaultDirectory() == null) {
			OneDirectory.createDefaultDirectory(context);
		}
		
		_directoriesInterface.sendEvent(8);
	}
}
