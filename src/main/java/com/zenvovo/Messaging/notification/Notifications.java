/*
 * Turns push payloads and messaging-framework events into one system notification, and keeps
 * unread and shown badge counts in preferences. A push enters through onMessageReceived, is
 * dropped when no login id is stored, and then goes to handleReceivedMessage, which picks the
 * alert text and sound and calls showNotification. It then posts callFwToHandleMessageID, which
 * starts the framework if needed and acks the message id. Framework events arrive in onSystemEvent
 * after registerSystemEvents, and play sounds, show notifications or clear them. Shared state
 * lives in static fields, so the service instance and the getInstance singleton see the same
 * context, pending alert and sound, last id and restore timer.
 */
package com.zenvovo.Messaging.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.zenvovo.Messaging.CortextSound;
import com.zenvovo.Messaging.PYTHON_MESSAGING_APPLICATION;
import com.zenvovo.Messaging.PinLockForce;
import com.zenvovo.Messaging.R;
import com.zenvovo.Messaging.UI.Model.BaseLogger;
import com.zenvovo.Messaging.UI.Model.ModelInterfaceSystem;
import com.zenvovo.Messaging.UI.Model.NetworkStatusManager;
import com.zenvovo.Messaging.UI.Model.context.ApplicationInterface;
import com.zenvovo.Messaging.UI.Model.object.OnePreference;
import com.zenvovo.Messaging.UI.Model.object.OneSoundProfile;
import com.zenvovo.Messaging.cortext;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Extends the push service so the system delivers messages and tokens to it. It also implements
 * the framework callback interfaces, so the same class receives the events it registers for.
 */
