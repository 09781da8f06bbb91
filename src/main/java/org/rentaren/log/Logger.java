package org.rentaren.log;

import android.util.Log;

/**
 * Logging utilities.
 */
public final class Logger {
    /**
     * The tag of every message.
     */
    static final String TAG = "Logger";

    /**
     * The log level.
     * <p>
     * The default value is {@link android.util.Log#VERBOSE}.
     * </p>
     */
    static int level = Log.VERBOSE;

    /**
     * Logging flag.
     * <p>
     * Logging is not executed if this flag is false.
     * </p>
     * <p>
     * The default value is true.
     * </p>
     */
    static boolean enabled = true;

    /**
     * Logging format flag: indent.
     * <p>
     * Indentation is added to the logging message, corresponding to the depth of the call stack.
     * </p>
     * <p>
     * Default value is true.
     * </p>
     */
    static boolean indent = true;

    /**
     * Compose the logging message.
     * 
     * @param priority The priority or type of this log message
     * @param msg The message you would like logged.
     */
    private static void log(int priority, String msg) {
        // Log priorities rise from VERBOSE to ERROR, so with level set to Log.DEBUG a verbose call
        // is dropped; enabled=false drops every level.
        if (priority >= level && enabled) {
            final StackTraceElement[] traceElements = Thread.currentThread().getStackTrace();
            // Index 4 is read below, so a stack of four frames or fewer produces nothing.
            if (traceElements.length > 4) {
                StringBuilder msgBuilder = new StringBuilder();
                if (indent) {
                    // One space per frame beyond the first four: a 10-frame stack gives 6 spaces.
                    for (int i = 0, c = traceElements.length - 4; i < c; i++) {
                        msgBuilder.append(" "); // indent
                    }
                }
                // Index 4 assumes exactly one wrapper, such as debug(), between the caller and
                // this method; calling log from another depth names the wrong frame.
                final StackTraceElement targetElement = traceElements[4];
                // Format is "[class#method():line] : msg".
                msgBuilder.append("[").append(targetElement.getClassName()).append("#").append(targetElement.getMethodName())
                        .append("():").append(targetElement.getLineNumber()).append("] : ").append(msg);
                Log.println(priority, TAG, msgBuilder.toString());
            }
        }
    }

    /**
     * Logging message with verbose.
     * 
     * @param msg The message you would like logged.
     */
    public static void verbose(String msg) {
        log(Log.VERBOSE, msg);
    }

    /**
     * Logging message with debug.
     * 
     * @param msg The message you would like logged.
     */
    public static void debug(String msg) {
        log(Log.DEBUG, msg);
    }

    /**
     * Logging message with info.
     * 
     * @param msg The message you would like logged.
     */
    public static void info(String msg) {
        log(Log.INFO, msg);
    }

    /**
     * Logging message with warn.
     * 
     * @param msg The message you would like logged.
     */
    public static void warn(String msg) {
        log(Log.WARN, msg);
    }

    /**
     * Logging message with error.
     * 
     * @param msg The message you would like logged.
     */
    public static void error(String msg) {
        log(Log.ERROR, msg);
    }
}
