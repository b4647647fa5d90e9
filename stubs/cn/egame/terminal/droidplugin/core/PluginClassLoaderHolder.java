package cn.egame.terminal.droidplugin.core;

/**
 * Stand-in for the plugin framework's class loader holder (outside code, not served).
 */
public class PluginClassLoaderHolder {
}
