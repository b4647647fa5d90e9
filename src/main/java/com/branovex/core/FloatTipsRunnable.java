/*
 * On the main thread, reads the "tips" text and "childId" from the message's Bundle and shows them
 * through FloatViewManager. A missing childId reads as 0.
 */
package com.branovex.core;

import android.os.Bundle;

import cn.egame.terminal.droidplugin.message.PluginMessage;

import com.branovex.usersdk.floatview.FloatViewManager;

final class FloatTipsRunnable implements Runnable {
    private PluginMessage message;

    FloatTipsRunnable(PluginMessage msg) {
        this.message = msg;
    }

    @Override
    public final void run() {
        Bundle bundle = (Bundle) message.data;
        String tips = bundle.getString("tips");
        int childId = bundle.getInt("childId");
        FloatViewManager.getInstance().showTips(tips, childId);
    }
}
