package cn.egame.terminal.droidplugin.storage;

import android.content.Context;
import android.os.Environment;

import cn.egame.terminal.droidplugin.core.PluginClassLoaderHolder;
import cn.egame.terminal.droidplugin.core.PluginContextBase;
import cn.egame.terminal.droidplugin.util.PluginUtils;

import java.io.File;

public final class DataDirPlugin extends PluginContextBase {

    public DataDirPlugin(Context hostContext) {
        super(hostContext);
        File file = new File(Environment.getDataDirectory(), "data/");
        file.getPath();
        PluginUtils.init(hostContext);
        hostContext.getPackageName();
    }

    @Override
    protected final PluginClassLoaderHolder createClassLoaderHolder() {
        return null;
    }

    @Override
    protected final void onClassLoaderCreated(ClassLoader classLoader) {
    }
}
