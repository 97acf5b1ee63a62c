/*
 * Holds one OneContact for a context store, loading it lazily through the subclass's
 * _fetchContactInfo and substituting a shared placeholder when nothing loads, and batches
 * data-change notices. onContextDataChanged starts a 500 ms delay on an Android Handler; notices
 * during the delay only set a flag, and each run refetches, forwards the contact to the parent
 * class, then reschedules once more if the flag was set.
 */
package com.zenvovo.Messaging.UI.Model.context.store;

import android.os.Handler;

import com.zenvovo.Messaging.UI.Model.context.ContextStoreBase;
import com.zenvovo.Messaging.UI.Model.object.OneContact;

public abstract class ContactStoreBase extends ContextStoreBase {
	private static final boolean ENABLE_NO_NULL_CONTACT = true;
	
	protected OneContact _contact = null;
	private boolean _updateTimerRunning = false;
	private boolean _hasScheduledUpdate = false;
	protected boolean _bDirty = true;
	private static OneContact _DefaultRepresentation;
	
	public ContactStoreBase( )
	{}

	public ContactStoreBase( String contextId, Object... deps )
	{
		super( contextId, deps );
	}

	public ContactStoreBase( String contextId, String contextType, Object... deps )
	{
		super( contextId, contextType, deps );
	}
	
	/**
	 * One placeholder shared by all stores, created on first use, that reports itself as not
	 * offline.
	 */
	protected OneContact _getDefaultRepresentation( )
	{
		if( _DefaultRepresentation == null )
		{
		    _DefaultRepresentation = new OneContact( ) {
		    	@Override
		    	public boolean isOffline( ) {
		    		return false;
		    	}
		    };
		}
	    
	    return _DefaultRepresentation;
	}
	
	protected abstract OneContact _fetchContactInfo();
	
	public OneContact getContact() {
		if ( _contact == null )
		{
			_contact = this._fetchContactInfo( );
		}
		return ( ENABLE_NO_NULL_CONTACT && _contact == null ) ? _getDefaultRepresentation( ) : _contact;
	}
	
	public OneContact setContact( OneContact contact )
	{
		_contact = contact;
		return contact;
	}
	
	/**
	 * False for the shared placeholder, which lets callers tell real data from the fallback.
	 */
	public boolean isContactReady( )
	{
		return _contact != null && _contact != _DefaultRepresentation;
	}
	
	
	
	/**
	 * Clearing _hasScheduledUpdate before reposting collapses any burst of notices into at most
	 * one extra run per delay.
	 */
	private void _onContextDataChanged() {
		_bDirty = true;
		this._fetchContactInfo();
		super.onContextDataChanged( _contact );
		if ( this._hasScheduledUpdate )
		{
			_hasScheduledUpdate = false;
			Handler myHandler = new Handler();
			myHandler.postDelayed( new Runnable( ) {
				public void run() {
					
					_onContextDataChanged();
				}
			}, 500 );
		}
		else
		{
			_updateTimerRunning = false;
		}
	}
	
	@Override
	public void onContextDataChanged() {
		if ( !_updateTimerRunning )
		{
			_updateTimerRunning = true;
			Handler myHandler = new Handler();
			myHandler.postDelayed( new Runnable() {
				public void run() {
					
					_onContextDataChanged();
				}
			}, 500 );
		}
		else
		{
			this._hasScheduledUpdate = true;
		}
	}
}
