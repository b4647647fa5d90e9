/*
 * Drives the SDK's floating button under Robolectric: plugin messages show, hide and remove it,
 * and touch gestures drag, snap, tuck and tap it or drop it on the hide area. The view is found
 * among the activity WindowManager's views, and its place is read from its
 * WindowManager.LayoutParams or from posX and posY. Scroller animations are finished by settle,
 * which advances the looper and calls computeScroll as drawing would. Positions use Robolectric's
 * default 320 x 470 screen and the 48 x 48 view, giving RIGHT 272 and BOTTOM 422.
 */
package com.branovex.usersdk.floatview;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import cn.egame.terminal.droidplugin.message.PluginMessage;

import com.branovex.core.TestHost;
import com.branovex.usersdk.CallBackListener;
import com.branovex.usersdk.EgameUser;
import com.branovex.usersdk.plugin.PluginMsgService;
import com.taldario.androidegret.R;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class FloatViewTest {
    // Robolectric's screen is 320 x 470, the view 48 x 48
    private static final int RIGHT = 320 - 48;
    /**
     * The largest y that keeps the whole view on screen: 470 - 48 = 422.
     */
    private static final int BOTTOM = 470 - 48;
    private Activity activity;

    @Before
    public void setUp() {
        TestHost.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void pluginMessagesAndGesturesDriveTheFloatView() throws Exception {
        PluginMsgService plugin = TestHost.plugin("com.branovex.usersdk");
        TestHost.start();
        SharedPreferences prefs = activity.getSharedPreferences("cn_egame_usesdk", 0);
        // The saved position is written before login, so the view placed after message 201 must
        // read it.
        prefs.edit().putFloat("LASTX", 100f).putFloat("LASTY", 150f).commit();
        EgameUser.startLogin(activity, "client", new CallBackListener() {
            public void onSuccess(String authCode) {}
            public void onFailed(int code) {}
            public void onCancel() {}
        });
        // Login turns the float view on; onResume and idling let it be shown in this activity.
        EgameUser.onResume(activity);
        idle();
        // 201: in the activity's window, placed at the saved spot
        final FloatView view = floatView();
        final WindowManager.LayoutParams params = (WindowManager.LayoutParams) view.getLayoutParams();
        // Placement can land after the first idle, so this polls until the saved spot is applied,
        // for up to 5 s.
        assertTrue(TestHost.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return params.x == 100 && params.y == 150;
            }
        }));
        // drag, release: snaps to the nearer edge and saves the place
        touch(view, MotionEvent.ACTION_DOWN, 10, 10);
        touch(view, MotionEvent.ACTION_MOVE, 80, 100);
        touch(view, MotionEvent.ACTION_MOVE, 150, 200);
        assertEquals(140, params.x);
        assertEquals(190, params.y);
        // On release at x 140, the view's middle is 140 + 24 = 164, past the screen's middle of
        // 160, so it snaps to RIGHT; y stays 190, and both are saved.
        touch(view, MotionEvent.ACTION_UP, 150, 200);
        settle(view);
        assertEquals(RIGHT, params.x);
        assertEquals(RIGHT, prefs.getFloat("LASTX", 0), 0);
        assertEquals(190, prefs.getFloat("LASTY", 0), 0);
        // 3 s later it tucks half away
        assertTrue(TestHost.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return view.expanded.get();
            }
        }));
        // Tucked, half the view is off screen: 272 + 24 = 296.
        settle(view);
        assertEquals(RIGHT + 24, params.x);
        // a tap brings it out, a tap at the edge asks for the user centre
        tap(view);
        settle(view);
        assertEquals(RIGHT, params.x);
        // A tap while the view is out sends 204 with arg 0 to the plugin and hides the view.
        tap(view);
        idle();
        PluginMessage state = plugin.received.get(plugin.received.size() - 1);
        assertEquals(204, state.what);
        assertEquals(0, state.arg);
        assertEquals(View.GONE, view.getVisibility());
        // 207 and 206 show the view and 202 hides it; 205 takes it out of the window, so the later
        // 206 adds a view that must be found again.
        send(plugin, 207, null);
        assertEquals(View.VISIBLE, view.getVisibility());
        send(plugin, 202, null);
        assertEquals(View.GONE, view.getVisibility());
        send(plugin, 206, null);
        assertEquals(View.VISIBLE, view.getVisibility());
        send(plugin, 205, null);
        assertFalse(windowViews().contains(view));
        send(plugin, 206, null);
        FloatView shown = floatView();
        assertEquals(View.VISIBLE, shown.getVisibility());
        // 203 with a tips text shows the red dot and toasts the text.
        Bundle tips = new Bundle();
        tips.putString("tips", "news");
        tips.putInt("childId", 3);
        send(plugin, 203, tips);
        assertEquals(View.VISIBLE, shown.findViewById(R.id.red_dot).getVisibility());
        assertEquals("news", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void snapsAndClampsAtBothEdges() {
        FloatViewHelper.show(activity);
        FloatView view = floatView();
        // Clamping keeps the view on screen: negative values become 0, and 1000 becomes RIGHT and
        // BOTTOM.
        view.posX = -30;
        view.posY = -5;
        view.clampPosition();
        assertEquals(0, view.posX, 0);
        assertEquals(0, view.posY, 0);
        assertFalse(view.isOnRightSide());
        view.posX = 1000;
        view.posY = 1000;
        view.clampPosition();
        assertEquals(RIGHT, view.posX, 0);
        assertEquals(BOTTOM, view.posY, 0);
        assertTrue(view.isOnRightSide());
        // the view's middle decides the side
        view.posX = 130;
        view.snapToEdge();
        settle(view);
        assertEquals(0, view.posX, 0);
        assertFalse(view.isOnRightSide());
        view.posX = 140;
        view.snapToEdge();
        settle(view);
        assertEquals(RIGHT, view.posX, 0);
        assertTrue(view.isOnRightSide());
    }

    @Test
    public void droppedOnTheHideAreaItHides() {
        FloatViewHelper.show(activity);
        FloatView view = floatView();
        FloatViewForHide hideView = FloatViewManager.getInstance().getHideView();
        touch(view, MotionEvent.ACTION_DOWN, 10, 10);
        // A drag shows the hide area.
        touch(view, MotionEvent.ACTION_MOVE, 100, 300);
        assertEquals(View.VISIBLE, hideView.getVisibility());
        idle();
        // y 460 is past BOTTOM; the view over the hide area clears keepShowing, and release then
        // hides both views.
        touch(view, MotionEvent.ACTION_MOVE, 100, 460);
        assertFalse(FloatViewState.keepShowing);
        touch(view, MotionEvent.ACTION_UP, 100, 460);
        assertEquals(View.GONE, view.getVisibility());
        assertEquals(View.GONE, hideView.getVisibility());
    }

    private List<View> windowViews() {
        // Robolectric's shadow lists the views added through the activity's window manager.
        ShadowWindowManagerImpl windowManager = Shadow.extract(activity.getWindowManager());
        return windowManager.getViews();
    }

    /**
     * Returns the first FloatView in the window, or null when none has been added.
     */
    private FloatView floatView() {
        for (View view : windowViews()) {
            if (view instanceof FloatView) {
                return (FloatView) view;
            }
        }
        return null;
    }

    /**
     * The message is handled through the main looper, so the looper is idled before the test looks
     * at its effect.
     */
    private static void send(PluginMsgService plugin, int what, Object data) throws Exception {
        plugin.send(what, data);
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the Scroller finish and runs computeScroll as drawing would. */
    private static void settle(FloatView view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.computeScroll();
        view.computeScroll();
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // One event serves as both down time and event time; x and y serve as both local and raw
        // coordinates, and the event is recycled once dispatched.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * Down and up at one point with no move between them.
     */
    private static void tap(View view) {
        touch(view, MotionEvent.ACTION_DOWN, 10, 10);
        touch(view, MotionEvent.ACTION_UP, 10, 10);
    }
}
