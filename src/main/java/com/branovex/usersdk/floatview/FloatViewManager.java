/*
 * Singleton that owns the float view and its hide area, both added to the WindowManager of one
 * context. show builds both windows when none exist or the context is another object, removing the
 * old ones first, then makes the float view visible and resets its position. hide only sets the
 * float view GONE, while dismiss removes both windows, and showFloatView rebuilds them in the last
 * context. The handler hides the float view on the main thread for a message of any code.
 */
package com.branovex.usersdk.floatview;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

/**
 * 浮标管理类: the float view and the hide area below it, each in its own window of the context
 * that showed them last.
 */
public final class FloatViewManager {
	private static FloatViewManager instance;
	/**
	 * Context of the last create; windowManager comes from it, so dismiss removes the views from
	 * the same manager that added them.
	 */
	private Context context;
	private WindowManager windowManager;
	private FloatView floatView;
	private FloatViewForHide hideView;
	
	/**
	 * 消息0: 打开用户中心时浮标让开, until the plugin shows it again
	 */
	final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			hide();
		}
	};
	
	public static synchronized FloatViewManager getInstance() {
		if (instance == null) {
			instance = new FloatViewManager();
		}
		return instance;
	}
	
	final void show(Context context) {
		// Compared by identity: a new Activity object, even of the same class, gets fresh windows.
		if (floatView == null || this.context != context) {
			dismiss();
			create(context);
		}
		// Every show resets keepShowing to true.
		FloatViewState.keepShowing = true;
		floatView.setVisibility(View.VISIBLE);
		floatView.resetPosition(context);
	}
	
	private void create(Context context) {
		this.context = context;
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		floatView = new FloatView(context);
		WindowManager.LayoutParams params = newLayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT);
		// 允许浮标半隐藏到屏幕外
		params.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
		floatView.setLayoutParams(params);
		floatView.setEventHandler(new FloatViewEventHandler(this));
		floatView.setTouchListener(new FloatViewTouchListener() {
			@Override
			public void onTouchDown() {
				// 玩家点了浮标, the tips are seen
				floatView.hideRedDot();
			}
		});
		windowManager.addView(floatView, params);
		
		hideView = new FloatViewForHide(context);
		hideView.setVisibility(View.GONE);
		// Full-width strip at the bottom; FLAG_NOT_TOUCHABLE lets touches fall through to the
		// windows beneath it.
		WindowManager.LayoutParams hideParams = newLayoutParams(WindowManager.LayoutParams.MATCH_PARENT, Gravity.BOTTOM);
		hideParams.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
		windowManager.addView(hideView, hideParams);
	}
	
	private static WindowManager.LayoutParams newLayoutParams(int width, int gravity) {
		// FLAG_NOT_FOCUSABLE keeps key input with the game's window; TRANSLUCENT lets the views'
		// transparent pixels show through.
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(width,
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
		params.gravity = gravity;
		return params;
	}
	
	final void hide() {
		if (floatView != null) {
			floatView.setVisibility(View.GONE);
		}
	}
	
	public final FloatViewForHide getHideView() {
		return hideView;
	}
	
	/**
	 * 拖动浮标时在屏幕底部显示隐藏区
	 */
	public static void onDragStart() {
		// Relies on an earlier show, since it reads hideView without a null check.
		FloatViewForHide hideView = getInstance().hideView;
		hideView.setDragNormal();
		hideView.setVisibility(View.VISIBLE);
	}
	
	public final void onDragEnd() {
		if (hideView != null) {
			hideView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 浮标已半隐藏到边缘, so no drag is going on
	 */
	public final void onFloatViewExpanded() {
		onDragEnd();
	}
	
	/**
	 * 移除浮标; showFloatView brings it back in the same context
	 */
	public final void dismiss() {
		// The two views are created and cleared together, so one null check covers both removals.
		if (floatView != null) {
			windowManager.removeView(floatView);
			windowManager.removeView(hideView);
			floatView = null;
			hideView = null;
		}
	}
	
	/**
	 * Does nothing before a show; the toast uses the context that created the views.
	 */
	public final void showTips(String msg, int childId) {
		if (floatView != null) {
			floatView.showRedDot();
			Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
		}
	}
	
	public final void toggle(Context context) {
		// A missing or hidden float view is shown with the given context, which rebuilds the
		// windows if that context is a different one.
		if (floatView != null && floatView.getVisibility() == View.VISIBLE) {
			hide();
		} else {
			show(context);
		}
	}
	
	public final void showFloatView() {
		// context survives dismiss, so after a dismiss this recreates the windows in the same
		// context; before the first show it does nothing.
		if (context != null) {
			show(context);
		}
	}
}
