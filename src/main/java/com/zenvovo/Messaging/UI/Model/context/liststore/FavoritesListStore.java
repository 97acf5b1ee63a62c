/*
 * Contact list over the "Favorites" context built on SearchableContactsListStore; getInstance
 * lazily creates one shared instance, while the public constructors still allow separate ones.
 */
package com.zenvovo.Messaging.UI.Model.context.liststore;

public class FavoritesListStore
        extends SearchableContactsListStore
{
    private static FavoritesListStore _instance = null;

    public static synchronized FavoritesListStore getInstance()
    {
        if(_instance == null) {
            _instance = new FavoritesListStore();
        }
        return _instance;
    }

    public FavoritesListStore()
    {
        super("Favorites");
    }

    public FavoritesListStore(String[] arrDataFields)
    {
        super("Favorites", arrDataFields);
    }

}
