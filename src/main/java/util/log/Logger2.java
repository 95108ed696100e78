package util.log;

import android.util.Log;

/**
 * The app's one logger: static calls with a tag and a message, written to android.util.Log when
 * logging is on and the call's level is at or above the set level. The short names are the same
 * levels under the names some callers use: a/d/log = debug, i = info, c/e = error.
 */
public class Logger2 {
    private static boolean enabled = true;
    private static int level = getDefaultLevel();

    public static int getDefaultLevel() {
        return Log.DEBUG;
    }

    public static int getDefaultLogLevel() {
        return getDefaultLevel();
    }

    public static void setEnabled(boolean enable) {
        enabled = enable;
    }

    public static void setLogEnabled(boolean enable) {
        setEnabled(enable);
    }

    public static void setLevel(int newLevel) {
        level = newLevel;
    }

    public static void setLogLevel(int newLevel) {
        setLevel(newLevel);
    }

    public static boolean isDebug() {
        return enabled && level <= Log.DEBUG;
    }

    public static boolean isDebugEnabled() {
        return isDebug();
    }

    private static void write(int priority, String tag, String msg) {
        if (enabled && priority >= level) {
            Log.println(priority, String.valueOf(tag), String.valueOf(msg));
        }
    }

    public static void debug(String tag, String msg) {
        write(Log.DEBUG, tag, msg);
    }

    public static void log(String tag, String msg) {
        debug(tag, msg);
    }

    public static void a(String tag, String msg) {
        debug(tag, msg);
    }

    public static void d(String tag, String msg) {
        debug(tag, msg);
    }

    public static void info(String tag, String msg) {
        write(Log.INFO, tag, msg);
    }

    public static void i(String tag, String msg) {
        info(tag, msg);
    }

    public static void warn(String tag, String msg) {
        write(Log.WARN, tag, msg);
    }

    public static void warn(String tag, String msg, Throwable tr) {
        warn(tag, msg + '\n' + Log.getStackTraceString(tr));
    }

    public static void error(String tag, String msg) {
        write(Log.ERROR, tag, msg);
    }

    public static void c(String tag, String msg) {
        error(tag, msg);
    }

    public static void e(String tag, String msg) {
        error(tag, msg);
    }
}
