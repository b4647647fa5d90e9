package cn.egame.terminal.paysdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the pay SDK (a billing service, not rebuilt). Nothing is ever charged: pay answers
 * unpaid (payFailed, UNPAID) unless a test's own call to setAnswer says otherwise. Exit asks the
 * player in a plain dialog.
 */
public final class EgamePay {
    public static final int UNPAID = -1;
    private static String answer = "payFailed";

    /**
     * For a test only: "paySuccess", "payFailed" or "payCancel" for the pays that follow.
     */
    public static void setAnswer(String payAnswer) {
        answer = payAnswer;
    }

    public static void init(Activity activity) {
        Log.i("EgamePay", "init " + activity.getPackageName());
    }

    public static void pay(Activity activity, Map<String, String> params, EgamePayListener listener) {
        Log.i("EgamePay", "pay " + params + ": " + answer);
        if ("paySuccess".equals(answer)) {
            listener.paySuccess(params);
        } else if ("payCancel".equals(answer)) {
            listener.payCancel(params);
        } else {
            listener.payFailed(params, UNPAID);
        }
    }

    public static void exit(Activity activity, final EgameExitListener listener) {
        new AlertDialog.Builder(activity)
                .setMessage("退出游戏？")
                .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.exit();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.cancel();
                    }
                })
                .show();
    }
}