public class Notifications
		extends FirebaseMessagingService
		implements ApplicationInterface.SystemInterfaceCallback, ApplicationInterface.SystemEventsHandler
{

	/**
	 * Extras key for the alert text. When a push lacks it, the text is chosen by id, and the
	 * default title is written back under this key.
	 */
	public static final String KEY_ALERT_MESSAGE = "alert";
	/**
	 * Key under which the notification's extras bundle is attached to the intent aimed at
	 * NotificationReceiver; getContentIntent copies that intent's extras into the activity intent.
	 */
	public static final String KEY_NOTIFICATION_DATA = "notification_data";
	/**
	 * Action of the broadcast intent set as the notification's delete intent.
	 */
	public static final String NOTIFICATION_ACTION_DELETED = "com.zenvovo.Messaging.NOTIFICATION_DELETED_ACTION";

	// Marker in an alert to differentiate an Level 5 urgent notification.
	static final String UrgentAlertMarker = "***URGENT***";

	/**
	 * Log tag for notification handling and for the events posted to the main thread.
	 */
	public static final String NOTIFICATION_TAG = "FCM";
	/**
	 * Every notify call uses this single id, so each new notification replaces the previous one
	 * instead of stacking.
	 */
	public static final int NOTIFICATION_ID = 1978545437;
	/**
	 * Log tag used while preparing sound files and notification channels.
	 */
	public static final String CHANNEL_TAG = "Channel Preparing";


	// Use with Notification.Builder.setChannelId() for Android 26+
	public static final String NOTIFICATION_CHANNEL_ID = "RoutineID";
	/**
	 * Channel for urgent sounds. getOldChannel looks for a legacy channel by dropping the last two
	 * characters: "UrgentID" gives "Urgent", then "Urgent ".
	 */
	public static final String URGENT_NOTIFICATION_CHANNEL_ID = "UrgentID";
	/**
	 * Channel chosen on API 26+ when a non-urgent notification has no sound URI.
	 */
	public static final String SILENT_NOTIFICATION_CHANNEL_ID = "SilentID";


	/**
	 * Set by the context constructor and by handleReceivedMessage. Static helpers such as
	 * _saveBadge, soundfolderPreparing and the no-argument clearNotification read it, so they
	 * depend on one of those having run in this process.
	 */
	private static Context _context;

	/**
	 * Constant true, so the token is always forwarded to the framework once it is initialized.
	 */
	private static final boolean Always_On = true;

	/**
	 * Handle returned by the framework registration; unregisterSystemEvents needs it and nulls it
	 * afterwards.
	 */
	private static Object _fwEventContext;
	/**
	 * Thread of the last push that had one; cleared together with id by _messageNotNotified.
	 */
	private static String thread;
	/**
	 * Id of the last push. _messageNotNotified compares framework events against it, so a message
	 * already shown from a push is not notified twice.
	 */
	private static String id;
	/**
	 * Lazily created by getInstance; the no-argument constructor used by the service does not set
	 * it.
	 */
	private static Notifications _instance;
	/**
	 * Pending alert text for the push being handled; handleReceivedMessage resets it to null after
	 * showing.
	 */
	private static String alert;

	//this a timer to recover previous notification policy access
	private static Timer timer;
	/**
	 * True while a restore task is scheduled. It stops a second override within the five-second
	 * window from scheduling another restore, so the earliest captured audio state is the one
	 * restored.
	 */
	private static boolean timerRunning;

	// needed for restore previous Volume
	final static Handler handler = new Handler();

	/**
	 * Synchronized so concurrent first calls create only one instance. That instance is built with
	 * the context constructor, which registers for framework events.
	 */
	public static synchronized Notifications
	getInstance(Context applicationContext)
	{
		if (_instance == null)
		{
			_instance = new Notifications(applicationContext);
		}
		return _instance;
	}

	/**
	 * Constructor the platform uses when it starts the service. It neither sets _context nor
	 * registers for events; handleReceivedMessage sets the context later.
	 */
	public Notifications()
	{
	}

	// We must call registerSystemEvents to
	// register the receive of FW Events
	public Notifications(Context applicationContext)
	{
		// Registration happens before the context is stored. An event that arrives in between
		// would see the previous _context, possibly null.
		registerSystemEvents(this);
		_context = applicationContext;
	}

	public void
	cleanup()
	{
	}

	// This called when receive new Incoming Message
	// Method for Handle intent message
	@Override
	public void onMessageReceived(RemoteMessage remoteMessage)
	{
		Log.d(NOTIFICATION_TAG, "onMessageReceived: start!!!");
		// Without a stored login id the push is ignored entirely: nothing is shown, saved or
		// acknowledged.
		String loginID = OnePreference.getPreferencesString(this, "messaging.login-id");
		if (loginID == null || loginID.length() < 1)
		{
			Log.d(NOTIFICATION_TAG, "onMessageReceived: loginId is NULL!!! We are not logged in !!! Skip push..");
			return;
		}
		// handleReceivedMessage reads the payload keys (id, badge, sound, alert, thread) from this
		// intent's extras.
		handleReceivedMessage(this, remoteMessage.toIntent());
	}

	// Method for Handle onNewToken, called if Google re-gen token for PN
	@Override
	public void onNewToken(final String token)
	{
		Log.d(NOTIFICATION_TAG, "onNewToken: Token refreshed:\n" + token);
		// The same login gate as for messages; without a login, the new token is not forwarded
		// now.
		String loginID = OnePreference.getPreferencesString(this, "messaging.login-id");
		if (loginID == null || loginID.length() < 1)
		{
			Log.d(NOTIFICATION_TAG, "onNewToken: loginId is NULL!! We are not logged in !!! Skip refresh the token..");

			return;
		}
		final Notifications context = this;
		// Push callbacks run off the main thread; framework initialization and the token hand-off
		// are posted to the main looper instead.
		new Handler(getMainLooper()).post(new Runnable()
		{
			@Override
			public void
			run()
			{
				Log.d(NOTIFICATION_TAG, "onNewToken: CheckFWInit");
				// A token refresh carries no push data, so empty intent and extras are passed to
				// the framework initializer.
				checkFWInitializing(context, new Intent(), new Bundle(), new ApplicationInterface.ApplicationActionCallback()
				{
					@Override
					public void
					onActionCallback(String action, Object... args)
					{
						com.zenvovo.Messaging.UI.Model.Log.d(NOTIFICATION_TAG, "onNewToken: Infrom FW about new token");
						if (Always_On)
						{
							PYTHON_MESSAGING_APPLICATION.sendFCMTokenToFramework(token);
						}
					}
				});
			}
		});
	}

	// Method for checking if FW is initialized
	private
	void checkFWInitializing(Context context, Intent intent, Bundle extras, final ApplicationInterface.ApplicationActionCallback callback)
	{
		// The launch flag is read only when its preference key exists; otherwise it stays false.
		boolean oPostFlagLaunch = false;

		Log.d(NOTIFICATION_TAG, "Checking FW initializing");

		if (OnePreference.preferenceContains(context, "LKJH123FDSAhsh33456"))
		{
			oPostFlagLaunch |= OnePreference.getPreferencesBoolean(context, "LKJH123FDSAhsh33456", false);
		}

		// A null Activity is taken to mean the framework is not running. Only then is it
		// initialized, network events registered and this object re-registered for events.
		if (PYTHON_MESSAGING_APPLICATION.Activity == null)
		{
			Log.d(NOTIFICATION_TAG, "FW init");
			PYTHON_MESSAGING_APPLICATION.Initialize(
				(ContextWrapper) context, intent, extras, oPostFlagLaunch
			);
			// register if we wait start FW
			NetworkStatusManager.getInstance().registerNetworkEvents();

			// registerSystemEvents first unregisters the previous handle, so calling it again
			// leaves a single registration.
			registerSystemEvents(this);
		}
		// The callback runs synchronously in both branches, after any initialization has returned.
		// The empty action and placeholder argument are ignored by every caller here.
		callback.onActionCallback("", new Object());
	}


	// Ack a handled message to the framework
	private
	boolean ackMessage(Object idMsg)
	{
		// A null id returns false without reaching the framework.
		if (idMsg == null)
		{
			return false;
		}
		return PYTHON_MESSAGING_APPLICATION.Ack_Message(idMsg);
	}

	// Checks if notification is about new message
	private
	boolean isNewMessageNotificaton(Bundle extras)
	{
		if (extras.get("id") != null) return true;
		return false;
	}

	// Checks if notification is silent
	// In can be silent or with custom message(depends to the event)
	private
	boolean isSilentNotification(Bundle extras)
	{
		if (extras.get("sound") == null || extras.get(KEY_ALERT_MESSAGE) == null)
		{
			return true;
		}
		return false;
	}

	/**
	 * Synchronized on the class, like the sound and thread-info setters, so these static writes
	 * share one monitor.
	 */
	private static synchronized void setNotificationsAlert(final String aAlert)
	{
		alert = aAlert;
	}

	/**
	 * Sound name from the current push. Null makes showNotification fall back to the stored sound
	 * preference, and "silent" means no sound URI.
	 */
	private static String sound;
	private static synchronized void setNotificationsSound(final String aSound)
	{
		sound = aSound;
	}

	/**
	 * Writes the same value to both counters, so after this call the shown-badge count equals the
	 * unread total. A badge of 0 resets both.
	 */
	public static void
	_saveBadge(int aBadge)
	{
		_saveLastShownBadges(aBadge);
		com.zenvovo.Messaging.UI.Model.Log.d(NOTIFICATION_TAG, "_saveBadge: = " + aBadge);
		OnePreference.setPreferencesInteger(_context, "total_number_unread_messages", aBadge);
	}

	/**
	 * Reads the unread total last saved by _saveBadge, which framework badge events compare
	 * against.
	 */
	public static int
	_getBadge()
	{
		int result = OnePreference.getPreferencesInteger(_context, "total_number_unread_messages");
		com.zenvovo.Messaging.UI.Model.Log.d(NOTIFICATION_TAG, "_getBadge: = " + result);
		return result;
	}

	/**
	 * Counts notifications shown from pushes. handleReceivedMessage increments it, and _saveBadge
	 * overwrites it.
	 */
	public static void
	_saveLastShownBadges(int aBadge)
	{
		com.zenvovo.Messaging.UI.Model.Log.d(NOTIFICATION_TAG, "_saveLastShownBadge: = " + aBadge);
		OnePreference.setPreferencesInteger(_context, "total_number_shown_badges", aBadge);
	}

	public static int
	_getLastShownBadges()
	{
		int result = OnePreference.getPreferencesInteger(_context, "total_number_shown_badges");
		com.zenvovo.Messaging.UI.Model.Log.d(NOTIFICATION_TAG, "_getLastShownBadge: = " + result);
		return result;
	}

	private
	String _getSound()
	{
		return sound;
	}

	// Handle new Incoming Message
	// And Show local notification
	private
	void handleReceivedMessage(final Context context, final Intent intent)
	{
		// The context is stored first, because the static helpers called below read _context
		// rather than the argument.
		com.zenvovo.Messaging.UI.Model.Log.d(NOTIFICATION_TAG, "handleReceivedMessage: started");
		_context = context;
		Bundle extras = intent.getExtras();

		logExtras(extras);

		// A sound is stored only when the push carries one; otherwise the field keeps its current
		// value.
		if (extras.get("sound") != null)
		{
			setNotificationsSound((String) extras.get("sound"));
		}

		// A push without an id is handled as the "--silent--" case.
		String id = getMessageIDFromExtras(extras);

		// The badge is required. A missing key throws NullPointerException and a non-numeric value
		// throws NumberFormatException, so the push is neither shown nor acknowledged.
		int badge = Integer.parseInt((String) Objects.requireNonNull(extras.get("badge")));
		com.zenvovo.Messaging.UI.Model.Log.d(NOTIFICATION_TAG, "handleReceivedMessage: badge = " + badge);

		// Runs before the blanking in the switch, so the static id and thread keep the push's real
		// values, or the previous ones when it has none.
		setNotificationsThreadInfo(extras);

		boolean isSilentNotification = false;

		// The order of the cases matters. "--silent--" with badge 0 saves 0, clears everything and
		// returns without an ack. With a badge and no alert it uses generic text and a silent
		// sound. With an alert it falls through into default, which takes the alert text.
		// "push-awakening" uses a fixed string.
		switch (id)
		{
			case "--silent--":
				if (badge == 0)
				{
					_saveBadge(badge);
					clearNotification(_context);
					return;
				}
				setBlankThreadToExtras(extras);
				if (extras.get(KEY_ALERT_MESSAGE) == null)
				{
					setNotificationsAlert(String.format(_context.getResources().getString(R.string.notification_new_messages), ""));
					// "silent" gives no sound URI in showNotification, so on API 26+ the silent
					// channel is chosen. isSilentNotification also sets vibration to zero.
					setNotificationsSound("silent");
					isSilentNotification = true;
					break;
				}
			default:
				getAllertTextFromExtras(context, extras);
				break;
			case "push-awakening":
				setBlankThreadToExtras(extras);
				setNotificationsAlert(_context.getResources().getString(R.string.notification_push_awakening));
				break;
		}


		// The first line becomes the title and the second the text, and later lines are dropped.
		// "Team\nHello" gives title "Team" and text "Hello"; a single line "Hello" gets the
		// default title.
		String[] parts = alert.split("\n");
		if (parts.length == 1)
		{
			parts = new String[]{context.getResources().getString(R.string.notification_title_new_messages), parts[0]};
		}

		// The generic "You have unread messages" text (case-insensitive) does not count. Otherwise
		// a stored 2 becomes 3, and that number is shown on the notification.
		int lastMessagesOnScreenBadges = _getLastShownBadges();
		if (!"You have unread messages".equalsIgnoreCase(parts[1]))
		{
			lastMessagesOnScreenBadges++;
			_saveLastShownBadges(lastMessagesOnScreenBadges);
			com.zenvovo.Messaging.UI.Model.Log.d(NOTIFICATION_TAG, "handleReceivedMessage: alert checked badge = " + lastMessagesOnScreenBadges);
		}

		com.zenvovo.Messaging.UI.Model.Log.d(NOTIFICATION_TAG, String.format("handleReceivedMessage: Always_On >%s<, isStarted() >%s<, isFrameworkInBackground() >%s<", Always_On, ModelInterfaceSystem.isStarted(), ModelInterfaceSystem.isFrameworkInBackground()));


		// we must show notification if MDA not in background or not open
		if (!ModelInterfaceSystem.isStarted() || ModelInterfaceSystem.isFrameworkInBackground() ||
				"You have unread messages".equalsIgnoreCase(parts[1]))
		{
			showNotification(context, parts[0], parts[1], extras, lastMessagesOnScreenBadges, _getSound(), isSilentNotification);
			// Resetting both stops the next push from reusing this text or sound.
			setNotificationsAlert(null);
			setNotificationsSound(null);
			// The ack is posted only after the notification is built. The id may still be
			// "--silent--" or "push-awakening", which ackMessage accepts because they are
			// non-null.
			callFwToHandleMessageID(context, intent, id);
		}
		else
		{
			com.zenvovo.Messaging.UI.Model.Log.d(NOTIFICATION_TAG, "No notification because main app is running!");
		}
	}


	private
	String getMessageIDFromExtras(Bundle extras)
	{
		// The cast expects a string value; a different type stored under "id" would throw
		// ClassCastException.
		String result = (String) extras.get("id");
		if (result == null)
		{
			result = "--silent--";
		}
		return result;
	}

	private
	void setBlankThreadToExtras(Bundle extras)
	{
		// Blanks id and thread only in the bundle attached to the notification, so a tap on a
		// generic notification carries no message to open.
		extras.putString("id", "");
		extras.putString("thread", "");
	}

	private synchronized static
	void setNotificationsThreadInfo(Bundle extras)
	{
		// Absent keys leave the stored values unchanged rather than clearing them.
		if (extras.get("thread") != null)
		{
			thread = (String) extras.get("thread");
		}

		if (extras.get("id") != null)
		{
			id = (String) extras.get("id");
		}
	}

	private
	void getAllertTextFromExtras(Context context, Bundle extras)
	{
		// With no alert, the default title becomes the alert text. After splitting, that single
		// line is used both as the title and as the text.
		if (extras.get(KEY_ALERT_MESSAGE) != null)
		{
			setNotificationsAlert((String) extras.get(KEY_ALERT_MESSAGE));
		}
		else
		{
			setNotificationsAlert(context.getResources().getString(R.string.notification_title_new_messages));
			// Written back so the extras attached to the notification contain the text actually
			// used.
			extras.putString(KEY_ALERT_MESSAGE, alert);
		}
	}

	// ask FW to call ackMessage on the Python side
	private
	void callFwToHandleMessageID(final Context context, final Intent intent, final String id)
	{
		// Initialization and the ack run on the main looper, after framework initialization; this
		// method returns before either happens.
		new Handler(getMainLooper()).post(() ->
		{
			com.zenvovo.Messaging.UI.Model.Log.d(NOTIFICATION_TAG, "callFwToHandleMessageID: checkFWInit");
			checkFWInitializing(context, intent, intent.getExtras(), (action, args) ->
			{
				com.zenvovo.Messaging.UI.Model.Log.d(NOTIFICATION_TAG, "callFwToHandleMessageID: call ackMessage");
				logExtras(intent.getExtras());
				ackMessage(id);
			});
		});

	}

	public static
	void handleNotificationDeleted(Context context)
	{
		// Dismissing the notification cancels every notification of the app, not only
		// NOTIFICATION_ID.
		clearNotification(context);
	}

	/**
	 * Writes each key and value as a brace-wrapped block through the debug logger; the bundle must
	 * be non-null.
	 */
	private void logExtras(Bundle bundle)
	{
		BaseLogger.DefaultLogger.getInstance().DebugLog(NOTIFICATION_TAG, "{");
		for (String key : bundle.keySet())
		{
			BaseLogger.DefaultLogger.getInstance().DebugLog(NOTIFICATION_TAG, String.format("  \"%s\": \"%s\"",key,bundle.get(key)));
		}
		BaseLogger.DefaultLogger.getInstance().DebugLog(NOTIFICATION_TAG, "}");
	}

	/**
	 * Uses the stored _context; when it is still null, the overload below does nothing.
	 */
	public static
	void clearNotification()
	{
		com.zenvovo.Messaging.UI.Model.Log.d(NOTIFICATION_TAG, "clearNotification: ");
		clearNotification(_context);
	}

	public static
	void clearNotification(Context context)
	{
		if (context != null)
		{
			com.zenvovo.Messaging.UI.Model.Log.d(NOTIFICATION_TAG, "Notification Clear!");
			NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			// cancelAll removes every notification this app has posted.
			notificationManager.cancelAll();
		}
	}

	


//_______________________________________________________________________________________

	/*
	   Methods for Creating Notification Channel with custom Urgent Default sound

	   NotificationChannel is only available in API Level 26 and above,
	   So we don't use methods for older versions
	 */


	// creates the Notifications media folder for the sound files
	private static
	String soundfolderPreparing()
	{
		// Builds the folder path one segment at a time. When the first external media dir exists,
		// the result is <mediaDir>/Notifications. Otherwise it is
		// <storageRoot>/Android/media/<package>/Notifications. Each missing segment is created
		// with mkdir, and null is returned when one cannot be made.
		String notificationsFolder = "Notifications";
		File [] medias = _context.getExternalMediaDirs();
		String folder = medias[0].getAbsolutePath();
		List<String> list = new ArrayList<>();
		if ((new File(folder)).exists() == false)
		{
			folder = Environment.getExternalStorageDirectory().getAbsolutePath();
			list.add("Android");
			list.add("media");
			list.add(_context.getPackageName());
		}

		list.add(notificationsFolder);

		for (String folderName : list)
		{
			folder = folder + "/" + folderName;
			File pathFolder = new File(folder);
			if (pathFolder.exists() == false)
			{
				if (pathFolder.mkdir() == false)
				{
					Log.d(CHANNEL_TAG, "Can't create Folder: " + folderName + " !!!\n Path: " + folder);
					return null;
				}
				Log.d(CHANNEL_TAG, "Folder: " + folder + " created");
			}
			else
			{
				Log.d(CHANNEL_TAG, "Folder: " + folder + " Exists");
			}
		}
		return folder;
	}


	//save sound file to Android device for use with notifications soundUri
	private
	boolean soundFilePreparing(final Context context)
	{
		// Copies each alert-type raw sound to "Cortext <name>.mp3" in the notifications folder, so
		// channel sounds can point at real files. Any read or write error returns false at once,
		// so later types are skipped and no scan runs.
		try
		{
			String folder = soundfolderPreparing();
			if (folder == null)
			{
				Log.d(CHANNEL_TAG, "pathFolder = NULL");
				return false;
			}
			ArrayList<String> arrayForScan = new ArrayList<>();
			for (CortextSound.ALERT_TYPE ALERT : CortextSound.ALERT_TYPE.values())
			{
				// File names come from the alert type's display name. getCorrectedUriSound and
				// getChannel rebuild the same "Cortext <name>.mp3" pattern, so the three places
				// must stay in step.
				String soundFileName = "Cortext " + ALERT.toName(context) + ".mp3";
				String result = folder + "/" + soundFileName;
				File file = new File(result);

				InputStream rawSound = context.getResources().openRawResource(ALERT.toSoundResourceId(true));
				byte[] sound;
				int size;
				try
				{
					// The value from available() is used both as the buffer length and for
					// comparison with the existing file's length.
					size = rawSound.available();

					sound = new byte[size];
					rawSound.read(sound);
					rawSound.close();
				}
				catch (Exception exception)
				{
					Log.d(CHANNEL_TAG, "File reading: err:" + exception);
					return false;
				}
				// A file is rewritten only when it is missing or its length differs; a file of
				// equal length with different content is kept.
				if (file.exists() == false || file.length() != size)
				{
					try
					{
						Log.d(CHANNEL_TAG, "File isn't correct or doesn't exist = >" + result + "<");
						Log.d(CHANNEL_TAG, "File saving start..");
						// The path is queued for scanning before writing, so a file whose write
						// then fails is not scanned, because the method returns early.
						arrayForScan.add(result);
						FileOutputStream stream = new FileOutputStream(result);
						try
						{
							stream.write(sound);
							stream.flush();
						}
						finally
						{
							stream.close();
						}
						Log.d(CHANNEL_TAG, "File Saved!!!");
					}
					catch (Exception ex)
					{
						Log.d(CHANNEL_TAG, "File saving: err: " + ex);
						return false;

					}
				}
			}
			// Only files written in this pass are scanned.
			scanMedia(context, arrayForScan);
		}
		catch (Exception exception)
		{
			Log.d(CHANNEL_TAG, "File Preparing: Error: " + exception);
			return false;
		}
		return true;
	}

	/**
	 * Each path is scanned in its own asynchronous request. The completion listener only logs, and
	 * exceptions are logged and swallowed.
	 */
	private
	void scanMedia(Context context, ArrayList<String> arrayForScan)
	{
		try
		{
			Log.d(CHANNEL_TAG, "scanMedia: startScanning");
			for (String k : arrayForScan)
			{
				Log.d(CHANNEL_TAG, "scanMedia: Send File >" + k + "< to scan");
				MediaScannerConnection.scanFile(context,
					new String[]{k}, null, new MediaScannerConnection.OnScanCompletedListener()
				{
					@Override
					public
					void onScanCompleted(String path, Uri uri)
					{
						Log.d(CHANNEL_TAG, "Scanned " + path + ":");
						Log.d(CHANNEL_TAG, "-> uri=" + uri);
					}
				});
			}
		}
		catch (Exception exception)
		{
			Log.d(CHANNEL_TAG, "scanMedia: error:" + exception);
		}
	}

	// This preparing files to Scan and generate custom sound Uri Scheme.
	public
	void notificationChannelInit(Context context)
	{
		// The files are written before the channels are looked up, so the FileProvider URIs given
		// to new channels point at existing files. Channels that already exist are returned
		// unchanged by getChannel.
		soundFilePreparing(context);
		getChannel(context, Notifications.NOTIFICATION_CHANNEL_ID);
		getChannel(context, Notifications.URGENT_NOTIFICATION_CHANNEL_ID);
		getChannel(context, Notifications.SILENT_NOTIFICATION_CHANNEL_ID);
	}

	/**
	 * Rebuilds a channel, carrying settings over from a legacy channel found by getOldChannel. The
	 * legacy importance, light colour, lock-screen visibility and corrected sound are copied, then
	 * the legacy channel is deleted. Without one, the importance is HIGH and visibility public.
	 */
	@RequiresApi(api = Build.VERSION_CODES.O)
	private static
	NotificationChannel createNotificationChannel(
		Context context
		, String channelId
		, long[] vibrationPattern
		, Uri finalUri
		, String channelName)
	{
		NotificationChannel oldChannel = getOldChannel(context, channelId);
		// Channel importance is fixed once the channel is created, so reusing the legacy value
		// keeps the importance chosen on the legacy channel.
		int importance = (oldChannel != null) ? oldChannel.getImportance() : NotificationManager.IMPORTANCE_HIGH;
		NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);

		channel.setVibrationPattern(vibrationPattern);

		channel.setShowBadge(true);
		AudioAttributes audioAttributes = new AudioAttributes.Builder()
			.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
			.setUsage(AudioAttributes.USAGE_NOTIFICATION)
			.build();

		Uri resultUri = finalUri;
		if (oldChannel != null)
		{
			Log.d("FCM", "oldChannel = " + ((oldChannel == null) ? "null" : oldChannel.getName()));
			Uri oldSoundUri = oldChannel.getSound();

			// getCorrectedUriSound returns null for no sound or an android.resource URI; in that
			// case the sound passed in by getChannel is used instead.
			Uri correctedUri = getCorrectedUriSound(context, oldSoundUri);

			if (correctedUri != null)
			{
				resultUri = correctedUri;
			}

			channel.setLightColor(oldChannel.getLightColor());
			channel.setLockscreenVisibility(oldChannel.getLockscreenVisibility());

			((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
				.deleteNotificationChannel(oldChannel.getId());
		}
		else
		{
			channel.setLockscreenVisibility(NotificationCompat.VISIBILITY_PUBLIC);
		}
		Log.d("FCM", "setSound: " + ((resultUri == null) ? "null" : resultUri.toString()));
		// A null URI creates a channel with no sound, which is how the silent channel gets its
		// behaviour.
		channel.setSound(resultUri, audioAttributes);


		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.createNotificationChannel(channel);

		Log.d("FCM", " channel " + channel.getName() + " created");
		return channel;
	}

	private static
	Uri getCorrectedUriSound(Context context, Uri oldSoundUri)
	{
		// Only non-resource URIs are corrected. The result starts as the old URI. When its last
		// path segment occurs within "/Cortext <name>.mp3" for an alert type, it is replaced by a
		// FileProvider URI for that file in the current folder. The test is a substring match, so
		// the last alert type that matches wins.
		Uri correctedUri = null;
		String folder = soundfolderPreparing();
		Log.d(CHANNEL_TAG, "oldUriSound = >" + oldSoundUri + "<");
		if (oldSoundUri != null && oldSoundUri.toString().contains("android.resource://") == false)
		{
			correctedUri = oldSoundUri;
			String oldSoundName = oldSoundUri.getLastPathSegment();
			CortextSound.ALERT_TYPE[] alertTypes = CortextSound.ALERT_TYPE.values();
			for (CortextSound.ALERT_TYPE alert : alertTypes)
			{
				String soundFileName = "/Cortext " + alert.toName(context) + ".mp3";
				if (oldSoundName != null && soundFileName.contains(oldSoundName))
				{
					File f_sound = new File(folder + soundFileName);
					// The authority is the package name plus ".fileprovider"; getUriForFile throws
					// when no provider with that authority covers the file's path.
					correctedUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", f_sound);
					Log.d(CHANNEL_TAG, "WILL CORRECT THE SOUND resultUri = >" + correctedUri + "<");
				}
			}
		}
		return correctedUri;
	}

	@RequiresApi(api = Build.VERSION_CODES.O)
	private static
	NotificationChannel getChannel(Context context, String channelId)
	{
		// An existing channel is returned as it is. Only a missing one is built, with a name and
		// sound chosen from its id; an unknown id gets an empty name and an empty sound name.
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationChannel channel = manager.getNotificationChannel(channelId);
		if (channel == null)
		{
			String channelName = "";
			String soundName = "";
			if (NOTIFICATION_CHANNEL_ID.equals(channelId))
			{
				channelName = context.getResources().getString(R.string.routine_channel_name);
				soundName = "ascendingbeeps_short_loud";
			}
			else if (URGENT_NOTIFICATION_CHANNEL_ID.equals(channelId))
			{
				channelName = context.getResources().getString(R.string.urgent_channel_name);
				soundName = "fastbeeps_short_loud";
			}
			else if (SILENT_NOTIFICATION_CHANNEL_ID.equals(channelId))
			{
				channelName = context.getResources().getString(R.string.silent_channel_name);
				soundName = "silent";
			}
			// The pattern is no delay, then vibration for the sound's duration in milliseconds.
			long[] vibrationPattern = new long[]{0, CortextSound.getVibrationDuration(context, soundName)};

			Uri finalUri = null;
			try
			{

				// The file-based FileProvider URI is preferred. On any exception the bundled sound
				// URI is used instead, except for "silent", which keeps null so the channel stays
				// soundless.
				String folder = soundfolderPreparing();
				String soundFileName = "/Cortext " + CortextSound.getAlertType(soundName).toName(context) + ".mp3";
				File f_sound = new File(folder + soundFileName);
				Uri correctedUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", f_sound);
				finalUri = correctedUri;
			}
			catch (Exception exception)
			{
				Log.d("FCM", "getChannel: Error: " + exception);
				if ("silent".equals(soundName) == false)
				{
					finalUri = CortextSound.getSoundUri(context, soundName);
				}
			}
			channel = createNotificationChannel(context, channelId, vibrationPattern, finalUri, channelName);
		}
		return channel;
	}

	/**
	 * Looks for a legacy channel whose id is this id minus its last two characters, then the same
	 * with a trailing space. "RoutineID" tries "Routine", then "Routine "; it returns null when
	 * neither exists.
	 */
	@RequiresApi(api = Build.VERSION_CODES.O)
	private static
	NotificationChannel getOldChannel(Context context, String channelID)
	{
		// channel id without its last two characters
		String oldChannelId = channelID.substring(0, channelID.length() - 2);

		NotificationChannel channel = ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
			.getNotificationChannel(oldChannelId);
		if (channel == null)
		{
			oldChannelId += " ";
			channel = ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotificationChannel(oldChannelId);
		}
		return channel;
	}

//_______________________________________________________________________________________

	private static void showNotification(Context context, int titleResourceId, String alert, Bundle extras, int badge, String sound, boolean oPushWasSetSilent)
	{
		// Resolves the title resource into text and delegates to the overload that takes a string
		// title.
		showNotification(context, context.getResources().getString(titleResourceId), alert, extras, badge, sound, oPushWasSetSilent);
	}

	/**
	 * Resource-title form with vibration allowed.
	 */
	private static void showNotification(Context context, int titleResourceId, String alert, Bundle extras, int badge, String sound)
	{
		showNotification(context, titleResourceId, alert, extras, badge, sound, false);
	}

	/**
	 * String-title form with vibration allowed.
	 */
	private static void showNotification(Context context, String title, String alert, Bundle extras, int badge, String sound)
	{
		showNotification(context, title, alert, extras, badge, sound, false);
	}

	/**
	 * Builds and posts the single notification. It resolves the sound, may temporarily raise the
	 * notification volume, picks a channel on API 26+ or sets sound and vibration directly below
	 * it, and attaches content and delete intents.
	 */
	private static void showNotification(Context context, String title, String alert, Bundle extras, int badge, String sound, boolean oPushWasSetSilent)
	{
		com.zenvovo.Messaging.UI.Model.Log.d(NOTIFICATION_TAG, String.format("Application Started: %s, In Background: %s", ModelInterfaceSystem.isStarted(), ModelInterfaceSystem.isFrameworkInBackground()));

		com.zenvovo.Messaging.UI.Model.Log.d("Notification", "Show.");
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		// With no sound given, the stored preference is read: the urgent key when the title equals
		// the urgent marker, the routine background key otherwise.
		if (sound == null)
		{
			String urgentSoundKey = "messaging.Level_5_Sound";
			String routineSoundKey = "messaging.Background_Sound";
			sound = OnePreference.getPreferencesString(context, UrgentAlertMarker.equals(title) ? urgentSoundKey : routineSoundKey);
		}

		Uri soundUri = "silent".equals(sound) ? null : CortextSound.getSoundUri(context, sound);

		// A push marked silent gets a zero-length vibration, so vibration is never enabled for it.
		long vibLen = (oPushWasSetSilent) ? 0 : CortextSound.getVibrationDuration(context, sound);
		long vibrationPattern[] = new long[]{0, vibLen};

		// Urgency follows the sound name, and it picks both the override preferences and the
		// channel.
		boolean isUrgent = CortextSound.isUrgetSound(sound);

		String OnceKeyForSilenIgnoringPreferences = isUrgent ? "LKJH123FDSAhsh334510" : "LKJH123FDSAhsh33459";
		// When the stored flag for this urgency is set, the notification stream is raised to the
		// stored percentage and restored five seconds later. That happens before notify, so the
		// sound plays at the raised volume.
		if (OnePreference.getPreferencesBoolean(context, OnceKeyForSilenIgnoringPreferences, false))
		{
			int percent = OnePreference.getPreferencesInteger(context,
				isUrgent ? "LKJH123FDSAhsh334512"
					: "LKJH123FDSAhsh334511"
			);
			overrideSilentVibrateToNormal(context, percent);
		}

		NotificationCompat.Builder notificationBuilder;
		String channelID;
		// Urgent sounds use the urgent channel; others use the routine channel when a sound URI
		// exists, else the silent channel.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			if (isUrgent)
			{
				channelID = URGENT_NOTIFICATION_CHANNEL_ID;
			}
			else
			{
				channelID = (soundUri != null) ? NOTIFICATION_CHANNEL_ID : SILENT_NOTIFICATION_CHANNEL_ID;
			}

			NotificationChannel channel = getChannel(_context, channelID);

			com.zenvovo.Messaging.UI.Model.Log.d("FCM", "active NotificationChannel settings: " + channel.toString());

			// On API 26+ the channel's sound wins over the one resolved above. Read permission on
			// it is granted to the system UI package, which plays channel sounds.
			soundUri = channel.getSound();
			if (soundUri != null)
			{
				context.grantUriPermission("com.android.systemui", soundUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
			}
			if (vibLen > 0)
			{
				channel.enableVibration(true);
			}
			notificationBuilder = new NotificationCompat.Builder(context, channelID);
		}
		else
		{
			// Below API 26 there are no channels; maximum priority and the explicit sound and
			// vibration set later take their place.
			notificationBuilder = new NotificationCompat.Builder(context).setPriority(NotificationCompat.PRIORITY_MAX);
			channelID = "";
		}

		// setNumber carries the badge, and the timestamp is set one second ahead of the current
		// time.
		notificationBuilder
			.setContentTitle(title)
			.setSmallIcon(R.drawable.notification_icon)
			.setContentText(alert)
			.setNumber(badge)
			.setWhen(System.currentTimeMillis() + 1000);

		// The subtext uses the plural string for counts above one: a badge of 3 formats
		// notification_new_messages with 3. A badge of 0, as used for unsent messages, adds no
		// subtext.
		if (badge > 0)
		{
			notificationBuilder.setSubText(
				String.format(_context.getResources().getString(
					(badge > 1)
						? R.string.notification_new_messages
						: R.string.notification_new_message
					)
					, badge
				)
			);
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			notificationBuilder.setChannelId(channelID);
		}
		else
		{
			if (soundUri != null)
			{
				notificationBuilder.setSound(soundUri);
			}
			if (vibLen > 0)
			{
				notificationBuilder.setVibrate(vibrationPattern);
			}
		}

		// DEFAULT_SOUND is 1 and DEFAULT_VIBRATE is 2, so the mask is ~1 & ~2 = -4. Every default
		// except sound and vibration stays on, and the explicit sound and vibration are not
		// overridden by defaults.
		notificationBuilder.setDefaults(~NotificationCompat.DEFAULT_SOUND & ~NotificationCompat.DEFAULT_VIBRATE);

		// The extras ride inside this intent, and getContentIntent copies its extras into the
		// activity intent, so the tapped activity receives them under KEY_NOTIFICATION_DATA.
		Intent intent = new Intent(context, NotificationReceiver.class).putExtra(KEY_NOTIFICATION_DATA,
			extras);
		Intent cIntent = getContentIntent(context, intent);

		PendingIntent contentPendingIntent = null;
		// A null intent means the framework is started and in the foreground, or no current
		// context exists; the notification then has no tap action.
		if (cIntent == null)
		{
			com.zenvovo.Messaging.UI.Model.Log.d(NOTIFICATION_TAG, "no contentPendingIntent: no target activity");
		}
		else if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
		{
			com.zenvovo.Messaging.UI.Model.Log.d(NOTIFICATION_TAG, "create contentPendingIntent VC>=S:");
			// Request code 0 with FLAG_CANCEL_CURRENT replaces the previous pending intent, so a
			// tap always delivers the latest extras. API 31+ requires an explicit mutability flag.
			contentPendingIntent = PendingIntent.getActivity(
				context,
				0,
				cIntent,
				PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_CANCEL_CURRENT
			);
		}
		else
		{
			com.zenvovo.Messaging.UI.Model.Log.d(NOTIFICATION_TAG, "create contentPendingIntent VC<S:");
			contentPendingIntent = PendingIntent.getActivity(
				context,
				0,
				cIntent,
				PendingIntent.FLAG_CANCEL_CURRENT);
		}

		notificationBuilder.setContentIntent(contentPendingIntent);


		// The dismissal broadcast goes to NotificationReceiver, whose action marks it as a
		// deletion.
		Intent delIntent = new Intent(context, NotificationReceiver.class);
		delIntent.setAction(NOTIFICATION_ACTION_DELETED);


		PendingIntent deletePendingIntent;
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
		{
			com.zenvovo.Messaging.UI.Model.Log.d(NOTIFICATION_TAG, "create deletePendingIntent VC>=S:");
			deletePendingIntent = PendingIntent.getBroadcast(context, 0, delIntent, PendingIntent.FLAG_IMMUTABLE);
		}
		else
		{
			com.zenvovo.Messaging.UI.Model.Log.d(NOTIFICATION_TAG, "create deletePendingIntent VC<S:");
			deletePendingIntent = PendingIntent.getBroadcast(context, 0, delIntent, 0);
		}

		notificationBuilder.setDeleteIntent(deletePendingIntent);

		// The fixed id means this replaces any notification already shown by this class.
		notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
		com.zenvovo.Messaging.UI.Model.Log.d(NOTIFICATION_TAG, "Show Notification:" + alert);
	}

	// get ContentIntent for Notification click Activity or background start cort
	private static Intent
	getContentIntent(Context context, Intent intent)
	{
		// Picks the activity to open. When the framework is not started, that is cortext. When it
		// is in the background with a current context, startSession() decides: on false the
		// startup intent is stored, an exit to cortext is requested, and PinLockForce is targeted
		// if it is the current screen. Otherwise cortext. Started in the foreground, it returns
		// null.
		Log.d(NOTIFICATION_TAG, "Preparing Notification ContentIntent");
		Class targetClass = null;

		if (!ModelInterfaceSystem.isStarted())
		{
			Log.d(NOTIFICATION_TAG, "cortext not started");
			targetClass = cortext.class;
		}
		else if (ModelInterfaceSystem.isFrameworkInBackground() && ModelInterfaceSystem.getCurrentContext() != null)
		{
			// startSession() runs here, so building a notification has that session side effect
			// whenever the framework is in the background.
			if (!ModelInterfaceSystem.getOsmSession().startSession())
			{
				ModelInterfaceSystem.setApplicationStartupIntent(intent);
				ModelInterfaceSystem.requestExitToCortext(true);
				targetClass = cortext.class;
				if (PinLockForce.class.equals((ModelInterfaceSystem.getCurrentContext().getClass())))
				{
					targetClass = PinLockForce.class;
				}
				Log.d(NOTIFICATION_TAG, "cortext is started and in background, " + (targetClass.equals(PinLockForce.class) ? "pinlock active" : "cortext main"));
			}
			else
			{
				Log.d(NOTIFICATION_TAG, "MDA started");
				targetClass = cortext.class;
			}
		}
		Intent result = null;
		if (targetClass != null)
		{
			result = new Intent(context, targetClass);
			// cortext gets NEW_TASK plus CLEAR_TOP to reuse an existing instance; PinLockForce
			// gets NEW_TASK only.
			result.addFlags(cortext.class.equals(targetClass) ?
				Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP : Intent.FLAG_ACTIVITY_NEW_TASK);
			result.putExtras(intent.getExtras());
		}
		Log.d(NOTIFICATION_TAG, " done!");
		return result;
	}

	/**
	 * Captures the ringer mode, the notification volume and, with Do Not Disturb access on API
	 * 23+, the policy and interruption filter. It then forces all interruptions, a normal ringer
	 * and a scaled volume, and schedules the restore five seconds later.
	 */
	private static void
	overrideSilentVibrateToNormal(Context _context, final int percent)
	{

		final AudioManager audioManager = (AudioManager) _context.getSystemService(Context.AUDIO_SERVICE);
		final int ringerModePreviousTmp = audioManager.getRingerMode();

		NotificationManager notificationManager = (NotificationManager) _context.getSystemService(Context.NOTIFICATION_SERVICE);

		int deviceVolumePreviousTmp = audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);

		int previousInterruptionFilter = 0;
		// needed if DND access are provided and ringer is off
		// if is Muted (on)  revert all muted states
		NotificationManager.Policy notificationPolicyPreviousTmp = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
			notificationManager.isNotificationPolicyAccessGranted())
		{
			notificationPolicyPreviousTmp = notificationManager.getNotificationPolicy();
			previousInterruptionFilter = notificationManager.getCurrentInterruptionFilter();
			// Do Not Disturb is lifted only when policy access was granted; without it the
			// captured policy stays null and the filter stays 0.
			notificationManager.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_ALL);
		}
		if (ringerModePreviousTmp != AudioManager.RINGER_MODE_NORMAL)
		{
			audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		}

		// The volume is the stream maximum times percent / 100, truncated. A maximum of 7 at 50
		// percent gives 3; 0 percent mutes the stream.
		int deviceSoundInform = (int)(audioManager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION) * (percent / 100d));
		// FLAG_REMOVE_SOUND_AND_VIBRATE keeps the volume change itself from making a sound or
		// vibration.
		audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, deviceSoundInform, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);

		//schedule sound to 5sec to play a notification sound with declared volume and return to system previous
		class RecoverNotificationPolicy extends TimerTask
		{

			/**
			 * Values captured before the override; run restores them.
			 */
			NotificationManager manager;
			NotificationManager.Policy policy;
			int interruptFilter;
			int previousDeviceRingMode;
			int previousVolume;

			public
			RecoverNotificationPolicy(
				NotificationManager manager
				, NotificationManager.Policy policy
				, int interruptFilter
				, int previousDeviceRingMode
				, int previousVolume
			)
			{
				this.manager = manager;
				this.policy = policy;
				this.interruptFilter = interruptFilter;
				this.previousDeviceRingMode = previousDeviceRingMode;
				this.previousVolume = previousVolume;
			}

			@Override
			public void
			run()
			{

				// The Timer fires on its own thread, so the restore is posted to the static
				// handler.
				handler.post(new Runnable()
				{
					@Override
					public void
					run()
					{
						// The ringer mode is restored first, then the stream volume is set back to
						// its captured value.
						overrideNormalToPreviousMode(audioManager, previousDeviceRingMode);

						// turn the device volume to the same as before - hack for unmute device volume
						audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, previousVolume, 0);

						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && manager.isNotificationPolicyAccessGranted())
						{
							// A null policy or a filter of 0 (INTERRUPTION_FILTER_UNKNOWN) means
							// nothing was captured, so that setting is left as it is.
							if (policy != null)
							{
								manager.setNotificationPolicy(policy);
							}
							if (interruptFilter != 0)
							{
								manager.setInterruptionFilter(interruptFilter);
							}
						}

						// stop Timer
						timer.cancel();
						// Cleared only after the restore has run, so another override can schedule
						// a new restore afterwards.
						timerRunning = false;
					}
				});
			}
		}


		// While a restore is pending, a later call still changes the ringer and volume, but it
		// schedules no second restore and its captured values are discarded.
		if (timerRunning == false)
		{
			timer = new Timer();
			timer.schedule(
				new RecoverNotificationPolicy(
					notificationManager
					, notificationPolicyPreviousTmp
					, previousInterruptionFilter
					, ringerModePreviousTmp
					, deviceVolumePreviousTmp)
				, 5000);
			timerRunning = true;
		}
	}

	/**
	 * Puts the ringer back to the mode captured before the override.
	 */
	private static void
	overrideNormalToPreviousMode(AudioManager audioManager, int previousDeviceRingMode)
	{

		audioManager.setRingerMode(previousDeviceRingMode);
	}


	/**
	 * Returns false once for an event whose id matches the last push id, then clears id and
	 * thread. A repeated event with the same id is therefore treated as new. msgID must be
	 * non-null.
	 */
	private boolean
	_messageNotNotified(String msgID)
	{
		if (msgID.equals(id))
		{
			id = thread = null;
			return false;
		}
		return true;
	}

	// Clears the notification once no unread or shown badges remain
	private
	void checkBadgeBeforeClearNotification()
	{
		// In the background the clear waits five seconds and happens only if both counters are
		// still 0, so a count raised in the meantime keeps the notification. In the foreground it
		// clears at once.
		if (ModelInterfaceSystem.isFrameworkInBackground())
		{
			Handler handler = new Handler();
			handler.postDelayed(new Runnable()
			{
				@Override
				public void
				run()
				{
					if (_getBadge() == 0 && _getLastShownBadges() == 0)
					{
						clearNotification(_context);
					}
				}
			}, 5000);
		}
		else
		{
			clearNotification(_context);
		}
	}

