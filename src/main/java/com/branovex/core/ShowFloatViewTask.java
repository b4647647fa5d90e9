/*
 * Runnable that shows the floating view through FloatViewManager's shared instance.
 */
package com.branovex.core;

import com.branovex.usersdk.floatview.FloatViewManager;

final class ShowFloatViewTask implements Runnable {
	@Override
	public final void run() {
		FloatViewManager.getInstance().showFloatView();
	}
}
