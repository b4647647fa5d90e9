package cn.egame.terminal.log;

import android.util.Log;

/**
 * Stand-in for the maker's log utility (outside code, not served), over android.util.Log.
 */
public final class LogUtil {
    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }
}
