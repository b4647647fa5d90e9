/*
 * Builds the PluginMessage objects the host sends to the plugin: a bare message for any code, and
 * messages 400, 401 and 402. Those three carry the app's meta-data Bundle, its current
 * Configuration and its PackageInfo. The meta-data and package builders return null when the
 * package lookup fails, so callers check for null before sending.
 */
package com.branovex.core;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;

import cn.egame.terminal.droidplugin.message.PluginMessage;

import com.branovex.core.util.Logger;
import com.branovex.core.common.SdkConfig;

public final class PluginMessages {
    private static String tag = "PluginMsgFactory";

    public static PluginMessage newMessage(int what) {
        return new PluginMessage(what, null);
    }

    public static PluginMessage createMetaInfoMessage(Context context) {
        PackageManager pm = context.getPackageManager();
        PluginMessage msg = null;
        try {
            ApplicationInfo info = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // The message is built even when metaData is null, so message 400 is still sent with
            // no data. The branch below also stores the channel in SdkConfig as a side effect.
            msg = new PluginMessage(400, info.metaData);
            if (info.metaData != null) {
                // getInt returns 0 when the key is absent, which gives the channel "0" rather than
                // the default below.
                SdkConfig.channel = String.valueOf(info.metaData.getInt("EGAME_CHANNEL"));
            } else {
                SdkConfig.channel = "10000000";
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger.log(tag, "get meta info failed");
        }
        return msg;
    }

    public static PluginMessage createConfigurationMessage(Context context) {
        Configuration configuration = context.getResources().getConfiguration();
        PluginMessage msg = new PluginMessage(401, configuration);
        return msg;
    }

    public static PluginMessage createPackageInfoMessage(Context context) {
        PackageManager pm = context.getPackageManager();
        PluginMessage msg = null;
        try {
            PackageInfo pkgInfo = pm.getPackageInfo(context.getPackageName(), 0);
            msg = new PluginMessage(402, pkgInfo);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return msg;
    }
}
