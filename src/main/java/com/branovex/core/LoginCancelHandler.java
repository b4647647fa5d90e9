package com.branovex.core;

import cn.egame.terminal.droidplugin.message.MessageListener;
import cn.egame.terminal.droidplugin.message.PluginMessage;

import com.branovex.core.util.Logger;

/**
 * Handles message 302 and only logs the cancel.
 */
final class LoginCancelHandler extends MessageListener {
    @Override
    public final void onMessage(PluginMessage msg) {
        Logger.log("EgameUserManager", "login cancel");
    }
}
