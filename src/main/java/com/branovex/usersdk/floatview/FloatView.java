/*
 * Draggable floating button shown in a WindowManager overlay window. A GestureDetector moves it
 * while the finger scrolls, and ACTION_UP snaps it to the nearer screen edge with a Scroller.
 * computeScroll steps that animation by writing posX into the window's layout params, and saves
 * the final position to SharedPreferences. A timer hides the button after 3 seconds when autoHide
 * is on. A tap either collapses an expanded button or, at an edge, asks for the panel through the
 * event handler. setLayoutParams must be called before any movement, because updateLayoutPosition
 * writes into those params.
 */
package com.branovex.usersdk.floatview;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import cn.egame.terminal.droidplugin.host.HostMsgClient;

import com.branovex.core.util.EventIds;
import com.branovex.core.util.Logger;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 浮标类
 *
 */
public class FloatView extends RelativeLayout {
	private Context context;
	private int screenWidth;
	private int screenHeight;
	private GestureDetector.OnGestureListener gestureListener;
	private GestureDetector gestureDetector;
	private Scroller scroller;
	private ImageView logoView;
	private View redDot;
	private View floatLayout;
	
	// 浮标的宽度和高度
	private int viewWidth;
	private int viewHeight;
	
	/**
	 * When set, taps do not collapse the button and finished animations do not save its position.
	 */
	AtomicBoolean positionLocked = new AtomicBoolean(false);
	/**
	 * True after expand(), which slides the button half its width past its edge; collapse() slides
	 * it back.
	 */
	AtomicBoolean expanded = new AtomicBoolean(false);
	private AtomicBoolean animating = new AtomicBoolean(false);
	/**
	 * Set once a drag-to-hide gesture starts in ACTION_MOVE, and cleared on ACTION_UP after the
	 * manager is notified.
	 */
	private boolean dragging = false;
	/**
	 * Tracks whether the hide view is in its active state, so the state switch and the keepShowing
	 * flip happen once per crossing.
	 */
	private boolean tipShown = false;
	/**
	 * Gates restartHideTimer; starts enabled.
	 */
	private AtomicBoolean autoHide = new AtomicBoolean(true);
	FloatViewEventHandler eventHandler;
	volatile Handler handler;
	/**
	 * volatile, since onDown sets it to null and restartHideTimer and startTimer recreate it when
	 * needed.
	 */
	volatile Timer timer;
	TimerTask hideTask;

	private WindowManager.LayoutParams layoutParams;
	private FloatViewTouchListener touchListener;
	private WindowManager windowManager;
	/**
	 * The edge the button belongs to; it decides the direction of snap, expand and collapse.
	 */
	private boolean rightSide = true;

	private float initialX;
	private float initialY;
	float posX;
	float posY;
	/**
	 * Touch point inside the view at the start of a scroll; it is subtracted from raw coordinates
	 * so the button stays put under the finger.
	 */
	float touchOffsetX;
	float touchOffsetY;
	
