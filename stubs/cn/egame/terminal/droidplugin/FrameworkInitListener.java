package cn.egame.terminal.droidplugin;

/**
 * Stand-in for the plugin framework's init callback (outside code, not served).
 */
public interface FrameworkInitListener {
    void onInitialized();

    void onInitFailed();
}
