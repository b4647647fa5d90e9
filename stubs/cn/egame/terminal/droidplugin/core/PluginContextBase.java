package cn.egame.terminal.droidplugin.core;

import android.content.Context;
import android.content.ContextWrapper;

/**
 * Stand-in for the plugin framework's plugin context (outside code, not served): a ContextWrapper
 * over the host context; a subclass tells how its plugin's classes are loaded.
 */
public abstract class PluginContextBase extends ContextWrapper {
    protected PluginContextBase(Context hostContext) {
        super(hostContext);
    }

    protected abstract PluginClassLoaderHolder createClassLoaderHolder();

    protected abstract void onClassLoaderCreated(ClassLoader classLoader);
}