	public FloatView(Context context) {
		super(context);

		handler = new FloatViewHandler(this);

		// 定时器
		timer = new Timer(true);

		// 定时隐藏Task
		hideTask = new AutoHideTask(this);

		// 初始化，默认在屏幕的右侧
		rightSide = true;

		// 浮标手势监听事件
		gestureListener = new FloatViewGestureListener(this);

		// 手指的点击位置
		downX = 0f;
		downY = 0f;

		this.context = context;
		
		// 初始化,获取悬浮球上次所在位置
		initialX = HostMsgClient.getLastX(context, "");
		initialY = HostMsgClient.getLastY(context, "");
		scroller = new Scroller(getContext(), new DecelerateInterpolator());

		// Layout and ids are looked up by name through HostMsgClient, so resources with these
		// names must exist.
		inflate(context, HostMsgClient.getLayoutId("egame_usersdk_floatview", this.context), this);
		floatLayout = findViewById(HostMsgClient.getIdResourceId("egame_floatll", this.context));
		redDot = findViewById(HostMsgClient.getIdResourceId("red_dot", this.context));

		// 获取屏幕宽高
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		// Screen size is read once here and is not refreshed anywhere else in this class.
		screenWidth = windowManager.getDefaultDisplay().getWidth();
		screenHeight = windowManager.getDefaultDisplay().getHeight();
		logoView = (ImageView) findViewById(HostMsgClient.getIdResourceId("fv_iv", this.context));

		// 手势监听事件初始化
		gestureDetector = new GestureDetector(context, gestureListener);

		// 记录悬浮球宽高
		viewWidth = floatLayout.getLayoutParams().width;
		viewHeight = floatLayout.getLayoutParams().height;

		// 设置悬浮球上次所在xy坐标
		posX = initialX;
		posY = initialY;

		// 根据上次悬浮球位置信息设置左右屏幕
		if (initialX < screenWidth / 2) {
			rightSide = false;
		} else {
			rightSide = true;
		}

		// clamp 方法用来限制一个值的范围。
		clampPosition();

		float value = context.getResources().getDisplayMetrics().density * 0 + 0.5F;
		Logger.debug("FloatView", "最小距离" + (int)value);
	}

	private float downX;
	private float downY;

	/**
	 * Runs only when autoHide is on. It replaces the task, because a cancelled TimerTask cannot be
	 * scheduled again, and recreates the daemon timer if onDown discarded it. It then schedules
	 * the hide 3000 ms later.
	 */
	final void restartHideTimer() {
		if(this.autoHide.get()) {
			hideTask.cancel();
			hideTask = new AutoHideTask(this);
			if (timer == null) {
				timer = new Timer(true);
			}
			timer.schedule(hideTask, 3000L);
		}
	}

	/**
	 * Skips while a scroll is running or when the button is already within 2 px of an edge.
	 * Example: screenWidth 1080, viewWidth 100 and posX 600 give a centre of 650, which is over
	 * 540, so it scrolls right by 1080-600-100 = 380 to x 980.
	 */
	final void snapToEdge() {
		if (!scroller.isFinished() || isAtEdge()) {
			return;
		}
		//如果处于右屏
		if (posX + viewWidth / 2 > screenWidth / 2) {
			rightSide = true;
			expanded.set(false);
			scroller.startScroll((int) posX, 0, (int) (screenWidth - posX - viewWidth), 0);
			//调用动画
			postInvalidate();
		//如果处于左屏
		} else if(posX <= screenWidth / 2 - viewWidth / 2){
			// 移到屏幕左边缘
			rightSide = false;
			expanded.set(false);
			Logger.info("FloatView", "进入左移验算：" + posX + "验算距离:" + (int) (-posX));
			// A negative distance of -posX brings the button to x 0.
			scroller.startScroll((int) posX, 0, -(int) posX, 0);
			postInvalidate();
		}
	}

	/**
	 * Uses a 2-pixel tolerance on each side; the right edge position is screenWidth - viewWidth.
	 */
	final boolean isAtEdge() {
		return (posX <= 2.0F) || (posX + 2.0F >= screenWidth - viewWidth);
	}

	/**
	 * Clamps x into [0, screenWidth - viewWidth] and y into [0, screenHeight - viewHeight], and
	 * sets rightSide when the x clamp hits an edge.
	 */
	final void clampPosition() {
		if (posX < 0f) {
			Logger.info("FloatView", "x左边界");
			rightSide = false;
			posX = 0f;
		}
		if (posY < 0f) {
			posY = 0f;
		}
		if (screenWidth - posX - viewWidth < 0f) {
			rightSide = true;
			Logger.info("FloatView", "x右边界");
			posX = screenWidth - viewWidth;
		}
		if (screenHeight - viewHeight - posY < 0f) {
			posY = screenHeight - viewHeight;
		}
	}

