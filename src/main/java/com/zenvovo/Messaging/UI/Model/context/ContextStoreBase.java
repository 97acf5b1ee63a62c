/*
 * Owns one context on the Python messaging side and relays its change notifications to Java
 * listeners. createPythonContext either adopts a static type name as the context or asks
 * PYTHON_MESSAGING_APPLICATION to create one. It does this at once when the framework is ready or
 * the type is exempt; otherwise it queues the work in a class-wide list that a one-shot
 * Framework-Ready signal handler drains. After creation, a change handler bound by name to
 * onContextDataChanged is registered, and that method fans out to the OnDataChangedListeners.
 * onDestroy undoes the registration, the release, the sub-contexts and the queued work.
 */
package com.zenvovo.Messaging.UI.Model.context;

import com.zenvovo.Messaging.PYTHON_MESSAGING_APPLICATION;
import com.zenvovo.Messaging.UI.Model.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ContextStoreBase
{
	private static final String LOG_TAG = "ContextStoreBase";

	protected Object _pythonContext;
	protected String _contextName;
	protected String _contextChangeHandlerName;
	protected Object _uid;

	protected boolean _bFetchServerAttributes;

	protected List<ContextStoreBase> _subContextList = null;

	/**
	 * Task queued for this instance while waiting for the framework, kept so onDestroy can
	 * withdraw it.
	 */
	private Runnable _pendingTask;

	/**
	 * A CopyOnWriteArrayList lets listeners add or remove themselves during notification, because
	 * iteration walks a snapshot.
	 */
	protected List<OnDataChangedListener> _listener = new CopyOnWriteArrayList<OnDataChangedListener>();

	/**
	 * Types listed here get no Python-side context: the type string itself becomes _pythonContext,
	 * and onDestroy skips Release_Context for it.
	 */
	public static final String[] StaticContextType = new String[] { "Preferences", "All-Contacts", "Current-User-Contact",
		"Oncall-List", "Oncall-Role-Search" };

	public static final String[] ContextTypeNoWaitForFWReady = new String[]{"Preferences"};

	private static boolean _isStaticContextType(String contextType) {
	  return _isInSet(contextType, StaticContextType);
	}

	private static boolean _isNoWaitForFWReadyContextType(String contextType) {
		return _isInSet(contextType, ContextTypeNoWaitForFWReady);
	}

	private static boolean _isInSet(String contextType, String[] set) {
		for (String setItem: set) {
			if (setItem.equals(contextType)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Shared by all instances; the signal handler is registered only when this list goes from
	 * empty to non-empty.
	 */
	private static ArrayList<Runnable> _PendingRequests = new ArrayList<Runnable>();

	protected static void _ContextStoreBaseProcessPendingRequests() {
		// Works on a copy and empties the shared list first, so tasks that queue or withdraw
		// entries while running do not disturb this pass.
		ArrayList<Runnable> requests = new ArrayList<Runnable>(_PendingRequests);
		_PendingRequests.clear();
		for (Runnable runnable : requests) {
			runnable.run();
		}
	}

	public ContextStoreBase()
	{
		super();
		Log.v( LOG_TAG, "construct" );

		_bFetchServerAttributes = true;
		_subContextList = new ArrayList<ContextStoreBase>();
	}

	public ContextStoreBase( String contextName, Object... args )
	{
		this( contextName, null, args );
	}

	public ContextStoreBase( String contextName, String contextType, Object... args )
	{
		this();
		createPythonContext( contextName, contextType, args );
	}

	public boolean isStoreReady()
	{
		return _pythonContext != null;
	}

	protected void setFetchServerAttributes( boolean bFetch )
	{
		_bFetchServerAttributes = bFetch;
	}

	protected Object getPythonContext()
	{
		return _pythonContext;
	}

	protected String getPythonContextName()
	{
		return _contextName;
	}

	protected void createPythonContext( final String contextName )
	{
		Log.v( LOG_TAG, "createPythonContext1: " + contextName );

		createPythonContext( contextName, null, null );
	}

	protected void createPythonContext( final String contextName, final Object... args )
	{
		Log.v( LOG_TAG, "createPythonContext2: " + contextName );

		createPythonContext( contextName, null, args );

	}

	protected void createPythonContext( final String contextName, final String contextType, final Object... args )
	{
		Log.v( LOG_TAG, "createPythonContext3: " + contextName + ", " + contextType );

		// A null or empty type falls back to the context name; for example, name All-Contacts with
		// no type is treated as the static type All-Contacts.
		final String theContextType = contextType != null && contextType.length() != 0 ? contextType : contextName;

		_contextName = contextName;
		Runnable task = new Runnable()
		{
			@Override
			public void run()
			{

		if ( _isStaticContextType(theContextType) )
		{
			_pythonContext = theContextType;
		}
		else
		{

			// The id depends on this instance's hash code as well as the name.
			String uniqueId = contextName + hashCode();

			// A null or empty args array creates the context with no extra arguments; one to four
			// arguments are passed positionally.
			if ( args != null && args.length != 0 )
			{
				if ( args.length == 1 )
				{
					_pythonContext = PYTHON_MESSAGING_APPLICATION.Create_Context( uniqueId, theContextType, args[0] );
				}
				else if ( args.length == 2 )
				{
					_pythonContext = PYTHON_MESSAGING_APPLICATION.Create_Context( uniqueId, theContextType, args[0],
						args[1] );
				}
				else if ( args.length == 3 )
				{
					_pythonContext = PYTHON_MESSAGING_APPLICATION.Create_Context( uniqueId, theContextType, args[0],
						args[1], args[2] );
				}
				else if ( args.length == 4 )
				{
					_pythonContext = PYTHON_MESSAGING_APPLICATION.Create_Context( uniqueId, theContextType, args[0],
						args[1], args[2], args[3] );
				}

			}
			else
			{
				_pythonContext = PYTHON_MESSAGING_APPLICATION.Create_Context( uniqueId, theContextType );
			}
		}

		// The subclass hook sees the new context before the change handler is attached.
		onPythonContextCreate(_pythonContext);

				addContextChangeHandler( getPythonContextName() );

			}
		};



		// Preferences is created immediately, even before the framework is ready; every other type
		// waits unless the framework already is ready.
		if (PYTHON_MESSAGING_APPLICATION.isFWReady() || _isNoWaitForFWReadyContextType(theContextType)) {
			task.run();
		}
		else {
			if (_PendingRequests.size() == 0) {
				PYTHON_MESSAGING_APPLICATION.Set_System_Signal_Handler(
						new PYTHON_MESSAGING_APPLICATION.SystemSignalHandler() {
							@Override
							public boolean isOnceHandler() {
								return true;
							}

							@Override
							public void onSystemSignal(String signal) {
								if ("Framework-Ready".equals(signal)) {
									_ContextStoreBaseProcessPendingRequests();
								}
							}
						});
			}

			_PendingRequests.add(task);
			// Overwritten if createPythonContext is called again before the signal, so onDestroy
			// withdraws only the latest queued task.
			_pendingTask = task;
		}

	}

	protected void onPythonContextCreate(Object pythonContext) {
	}

	protected void referenceContext( final Object existingContextId, final String contextBaseName )
	{

		_pythonContext = existingContextId;
		// The returned reference count is appended to the handler name, giving a different name
		// per count for the same context.
		int reference_count = PYTHON_MESSAGING_APPLICATION.Reference_Context( existingContextId );
		_contextName = contextBaseName;
		addContextChangeHandler( getPythonContextName() + reference_count );

	}

	protected void addContextChangeHandler( final String handlerUniqueID )
	{

		if ( _pythonContext == null )
		{
			return;
		}

		// The name carries this instance's hash code in parentheses, and onDestroy removes the
		// handler by this exact name. The completion targets onContextDataChanged by its method
		// name, so renaming that method breaks the callback.
		_contextChangeHandlerName = handlerUniqueID + "(" + hashCode() + ")";
		PYTHON_MESSAGING_APPLICATION.Add_Context_Change_Handler( _pythonContext, _contextChangeHandlerName,
			PYTHON_MESSAGING_APPLICATION.New_Python_Completion( this, "onContextDataChanged" ) );
	}

	public void onDestroy()
	{

		Log.v( LOG_TAG, "onDestroy" );

		if ( _pythonContext != null && _contextChangeHandlerName != null )
		{
			PYTHON_MESSAGING_APPLICATION.Remove_Context_Change_Handler( _pythonContext, _contextChangeHandlerName );

			// For a static type _pythonContext is the type string, so its toString identifies it
			// and nothing is released.
			if ( !_isStaticContextType(_pythonContext.toString()) )
			{
				PYTHON_MESSAGING_APPLICATION.Release_Context( _pythonContext );
			}
		}

		recycleSubContext();

		// Withdraws a task still waiting for Framework-Ready so it cannot create a context for a
		// destroyed store.
		_PendingRequests.remove( _pendingTask );
		_pendingTask = null;

		_pythonContext = null;

		clearOnDataChangedListener();

	}

	public int getDataStoreCount()
	{
		Log.v( LOG_TAG, "getDataStoreCount" );

		return _pythonContext != null
			? PYTHON_MESSAGING_APPLICATION.Number_Of_Items_In_Context( _pythonContext )
			: 0;
	}

	protected void recycleSubContext()
	{
		Log.v( LOG_TAG, "recycleSubContext" );
		for ( int i = 0; i < _subContextList.size(); i++ )
		{
			ContextStoreBase subContext = _subContextList.get( i );
			subContext.onDestroy();
		}
	}

	protected void addSubContext( ContextStoreBase subContext )
	{
		Log.v( LOG_TAG, "addSubContext" );
		if ( !_subContextList.contains( subContext ) )
		{
			_subContextList.add( subContext );
		}
	}

	protected void removeSubContext( ContextStoreBase subContext )
	{
		Log.v( LOG_TAG, "removeSubContext" );
		_subContextList.remove( subContext );
	}

	public void onContextDataChanged()
	{
		onContextDataChanged( null );
	}

	public void onContextDataChanged( Object parameter )
	{

		Log.v( LOG_TAG, "onContextDataChanged" );

		// Notifications that arrive before creation or after onDestroy are ignored.
		if ( _pythonContext == null )
		{
			return;
		}

		sendDataChangedUpdate( parameter );
	}

	protected void sendDataChangedUpdate( Object parameter )
	{
		Log.v( LOG_TAG, "sendDataChangedUpdate2" );

		for ( OnDataChangedListener listener : _listener )
		{
			if ( listener != null )
			{
				listener.onDataChangedListener( parameter );
			}
		}
	}

	public interface OnDataChangedListener
	{

		public void onDataChangedListener( Object data );
	}

	public void setOnDataChangedListener( OnDataChangedListener listener )
	{
		Log.v( LOG_TAG, "setOnDataChangedListener" );

		this.clearOnDataChangedListener();

		this.addOnDataChangedListener( listener );
	}

	public void addOnDataChangedListener( OnDataChangedListener listener )
	{
		Log.v( LOG_TAG, "addOnDataChangedListener" );

		// Removing first keeps one entry per listener and moves a re-added listener to the end of
		// the notification order.
		_listener.remove( listener );

		_listener.add( listener );
	}

	public void removeOnDataChangedListener( OnDataChangedListener listener )
	{
		Log.v( LOG_TAG, "removeOnDataChangedListener" );

		_listener.remove( listener );

	}

	public void clearOnDataChangedListener()
	{
		Log.v( LOG_TAG, "clearOnDataChangedListener" );

		_listener.clear();
	}

}
