package com.branovex.core;

import android.os.Bundle;

import cn.egame.terminal.droidplugin.message.MessageListener;
import cn.egame.terminal.droidplugin.message.PluginMessage;

import com.branovex.core.util.Logger;

/**
 * Handles message 301. It only logs, and expects a Bundle in data.
 */
final class LoginFailedHandler extends MessageListener {
    @Override
    public final void onMessage(PluginMessage msg) {
        Logger.log("EgameUserManager", "login failed");
        Bundle bundle = (Bundle) msg.data;
        Integer errorCode = Integer.valueOf(bundle.getInt("code"));
        bundle.getString("detail");
    }
}
