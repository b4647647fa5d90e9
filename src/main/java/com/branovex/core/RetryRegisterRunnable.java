/*
 * Scheduled by PluginRegisterCallback after a disconnect. It logs the current delay in
 * milliseconds and asks HostMsgClient to reconnect with the same bind callback, so a success lands
 * in onConnected again.
 */
package com.branovex.core;

import cn.egame.terminal.droidplugin.host.HostMsgClient;

import com.branovex.core.util.Logger;

final class RetryRegisterRunnable implements Runnable {
    private PluginRegisterCallback parentCallback;

    RetryRegisterRunnable(PluginRegisterCallback callback) {
        this.parentCallback = callback;
    }

    @Override
    public final void run() {
        Logger.log("EgameUserManager", "wait " + parentCallback.userManager.retryDelay * 1000);
        HostMsgClient.getInstance().reconnect(parentCallback.userManager.bindCallback);
    }
}
