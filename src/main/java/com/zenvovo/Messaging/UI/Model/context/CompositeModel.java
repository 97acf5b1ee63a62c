/*
 * Presents several child models as one list whose items are the children's items laid end to end,
 * in the order given to setInterfaces. A flat index is mapped to a child and a local index by
 * adding up child store counts in list order. Lookups by id ask each child in turn and take the
 * first hit. The composite registers itself as every child's update handler and passes updates on
 * only once all children report ready, while search events are fanned out to the children.
 */
package com.zenvovo.Messaging.UI.Model.context;

import com.zenvovo.Messaging.UI.Model.InterfaceUpdateHandler;
import com.zenvovo.Messaging.UI.Model.ModelInterface;
import com.zenvovo.Messaging.UI.Model.object.PyItemId;

import java.util.ArrayList;
import java.util.List;

public class CompositeModel extends ModelInterfaceBase implements InterfaceUpdateHandler
{

	protected List<ModelInterface> _interfacesList = new ArrayList<ModelInterface>();
	protected String[] _sections = null;
	protected int _lastKnownCount = 0;

	public CompositeModel()
	{

	}

	/**
	 * Appends rather than replaces, so calling it twice keeps the earlier children; each added
	 * child reports its updates back through onUpdate.
	 */
	public void setInterfaces( ModelInterface... modelInterfaces )
	{
		for (int i = 0; i < modelInterfaces.length; ++i)
		{
			ModelInterface modelInterface = modelInterfaces[i];
			_interfacesList.add(modelInterface);
			modelInterface.setUpdateHandler(this);
		}

	}

	@Override
	public boolean modelReady()
	{
		final int size = _interfacesList.size();
		for(int i = 0; i < size; ++i)
		{
			if(!_interfacesList.get(i).modelReady())
				return  false;
		}

		return true;
	}

	public int getStoreCount()
	{

		// While any child is still loading, the cached total is returned instead of a partial sum;
		// it is 0 until the first complete count.
		if (!modelReady())
		{
			return _lastKnownCount;
		}

		final int size = _interfacesList.size();

		int count = 0;

		for (int i = 0; i < size; ++i)
		{

			count += _interfacesList.get(i).getStoreCount();

		}

		_lastKnownCount = count;
		return count;
	}

	public boolean hasSections()
	{
		return true;
	}

	@Override
	public boolean isModelSearchable()
	{
		return false;
	}

	@Override
	public Object getItemFromStore( int index )
	{
		return findItem( index );
	}

	@Override
	public Object getItemFromStore( Object uID )
	{

		return findItem( uID );
	}

	@Override
	public void itemDeleted( int index )
	{
		SearchResult searchResult = findInterfaceForItem( index );

		searchResult._modelInterface.itemDeleted( searchResult._index );

	}

	@Override
	public void itemDeleted( Object uID )
	{
		ModelInterface modelInterface = findInterfaceForItem( uID );
		modelInterface.itemDeleted( uID );
	}

	@Override
	public void sendEvent( int event, Object... details )
	{

		switch (event)
		{
			// Event 5 is turned into event 6 with a null term, which takes the empty-term branch
			// below.
			case 5:

				sendEvent( 6, new Object[]{ null } );

				return;

			case 6:
			case 7:

				// A null, missing or zero-length first detail counts as an empty term: searching
				// is switched off and each child receives event 5 instead of the search event.
				if (details == null || details.length == 0 || details[0] == null || details[0].toString().length() == 0)
				{
					_isSearching = false;

					// an empty search term resets every store
					for (int i = 0; i < _interfacesList.size(); i++)
					{
						_interfacesList.get( i ).sendEvent( 5 );
					}

					return;
				}

				_isSearching = true;

				break;

			default:

				return;
		}

		for (int i = 0; i < _interfacesList.size(); i++)
		{

			ModelInterface modelInterface = _interfacesList.get( i );

			modelInterface.sendEvent( event, details );

		}

	}

	@Override
	public Object[] getSections()
	{
		return _sections;
	}

