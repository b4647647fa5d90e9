package cn.egame.terminal.droidplugin.util;

import android.content.Context;

/**
 * Stand-in for the plugin framework's utilities (outside code, not served): keeps the host context.
 */
public final class PluginUtils {
    private static Context hostContext;

    public static void init(Context context) {
        hostContext = context;
    }
}
