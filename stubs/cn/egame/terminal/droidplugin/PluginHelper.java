package cn.egame.terminal.droidplugin;

import android.content.Context;

/**
 * Stand-in for the plugin framework's entry (outside code, not served): keeps the host context.
 */
public final class PluginHelper {
    private static PluginHelper instance;

    public static synchronized PluginHelper getInstance() {
        if (instance == null) {
            instance = new PluginHelper();
        }
        return instance;
    }

    public void attachBaseContext(Context context) {
        PluginFramework.getInstance().hostContext = context.getApplicationContext() != null
                ? context.getApplicationContext() : context;
    }
}
