/*
 * Keeps a single process-wide record of the server connection state, fed by system events, and
 * turns it into a banner shown to the user. After registerNetworkEvents subscribes the singleton,
 * onSystemEvent routes each event to updateNetworkStatus, which sets mNetworkState, mIsConnected
 * and mStatusChangedTime and then notifies listeners. While a non-connected state stays within the
 * 14-second retry window, a watchdog re-checks the state once the window is up. getCurrentAlertId
 * maps the stored state and its age to a string resource. The setBiStateBanner overloads read that
 * mapping to fill and slide the banner, queueing the latest request while an animation is running.
 */
package com.zenvovo.Messaging.UI.Model;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenvovo.Messaging.PYTHON_MESSAGING_APPLICATION;
import com.zenvovo.Messaging.R;
import com.zenvovo.Messaging.UI.Model.context.ApplicationInterface;
import com.zenvovo.Messaging.UI.Utils.ViewEffects;
import com.zenvovo.Messaging.UI.Utils.WatchDogObservable;
import com.zenvovo.imprivatalib.CurrentNetworkInfo;
import com.zenvovo.imprivatalib.utility.SystemUtility;

import java.util.ArrayList;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class NetworkStatusManager implements ApplicationInterface.SystemInterfaceCallback {

	/**
	 * Created lazily by getInstance, whose synchronization keeps concurrent first calls from
	 * creating two instances.
	 */
	private static NetworkStatusManager sInstance = null;
	public final static String LOG_TAG = "NetworkStatusManager";

	public final static String CONN_STATUS_NO_INTERNET_CONNECTION = "No_Internet_Connection";
	public final static String CONN_STATUS_DISCONNECTED = "Disconnected";
	public final static String CONN_STATUS_CONNECTING = "Connecting";
    public final static String CONN_STATUS_RETRY_TO_CONNECT ="Retry_To_Connect";
	public final static String CONN_STATUS_CONNECTED = "Connected";
	public final static String CONN_STATUS_SESSION_STARTED = "Session-Started";
	public final static String CONN_STATUS_ALREADY_CONNECTED = "Already-Connected";
	public final static String CONN_STATUS_DISCONNECTING = "Disconnecting";
	public final static String CONN_STATUS_DIRECTORY_CHANGED = "_DIR_CHANGED";
	public final static String CONN_STATUS_POOR_CONNECTION = "Poor_Connection";
	public final static String CONN_STATUS_RECONNECT_WAIT = "Reconnect_Wait";

	private boolean mIsWatchDogRunning = false;
	/**
	 * Length of the retry window in milliseconds; getCurrentAlertId switches to the no-server
	 * label once a non-connected state is older than this, and updateNetworkStatus only starts the
	 * watchdog inside it.
	 */
	private int mRetryTimeout = 14000; // 14 seconds
	/**
	 * Watchdog tick in seconds; with the 14000 ms window this gives 14000 / (2 * 1000) = 7
	 * repeats.
	 */
	private int _msPeriod = 2;
	private WatchDogObservable _watchDog = null;
	private boolean _bEnableDirLoadChanged = false;
	/**
	 * Holds at most one banner change deferred during an animation; a newer request replaces it.
	 */
	private Runnable _pendingRunnable = null;
	
	private NetworkStatusManager() {
	}

	/**
	 * Overwrites the timestamp that drives the retry window and the no-server alert.
	 */
	public void setmStatusChangedTime(long mStatusChangedTime) {
		this.mStatusChangedTime = mStatusChangedTime;
	}

	public static synchronized NetworkStatusManager getInstance() {
		if (sInstance == null) {
			sInstance = new NetworkStatusManager();
		}
		return sInstance;
	}

	public void onDestroy()
	{
	    stopConnectedWatchDog();
	}
	/**
	 * This will let you know whether we are connected to the server, and able to send and receive messages.
	 * @return True if currently connected, else false.
	 */
	public boolean isConnected() {
		return mIsConnected;
	}

	/**
	 * This is the last known network state. Check the CONN_STATUS value. Can use this to double check the current
	 * state of the network.
	 * @return One of the connection status.
	 */
	public String getNetworkState() {
		return mNetworkState;
	}

	/**
	 * @return Name of current connected domain
	 */
	public String getCurrentDomain() {
		return mCurrentDomain;
	}

	private String mCurrentDomain = "";

	/**
	 * To know when the last network changed status happened. Can be used to log to show how long we have been 
	 * in the current network status.
	 * @return Time in which we changed to current state.
	 */
	public long getStatusChangedTime() {
		return mStatusChangedTime;
	}
	
	/**
	 * Also updates state as a side effect: if the device reports no connection, the manager is
	 * marked disconnected with the no-internet state before mapping. For example, a Connecting
	 * state last changed 15 s ago gives 15000 >= 14000 and so label_no_server_connection.
	 */
	public int getCurrentAlertId()
	{
        if( !mNetworkInfo.getConnectionState() )
        {
            mIsConnected = false;
            mNetworkState = CONN_STATUS_NO_INTERNET_CONNECTION;
        }
        
        int alertId;
        if( mNetworkState.equals( CONN_STATUS_NO_INTERNET_CONNECTION ))
        {
            alertId = R.string.label_no_internet_connection;
        }
        else if( mNetworkState.equals( CONN_STATUS_CONNECTED )
            || mNetworkState.equals( CONN_STATUS_SESSION_STARTED )
            || mNetworkState.equals( CONN_STATUS_ALREADY_CONNECTED ))
        {
            alertId = R.string.label_connected;
        }
        else
        {
            if( mNetworkState.equals( CONN_STATUS_POOR_CONNECTION ))
            {
                alertId = R.string.label_poor_connection;
            }
            else
            {
                alertId = R.string.label_connecting;
            }
            if( getStatusChangedTimeInt() >= mRetryTimeout )
            {
            	alertId = R.string.label_no_server_connection;
            }
        }
        return alertId;
	}
	
	/**
	 * Time elapsed since the last status change, in milliseconds.
	 */
	public int getStatusChangedTimeInt() {
		// Milliseconds since mStatusChangedTime, narrowed to int for comparison with
		// mRetryTimeout.
		int iTS = (int) (System.currentTimeMillis() - mStatusChangedTime);

		return iTS;
	}

	/**
	 * Time elapsed since the last status change, in readable string format.
	 */
	public String getStatusChangedTimeString() {
		// For 3725 elapsed seconds: 3725 % 60 = 5 s, 3725 / 60 = 62, 62 % 60 = 2 min and 62 / 60 =
		// 1 hr, giving "1 hr, 2 min, 5 sec".
		int totalSeconds = (int) ((System.currentTimeMillis() - mStatusChangedTime) / 1000L);
		int seconds = totalSeconds % 60;
		int minutes = (totalSeconds / 60) % 60;
		int hours   = (totalSeconds / 60) / 60;
		String sRet = String.format( "%d hr, %d min, %d sec", hours, minutes, seconds );
		return sRet;
	}
	
	private void startConnectedWatchDog(int msPeriod, final int repeats)
	{
	    // Only one watchdog runs at a time; calls made while one exists are ignored.
	    if( _watchDog == null )
	    {
	        _watchDog = (WatchDogObservable) new WatchDogObservable(msPeriod * 1000, repeats, new WatchDogObservable.IObserver()
	        {
	            @Override
	            public void timedOut(Long value)
	            {
	                Log.d( LOG_TAG, "Network Status check: " + value + " seconds" );
	                // With the defaults the check fires when the reported value reaches 7 * 2 =
	                // 14, which matches the 14-second retry window; the stored state is then
	                // re-applied so that listeners are notified again and getCurrentAlertId can
	                // move to the no-server label.
	                if( value >= repeats * msPeriod )
	                {
	                    stopConnectedWatchDog();
	                    updateNetworkStatus( new Object[] { mNetworkState } );
	                }
	            }

        }, "WatchDog").execute(new Void[]{null});
        mIsWatchDogRunning = true;
    }
	}
	
	private void stopConnectedWatchDog()
	{
	    if( _watchDog != null )
	    {
	    _watchDog.cancel( true );
	            _watchDog = null;
            mIsWatchDogRunning = false;
        }
    }
    
    private void updateNetworkStatus(Object[] value)
    {
        if( (value != null) && (value.length > 0) )
        {
            String sCurrentState = mNetworkState;
            // A device without connectivity always overrides the reported state with no-internet.
            mNetworkState = (mNetworkInfo.getConnectionState()) ? value[0].toString() : CONN_STATUS_NO_INTERNET_CONNECTION;
            boolean bConnectionState = (CONN_STATUS_CONNECTED.equals(mNetworkState)) 
                    || (CONN_STATUS_SESSION_STARTED.equals(mNetworkState)) 
                    || (CONN_STATUS_ALREADY_CONNECTED.equals(mNetworkState));
            // The timestamp and the system info display change only when connectedness flips;
            // state changes between non-connected states keep the old timestamp unless they leave
            // no-internet.
            if( mIsConnected != bConnectionState )
            {
                mIsConnected = (CONN_STATUS_CONNECTED.equals(mNetworkState)) 
                                || (CONN_STATUS_SESSION_STARTED.equals( mNetworkState) )
                        || (CONN_STATUS_ALREADY_CONNECTED.equals( mNetworkState) );
                mStatusChangedTime = System.currentTimeMillis(); 
                PYTHON_MESSAGING_APPLICATION.showSystemInfo();
                Log.d(LOG_TAG, "Connectivity changed  to " + mIsConnected);
            }
            
            if( mIsConnected )
            {
                // Once connected, no retry watching is needed.
                stopConnectedWatchDog();
                notifyConnectionStatusChanged();
            }
            else
            {
            	if( !mNetworkState.equals(CONN_STATUS_NO_INTERNET_CONNECTION) )
            	{
            		int currWaitTime = getStatusChangedTimeInt();
            		// Starts the watchdog only while still inside the retry window and while the
            		// framework is in the foreground, so stale or background states do not keep
            		// polling.
            		if( (currWaitTime < mRetryTimeout) && !ModelInterfaceSystem.isFrameworkInBackground() )
            			startConnectedWatchDog(_msPeriod, mRetryTimeout/(_msPeriod * 1000));
            	}
            	if( !mNetworkState.equals( sCurrentState ) )
            	{
                	Log.d( LOG_TAG, "Network Status CHANGED to "+ mNetworkState );
                    // Leaving no-internet restarts the clock, so the retry window is measured from
                    // when the device came back online.
                    if( sCurrentState.equals( CONN_STATUS_NO_INTERNET_CONNECTION ) )
                    {
                        mStatusChangedTime = System.currentTimeMillis();
                    }
                    notifyConnectionStatusChanged();
               }
                else
                {
                	Log.d( LOG_TAG, "Network Status UNCHANGED "+ mNetworkState );
                	// An unchanged non-connected state still notifies, so watchdog re-checks reach
                	// listeners; a repeated no-internet state stays silent.
                	if(!mNetworkState.equals(CONN_STATUS_NO_INTERNET_CONNECTION))
                        notifyConnectionStatusChanged(); 
                }
            }

        }
        
        // An optional second element carries the current domain name; without it the previous
        // domain is kept.
        if( (value != null) && (value.length > 1) )
        {
            mCurrentDomain = value[1].toString();
        }
        
    }
    
	public void enableDirLoadChanged(boolean bFlag) {
		_bEnableDirLoadChanged = bFlag;
	}
	
	@Override
	public void onSystemEvent(String code, Object... value) {
        // For this code value[0] must be an Object[] whose first element is the new state and
        // whose optional second element is the domain.
        if ("Network-Connection-Status-Change".equals(code))
        {
            updateNetworkStatus((Object[]) value[0]);
            notifyNetworkStatusChanged();
        }
        else if (CONN_STATUS_SESSION_STARTED.equals(code))
        {
            // A session start is recorded as a plain connected state.
            updateNetworkStatus(new Object[]{CONN_STATUS_CONNECTED});
            notifyNetworkStatusChanged();
        }
		else if (_bEnableDirLoadChanged && CONN_STATUS_DIRECTORY_CHANGED.equals(code)) {
			// Directory reloads reach listeners only after enableDirLoadChanged(true).
			notifyDirLoadRatiosChanged();
		}
		else if (CONN_STATUS_RETRY_TO_CONNECT.equals(code) || CONN_STATUS_POOR_CONNECTION.equals(code) )
		{
				// Retry and poor-connection codes are stored directly as the new state.
				updateNetworkStatus(new Object[]{code});
				notifyNetworkStatusChanged();
		}
	}

	public void registerNetworkEvents() {
		// Subscribes only to the status-change and session-started codes; this must be called
		// before any events arrive here.
		ApplicationInterface.registerApplicationEventHandler(this, "Network-Connection-Status-Change", CONN_STATUS_SESSION_STARTED);
	}

	/**
	 * This will let you listen to our status changes. Remember to removeNetworkStatusListener after done!
	 * @param listener This will notify you when status changes. You will get notification when network connection
	 * status changes, and when directory is reloaded. So if you are anything directory related, like contact list or
	 * profile, or group, you should listen to this occasionally to refresh the data.
	 */
	public void addNetworkStatusListener(NetworkStatusListener listener) {
		// Null listeners and listeners already registered are ignored, so each one is called once
		// per event.
		if (listener != null) {
			if (!mNetworkStatusListeners.contains(listener)) {
				mNetworkStatusListeners.add(listener);
			}
		}
	}

	/**
	 * Remove the network status listener so that you don't get notifications anymore.
	 */
	public void removeNetworkStatusListener(NetworkStatusListener listener) {
		if (listener != null) {
			mNetworkStatusListeners.remove(listener);
		}
	}

	private void notifyNetworkStatusChanged() {
		// Listeners are called in the order they were added, on whichever thread delivered the
		// event.
		for (NetworkStatusListener listener : mNetworkStatusListeners) {
			listener.onNetworkStatusChanged();
		}
	}

	private void notifyConnectionStatusChanged() {
		for (NetworkStatusListener listener : mNetworkStatusListeners) {
			listener.onConnectedStatusChanged();
		}
	}

	private void notifyDirLoadRatiosChanged() {
		for (NetworkStatusListener listener : mNetworkStatusListeners) {
			listener.onDirectoryLoadingChanged();
		}
	}

    public void setBiStateBanner( final View connectionView, final boolean bConnected, final String alert, int seconds )
    {
        // Shows the banner now; when seconds is positive, a close request follows after that many
        // seconds.
        setBiStateBanner( connectionView, bConnected, alert );
        if( seconds > 0 )
        {
            // A one-thread executor per call; shutdown right after scheduling still lets the
            // delayed task run and then frees the thread.
            ScheduledThreadPoolExecutor ex = new ScheduledThreadPoolExecutor( 1 );
            Runnable task = new Runnable()
            {
                public void run()
                {
                    // The close request goes back to the main thread, because the banner view must
                    // be changed on the UI thread.
                    final Handler handler = new Handler( Looper.getMainLooper() );
                    handler.post( new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // Requests a close with no alert text; the delayed check in the
                            // Runnable overload keeps the banner open if the manager is still not
                            // connected.
                            setBiStateBanner( connectionView, true, null );
                        }
                    } );
                }
            };
            ex.schedule( task, seconds * 1000, TimeUnit.MILLISECONDS );
            ex.shutdown();
        }
    }
     
	public synchronized void setBiStateBanner( final View connectionView, final boolean bConnected, final String alert )
    {
        // Synchronized with the pending-runnable logic so that two callers cannot both start an
        // animation or overwrite each other's pending request halfway through.
        if( ViewEffects.VerticalSlider.isViewAnimating( connectionView ) )
        {
            // while animating, save as pending
            // always last call wins...
            _pendingRunnable = new Runnable()
            {
                @Override
                public void run()
                {
                    setBiStateBanner( connectionView, bConnected, alert );                    
                }
            };
            Log.d( LOG_TAG, "Pending state change: " + bConnected );
        }
        else
        {
            _pendingRunnable = null;
            // The completion callback runs the last deferred request once the animation ends,
            // which re-enters this method with the view no longer animating.
            setBiStateBanner( connectionView, bConnected, alert, new Runnable()
            {
                @Override
                public void run()
                {
                    if( _pendingRunnable != null )
                    {
                        _pendingRunnable.run();
                        _pendingRunnable = null;
                        Log.d( LOG_TAG, "Pending state change executed" );
                    }
                    
                }                
            } );
        }
    }

    public void setBiStateBanner( final View connectionView, final boolean bConnected, final String alert, Runnable optionalProcess )
	{
        Log.d( LOG_TAG, "Banner to: " + (bConnected ? "close" : "open") + " Alert:" + alert );
		((TextView) connectionView.findViewById(R.id.main_connecting_text)).setText(alert);
		
		// The returned delay is 1500 ms when closing and 0 when opening.
		int closeDelay = setConnectionViewContent(connectionView, bConnected);
		
		// Handler() binds to the calling thread's looper, so this overload must be called from a
		// thread that has one, normally the UI thread.
		new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                // we tried to close the pane, but we are still not connected when delay is up
                // so we just let it stay opened
                if( bConnected && !mIsConnected )
                    return;
                
                // the animate callback triggers when animation ends
                new ViewEffects.VerticalSlider( connectionView, 400, 100 ).animate( !bConnected, optionalProcess);
            }
        }, closeDelay );
	}
	

	/**
	 * Starts at construction time, so the retry window is first measured from when the singleton
	 * is created.
	 */
	private long mStatusChangedTime = System.currentTimeMillis();
	/**
	 * The initial state counts as not connected and not no-internet, so getCurrentAlertId reports
	 * connecting until an event arrives or 14 s pass.
	 */
	private String mNetworkState = CONN_STATUS_DISCONNECTED;

    private boolean mIsConnected = false;
    
    // this will change for different devices
    private CurrentNetworkInfo mNetworkInfo = PYTHON_MESSAGING_APPLICATION.Activity == null ? CurrentNetworkInfo.getInstance() : SystemUtility.getCurrentNetworkInfo( PYTHON_MESSAGING_APPLICATION.Activity.getBaseContext() );
	private ArrayList<NetworkStatusListener> mNetworkStatusListeners = new ArrayList<NetworkStatusListener>();
	
	private int setConnectionViewContent(View barView, boolean bConnected)
	{
		final ProgressBar progressBar = (ProgressBar) barView.findViewById(R.id.progress_Spinner);
		
		// button and message in cell
		final ImageView alertImage = (ImageView) barView.findViewById(R.id.main_connecting_alert_image);

		// The action button is reset each time and only shown again by the no-internet and
		// no-server cases below.
		final TextView connTextBtn = (TextView) barView.findViewById(R.id.main_connecting_text_button);
		connTextBtn.setText("");
		connTextBtn.setVisibility(View.GONE);
		connTextBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v)
				{
	                // Without device connectivity the button opens Wi-Fi settings; otherwise it
	                // acts as a retry.
	                if( !mNetworkInfo.getConnectionState() )
	                {
	                    Intent dialogIntent = new Intent( android.provider.Settings.ACTION_WIFI_SETTINGS );
	                    ModelInterfaceSystem.getCurrentContext().startActivity( dialogIntent );
	                }
	                else
	                {
	                    // Resetting the timestamp restarts the 14-second window, so the alert goes
	                    // back to connecting instead of no-server.
	                    mStatusChangedTime = System.currentTimeMillis();
                        new Handler().postDelayed(new Runnable()
                        {                            
                            @Override
                            public void run()
                            {
                                // Asks for a new session one second later, after the retry state
                                // below has already been applied.
                                ApplicationInterface.hadSessionStarted();                                
                            }
                        }, 1000 );  
	                    // Marks the state as retrying right away, which also starts the watchdog
	                    // when inside the window and in the foreground.
	                    updateNetworkStatus(new Object[]{CONN_STATUS_RETRY_TO_CONNECT});
	                }
				}
			});
        int resId = 0;
        int animationTime = 0;
        // The connecting label matches no case, so resId stays 0 and the spinner shows instead of
        // an icon.
        switch( getCurrentAlertId() )
        {
            case R.string.label_no_internet_connection:            
            {
                resId = R.drawable.ic_warning_36_px;
                connTextBtn.setText("SETTINGS");
                connTextBtn.setVisibility(View.VISIBLE);
                break;
            }
            case R.string.label_poor_connection:
            {
                resId = R.drawable.group;
                break;
            }
            case R.string.label_no_server_connection:
            {
                resId = R.drawable.ic_warning_36_px;
                connTextBtn.setText("RETRY");
                connTextBtn.setVisibility(View.VISIBLE);
                break;
            }
            case R.string.label_connected:
            {
                resId = R.drawable.shape;
            }
        }
        if( resId != 0 )
        {
            alertImage.setImageResource( resId );
            alertImage.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.INVISIBLE);
        }
        else
        {
            alertImage.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        }
        // closing waits before sliding the banner away
        return bConnected ? 1500 : animationTime;
	}


}
