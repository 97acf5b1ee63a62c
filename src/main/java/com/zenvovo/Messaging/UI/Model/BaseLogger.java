/*
 * Sends model-layer log messages to the application logger, with %k% in each message replaced by
 * the subclass's label. Error messages are always forwarded; other levels are forwarded only when
 * below DEBUG_LEVEL_. DefaultLogger gives static access through one lazily created instance
 * labelled "client".
 */
package com.zenvovo.Messaging.UI.Model;

import com.zenvovo.Messaging.PYTHON_MESSAGING_APPLICATION;

import java.lang.reflect.Method;

public abstract class BaseLogger {
    protected final void _logCat(final Object msg) {
        _logCat(BaseLogger.LOG_LEVEL_DEBUG, msg);
    }
    /**
     * Example: LOG_LEVEL_DEBUG is 1 and below 2, so it is sent as "Model___"; INFO (3) and VERBOSE
     * (5) are dropped; ERROR (0) is always sent as "Error___".
     */
    protected final void _logCat(final int loglevel, final Object msg) {
        if (loglevel == BaseLogger.LOG_LEVEL_ERROR)
            _doErrLog("Error___", msg.toString().replace("%k%", getKLogLabelOverride()));
        else if (loglevel < DEBUG_LEVEL_)
            _doDebugLog("Model___", msg.toString().replace("%k%", getKLogLabelOverride()));
    }
    static final boolean ForceInclusionInRELEASE = true;
    static final int ERROR_LEVEL = 0;
    static final int DEBUG_LEVEL = 1;
    static final int INFO_LEVEL = 3;
    static final int VERBOSE_LEVEL = 5;
    /**
     * Threshold used by _logCat: only levels below this value are logged as debug.
     */
    static final int DEBUG_LEVEL_ = 2;
    static final int INFO_LEVEL_ = 4;
    /**Control the Debugging Level : ->0-1,2,3,4,5->
     * WARNING: Keep DEBUG_LEVEL<INFO_LEVEL -> if DebugLevel<INFO_LEVEL Then "Info" Logs will be ignored. */
    static final int DebugLevel = DEBUG_LEVEL_;

    /**DEBUG LEVELS - Do not exceed range boundaries*/
    final static public int[] ANNOYANCE_LEVEL = { DEBUG_LEVEL, DEBUG_LEVEL+1, INFO_LEVEL, INFO_LEVEL+1, VERBOSE_LEVEL};
    /**
     * Values from ANNOYANCE_LEVEL: index 0 is 1, index 2 is 3, index 4 is 5.
     */
    final public static int LOG_LEVEL_DEBUG = BaseLogger.ANNOYANCE_LEVEL[0];
    final public static int LOG_LEVEL_INFO = BaseLogger.ANNOYANCE_LEVEL[2];
    final public static int LOG_LEVEL_VERBOSE = BaseLogger.ANNOYANCE_LEVEL[4];
    final public static int LOG_LEVEL_ERROR = BaseLogger.ERROR_LEVEL;
    public static boolean bForceRouteToFWLogger = true;

    /**
     * Logs only on a false assertion and never throws.
     */
    final protected void _assert(final boolean bAssertionResult, final Object msg) {
        if (!bAssertionResult)
            _doErrLog("<Assertion Failed>", msg.toString().replace("%k%", getKLogLabelOverride()));
    }
    /*** USAGE ***
     * BaseLogger.DefaultLogger.AssertTrue( ... ,"info" + "pro"); usando DefaultLogger cuando no necesitamos heredar.
     * Pero recomeendados para otros usos: _assert(... , ...);
     * Estas en la class?
     * Sino: ... Si hereda no hay necesidad de ser tan formal con el typeName en el mensaje, ya que usa el Label de hereditaddo
     */

    final protected void _doDebugLog(final String tag, final String msg) {
        _logViaFWLogger(tag+":", msg);
    }

    /**
     * Verbose messages are dropped: the body is empty.
     */
    final protected void _doVerboseLog(final String tag, final String msg) {
    }

    final protected void _doErrLog(final String tag, final String msg) {
        _logViaFWLogger(tag+":", msg);
    }

    /** Reads the "debug.enable-java-logging" property once */
    static int _enableLogViaFWLogger = 0;
    /**
     * The flag is 0 until the first call, which sets it to 1, or to -1 when the system property
     * read by reflection equals "false"; exceptions leave it at 1, and the message is then handed
     * to the application's Log.
     */
    final protected void _logViaFWLogger(final String tag, final Object msg) {
        if (BaseLogger._enableLogViaFWLogger == 0) {
            BaseLogger._enableLogViaFWLogger = 1;

            try {
                final ClassLoader loader = this.getClass().getClassLoader();
                final Class<?> SystemProperties = loader.loadClass("android.os.SystemProperties");
                final Method get = SystemProperties.getMethod("get", String.class);
                final Object[] params = new Object[1];
                params[0] = "debug.enable-java-logging";
                final String sLogViaPropagate = (String) get.invoke(SystemProperties, params);
                if (sLogViaPropagate != null && sLogViaPropagate.equals("false")) {
                    BaseLogger._enableLogViaFWLogger = -1;
                }
            } catch (final Exception e) {
            }
        }
        PYTHON_MESSAGING_APPLICATION.Log(tag, msg.toString());
    }

    protected abstract String getKLogLabelOverride();

    static public class DefaultLogger extends BaseLogger {
        @Override
        protected String getKLogLabelOverride() { return "client";}
        static BaseLogger.DefaultLogger instance;
        /**
         * Created on first use and reused afterwards.
         */
        static public BaseLogger.DefaultLogger getInstance() {
            if (instance == null)
                instance = new BaseLogger.DefaultLogger();
            return instance;
        }
        static public void VerboseLog(final String tag, final String msg) {
            getInstance()._doVerboseLog(tag, msg);
        }
        static public void DebugLog(final String tag, final String msg) {
            getInstance()._doDebugLog(tag, msg);
        }
        static public void ErrorLog(final String tag, final String msg) {
            getInstance()._doErrLog(tag, msg);
        }
        /**
         * Returns the tested value so a call can sit inside a condition.
         */
        static public boolean AssertTrue(final boolean bAssertionResult, final String msg) {
            BaseLogger.DefaultLogger.getInstance()._assert(bAssertionResult, msg);
            return bAssertionResult;
        }
        /**
         * Logs when the value is true and returns the original value, not its negation.
         */
        static public boolean AssertFalse(final boolean bAssertionResult, final String msg) {
            BaseLogger.DefaultLogger.getInstance()._assert(!bAssertionResult, msg);
            return bAssertionResult;
        }

    }
}
