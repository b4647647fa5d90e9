/*
 * Calls UserManager.init again with the stored context. It runs on the Handler where
 * PluginErrorCallback scheduled it, after that callback removed the plugin, so the framework
 * starts again.
 */
package com.branovex.core;

import android.content.Context;

import com.branovex.core.util.Logger;

final class ReInitTask implements Runnable {

    private UserManager userManager;
    private Context context;

    ReInitTask(UserManager userManager, Context context) {
        this.userManager = userManager;
        this.context = context;
    }

    @Override
    public final void run() {
        Logger.log("EgameUserManager", "re initUserSdk");
        userManager.init(context);
    }
}