	final void updateLayoutPosition() {
		layoutParams.x = (int) posX;
		// 浮标到达上边界且继续上移时，停在上边界
		if ((int) posY > FloatViewState.topLimit || (int) posY - layoutParams.y >= 0) {
			layoutParams.y = (int) posY;
		} else {
			layoutParams.y = FloatViewState.topLimit;
		}
		try {
			// Exceptions, such as those from a view not attached to the window manager, are
			// printed and ignored.
			windowManager.updateViewLayout(this, layoutParams);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs FloatViewTimerTask at once; a timer created here is not a daemon, unlike the
	 * constructor's.
	 */
	public final void startTimer() {
		if (timer == null) {
			timer = new Timer();
		}
		timer.schedule(new FloatViewTimerTask(this), 0L);
	}

	/**
	 * Re-reads the saved position with the passed context, while the logo lookup uses the stored
	 * one.
	 */
	public final void resetPosition(final Context context) {
		logoView.setImageResource(HostMsgClient.getDrawableId("egame_floatview_logo", this.context));

		// 获取悬浮球上次所在位置
		posX = HostMsgClient.getLastX(context, "");
		posY = HostMsgClient.getLastY(context, "");

		// 根据上次悬浮球位置，初始悬浮球左右位置
		if (posX < screenWidth / 2) {
			rightSide = false;
		} else {
			rightSide = true;
		}
		
		// 收缩悬浮球
		expanded.set(false);

		// 限制悬浮球移动范围
		clampPosition();

		// 启动定时任务
		startTimer();
	}
	
	public final void setLayoutParams(final WindowManager.LayoutParams layoutParams) {
		this.layoutParams = layoutParams;
	}

	public final void setTouchListener(FloatViewTouchListener listener) {
		touchListener = listener;
	}

	public final void setEventHandler(FloatViewEventHandler eventHandler) {
		this.eventHandler = eventHandler;
	}

	public final void setPositionLocked(boolean b) {
		positionLocked.set(b);
	}
	
	/**
	 * Reverses expand: on the right side it scrolls left by half a width, on the left it scrolls
	 * right. If the button is not expanded there is no scroll, but the logo is reset either way.
	 */
	public final void collapse() {
		if (rightSide && expanded.get()) {
			scroller.startScroll((int) posX, 0, -viewWidth / 2, 0);
		} else if(expanded.get()) {
			scroller.startScroll((int) posX, 0, viewWidth / 2, 0);
		}
		expanded.set(false);
		postInvalidate();
		logoView.setImageResource(HostMsgClient.getDrawableId("egame_floatview_logo", context));
	}
	
	/**
	 * Turning auto-hide off cancels the pending hide task but leaves the timer alive.
	 */
	public final void setAutoHide(boolean b) {
		autoHide.set(b);
		if (b) {
			restartHideTimer(); //重新开始一个计时将悬浮球隐藏
		} else {
			hideTask.cancel();
		}
	}
	
	/**
	 * Notifies the manager, then starts from the edge position and scrolls half a width past the
	 * screen edge. Example on the right side: screenWidth 1080 and viewWidth 100 start at 980 and
	 * end at 1030.
	 */
	public final void expand() {
		FloatViewManager.getInstance().onFloatViewExpanded();
		if (rightSide && !expanded.get()) {
			posX = screenWidth - viewWidth;
			scroller.startScroll((int) posX, 0, viewWidth / 2, 0);
		} else if(!expanded.get()) {
			posX = 0f;
			scroller.startScroll((int) posX, 0, -viewWidth / 2, 0);
		}
		expanded.set(true);
		postInvalidate();
		
		// 图标切换
		logoView.setImageResource(HostMsgClient.getDrawableId("egame_floatview_logo_hide", context));
	}
	
	/**
	 * Also called from drawChild. While the scroller runs, each step moves the window; once it has
	 * finished, LASTX and LASTY are saved unless the position is locked.
	 */
	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			posX = scroller.getCurrX();
			updateLayoutPosition();
			invalidate();
		} else if(scroller.isFinished()) {
			if (!positionLocked.get()) {
				Logger.info("FloatView", "验算完成，保存位置" + posX + "-------" + posY);
				// The save repeats on every call after the scroller has finished, not just once
				// per animation.
				getContext().getSharedPreferences("cn_egame_usesdk", Context.MODE_APPEND).edit()
						.putFloat("LASTX", posX).commit();
				getContext().getSharedPreferences("cn_egame_usesdk", Context.MODE_APPEND).edit()
						.putFloat("LASTY", posY).commit();
			} 
			if (animating.get()) 
				animating.set(false);
		}
		super.computeScroll();
	}
	
