/*
 * Plugin context built on the host context that initializes PluginUtils with it during
 * construction. It supplies no class loader holder and does nothing when a class loader is
 * created.
 */
package cn.egame.terminal.droidplugin.storage;

import android.content.Context;

import cn.egame.terminal.droidplugin.core.PluginClassLoaderHolder;
import cn.egame.terminal.droidplugin.core.PluginContextBase;
import cn.egame.terminal.droidplugin.util.PluginUtils;

public final class DataDirPlugin extends PluginContextBase {

    public DataDirPlugin(Context hostContext) {
        super(hostContext);
        PluginUtils.init(hostContext);
    }

    @Override
    protected final PluginClassLoaderHolder createClassLoaderHolder() {
        return null;
    }

    @Override
    protected final void onClassLoaderCreated(ClassLoader classLoader) {
    }
}
