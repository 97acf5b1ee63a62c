/*
 * Acts as a static bridge between Android components and a native framework loaded from the
 * "cortext" library, which it reaches only through the native Call_Python and Start_Framework
 * methods. Initialize must run first: it sets the debug system properties, stores the context and
 * the restart intent, installs a crash handler, builds the connectivity receiver, starts a
 * Dispatcher, starts the framework and then sets FWStarted. The lifecycle hooks keep the shared
 * static Activity context and the receiver registration in step, and the context, action and
 * preference helpers forward to named framework calls. Python_Completion routes framework
 * callbacks back to Java methods on the main thread, and the preference helpers keep one pending
 * editor per tag until Commit_Preferences.
 */
package com.zenvovo.Messaging;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.zenvovo.Messaging.UI.Model.BaseLogger;
import com.zenvovo.Messaging.UI.Utils.Crypto;
import com.zenvovo.compatibility.CortextActivity;
import com.zenvovo.imprivatalib.CurrentNetworkInfo;
import com.zenvovo.imprivatalib.DiskInfo;
import com.zenvovo.imprivatalib.utility.SystemUtility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ScheduledFuture;

public class PYTHON_MESSAGING_APPLICATION
{
	/**
	 * Caches two kinds of entry in one map: the SharedPreferences object stored under its tag, and
	 * the pending editor for that tag stored under the tag plus "_Editor_".
	 */
	private static HashMap<String, Object> Preferences = new HashMap<String, Object>();
	/**
	 * Becomes true only at the end of Initialize_Framework, after "Start" has been sent. Until
	 * then Log and showConversationURL drop their calls.
	 */
	public static boolean FWStarted = false;
	public static ContextWrapper Activity = null; // Context of the currently active application component.
	public static Intent _Intent = null; // Set in Initialize_Framework(), used to restart the application.
	/**
	 * File_Path accepts only these two flag values; any other flag makes it return null.
	 */
	private static int ANDROID_CACHE_DIRECTORY = 0;
	private static int ANDROID_APPLICATION_DIRECTORY = 1;
	/**
	 * Bytes per megabyte; showSystemInfo divides the memory sizes, which are given in bytes, by
	 * this value.
	 */
	private static final long MEGABYTE = 1024L * 1024L;

	/**
	 * Handlers are collected by Set_System_Signal_Handler and called by Handle_System_Signal. A
	 * handler whose isOnceHandler returns true is removed after the first signal it receives.
	 */
	public interface SystemSignalHandler
   {
       void    onSystemSignal(String signal);
       boolean isOnceHandler();
   }

	/**
	 * Keeps registerReceiver and unregisterReceiver of _NetworkReachabilityChangeHandler paired,
	 * so the receiver is never registered twice or unregistered twice.
	 */
	private static boolean isReceiverRegistered=false;
	/**
	 * Last visibility reported to the framework. It starts false, so an onApplicationHidden call
	 * that arrives before any onApplicationVisible sends nothing.
	 */
	private static boolean applicationWasVisible=false;
	
	/**
	 * The debug properties are set before Initialize_Framework, so they are already in place when
	 * Start_Framework runs. Call this only once, because Initialize_Framework loads the library
	 * and starts the framework.
	 */
	public static void Initialize(ContextWrapper Activity, Intent intent, Bundle savedInstanceState, boolean enableDebugLogging)
	{
		EnableDebugLogging(enableDebugLogging);
		Initialize_Framework(Activity, intent, savedInstanceState);
	}
	/**
	 * Pairs key[i] with enableVal[i], or with "None" when disabled. Both arrays must keep the same
	 * length and order.
	 */
	private static void EnableDebugLogging(boolean enable) {
	    String [] key = new String []{"debug.default-output",
	                                     "debug.enable",
	                                     "debug.suppress",
	                                     "debug.android",
	                                     "logging.enable"};
	    String [] enableVal = new String []{"default+console",
	        "application|system-error|temp",
	        "node-id|application|file",
	        "application|system-error|temporary|connectivity",
	        "console=(all=all)"};
	    // Walks from the last index down to 0; the order has no effect because each property is
	    // set on its own.
	    for(int i=key.length; i-- >0; ) {
	    	Log.d("DebugLogOption", key[i] + ":" + (enable? enableVal[i]: "None"));
	    	System.setProperty(key[i], (enable ? enableVal[i] : "None"));
	    }
	}

