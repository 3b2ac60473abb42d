/*
 * Forwards messages to Android's Log at the info, error, warning and debug levels, but only while
 * the shared isDebug flag is true. The flag starts false, so nothing is logged until code in this
 * package or a subclass sets it.
 */
package util;

import android.util.Log;

public class LogUtils {


    protected static boolean isDebug=false;

    public static void i(String tag,String msg) {
        if(isDebug)
            Log.i(tag,msg);
    }

    /**
     * String.format runs only when debug is on, so a bad format string throws only then.
     */
    public static void i(String tag,String format, Object... args) {
        if(isDebug)
            Log.i(tag, String.format(format, args));
    }

    public static void e(String tag,String msg) {
        if(isDebug)
            Log.e(tag, msg);
    }

    public static void e(String tag,String format, Object... args) {
        if(isDebug)
            Log.e(tag, String.format(format, args));
    }

    public static void w(String tag,String msg) {
        if(isDebug)
            Log.w(tag, msg);
    }

    public static void w(String tag,String format, Object... args) {
        if(isDebug)
            Log.w(tag, String.format(format, args));
    }

    public static void d(String tag,String msg) {
        if(isDebug)
            Log.d(tag, msg);
    }

    public static void d(String tag,String format, Object... args) {
        if(isDebug)
            Log.d(tag, String.format(format, args));
    }

}
