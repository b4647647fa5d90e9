/*
 * Gesture callbacks for FloatView that write directly into its package-visible fields. Touch-down
 * stops auto-hide, scrolling drags the button, and a single tap collapses it or asks for the
 * panel.
 */
package com.branovex.usersdk.floatview;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class FloatViewGestureListener implements GestureDetector.OnGestureListener {
	private FloatView floatView;
	FloatViewGestureListener(FloatView floatView) {
        this.floatView = floatView;
    }
	
	@Override
	public final boolean onDown(MotionEvent event)
	{
		// Cancels and discards the whole timer, since a cancelled Timer accepts no new tasks;
		// restartHideTimer or startTimer create a new one later.
		floatView.hideTask.cancel();
		if (floatView.timer != null) {
			floatView.timer.cancel();
			floatView.timer.purge();
			floatView.timer = null;
		}
		return false;
	}

	@Override
	public final boolean onFling(MotionEvent startEvent,
			MotionEvent endEvent, float velocityX,
			float velocityY) {
		return true;
	}

	@Override
	public final void onLongPress(MotionEvent event) {
	}

	@Override
	public final boolean onScroll(MotionEvent startEvent,
			MotionEvent endEvent, float distanceX, float distanceY) {
		// posX = rawX - offset keeps the grabbed point under the finger. Example: grabbed at x 30
		// with the finger at raw x 500 gives posX 470, which is then clamped.
		floatView.touchOffsetX = startEvent.getX();
		floatView.touchOffsetY = startEvent.getY();
		floatView.posX = endEvent.getRawX() - floatView.touchOffsetX;
		floatView.posY = endEvent.getRawY() - floatView.touchOffsetY;
		floatView.clampPosition();
		floatView.updateLayoutPosition();
		floatView.expanded.set(false);
		return true;
	}

	@Override
	public final void onShowPress(MotionEvent event) {
	}

	@Override
	public final boolean onSingleTapUp(MotionEvent event) {
		// If expanded and unlocked, it collapses and restarts hiding; if collapsed at an edge, it
		// stops hiding and requests the panel, so eventHandler must already be set. A tap away
		// from the edges does nothing.
		if (floatView.expanded.get() && !floatView.positionLocked.get()) {
			floatView.collapse();
			floatView.restartHideTimer();
		} else if (floatView.isAtEdge() && !floatView.expanded.get()) {
			floatView.hideTask.cancel();
			floatView.eventHandler.onShowRequested();
		}
		return false;
	}
}
