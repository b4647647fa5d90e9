/*
 * Toggles the float view on the main thread, using whatever context the UserManager holds when the
 * runnable runs.
 */
package com.branovex.core;

import com.branovex.usersdk.floatview.FloatViewManager;

final class FloatToggleRunnable implements Runnable {
    private FloatToggleHandler handler;

    FloatToggleRunnable(FloatToggleHandler handler) {
        this.handler = handler;
    }

    @Override
    public final void run() {
        FloatViewManager.getInstance().toggle(handler.userManager.context);
    }
}