	public final boolean isOnRightSide() {
		return rightSide;
	}
	
	@Override
	protected boolean drawChild(final Canvas canvas, final View view, final long drawingTime) {
		// Drives computeScroll from child drawing, so the animation advances each time the window
		// redraws.
		computeScroll();
		
		return super.drawChild(canvas, view, drawingTime);
	}
	
	public final int getViewHeight() {
        return viewHeight;
    }
	
	public final int getViewWidth() {
        return viewWidth;
    }
	
	public final void showRedDot() {
		redDot.setVisibility(View.VISIBLE);
	}
	public final void hideRedDot() {
		redDot.setVisibility(View.GONE);
	}
	
	/**
	 * Feeds the gesture detector first, so onDown, onScroll and onSingleTapUp run before the
	 * raw-action handling; it always returns false.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent motionEvent) {
        gestureDetector.onTouchEvent(motionEvent);

        switch (motionEvent.getAction()) {
        case MotionEvent.ACTION_DOWN :
        	if (touchListener != null) {
        		touchListener.onTouchDown();
        	}
			
        	// The down point is kept for the 5-pixel drag threshold in ACTION_MOVE.
        	downX = motionEvent.getX();
        	downY = motionEvent.getY();
			logoView.setImageResource(HostMsgClient.getDrawableId("egame_floatview_logo_move", context));
			break;
		
        case MotionEvent.ACTION_UP :  
    		// On release the button snaps to an edge, the hide timer restarts and the logo is
    		// restored. Any drag is ended, and the view is hidden completely if the finger ended
    		// over the hide area (keepShowing false).
    		snapToEdge();
    		restartHideTimer(); // 重置隐藏浮标的定时器
    		logoView.setImageResource(HostMsgClient.getDrawableId("egame_floatview_logo", context));
    		
    		// 更新悬浮窗拖动状态
    		if(dragging) {
    			FloatViewManager.getInstance().onDragEnd();
    			dragging = false;
    		}
    		
    		if(!FloatViewState.keepShowing) {
    			HostMsgClient.trackEvent(context, EventIds.FLOAT_VIEW_HIDE, null);
    			FloatViewHelper.hide(context);
    		}
    		break;
			
		case MotionEvent.ACTION_MOVE : 
			// 是否开启“拖动卸载”
			if (posY > screenHeight / 2 && !dragging) {
        		if(Math.abs(motionEvent.getX() - downX) > 5 
        				|| Math.abs(motionEvent.getY() - downY) > 5) {
        			FloatViewManager.onDragStart();
            		dragging = true;
        		}
        	}
			
			// Distance from the button's middle (using viewWidth/2) to the screen bottom. Example:
			// screenHeight 1920, posY 1800 and viewWidth 100 give 70, which triggers the tip if
			// the hide view is at least 70 px tall.
			float y = screenHeight - posY - viewWidth / 2;
        	if(y <= FloatViewManager.getInstance().getHideView().getHeight()) {
        		if(!tipShown) {
    				FloatViewState.keepShowing = false;
    				tipShown = true;
    				FloatViewManager.getInstance().getHideView().setDragActive();
    			}
        	}else if(tipShown){
        		FloatViewState.keepShowing = true;
        		tipShown = false;
        		FloatViewManager.getInstance().getHideView().setDragNormal();
        	}
			break;
        default:
        	break;		
		}
		return false;
    }
}