// FW Events Handler

	@Override
	public void
	onSystemEvent(String action, Object... args)
	{
		com.zenvovo.Messaging.UI.Model.Log.d(NOTIFICATION_TAG, "onSystemEvent: event = " + action);
		// Event arguments arrive wrapped as a single Object[] in args[0]; any other type there
		// throws ClassCastException.
		if (args.length == 0)
		{
			return;
		}

		Object[] arg = (Object[]) args[0];
		if (arg == null)
		{
			return;
		}

		// arg[0] is the message id and arg[1] the key used to look up conversation visibility. A
		// visibility value that is not null selects the in-conversation sound, and arg[5] marks
		// urgency.
		if ("New-Incoming-Message".equals(action) && arg.length >= 5 && _messageNotNotified(arg[0].toString()))
		{
			// Play sound in foreground or background
			Object convIsVisable = PYTHON_MESSAGING_APPLICATION.Get_Context_Attributes("All-Contacts", arg[1], "Conversation_Is_Visible");
			CortextSound.playMessageReceived(_context, (convIsVisable != null), "Urgent".equalsIgnoreCase(arg[5].toString()));
		}
		else if ("New-Message-While-In-Background".equals(action) && arg.length >= 5 && _messageNotNotified(arg[0].toString()))
		{

			// Background message: arg[3] is the text, arg[2] the thread and arg[4] the unread
			// total.
			String text = "";
			if (arg[3] != null)
			{
				text = arg[3].toString();
			}

			Bundle extras = new Bundle();
			extras.putString("id", (arg[0] != null) ? arg[0].toString() : "");
			extras.putString("thread", (arg[2] != null) ? arg[2].toString() : "");

			// Split as for pushes: the first line is the title, the second the text, and a single
			// line gets the default title.
			String[] parts = text.split("\n");
			if (parts.length == 1)
			{
				parts = new String[]{_context.getResources().getString(R.string.notification_title_new_messages), parts[0]};
			}
			// The badge must arrive as an Integer, or the cast throws.
			int Badge = (int) arg[4];
			com.zenvovo.Messaging.UI.Model.Log.d(NOTIFICATION_TAG, "arg from event new badge = " + Badge);
			// The event's count replaces both stored counters before deciding whether to show or
			// clear.
			_saveBadge(Badge);

			if (Badge == 0)
			{
				checkBadgeBeforeClearNotification();
			}
			else
			{
				// Play according selected profile
				OneSoundProfile profile = ("Urgent".equalsIgnoreCase(arg[5].toString()))
					? OneSoundProfile.Urgent.getInstance()
					: OneSoundProfile.getInstance();

				// Selecting the profile before showNotification matters, because the null sound
				// passed below makes it read the sound from preferences.
				CortextSound.useSoundProfile(profile);

				BaseLogger.DefaultLogger.getInstance().DebugLog("Local Push", parts[0] + ":" + parts[1]);

				showNotification(_context, parts[0], parts[1], extras, Badge, null);
			}

		}
		else if ("New-Badge-While-In-Background".equals(action) && arg.length >= 1)
		{
			// Compared with the unread total stored before this event.
			int totalBadgesProvidedByFW = _getBadge();
			int Badge = (int) arg[0];
			com.zenvovo.Messaging.UI.Model.Log.d(NOTIFICATION_TAG, "Arg from event new badge = " + Badge);
			// 0 saves and may clear. A lower count while in the background updates the
			// notification silently: stored 5 and event 3 shows a three-message summary. An equal
			// or higher count, or the foreground, changes nothing.
			if (Badge == 0)
			{
				_saveBadge(Badge);
				checkBadgeBeforeClearNotification();
			}
			else if (ModelInterfaceSystem.isFrameworkInBackground() && Badge < totalBadgesProvidedByFW)
			{

				_saveBadge(Badge);

				Bundle extras = new Bundle();
				extras.putString("id", "");
				extras.putString("thread", "");

				String text = String.format(_context.getResources().getString(
					(Badge > 1)
						? R.string.notification_new_messages
						: R.string.notification_new_message
					)
					, Badge
				);
				// A silent sound and the silent flag mean the updated count neither plays a sound
				// nor vibrates.
				String sound = "silent";
				showNotification(_context, R.string.notification_title_new_messages, text, extras, Badge, sound, true);
			}
		}

		else if ("New-Message-On-Server".equals(action))
		{
			// A reminder with blank id and thread that uses the stored unread total and any
			// pending push sound.
			Bundle extras = new Bundle();
			extras.putString("id", "");
			extras.putString("thread", "");
			Log.d(NOTIFICATION_TAG, "reminder");
			showNotification(_context, R.string.notification_title_new_messages, "You have new messages", extras, _getBadge(), _getSound());
		}

		else if ("Outgoing-Message-Status-Changed".equals(action) && arg.length > 2)
		{
			// arg[2] is the delivery status. "sent" plays the sent sound, with urgency in arg[3].
			// "undelivered-read" clears every notification. "undelivered" in the background shows
			// an unsent-message notification.
			if (arg[2].toString().equals("sent"))
			{
				boolean isUrgent = (arg.length > 3) ? "Urgent".equalsIgnoreCase(arg[3].toString()) : false;
				CortextSound.playMessageSent(_context, isUrgent);
			}
			else if (arg[2].toString().equals("undelivered-read"))
			{
				// Clean notifications
				clearNotification(_context);
			}
			else if (ModelInterfaceSystem.isFrameworkInBackground() && arg[2].toString().equals("undelivered"))
			{

				String text = (arg[4] != null) ? arg[4].toString() : "";
				Bundle extras = new Bundle();

				extras.putString("id", (arg[1] != null) ? arg[1].toString() : "");
				extras.putString("thread", (arg[0] != null) ? arg[0].toString() : "");

				// For undelivered messages, urgency is read from arg[5]; the text, id and thread
				// come from arg[4], arg[1] and arg[0].
				OneSoundProfile profile = (arg.length >= 6 && "Urgent".equalsIgnoreCase(arg[5].toString()))
					? OneSoundProfile.Urgent.getInstance() : OneSoundProfile.getInstance();

				// The profile's clip plays only when its sound is enabled; otherwise "silent" is
				// passed, so no sound URI is used.
				String sound = (profile.isEnabled("Sound_Enable") ? profile.getSoundClip() : "silent");
				showNotification(
					_context,
					R.string.notification_title_unsent_messages,
					text,
					extras,
					0,
					sound
				);
			}
		}
		else
		{
			com.zenvovo.Messaging.UI.Model.Log.d("Notifications", "onSystemEvent - Unknown event: " + action);
		}

	}

	/**
	 * Unregisters first, so repeated calls from the constructor and checkFWInitializing leave one
	 * registration for these five events.
	 */
	@Override
	public void
	registerSystemEvents(ApplicationInterface.SystemInterfaceCallback callback)
	{
		// MAKE SURE WE DON'T REGISTER MORE THAN ONCE
		unregisterSystemEvents();

		// Register all the events and methods
		_fwEventContext = ApplicationInterface.registerApplicationEventHandler(
			callback
			, "New-Incoming-Message"
			, "New-Message-While-In-Background"
			, "New-Badge-While-In-Background"
			, "Outgoing-Message-Status-Changed"
			, "New-Message-On-Server"
		);
	}

	// This clear event handler
	@Override
	public void
	unregisterSystemEvents()
	{
		// Does nothing without a stored handle, and nulls it afterwards so a second call is
		// harmless.
		if (_fwEventContext != null)
		{
			boolean result = ApplicationInterface.unregisterApplicationEventHandler(_fwEventContext);
			com.zenvovo.Messaging.UI.Model.Log.d("Notifications", "unregister event handler result: " + result);
			_fwEventContext = null;
		}
	}

}
