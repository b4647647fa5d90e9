/*
 * Forwards a show request from the float view: it sends state message 0 through UserManager, then
 * empty message 0 on the float view manager's handler. It also holds a cached reflective check for
 * android.content.pm.ParceledListSlice.
 */
package com.branovex.usersdk.floatview;

import com.branovex.core.UserManager;

/**
 * 浮标事件handler，透传显示事件
 *
 */
public final class FloatViewEventHandler {

	private FloatViewManager manager;
	FloatViewEventHandler(FloatViewManager floatViewManager) {
		this.manager = floatViewManager;
	}
	
	/**
	 * Stays null until a lookup succeeds; the check returns false for null input or a missing
	 * class.
	 */
	private static Class parceledListClass;
    
    public static boolean isParceledListSlice(Object obj) {
    	try {
    	      if (obj != null) {
    	        if (parceledListClass == null) {
    	          parceledListClass = Class.forName("android.content.pm.ParceledListSlice");
    	        }
    	        return parceledListClass.isInstance(obj);
    	      }
        } catch (ClassNotFoundException e) {
        }
    	return false;
	}

	
	public final void onShowRequested() {
		UserManager.sendStateMessage(0);
		this.manager.handler.sendEmptyMessage(0);
	}	
}
