package com.zenvovo.Messaging.UI.Model;

/**
 * Implement this interface to receive updates regarding the network status. If you want to receive update,
 * implement this interface and call {@link NetworkStatusManager#addNetworkStatusListener(NetworkStatusListener)}.
 * Remember to call {@link NetworkStatusManager#removeNetworkStatusListener(NetworkStatusListener)} when you don't
 * want to receive updates anymore! (Ex. if activity is destroyed, or paused, etc.)
 */
public interface NetworkStatusListener {
	/**
	 * This is notifier when network status changes. Use {@link NetworkStatusManager#getNetworkState()} to get the connection state.
	 */
	public void onNetworkStatusChanged();
	
	/**
	 * This will notify you of whether we are connected {@link NetworkStatusManager#isConnected()}.
	 */
	public void onConnectedStatusChanged();
	
	/**
	 * This will notify you when the directory is reloaded. So if you are showing directory information like
	 * contacts and groups in directory, this will notify you so that you can redo them. So your contact list will
	 * refresh. You must enable for this notification by calling {@link NetworkStatusManager#enableDirLoadChanged(boolean)}
	 */
	public void onDirectoryLoadingChanged();
}
