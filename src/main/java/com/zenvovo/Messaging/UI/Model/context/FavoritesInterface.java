/*
 * Builds a two-section composite of favorites followed by saved groups, with section titles read
 * from the favorites_sections string array.
 */
package com.zenvovo.Messaging.UI.Model.context;

import android.content.Context;
import android.content.res.Resources;

import com.zenvovo.Messaging.R;
import com.zenvovo.Messaging.UI.Model.ModelInterface;
import com.zenvovo.Messaging.UI.Model.context.liststore.FavoritesListStore;
import com.zenvovo.Messaging.UI.Model.context.liststore.SavedGroupsListStore;

/**
 * Favorites ModelInterface to manage all the favorite and the saved groups interface
 */
public class FavoritesInterface extends CompositeModel
{

	private ModelInterface _favoritesInterface;
	private ModelInterface _savedGroupsInterface;

	public FavoritesInterface( Context context )
	{

		super();

		_favoritesInterface = new FavoritesListStore();
		_savedGroupsInterface = new SavedGroupsListStore();

		Resources resources = context.getResources();
		_sections = resources.getStringArray( R.array.favorites_sections );

		// Favorites come first, so the first flat positions and section 0 refer to favorites, and
		// section 1 refers to saved groups.
		setInterfaces( _favoritesInterface, _savedGroupsInterface );

	}

	/**
	 * Readiness checks only these two stores, even if more children are later added through
	 * setInterfaces.
	 */
	@Override
	public boolean modelReady() {
		return _favoritesInterface.modelReady() && _savedGroupsInterface.modelReady();
	}

}
