package cn.egame.terminal.droidplugin.manager;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the plugin framework's package manager (outside code, not served). A plugin is
 * "installed" by keeping a copy of its APK in files/plugins/<package>.apk.
 */
public final class PluginManager {
    public static final int INSTALL_SUCCEEDED = 1;
    public static final int INSTALL_REPLACE_EXISTING = 2;
    public static final int INSTALL_FAILED_ALREADY_EXISTS = -1;
    public static final int INSTALL_FAILED_INVALID_APK = -2;

    private static PluginManager instance;
    private Context context;

    public static synchronized PluginManager getInstance() {
        if (instance == null) {
            instance = new PluginManager();
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context;
    }

    public boolean isInitialized() {
        return context != null;
    }

    File pluginFile(String packageName) {
        return new File(new File(context.getFilesDir(), "plugins"), packageName + ".apk");
    }

    public List<PackageInfo> getInstalledPackages(int flags) {
        List<PackageInfo> list = new ArrayList<PackageInfo>();
        File[] files = new File(context.getFilesDir(), "plugins").listFiles();
        if (files != null) {
            for (File file : files) {
                PackageInfo info = context.getPackageManager().getPackageArchiveInfo(file.getPath(), flags);
                if (info != null) {
                    list.add(info);
                }
            }
        }
        return list;
    }

    public int installPackage(String path, int flags) {
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(path, 0);
        if (info == null) {
            return INSTALL_FAILED_INVALID_APK;
        }
        File dest = pluginFile(info.packageName);
        if (dest.exists() && (flags & INSTALL_REPLACE_EXISTING) == 0) {
            return INSTALL_FAILED_ALREADY_EXISTS;
        }
        dest.getParentFile().mkdirs();
        try {
            InputStream in = new FileInputStream(path);
            OutputStream out = new FileOutputStream(dest);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            in.close();
            out.close();
        } catch (IOException e) {
            return INSTALL_FAILED_INVALID_APK;
        }
        return INSTALL_SUCCEEDED;
    }
}
