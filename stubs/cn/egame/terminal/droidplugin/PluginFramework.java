package cn.egame.terminal.droidplugin;

import android.content.Context;
import android.util.Log;

import cn.egame.terminal.droidplugin.manager.PluginManager;

/**
 * Stand-in for the plugin framework (outside code, not served), which runs a plugin APK without
 * installing it. Here init only readies PluginManager, which keeps plugin files, and calls back.
 */
public final class PluginFramework {
    private static PluginFramework instance;
    Context hostContext;

    public static synchronized PluginFramework getInstance() {
        if (instance == null) {
            instance = new PluginFramework();
        }
        return instance;
    }

    public void init(Context context, FrameworkInitListener listener) {
        if (hostContext == null) {
            hostContext = context;
        }
        PluginManager.getInstance().init(hostContext);
        listener.onInitialized();
    }

    /**
     * The plugin's own process: the plugin side is the plugin's; nothing runs here.
     */
    public void initPluginProcess(Context context) {
        Log.i("PluginFramework", "plugin process " + context.getPackageName());
    }
}
