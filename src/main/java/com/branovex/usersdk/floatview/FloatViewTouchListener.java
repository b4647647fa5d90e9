/*
 * Set on the float view by FloatViewManager, whose onTouchDown clears the red dot.
 */
package com.branovex.usersdk.floatview;

/**
 * 浮标按下事件监听
 */
public interface FloatViewTouchListener {
	void onTouchDown();
}
