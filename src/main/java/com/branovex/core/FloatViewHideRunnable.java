/*
 * Hides the float view through FloatViewHelper on the main thread, with the context the
 * UserManager holds when the runnable runs.
 */
package com.branovex.core;

import com.branovex.usersdk.floatview.FloatViewHelper;

final class FloatViewHideRunnable implements Runnable {
    private FloatViewHideHandler handler;

    FloatViewHideRunnable(FloatViewHideHandler handler) {
        this.handler = handler;
    }

    @Override
    public final void run() {
        FloatViewHelper.hide(handler.userManager.context);
    }
}