	/**
	 * Initialize must have run first so that the receiver object exists. The call to
	 * onContextDestroyed unregisters a registration held by this same component before it is
	 * registered again. A registration held by a different stored component leaves
	 * isReceiverRegistered true, so in that case no new registration is made.
	 */
	public static void onContextStarted(Activity Activity){
		onContextDestroyed(Activity); // This is just to make sure we are not registered yet.
		PYTHON_MESSAGING_APPLICATION.Activity = Activity;
		if (! isReceiverRegistered) {
			Activity.registerReceiver(_NetworkReachabilityChangeHandler    , 
										  new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE") );
			// Initialize the network info sub-system.
			SystemUtility.getCurrentNetworkInfo(Activity);
			// The flag is set only after registerReceiver returned, so onContextDestroyed
			// unregisters at most once.
			isReceiverRegistered=true;
		}
	}
	public static void onContextDestroyed(ContextWrapper Activity){
		// Acts only when the given component is the stored one. The stored Activity reference
		// itself is left as it is.
		if ((PYTHON_MESSAGING_APPLICATION.Activity != null) && (PYTHON_MESSAGING_APPLICATION.Activity.equals(Activity))) {
			if (isReceiverRegistered) {
				try{
					PYTHON_MESSAGING_APPLICATION.Activity.unregisterReceiver(_NetworkReachabilityChangeHandler);
				}catch(IllegalArgumentException ex){
					Log.e(" Unregistering Receiver", "Cannot unregister <_NetworkReachabilityChangeHandler>. It was not registered???????");
				}
				// The flag is cleared even when the platform reported that the receiver was not
				// registered, so the two stay consistent.
				isReceiverRegistered=false;
			}
		}
	}
	public static void onApplicationVisible(){
		onApplicationVisibilityChange(true);
	}
	public static void onApplicationHidden(){
		onApplicationVisibilityChange(false);
	}
	private static void onApplicationVisibilityChange(boolean visible){
		// Forwards only changes. Repeated onApplicationVisible calls send "Entered_Foreground"
		// once, and it is sent again only after a hide has been reported.
		if (visible != applicationWasVisible) {
			applicationWasVisible = visible;
			// Let the framework know about the visibility change.
			Call_Python((visible ? "Entered_Foreground" : "Entering_Background") );
		}
	}
	public static void onApplicationDestroy(){
		// Unregisters the receiver from whichever component is stored at this moment.
		onContextDestroyed(Activity);
	}
	
	/**
	 * Set on the first Handle_System_Signal call. After that, Set_System_Signal_Handler rejects
	 * new handlers.
	 */
	private static boolean 	      _isFWReady = false; 
	private static ArrayList<SystemSignalHandler> _systemSignalHandler = new ArrayList<SystemSignalHandler>();

    /**
     * Created and started once in Initialize_Framework and kept here for the life of the process.
     */
    private static Dispatcher _Dispatcher = null;
    private static BroadcastReceiver _NetworkReachabilityChangeHandler = null;

    /**
     * Wall-clock milliseconds of the last user interaction. It stays 0 until onUserInteraction
     * runs.
     */
    private static long Last_User_Interaction = 0L;

	public static void     onUserInteraction(){
		Last_User_Interaction = System.currentTimeMillis();
	}

	public static void showConversationURL(String URL, Python_Completion Completion){
	    // Does nothing before the framework has started; the completion is then never called.
	    if (hasFWStarted()) Call_Python("Show_Conversation_For_URL_With_Completion", URL, Completion);
	}

	public static void Log(final String Message1, final String Message2){
        if ( hasFWStarted() ) {
            // Calls into the framework are made on the main thread.
            android.os.Handler mainHandler = new android.os.Handler(Looper.getMainLooper());
            // The post happens even when the caller is already on the main thread, so the
            // framework call runs after the current message has finished.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Call_Python( "LogCat", Message1, Message2);
                }
            });
        }
	}

	/**
	 * Each wrapper forwards to the framework function of the same name. A trailing options array
	 * reaches the native side as the varargs Args.
	 */
	public static Object	Create_Context(String Context_ID, Object...options){    return Call_Python( "Create_Context", Context_ID, options);}
	public static Object	Get_Context(String Context_ID){                         return Call_Python( "Get_Context", Context_ID);}
	/**
	 * The cast assumes the framework returns an Integer; a null result makes the unboxing throw
	 * NullPointerException.
	 */
	public static int 		Reference_Context(Object Context){                      return((Integer)Call_Python( "Reference_Context", Context)).intValue();}
	/**
	 * A null context returns false without calling the framework.
	 */
	public static boolean 	Release_Context(Object Context){ if (Context != null) { return((Boolean)Call_Python( "Release_Context", Context)).booleanValue();} else { return false; }}

	public static void          Add_Context_Change_Handler      (Object Context, String Attribute, Python_Completion CH)         
	{
		// CH is passed on as the callback object for changes to this attribute.
		Call_Python( "Add_Context_Change_Handler", Context, Attribute, CH);
	}	
	public static Object        Get_Context_Change_Data         (Object Context, String Attribute, String CID)                     { return Call_Python( "Get_Context_Change_Data", Context, Attribute, CID); }
    public static void          Remove_Context_Change_Handler   (Object Context, String Attribute)                                 
    { 
    	Call_Python( "Remove_Context_Change_Handler", Context, Attribute); 
    }	
	public static int 	        Number_Of_Items_In_Context  (Object Context) {return ((Integer) Call_Python("Number_Of_Items_In_Context", Context)).intValue();}	
	public static Object        Key_For_Item_In_Context_At_Index(Object Context, int i){ return Call_Python("Key_For_Item_In_Context_At_Index", Context, i);}
	/**
	 * In the overloads below, an array of attributes returns an Object[], a single attribute
	 * returns its raw value, and the Evaluate flag is boxed and appended as an extra argument.
	 */
	public static Object[] 	    Get_Context_Attributes(Object Context, Object Item, Object[] Attributes)        {return (Object[]) Call_Python( "Get_Context_Attributes", Context, Item, Attributes);}
	public static Object        Get_Context_Attributes(Object Context, Object Item, Object Attribute) {     return Call_Python( "Get_Context_Attributes", Context, Item, Attribute);}
	public static Object[]      Get_Context_Attributes(Object Context, Object Item, Object[] Attributes, boolean Evaluate) { return (Object[]) Call_Python( "Get_Context_Attributes", Context, Item, Attributes, Boolean.valueOf(Evaluate));}
	public static void          Remove_From_Context( Object Context, Object Item){                                Call_Python( "Remove_From_Context", Context, Item);}
	public static void          Set_Context_Attributes(Object Context, Object Item, Object Attribute, Object Value){   Call_Python( "Set_Context_Attributes", Context, Item, Attribute, Value);}
    /*------------------
        SET is only called when the new Value differs from the CURRENT value. Because of multithreading some other thread 
       may "step in" between the GET and the SET - no updates are lost, but we may do more SET's than needed.
    ------------------*/
	public static void          Update_Context_Attributes(Object Context, Object Item, Object Attribute, Object Value){ Object Prevvalue = Get_Context_Attributes(Context, Item, Attribute);
		// Values count as equal when they are the same reference, or when equals holds in both
		// directions, so null equals only null. Example: "a" against a current "a" skips the SET.
		// null against a current "x" fails because "x".equals(null) is false, so the SET runs.
		if ((Value == Prevvalue) || (((Value == null) || (Value.equals(Prevvalue))) && ((Prevvalue == null) || (Prevvalue.equals(Value))))){}
		else{                                                                                                 Set_Context_Attributes(Context, Item, Attribute, Value);}}
	public static void          Set_Context_Filter(Object Context, Object...options)  								 { Call_Python( "Set_Context_Filter", Context, options);}

	public static Object       Application_Action(String Brief, Object...args) { 
		Object r;
		// An explicit null args array takes the overload without Args, so the native side receives
		// no array at all.
		if (args != null) { r = Call_Python( "Application_Action" , Brief, args);} 
		else         { 				   r = Call_Python( "Application_Action" , Brief);} 
		return r;
	}
	public static Object       Application_Action(String Brief, Python_Completion Completion, Object...args) 
	{ 
	    // Puts Completion at index 0, followed by the args. Example: args {x, y} becomes
	    // {Completion, x, y}, and null args become {Completion}.
	    Object b[] = new Object[((args != null) ? args.length : 0) + 1] ;
	    b[0] = Completion;
	    if ((args != null) && (args.length > 0)) { System.arraycopy(args, 0, b, 1, args.length);} 
	    return Call_Python( "Application_Action", Brief, b);
    }

	/**
	 * Unboxes a Boolean result; a null result throws NullPointerException.
	 */
	public static boolean 	Ack_Message(Object Message){ return ((Boolean) Call_Python( "Ack_Message", Message)).booleanValue();}
	
	/**
	 * The Parameters must match the handler's public method exactly, because the lookup uses
	 * getMethod.
	 */
	public static Python_Completion New_Python_Completion(Object Handler, String MethodName, Class...Parameters) 
	{
	    return new Python_Completion(Handler, MethodName, Parameters);
	}
	
	public static Python_Completion New_Python_Completion(Object Handler, String MethodName) 
	{
	    return new Python_Completion(Handler, MethodName);
	}
    /**
     * This default implementation creates a new byte array object.
     */
    public static Object newByteArrayObject(byte[] bytes) 
    { 
        return new ByteArrayObject(bytes); 
    }
    
    /**
     * This default implementation can only deal with a ByteArrayObject - fix as required for your 
     * platform/needs.
     */
    public static byte[] getByteArrayObjectBytes(Object obj)
    {
        return ((ByteArrayObject) obj).getBytes();
    }

    /**
     * These native methods are bound to the library loaded in Initialize_Framework. Calling one
     * before System.loadLibrary throws UnsatisfiedLinkError.
     */
    private static native Object 	Call_Python(String Invoke);
    private static native Object	Call_Python(String Invoke, Object Arg1);
    private static native Object	Call_Python(String Invoke, Object Arg1, Object ...Args);

    /**
     * Receives the context, then the app version and "Messaging" as start options.
     */
    private static native void  	Start_Framework(ContextWrapper Activity, String ...StartOptions);
    
    private static boolean			hasFWStarted()		{	return FWStarted;	}
      
    public static class      Python_Tuple 
    {
        private Object[] _Object_Array;
        /**
         * Keeps the caller's varargs array itself; getObjectArray returns that same array, not a
         * copy.
         */
        public Python_Tuple(Object ...Args){ _Object_Array = Args;}
        public       Object[] getObjectArray(){ return _Object_Array;}
    }

    /**
     * Binds a handler object to one of its public methods, found by reflection. Do_Completion
     * later calls that method on the main thread with the arguments it is given. When the lookup
     * fails, the error is logged and HandlerMethod stays null; the later invoke then fails inside
     * _completion and is only logged.
     */
    public static   class Python_Completion
    {
        Object    Handler;
        Method    HandlerMethod;
        /**
         * Number of parameters before the last one, which is the count of fixed arguments for a
         * varargs method. Example: handle(String, Object...) gives 1.
         */
        int       HandlerNumberOfStaticArgs;
        /**
         * Set only by the constructor that takes parameter types; the no-parameter constructor
         * leaves it false.
         */
        boolean   isHanderOfVarArgs;

        public Python_Completion(Object Handler, String MethodName, Class...Parameters)
        {
            this.Handler = Handler;
            // getMethod finds only public methods, including inherited ones, whose parameter types
            // match exactly.
            try 				      {HandlerMethod = Handler.getClass().getMethod(MethodName, Parameters);}
            catch(NoSuchMethodException ex)  { BaseLogger.DefaultLogger.getInstance().ErrorLog("Python_Completion", "ERROR: Method \"" + MethodName + "\" not found: " + ex);}
            catch(Throwable            ex)  { BaseLogger.DefaultLogger.getInstance().ErrorLog("Python_Completion", "ERROR: " + ex);}
			if (HandlerMethod != null) {
	            HandlerNumberOfStaticArgs = HandlerMethod.getParameterTypes().length - 1;
	            isHanderOfVarArgs = HandlerMethod.isVarArgs();	
			}
        }

        /**
         * Looks up a method with no parameters, so later completions must carry null or empty
         * args.
         */
        public Python_Completion(Object Handler, String MethodName) 
        {
            this.Handler = Handler;
            try 				       {HandlerMethod = Handler.getClass().getMethod(MethodName);}
            catch(NoSuchMethodException ex) {BaseLogger.DefaultLogger.getInstance().ErrorLog("Python_Completion", "ERROR: Method \"" + MethodName + "\" not found: " + ex);}
            catch(Throwable            ex)  {BaseLogger.DefaultLogger.getInstance().ErrorLog("Python_Completion", "ERROR: " + ex);}
        }


        public void Do_Completion(final Object[] args) throws IllegalAccessException, InvocationTargetException
        {
            // Returns before the handler has run. Errors thrown by the handler are logged on the
            // main thread and never reach this caller, despite the throws clause.
            _completionOnUiThread(args);
        }

        private void _completionOnUiThread(final Object[] args) 
        {
        	// With no stored context the completion is dropped without any log.
        	if (Activity == null) {
        		return;
        	}
            Runnable doInUIThread = new Runnable() {
                public void run() {
                    try 
                    { 
                    	_completion(args); 
                    } 
                    catch(Throwable ex)
                    {
                    	BaseLogger.DefaultLogger.getInstance().ErrorLog("_completionOnUiThread", "runnable ERROR: " + ex);
                    }                    
                }
            }; 
            try
            {
            	// runOnUiThread runs the callback at once when already on the UI thread. Any other
            	// ContextWrapper always goes through a post to the main looper.
            	if (Activity instanceof Activity)
                	((Activity)Activity).runOnUiThread(doInUIThread);
            	else
            	{
            		android.os.Handler mainHandler = new android.os.Handler(Looper.getMainLooper());
            		mainHandler.post(doInUIThread);
            	}
            }
            catch(Throwable ex)
            {
            	BaseLogger.DefaultLogger.getInstance().ErrorLog("_completionOnUiThread", "ERROR: " + ex);
            }               
        }

        private void _completion(Object[] args) throws IllegalAccessException, InvocationTargetException
        {
        	try
        	{
	            // Method.invoke expects the varargs parameter as one array, so the flat args are
	            // split into the fixed arguments plus a trailing array. Example: with one fixed
	            // argument, {"id", a, b} becomes {"id", {a, b}}. Null args become a single empty
	            // array, which fits only a method whose only parameter is the varargs.
	            if (isHanderOfVarArgs) 
	            {
	                Object[] varargs_args;
	                Object[] full_args;
	                if (args != null) 
	                {
	                    // args must hold at least HandlerNumberOfStaticArgs elements; with fewer,
	                    // the array size is negative, and the exception is caught and logged
	                    // below.
	                    varargs_args = new Object[args.length - HandlerNumberOfStaticArgs];
	                    full_args    = new Object[HandlerNumberOfStaticArgs + 1];
	                    System.arraycopy( args, HandlerNumberOfStaticArgs, varargs_args, 0, args.length-HandlerNumberOfStaticArgs);
	                    System.arraycopy( args, 0,                         full_args,    0, HandlerNumberOfStaticArgs);
	                    full_args[HandlerNumberOfStaticArgs] = varargs_args;
	                } 
	                else 
	                {
	                    full_args = new Object[] {new Object[] {}};
	                }
	               args = full_args;
	            }
	            // Non-varargs handlers get args unchanged. The count must match the parameters, or
	            // invoke throws IllegalArgumentException, which is logged.
	            HandlerMethod.invoke(Handler, args);
        	}
            catch(Throwable ex)
            {
            	BaseLogger.DefaultLogger.getInstance().ErrorLog("_completion", "ERROR: " + ex);
            }               
        }

        /**
         * A no-op hook that nothing in this class calls.
         */
        protected void onPythonCompletion(Object ...args){}

}
    public static String Get_Build_Version()
    {
    	// Reads the version through the stored Activity context; the crash handler uses it for the
    	// build attribute.
    	return SystemUtility.getVersionString(Activity);
	}

	/**
     * This method initializes and starts the FW. Only call it once.
     */
    private static void Initialize_Framework(ContextWrapper CurrentActivity, Intent intent, Bundle savedInstanceState)
    {
        // Activity must be set before anything else, because the crash handler writes into
        // Activity.getCacheDir() and the receiver code uses it too.
        Activity = CurrentActivity;
        _Intent  = intent;
        // Must come before any native call, so it precedes Start_Framework and Call_Python.
        System.loadLibrary("cortext");
		
        // Replaces the default handler for every thread in the process. A crash is written to a
        // file, and then the process exits with status 0, so the platform's default crash handling
        // never runs.
        Thread.setDefaultUncaughtExceptionHandler( new Thread.UncaughtExceptionHandler()
        {
            private String _getStackDumpOpenTag()
            {
            	// The quoted literals in the pattern produce date="..." and time="..." attributes
            	// directly; the format uses the default locale.
            	SimpleDateFormat SDF = new SimpleDateFormat("'date=\"'yyyy-MM-dd'\" time=\"'HH:mm:ss'\"'");
                return "<JavaException " + SDF.format(new Date()) + " build=\"" + Get_Build_Version() + "\">";
            }

            private String _getStackDumpCloseTag() { return "</JavaException>\n";}

            public void uncaughtException(Thread thread, Throwable ex) 
            {
                FileOutputStream fout   = null;
                 OutputStreamWriter os   = null;

                StringWriter 	 errors = new StringWriter();
                try 
                {
                   ex.printStackTrace( new PrintWriter(errors));
                   // The file is deleted and created again, so java-crash.txt in the cache
                   // directory holds only the most recent crash.
                   File file = new File( Activity.getCacheDir(), "java-crash.txt");
                   file.delete();
                   file.createNewFile();
                   if (file.exists())
                   {
                      fout = new FileOutputStream(file);
                      os   = new OutputStreamWriter(fout);
                      os.write( _getStackDumpOpenTag()+"\n");
                      os.write( errors.toString());
                      os.write( _getStackDumpCloseTag());
                        os.close(); os=null;
                      fout.close(); fout=null;
                   }
                }
                catch(IOException ex2) {}
                // The trace also goes to standard error before System.exit ends the process.
                ex.printStackTrace();
                System.exit(0);
            }
        });

        // Builds the receiver here so that onContextStarted has an object to register.
        Start_Broadcast_Receivers();   

        _Dispatcher = new Dispatcher();
        _Dispatcher.Start();

        //-- Determine the application version and the device id before starting the framework.
    	String Version = null;
    	// Version stays null if the package lookup fails, and it is passed on as null.
    	try {
    		Version = CurrentActivity.getPackageManager().getPackageInfo(CurrentActivity.getPackageName(), 0).versionName;
    	}  catch(PackageManager.NameNotFoundException ex){};

    	androidId = Settings.Secure.getString(CurrentActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
    	// Falls back to a fixed string when the setting is null or empty. androidId then feeds
    	// every Crypto call in the protected-preference methods.
    	if (androidId == null || androidId.length() == 0)       { androidId = "1fb63b4cd5e4b9a1";	}
    	
        // The order matters: the framework is started, then sent "Start", and only then is
        // FWStarted set. Log calls made before that are dropped.
        Start_Framework( CurrentActivity, Version, "Messaging");
        Call_Python("Start");
        FWStarted = true;

        // Runs on its own thread, so initialization does not wait for the system queries.
        showSystemInfo();

    }
    public static String androidId = null;
    
    /**
     * Example: Flag 0 with Name "a.db" gives "<cache>/a.db". Flag 1 with Key "docs" gives the
     * private app directory "docs", which getDir creates if needed. Flag 1 with a null Key, or any
     * other flag, gives null, and a null Name gives the directory path itself.
     */
    public static String File_Path(int Flag, String Key, String Name)
    {
        String   Directory = null;
        try
        {

            if      (Flag == ANDROID_CACHE_DIRECTORY) 	        Directory = Activity.getCacheDir().getPath(); 
			else if (Flag == ANDROID_APPLICATION_DIRECTORY) { 	if (Key!= null) Directory = Activity.getDir(Key, 0).getPath();}
		    File F = null;
		    if      (Directory    == null) {return null;} 
		    else if (Name         != null)   F = new File(Directory, Name);
		    else                             F = new File(Directory);
		    return F.getPath();
        }catch(Throwable ex){BaseLogger.DefaultLogger.getInstance().ErrorLog("File_Path", "ERROR: " + ex);}
		return null;
    }
    /**
     * As an Error and not an Exception, it passes through catch(Exception) blocks and, unless
     * something catches Throwable, reaches the handler installed in Initialize_Framework.
     */
    private static  class FakeException extends OutOfMemoryError {
		private static final long serialVersionUID = 1L;
    	
    }
    public static void Crash_Java()
    {
    	throw new FakeException();
    }

    
    private static void Start_Broadcast_Receivers()
    {
      // Creates the receiver only once; later calls keep the existing instance together with its
      // remembered state.
      if (_NetworkReachabilityChangeHandler     == null){_NetworkReachabilityChangeHandler     = new BroadcastReceiver()
      {
            private Toast _toast = null;
            private boolean _wasReachable = false;
            // Makes sure the first broadcast is always reported, even when the state matches the
            // defaults.
            private boolean _bReachabilityInitialized = false;
            private ScheduledFuture _pollingTask=null;
            private String _lastNetworkType="";
            private String _lastSSID="";

            // Goes through Log, which posts to the main thread again, so these messages arrive
            // after two posts and only once FWStarted is true.
            private void log(String message) {
				// Log through the framework on the main thread.
       			Handler mainHandler = new Handler(Looper.getMainLooper());
    			mainHandler.post(new Runnable() {
    				@Override
    				public void run() {
    					Log("Reachability", message);
    				}
    				});    			
            }
        	@Override
        	public void onReceive(Context activity, Intent intent) {
                _updateReachability(activity);
        	}
        	// Synchronized on the receiver, so concurrent calls cannot interleave updates to the
        	// stored state fields. Returns the current reachability.
        	synchronized private boolean _updateReachability(final Context activity) {
                // We have to see if this is really EFFECTING something important...

        		CurrentNetworkInfo networkInfo = SystemUtility.getCurrentNetworkInfo(activity);
				final boolean bNewState = networkInfo.getConnectionState();
				final String  newNetworkType = networkInfo.getNetworkType();
				final String  newSSID = networkInfo.getCurrentSSID();
        		// A change in reachability, network type or SSID counts as a change. Example: the
        		// Wi-Fi SSID changes while still reachable, and a report is sent with the same
        		// reachability.
        		boolean nothingChanged = (bNewState == _wasReachable) && (_lastNetworkType.equals(newNetworkType)) && (_lastSSID.equals(newSSID)); 
        		log("_updateRechability called, oldState: " + _wasReachable + " / " + _lastNetworkType + " newState: " + bNewState + " / " + newNetworkType + " SSID: " + newSSID);
				_lastNetworkType = newNetworkType;
				_lastSSID = newSSID;
				// The first call, or a flip in reachability, forces a report whatever
				// nothingChanged says.
				if (!_bReachabilityInitialized || _wasReachable != bNewState) {
					_bReachabilityInitialized = true;
					_wasReachable = bNewState;
					nothingChanged = false;
				}
        		if (!nothingChanged)        		{
	        		// Exact string matches; any other network type leaves both flags false.
	        		final boolean usingWiFi 	= newNetworkType.equals("WIFI");
	        		final boolean usingCellular = newNetworkType.equals("MOBILE");
	        		log("Connectivity changed to " + _wasReachable);        		
					// Inform the framework on the main thread.
	       			Handler mainHandler = new Handler(Looper.getMainLooper());
	    			mainHandler.post(new Runnable() {
	    				@Override
	    				public void run() {_handleReachabilityChanged(_wasReachable, usingWiFi, usingCellular);}
	    				});
                }
                return _wasReachable;
        	}
        	private void _handleReachabilityChanged(boolean bReachable, boolean usingWiFi, boolean usingCellular){
        		log("Inform FW about " + (bReachable ? "Reachable" : "UNreachable."));
				// Booleans are boxed because the native entry point takes Object arguments.
				Call_Python("Android_Network_Reachability_Changed", Boolean.valueOf(bReachable), Boolean.valueOf(usingWiFi), Boolean.valueOf(usingCellular));
        	}
      };
      }
    }

    public static int Get_Idle_Time()
    {
       // Example: 90,000 ms after the last interaction this returns 90000. Gaps beyond
       // Integer.MAX_VALUE, about 24.8 days, wrap when cast, and before any interaction the gap is
       // measured from the epoch.
       return (int) (System.currentTimeMillis() - Last_User_Interaction);
    }

    public static String Get_Directory_Path(String Name){
        String Path = null;
        try
        {
            // Only "Cache" and "Documents" are recognized; other names return null. A null Name
            // throws, which is logged, and null is returned.
            if      (Name.equals("Cache"))     Path = Activity.getCacheDir().getPath(); 
            else if (Name.equals("Documents")) Path = Activity.getDir("documents", 0).getPath();
        }catch(Throwable ex){BaseLogger.DefaultLogger.getInstance().ErrorLog("Get_Directory_Path", "ERROR: " + ex);}

    	return Path;               
    }

    private static SharedPreferences _Get_SharedPreferences(String Tag){
        SharedPreferences p = (SharedPreferences) Preferences.get(Tag);
        // Mode 0 opens the file as private; the object is cached so later lookups skip
        // getSharedPreferences.
        if (p == null) {p = Activity.getSharedPreferences(Tag, 0); if (p != null) Preferences.put(Tag, p);}
        return p; 
    }
    /**
     * With Create true, returns the cached editor for the tag or makes and caches one. With Create
     * false, returns any cached editor and removes it from the cache, so the next write starts a
     * fresh editor, and returns null when none exists.
     */
    private static SharedPreferences.Editor _Get_SharedPreferences_Editor(String Tag, boolean Create)
    {
    	SharedPreferences.Editor e = (SharedPreferences.Editor) Preferences.get(Tag + "_Editor_");
    	if (e == null) {
    		if (Create) {
    			SharedPreferences p = _Get_SharedPreferences(Tag);
    			e = p.edit();
    			Preferences.put(Tag + "_Editor_", e);
    		}
    	} else {
    		if (!Create)
    			Preferences.remove(Tag + "_Editor_");
    	}

    	return e;
    }
  
    public static String Get_Preference(String Tag, String Key){
    	 return _Get_SharedPreferences(Tag).getString(Key, null);
    }
    public static void   Set_Preference(String Tag, String Key, String Value)
    {
    	SharedPreferences.Editor e = _Get_SharedPreferences_Editor(Tag, true);
        // A null or empty Value removes the key, so an empty string can never be stored.
        if ((Value != null) && (! Value.equals(""))) e.putString(Key, Value); else e.remove(Key);
        // Not committed here because commit() blocks; see Commit_Preferences().
  }

    /**
     * A value stored under the plain key is migrated: the plain key is removed through the pending
     * editor and the value is stored in encrypted form. Both changes wait for Commit_Preferences,
     * and the plain value is returned.
     */
    public static String Get_Protected_Preference(String Tag, String Key){
    	String ret = Get_Preference(Tag, Key);
    	if (ret != null) { // we have a unencrypted value. 
    		SharedPreferences.Editor e = _Get_SharedPreferences_Editor(Tag, true);
    		e.remove(Key);
    		Set_Protected_Preference(Tag, Key, ret);
    	} else {
	    	// Otherwise every entry is scanned. An encrypted entry's name is Key encrypted with
	    	// itself, so a match is an alphanumeric name that decrypts back to Key. Its value is
	    	// decrypted with that stored name, and decrypt failures on other entries are logged
	    	// and skipped.
	    	SharedPreferences p = _Get_SharedPreferences(Tag);
	    	Map<String, ?> prefs = p.getAll();
	    	for (Map.Entry<String, ?> entry: prefs.entrySet()) {
	    		String decryptedKey = Key;
	    		try {
	    			if ((entry.getKey().matches("^[a-zA-Z0-9]+$")) && (Crypto.decrypt(Key, androidId, entry.getKey()).equals(Key))) {
	    				decryptedKey = entry.getKey();
	    				ret = Crypto.decrypt(decryptedKey, androidId, entry.getValue().toString());
	    				if (ret.matches("^[a-zA-Z0-9]+$")) {
	    					break;
	    				}
	    			}
	    			
	    		} catch (Exception e) {
	    			Log.d("Pref", "Get_Protected_Preference decryptedKey Exception: " + e);
	    		}
	    		Key = decryptedKey;
	    	}
    	}
        return ret; 
    }
   
    
    /**
     * An existing encrypted entry keeps its stored name. If its decrypted value equals Value, the
     * same ciphertext is written back; otherwise Value is encrypted with the stored name. The scan
     * reads committed preferences, so protected writes that are still pending in the editor are
     * not seen.
     */
    public static void   Set_Protected_Preference(String Tag, String Key, String Value){
    	SharedPreferences p = _Get_SharedPreferences(Tag);
    	Map<String, ?> prefs = p.getAll();
    	boolean new_preference = true;
    	
    	for (Map.Entry<String, ?> entry: prefs.entrySet()) {
    		String decryptedKey = Key;
    		try {
    			if ((entry.getKey().matches("^[a-zA-Z0-9]+$")) && (Crypto.decrypt(Key, androidId, entry.getKey()).equals(Key))) {
    				decryptedKey = entry.getKey();
    				
    				// Check if the value is the same as we already have inside the preferences
    				if (Crypto.decrypt(decryptedKey, androidId, entry.getValue().toString()).equals(Value)) {
    					Value = entry.getValue().toString();
						  new_preference = false;
						  Key = decryptedKey;
						  break;
    				}
					// This is a new value, ready to encrypt & set preference
					else {
						if (Value != null) Value = Crypto.encrypt(decryptedKey, androidId, Value);
						new_preference = false;
						Key = decryptedKey;
						break;
					}
    			}
    		} catch (Exception e) {
    			Log.d("Pref", "Set_Protected_Preference new_preference_loop Exception: " + e);
    		}
    		Key = decryptedKey;
        }
    	
    	// With no match, the name is encrypted with itself, and the value is encrypted with that
    	// encrypted name, the same scheme Get_Protected_Preference reverses. If encryption throws,
    	// nothing is written.
    	if (new_preference) {
    		try {
    			Key = Crypto.encrypt(Key, androidId, Key);
    			if (Value !=null) {
    				Value = Crypto.encrypt(Key, androidId, Value);
    			}
    		} catch (Exception e) {
    			Log.d("Pref", "Set_Protected_Preference Exception: " + e);
    			return;
    		}
    	}
    	// A null Value reaches Set_Preference, which removes the entry.
    	Set_Preference(Tag, Key, Value);
    }
    
    
    public static void Clear_Preferences(String Tag){
    	// Only marks the pending editor. Android applies clear() before the puts of the same
    	// commit, whatever the call order.
    	_Get_SharedPreferences_Editor(Tag, true).clear();
    }
    public static void Commit_Preferences(String Tag){
        // Takes the editor out of the cache and writes it with a blocking commit. If no editor is
        // pending, nothing happens, and the commit result is ignored.
        SharedPreferences.Editor e = _Get_SharedPreferences_Editor(Tag, false);
    	if (e != null) {e.commit();}    	
    }
	public static String Get_Hardware_Model() {
		return android.os.Build.MODEL;
	}
	
	public static String  Get_Device_Manufacturer() {
		return android.os.Build.MANUFACTURER;
	}
    public static boolean Set_System_Signal_Handler(SystemSignalHandler handler) 
    { 
       // Returns true when the handler was accepted, which is possible only before the first
       // signal.
       if (! _isFWReady)
       {
          _systemSignalHandler.add(handler);
       }
       return ! _isFWReady; 
    }
    
    public final static boolean isFWReady() { return _isFWReady; }

    public static void Handle_System_Signal(String Signal) 
    {
        ArrayList<SystemSignalHandler> handlers = _systemSignalHandler;
        if (handlers != null)
       {
          _isFWReady = true;
          // Iterates over a clone so that once-handlers can be removed from the list during the
          // loop.
          for(SystemSignalHandler h : (ArrayList<SystemSignalHandler>) handlers.clone()) 
          {
             h.onSystemSignal( Signal);
             if (h.isOnceHandler())
             {
                _systemSignalHandler.remove(h);
             }
          }
       }
        // This line is logged for every signal, not only the first one.
        android.util.Log.i("FW Signal", "Signal_Framework_Ready");
    }

    public static void Restart_Application()
    {
        // Schedules a relaunch of a copy of _Intent one second from now with an RTC alarm, then
        // kills its own process so the alarm starts a fresh one.
        AlarmManager am = (AlarmManager)Activity.getSystemService(Context.ALARM_SERVICE);
        
        PendingIntent intent = null;
        // From Android 12 (S) a PendingIntent must declare its mutability, so FLAG_IMMUTABLE is
        // used there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            intent = PendingIntent.getActivity(Activity.getBaseContext(), 0, new Intent(_Intent), PendingIntent.FLAG_IMMUTABLE);
        } else {
            intent = PendingIntent.getActivity(Activity.getBaseContext(), 0, new Intent(_Intent), 0);
        }
        am.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, intent);  
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    public static String  AppIsInForeground() {
        return CortextActivity._IsInForegroundMode;
    }

    static void Do_FCM_Registration() 
    {	
    	// The token request runs from a new thread, and the listener fires later when the Task
    	// completes. A failure is only logged and is not retried.
    	new Thread ( new Runnable() {    		
    		public void run(){
    			try {
		    		    FirebaseMessaging.getInstance().getToken()
						.addOnCompleteListener(new OnCompleteListener<String>() {
							@Override
							public void onComplete(Task<String> task) {
								if (!task.isSuccessful()) {
									Log.d("FCM", "getInstanceId failed", task.getException());
									return;
								}
				
								// Get the registration token from the Task object.
								final String token = task.getResult();
				
								Log.d("FCM", "Token received");
				
								// The token goes through sendFCMTokenToFramework, which moves the
								// framework call onto the main thread.
								sendFCMTokenToFramework(token);
							}
						});
    			}
    			catch (Exception e) {
    				Log.e("FCM", "Get Token failed!");
    			}
    		}
    	}).start();
	}
    
    public static void sendFCMTokenToFramework (final String Token){
			Handler mainHandler = new Handler(Looper.getMainLooper());
			// Calls into the framework are made on the main looper, the same as in Log and the
			// reachability receiver.
			mainHandler.post(new Runnable() {
			    @Override
			    public void run() {
			        // do stuff with the UI thread
			        Log.d("UI thread", "I am the UI thread");
				    Call_Python("Android_FCM_Registration_Complete", "FCM-Registered", Token);
			    }
			});
    }
    
	public static void showSystemInfo(){
		// Collects the system details on a background thread and logs them on the main thread.
		// Example: totalMem of 4,294,967,296 bytes divided by MEGABYTE gives 4096MB.
		new Thread ( new Runnable() {    		
    		public void run(){
    			String sysInfo;
    			try {
    				ActivityManager actManager = (ActivityManager) Activity.getSystemService(Context.ACTIVITY_SERVICE);
    				ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
    				actManager.getMemoryInfo(memInfo);
    				DiskInfo diskInfo = DiskInfo.getInstance();
    				CurrentNetworkInfo networkInfo = CurrentNetworkInfo.getInstance();
    				PowerManager powerManager = (PowerManager) Activity.getSystemService(Context.POWER_SERVICE);
    				// Stays "None" below Android M. From M on it is "Enabled" when the app is
    				// exempt from battery optimizations, and "Disabled" otherwise.
    				String powerSaving = "None";
    				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
    					if (powerManager.isIgnoringBatteryOptimizations(Activity.getPackageName()))
    						powerSaving = "Enabled";
    					else
    						powerSaving = "Disabled";
    				}

    				sysInfo = "System Info {" + "Device : " + Build.MANUFACTURER + " "+ Build.MODEL + ";" 
    						+ "OS version : " + Build.VERSION.RELEASE + ";" 
    						+ "Language settings : " + Activity.getResources().getConfiguration().locale + ";" 
    						+ "CPU Architecture : " + System.getProperty("os.arch") + ";"  
						    + "System RAM - Total : " + (memInfo.totalMem/MEGABYTE) + "MB" 
						         + " / Available : " + (memInfo.availMem/MEGABYTE) + "MB;" 
						    + "External disk space capacity - Total : " + diskInfo.getExternalTotal() + "MB"
						         + " / Available : " + diskInfo.getExternalFree() + "MB;"
						    + "Internal disk space capacity - Total : " + diskInfo.getInternalTotal() + "MB"
						         + " / Available : " + diskInfo.getInternalFree() + "MB;"
						    + "Network info - Type : " + networkInfo.getNetworkType()
						         + " / SSID : " + networkInfo.getCurrentSSID() + ";"
						    + "Battery level : " + ((int)SystemUtility.getBatteryLevel(Activity))+"%;"
						    + "Is Ignoring Battery Optimization : " + powerSaving + ";";
					}
    				catch (Exception e) {
    					// Any failure replaces the whole report with the exception text; the
    					// closing brace is appended in both cases.
    					sysInfo = "System Info {" + e;
						}
    				sysInfo+="}";
    				final String sysInfoStr = sysInfo;
	    			Handler mainHandler = new Handler(Looper.getMainLooper());
	    			mainHandler.post(new Runnable() {
	    				@Override
	    				public void run() {BaseLogger.DefaultLogger.getInstance().DebugLog("SystemInfo", sysInfoStr);}
	    			});
    			}
    	}).start();
	}
	
}