	public int getPositionForSection(int sectionIndex)
	{

		if (!hasSections())
		{
			return 0;
		}

		int sectionPosition = 0;

		// Section i starts after all items of the children before it; with counts 3 and 5, section
		// 1 starts at position 3.
		for( int i = 0; i < sectionIndex; i++)
		{
			ModelInterface modelInterface = _interfacesList.get( i );
			sectionPosition += modelInterface.getStoreCount();
		}

		return sectionPosition;
	}

	public int getSectionForPosition(int positionIndex)
	{

		if (!hasSections())
		{
			return 0;
		}

		int sectionPosition = 0;

		// iterate through all the stores so that we are adding store counts till pos

		for( int i = 0; i < _interfacesList.size(); ++i )
		{
			ModelInterface modelInterface = _interfacesList.get( i );
			sectionPosition += modelInterface.getStoreCount();

			// With counts 3 and 5, position 2 gives section 0 and position 5 gives section 1; a
			// position past the total, such as 9, falls through to 0.
			if (positionIndex < sectionPosition)
			{
				return i;
			}
		}

		return 0;
	}

	@Override
	public boolean isSearchable()
	{
		return false;
	}

	@Override
	protected Object convertDataToObject( Object response, Object[] responseArgs )
	{
		return null;
	}

	@Override
	protected String getObjectKey( Object object )
	{
		return null;
	}

	@Override
	public void onUpdate()
	{
		// Forwarded to the inherited update handler only when every child is ready, so a single
		// loading child holds back updates from the others.
		if(modelReady())
			_updateHandler.sendInterfaceUpdate();
	}

	public class SearchResult
	{

		public int _index;
		public ModelInterface _modelInterface;
	}

	@Override
	public void onUpdate( int reason )
	{
		onUpdate();
	}

	@Override
	public void onUpdate( int reason, Object reasonObject )
	{
		onUpdate();
	}

	private SearchResult findInterfaceForItem( int index )
	{

		SearchResult result = new SearchResult();

		int currentCount = 0;
		int lastCount = 0;

		// With counts 3 and 5 and index 4, the first child raises currentCount to 3, which is not
		// above 4, so lastCount becomes 3; the second raises it to 8, giving child 1 at local
		// index 1.
		for (int i = 0; i < _interfacesList.size(); ++i)
		{
			ModelInterface modelInterface = _interfacesList.get( i );

			currentCount += modelInterface.getStoreCount();

			if (index < currentCount)
			{
				result._modelInterface = modelInterface;
				result._index = index - lastCount;
				return result;

			}

			lastCount = currentCount;
		}

		return null;
	}

	private ModelInterface findInterfaceForItem( Object uID )
	{

		if (uID.getClass().equals( PyItemId.class ))
			uID = ((PyItemId)uID).getFWkey();

		for (int i = 0; i < _interfacesList.size(); ++i)
		{
			ModelInterface modelInterface = _interfacesList.get( i );

			if (modelInterface.getItemFromStore( uID ) != null)
			{
				return modelInterface;
			}

		}

		return null;
	}

	private Object findItem( int index )
	{

		int currentCount = 0;
		int lastCount = 0;

		for (int i = 0; i < _interfacesList.size(); i++)
		{
			currentCount += _interfacesList.get( i ).getStoreCount();

			if (index < currentCount)
			{
				return _interfacesList.get( i ).getItemFromStore( index - lastCount );
			}

			lastCount = currentCount;
		}

		return null;
	}

	private Object findItem( Object uID )
	{
		if (uID.getClass().equals( PyItemId.class ))
			uID = ((PyItemId)uID).getFWkey();

		// The first child that returns a non-null item wins, so an id present in two children
		// resolves to the earlier one.
		for (int i = 0; i < _interfacesList.size(); i++)
		{
			Object item = _interfacesList.get( i ).getItemFromStore( uID );
			if (item != null)
			{
				return item;
			}
		}

		return null;
	}

	@Override
	public void onDestroy()
	{
		final int listSize = _interfacesList.size();
		for( int i = 0; i < listSize; ++i)
		{
			_interfacesList.get(i).onDestroy();
		}
	}
}
