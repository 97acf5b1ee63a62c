/*
 * Presents a Python-side messaging context as a list model for the UI. Counts and items are read
 * from the context and cached in two soft-reference maps; during a search they are filtered either
 * by the context or locally. getStoreCount loads the count lazily and then triggers
 * onContextDataChanged. That path, optionally debounced by a watchdog, invalidates the caches,
 * rebuilds sections through ModelInterfaceIndexer and notifies the listener held by
 * ModelInterfaceUpdateHandler. A position lookup goes index to key to object; on a miss it fetches
 * attributes from the context and caches the result built by the subclass's convertDataToObject
 * and getObjectKey.
 */
package com.zenvovo.Messaging.UI.Model.context;

import com.zenvovo.Messaging.PYTHON_MESSAGING_APPLICATION;
import com.zenvovo.Messaging.UI.Model.InterfaceUpdateHandler;
import com.zenvovo.Messaging.UI.Model.Log;
import com.zenvovo.Messaging.UI.Model.ModelInterface;
import com.zenvovo.Messaging.UI.Model.object.PyItemId;
import com.zenvovo.Messaging.UI.Utils.WatchDogObservable;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public abstract class ModelInterfaceBase extends ContextStoreBase implements ModelInterface {
	private static final String LOG_TAG = "ModelInterfaceBase";

	protected boolean _isSearching = false;
	protected String _searchFilter = "";
	protected ModelInterfaceUpdateHandler _updateHandler = null;
	protected String[] _dataFields = null;

	protected int _dataStoreCount = 0;

	/**
	 * Zero makes context changes refresh immediately; a positive value in milliseconds sends them
	 * through the watchdog debounce in onContextDataChanged.
	 */
	protected long _delayContextChange = 0;
	private WatchDogObservable _notifyWatchDog = null;

	/**
	 * True while a search is active, which makes getSections return null so section headers are
	 * not offered over filtered results.
	 */
	private boolean _overrideSection = false;

	protected List<Object> _searchResults = new ArrayList<Object>();
	/**
	 * Built during field initialisation, so it receives whatever _pythonContext holds at that
	 * moment; _onContextDataChanged passes it the current context on every refresh.
	 */
	protected ModelInterfaceIndexer _modelInterfaceIndexer = new ModelInterfaceIndexer(this, _pythonContext);

	public ModelInterfaceBase() {
		_updateHandler = new ModelInterfaceUpdateHandler();
		_indexMap = new HashMap<Integer, SoftReference<Object>>();
		_idMap = new HashMap<Object, SoftReference<Object>>();

		_delayContextChange = 0;
	}

	public ModelInterfaceBase(long delayMs) {
		this();

		_delayContextChange = delayMs;
	}

	public ModelInterfaceBase(String contextPath) {
		this();
		this.createPythonContext(contextPath);
	}

	public ModelInterfaceBase(String contextPath, String[] dataFields) {
		this(contextPath);

		_dataFields = dataFields;
	}

	@Override
	public boolean modelReady()
	{
		return isStoreReady();
	}

	@Override
	public int getStoreCount () {
		Log.v(LOG_TAG, "getStoreCount");

		int count = 0;
		// Local search results replace the model only when the context cannot filter itself, which
		// is every search here because isModelSearchable returns false in this class.
		if ( _isSearching && !this.isModelSearchable() )
			count = _searchResults.size();
		else {
			if (_pythonContext != null) {
				// A zero count is re-queried on each call, and the first non-zero value triggers a
				// full refresh so caches, sections and listeners catch up.
				if (_dataStoreCount == 0) {
					_dataStoreCount = getDataStoreCount();
					if (_dataStoreCount != 0) {
						onContextDataChanged();
					}
				}
				count = _dataStoreCount;
			}
		}
		return count;
	}

	private int getStoreCountFromModel() {
		return _dataStoreCount;
	}

	@Override
	public Object getItemFromStore (int index) {
		Log.v(LOG_TAG, "getItemFromStore (index): " + String.valueOf(index));

		Object ret = null;
		if ( _isSearching && !this.isModelSearchable() )
			ret = _searchResults.get(index);
		else
			ret = getItemFromModelStore(index);
		return ret;
	}

	private Object getItemFromModelStore(int index) {
		Log.v(LOG_TAG, "getItemFromModelStore: " + String.valueOf(index));

		return getItemFromStore((Object) index);
	}

	@Override
	public Object getItemFromStore (Object uid) {
		Log.v(LOG_TAG, "getItemFromStore (uid): " + uid);

		Object ret = null;

		SoftReference<Object> softRef = null;
		Object key = null;

		// An Integer is a position: _indexMap turns it into the object key, then _idMap turns the
		// key into the item. Any other uid is used as the key directly, so it hits only if it
		// equals the string getObjectKey produced.
		if (uid.getClass().equals(Integer.class)) {
			softRef = _indexMap.get(uid);
			if (softRef != null)
				key = softRef.get();
		} else {
			key = uid;
		}

		if (key != null) softRef = _idMap.get(key);

		if (softRef != null) ret = softRef.get();

		// On a miss or a collected reference, attributes are fetched with the original uid;
		// without _dataFields nothing is fetched and null is returned uncached.
		if (ret == null) {
			if (_dataFields != null) {
				Object[] attrs = PYTHON_MESSAGING_APPLICATION.Get_Context_Attributes(getPythonContext(), uid, _dataFields, _bFetchServerAttributes);
				ret = convertDataToObject(uid, attrs);
			}
			if (ret != null) {
				addToSoftReferenceStore(uid, ret);
			}
		}

		return ret;
	}

	@Override
	public void itemDeleted(int index) {
		this.itemDeleted((Object) index);
	}

	@Override
	public void itemDeleted(Object object) {
		Object uid = object;
		// Item ids are unwrapped to their framework key before removal; the local caches are not
		// touched here.
		if (object.getClass().equals(PyItemId.class)) uid = ((PyItemId) object).getFWkey();

		PYTHON_MESSAGING_APPLICATION.Remove_From_Context(_pythonContext, uid);
	}

	@Override
	public void visibilityChanged(boolean isVisible) {
		Log.v(LOG_TAG, "visibilityChanged: " + String.valueOf(isVisible));
	}

	@Override
	public void sendEvent(int event, Object... args) {
		Log.v(LOG_TAG, "sendEvent: " + String.valueOf(event));
		// Codes not listed are ignored; both filter events expect the search text in args[0].
		switch (event) {
			case 13:
				ApplicationInterface.refreshDirectories();
				break;
			case 6:
				setSearchFilter((String) args[0]);
				break;
			case 7:
				setSearchFilter((String) args[0], true);
				break;
			case 5:
				removeSearchFilter();
				break;
		}
	}

	@Override
	public void setUpdateHandler(InterfaceUpdateHandler updateHandler) {
		_updateHandler.setUpdateHandler(updateHandler);
	}

	@Override
	public void onContextDataChanged() {
		// With a delay, a pending watchdog is cancelled and the method re-enters to start a new
		// one, so repeated changes inside the delay lead to a single refresh when the latest
		// watchdog times out.
		if (_delayContextChange == 0) {
			_onContextDataChanged();
		} else {
			if (_notifyWatchDog == null) {
				_notifyWatchDog = new WatchDogObservable(_delayContextChange, 1, new WatchDogObservable.IObserver() {
					@Override
					public void timedOut(Long time) {
						_onContextDataChanged();
						_notifyWatchDog = null;
					}
				}, "notifyConsolidater");
				_notifyWatchDog.execute(new Void[]{null});
			} else {
				_notifyWatchDog.cancel(true);
				_notifyWatchDog = null;
				onContextDataChanged();
			}
		}
	}

	protected void _onContextDataChanged() {
		Log.v(LOG_TAG, "onContextDataChanged");

		int number = getDataStoreCount();
		// An unchanged count allows selective invalidation of modified keys; any count change,
		// e.g. 40 to 41, clears both caches because positions may have shifted.
		if(_dataStoreCount == number) {
			updateSoftReferenceStore();
		} else {
			resetSoftReferenceStore();
		}

		_dataStoreCount = number;
		_modelInterfaceIndexer.generateSections(_pythonContext);

		_updateHandler.sendInterfaceUpdate();
	}

	@Override
	public boolean hasSections() {
		Log.v(LOG_TAG, "hasSections");

		return false;
	}

	@Override
	public int getPositionForSection(int section) {
		Log.v(LOG_TAG, "getPositionForSection: " + String.valueOf(section));

		return _modelInterfaceIndexer.getPositionForSection(section);
	}

	@Override
	public int getSectionForPosition(int position) {
		Log.v(LOG_TAG, "getSectionForPosition: " + String.valueOf(position));

		return _modelInterfaceIndexer.getSectionForPosition(position);
	}

	@Override
	public Object[] getSections() {
		Log.v(LOG_TAG, "getSections");

		if (_overrideSection) return null;
		else return _modelInterfaceIndexer.getSections();
	}

	@Override
	public boolean isSearchable() {
		Log.v(LOG_TAG, "isSearchable");

		return true;
	}

	@Override
	public boolean isModelSearchable() {
		Log.v(LOG_TAG, "isModelSearchable");

		return false;
	}

	protected void removeSearchFilter() {
		if (_pythonContext == null) return;

		_isSearching = false;
		_overrideSection = false;
		_searchFilter = "";
		resetSoftReferenceStore();

		if ( isModelSearchable() ) {
			PYTHON_MESSAGING_APPLICATION.Set_Context_Filter(_pythonContext, "Search_Text", "");
		} else if ( isSearchable() ){
			clearSearchResults();
		}
	}

	private void setSearchFilter(String filter) {
		setSearchFilter(filter, false);
	}

		private void setSearchFilter(String filter, boolean bActiveOnly) {
		if (_pythonContext == null) return;

		_searchFilter = filter;
		// Caches are cleared before the new filter applies so items cached under the previous view
		// are not reused.
		resetSoftReferenceStore();

		if ( isModelSearchable() ) {
			_isSearching = true;
			_overrideSection = true;

			if(bActiveOnly) PYTHON_MESSAGING_APPLICATION.Set_Context_Filter(_pythonContext, "Search_Text", filter, "Active-Only");
			else PYTHON_MESSAGING_APPLICATION.Set_Context_Filter(_pythonContext, "Search_Text", filter);
			return;
		} else if ( isSearchable() ) {
			_isSearching = true;
			_overrideSection = true;
			generateSearchResults(filter);
		}
	}

	private void generateSearchResults(String filter) {
		clearSearchResults();
		// The filter is lowercased with the default locale, and the scan covers the cached
		// _dataStoreCount positions without re-reading the count; with the base isMatch the result
		// list stays empty.
		String sFilter = filter.toLowerCase(Locale.getDefault());
		int contextSize = getStoreCountFromModel();
		for (int i = 0; i < contextSize; i++) {
			Object mItem = getItemFromModelStore(i);

			if (isMatch(mItem, sFilter)) {

				_searchResults.add(mItem);
			}
		}
	}

	protected abstract Object convertDataToObject(Object object, Object[] objects);

	protected abstract String getObjectKey(Object object);

	@Override
	public boolean isMatch(Object itemObject, String stringFilter) {
		return false;
	}

	private void clearSearchResults() { _searchResults.clear(); }

	protected Map<Integer, SoftReference<Object>> _indexMap;
	protected Map<Object, SoftReference<Object>> _idMap;

	/**
	 * Integer uids record position to key as well as key to object; other uids add only key to
	 * object.
	 */
	protected void addToSoftReferenceStore(Object uid, Object object) {
		Log.v(LOG_TAG, "AddToSoftReferenceStore");
		String key = getObjectKey(object);
		if (uid.getClass().equals(Integer.class)) {
			_indexMap.put((Integer) uid, new SoftReference<Object>(key));
		}
		_idMap.put(key, new SoftReference<Object>(object));
	}

	private void updateSoftReferenceStore() {
		Log.v(LOG_TAG, "UpdateSoftReferenceStore");

		Object soo = PYTHON_MESSAGING_APPLICATION.Get_Context_Change_Data(_pythonContext, null, "Ordering_Changed");
		Object sow = PYTHON_MESSAGING_APPLICATION.Get_Context_Change_Data(_pythonContext, null, "Number_Of_Modified_Keys");
		Object[] soa = (Object[]) PYTHON_MESSAGING_APPLICATION.Get_Context_Change_Data(_pythonContext, null, "Modified_Keys");
		// Reordering invalidates everything. A non-zero Integer modification count removes only
		// the listed keys from _idMap and keeps _indexMap, so the next lookup at that position
		// refetches. Missing or zero change data falls back to a full reset.
		if (soo != null && (boolean) soo) {
			resetSoftReferenceStore();
		} else if (sow != null && sow.getClass().equals(Integer.class) && (((int) sow) != 0)) {
			if(soa != null)
			{
				for (int i = 0; i < soa.length; i++) {
					String key = soa[i].toString();
					_idMap.remove(key);
				}
			}
			else
				Log.d(LOG_TAG, "maybe wrong data - nothing to change");
		} else resetSoftReferenceStore();
	}

	private void resetSoftReferenceStore() {
		Log.v(LOG_TAG, "ResetSoftReferenceStore");
		_indexMap.clear();
		_idMap.clear();
	}

}
