package com.branovex.core.util;

import android.util.Log;

import com.branovex.core.SdkVersion;

/**
 * SDK日志, debug, info and log print only when init found the debug build; errors always print.
 */
public final class Logger {
	private static boolean debugEnabled = false;

	public static void init() {
		debugEnabled = SdkVersion.debugEnabled;
	}

	public static void debug(String tag, String msg) {
		if (debugEnabled) {
			Log.d(tag, msg);
		}
	}

	public static void info(String tag, String msg) {
		if (debugEnabled) {
			Log.i(tag, msg);
		}
	}

	public static void log(String tag, String msg) {
		debug(tag, msg);
	}

	public static void error(String tag, String msg) {
		Log.e(tag, msg);
	}
}
