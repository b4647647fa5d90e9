/*
 * Shows the float view through FloatViewHelper on the main thread, using the UserManager's context
 * at the time the runnable runs.
 */
package com.branovex.core;

import com.branovex.usersdk.floatview.FloatViewHelper;

final class FloatViewShowRunnable implements Runnable {
    private FloatViewShowHandler handler;

    FloatViewShowRunnable(FloatViewShowHandler handler) {
        this.handler = handler;
    }

    @Override
    public final void run() {
        FloatViewHelper.show(handler.userManager.context);
    }
}
