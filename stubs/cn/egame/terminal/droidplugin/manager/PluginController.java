package cn.egame.terminal.droidplugin.manager;

/**
 * Stand-in for the plugin framework's controller (outside code, not served). No plugin process
 * runs here, so stopping is a no-op; uninstall and reset drop the kept copy.
 */
public final class PluginController {
    private static PluginController instance;

    public static synchronized PluginController getInstance() {
        if (instance == null) {
            instance = new PluginController();
        }
        return instance;
    }

    public void stopPlugin(String packageName) {
    }

    public void uninstallPlugin(String packageName, Object observer) {
        PluginManager.getInstance().pluginFile(packageName).delete();
    }

    public void resetPlugin(String packageName, Object observer) {
        uninstallPlugin(packageName, observer);
    }
}
