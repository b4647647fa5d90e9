/*
 * Posted to the main thread to dismiss the float view through the FloatViewManager singleton.
 */
package com.branovex.core;

import com.branovex.usersdk.floatview.FloatViewManager;

final class FloatDismissRunnable implements Runnable {
    @Override
    public final void run() {
        FloatViewManager.getInstance().dismiss();
    }
}
