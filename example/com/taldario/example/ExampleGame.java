/*
 * Plays one session of the game under Robolectric and prints each result. Binds of the plugin
 * action are routed to a PluginMsgService, and the test waits until that service has received a
 * message before it builds GameActivity. The activity's engine and platform fields then drive a
 * handshake, login, a pause and resume, a payment and an exit. Between steps, idle lets work
 * posted from other threads run on the main looper.
 */
package com.taldario.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import com.branovex.usersdk.floatview.FloatView;
import com.branovex.usersdk.plugin.PluginMsgService;
import com.taldario.androidegret.PayInfo;
import com.taldario.androidegret.SDKCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * The example: a game that uses the library, run under Robolectric as its Android. It prints what
 * the player would see. Run: mvn -B test -Dtest=ExampleGame
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApp.class)
public class ExampleGame {

    @Test
    public void play() throws Exception {
        // Android's part: binds of the plugin's action reach the stand-in plugin's service.
        PluginMsgService plugin = new PluginMsgService();
        Intent intent = new Intent("com.branovex.usersdk.msgservice").setPackage("com.branovex.usersdk");
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName("com.branovex.usersdk", PluginMsgService.class.getName()), plugin);
        // The Application started the SDK: the plugin is installed on a thread, then bound.
        for (int i = 0; plugin.received.isEmpty(); i++) {
            // 100 rounds of idle(50) give the background install about five seconds before the run
            // fails.
            if (i == 100) {
                throw new IllegalStateException("the plugin was not bound");
            }
            idle(50);
        }
        System.out.println("SDK started, plugin bound");

        // setup runs create, start and resume, so onCreate has already connected the platform and
        // started beforeInit.
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
        final GameActivity game = controller.get();
        game.engine.callFromGame("__hs", "hello");
        System.out.println("handshake: " + game.engine.sent);

        game.platform.login(game, print("login"));
        // Cycling the activity after login runs the platform's onPause and onResume again;
        // idle(500) then lets timer-posted float view work reach the main looper before the
        // windows are scanned.
        controller.pause().resume();
        idle(500);
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(game.getSystemService(WindowManager.class))).getViews()) {
            if (view instanceof FloatView) {
                WindowManager.LayoutParams params = (WindowManager.LayoutParams) view.getLayoutParams();
                System.out.println("float view shown at x=" + params.x + ", y=" + params.y);
            }
        }

        PayInfo payInfo = new PayInfo();
        // 600 fen, that is 6.00 yuan, since PayInfo prices are in fen.
        payInfo.cost = 600;
        payInfo.id = "gold_60";
        payInfo.itemName = "60 gold";
        payInfo.orderInfo = "order-1";
        game.platform.pay(game, payInfo, print("pay"));

        game.platform.beforeExit(game, print("exit"));
        // Exit asks for confirmation through an AlertDialog; clicking its positive button
        // confirms, and idle(0) runs what the click posted without sleeping.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
    }

    private static SDKCallback print(final String what) {
        return new SDKCallback() {
            @Override
            public void callback(int code, Object data) {
                System.out.println(what + ": " + code + " " + data);
            }
        };
    }

    /**
     * Sleeps first so other threads can post, then runs everything queued on the main looper.
     */
    private static void idle(long millis) throws InterruptedException {
        Thread.sleep(millis);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
