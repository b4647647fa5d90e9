/*
 * Channel adapter that plugs EgamePay (payment and exit) and EgameUser (login and lifecycle) into
 * the Platform base. beforeInit registers the game's "__init_response" event and starts both SDKs,
 * and init then latches success at once through finishInit. login and pay turn SDK listener events
 * into SDKCallback codes: 0 for success, -1 for a pay failure, -2 for a login failure and -3 for a
 * cancel. Activity pause, resume and destroy are forwarded to EgameUser.
 */
package com.taldario.androidegret;

import android.support.v4.app.FragmentActivity;
import android.util.Log;

import cn.egame.terminal.paysdk.EgameExitListener;
import cn.egame.terminal.paysdk.EgamePay;
import cn.egame.terminal.paysdk.EgamePayListener;
import cn.pedant.SweetAlert.SweetAlertDialog;

import com.branovex.usersdk.CallBackListener;
import com.branovex.usersdk.EgameUser;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PlatformInstance extends Platform {
    private static String TAG = "Platform:aiyouxiDjj";
    
    // define the channel id.
    public static int zocId = 214;
    // change this value to true when testing;
    public static boolean isDebug = false;
    public static String appId = "YOUR_APP_ID";
    public static String loadUrl = "http://res.studio.example/g2_rt/native2.json";
    
    private SDKCallback loginCallback;
    private SDKCallback payCallback;

    private boolean isLogin = false;
    @SuppressWarnings("unused")
    private String openid = null;

    String clientId = "YOUR_CLIENT_ID";
    
    /**
     * Set from the game's "__init_response" payload and sent to EgamePay as useSmsPay. A missing
     * key, unparsable data or a JSONException leaves it false.
     */
    boolean hasSms = false;

    @Override
    public void beforeInit (final FragmentActivity activity, final SDKCallback sdkCallback) {
	// The one-argument registerEgretEvent uses the stored gameEngine, so connectEgret or
	// setGameEngine must run before beforeInit.
	this.registerEgretEvent("__init_response", new SDKCallback<String>() {
	    @Override
	    public void callback(int code, String data) {
		try {
		    hasSms = getBooleanFromJSON (parse (data), "hasSms");
		} catch (JSONException e) {
		    e.printStackTrace();
		}
	    }
	});
	Log.i(TAG, "start init");
	EgamePay.init(activity);
	
	EgameUser.onCreate(activity);

	// The base call stores the activity and reports code 0 to sdkCallback.
	super.beforeInit(activity, sdkCallback);
    }

    @Override
    public void init (final FragmentActivity activity, final SDKCallback sdkCallback) {
	this.activity = activity;
        // finishInit runs first, so callbacks queued by callbackAfterSDKInit fire before
        // sdkCallback.
        this.finishInit(0, "");
	sdkCallback.callback(0, "");
    }

    @Override
    public void login (final FragmentActivity activity, final SDKCallback sdkCallback) {
	loginCallback = sdkCallback;
	Log.i(TAG, "start login");
	// Also when already logged in, the SDK is asked again, so each call gets a fresh code.
	EgameUser.startLogin(activity, clientId, new CallBackListener() {
	    @Override
	    public void onSuccess(String result) {
		Log.i(TAG, "login Success:" + result);
		JSONObject resultJSON = new JSONObject ();
		try {
		    // The string passed on has the shape {"token":{"token":result},"code":0}.
		    resultJSON.put("token", result);
		    JSONObject loginMsg = new JSONObject ();
		    loginMsg.put("token", resultJSON);
		    loginMsg.put("code", 0);
		    isLogin = true;
		    sdkCallback.callback(0, loginMsg.toString());
		} catch (JSONException e) {
		    e.printStackTrace();
		    sdkCallback.callback(-2, "");
		}
	    }

	    @Override
	    public void onFailed(int status) {
		sdkCallback.callback(-2, "");
		Platform.showError(activity, "登录失败", "错误码：" + status);
	    }

	    @Override
	    public void onCancel() {
		// A cancel sends nothing to sdkCallback. The dialog's "登录" button retries login with the
		// same callback, so the game keeps waiting until a success or failure.
		Platform.showError(activity, "请登录再游戏", "登录", new SweetAlertDialog.OnSweetClickListener() {
			@Override
			public void onClick(SweetAlertDialog sweetAlertDialog) {
			    login(activity, sdkCallback);
			}
		    });
	    }
	});

    }

    /**
     * A null object or a missing key yields the default. A value of the wrong type throws
     * JSONException.
     */
    private String getFromJSON (JSONObject obj, String key, String defaultValue)
	    throws JSONException {
	if (obj == null || !obj.has(key)) {
	    return defaultValue;
	} else {
	    return obj.getString(key);
	}
    }
    
    private boolean getBooleanFromJSON (JSONObject obj, String key)
	    throws JSONException {
	if (obj == null || !obj.has(key)) {
	    return false;
	} else {
	    return obj.getBoolean(key);
	}
    }
    
    private int getIntFromJSON (JSONObject obj, String key)
	    throws JSONException {
	if (obj == null || !obj.has(key)) {
	    return 0;
	} else {
	    return obj.getInt(key);
	}
    }

    @Override
    public void pay (FragmentActivity activity, final PayInfo paymentInfo,
	    final SDKCallback sdkCallback) {
	payCallback = sdkCallback;
	Log.i(TAG, paymentInfo.cost + "," + paymentInfo.itemName + ","
		+ paymentInfo.id);
	// With no orderInfo, an error dialog shows and sdkCallback gets -1. orderInfo is logged but not
	// sent.
	if (paymentInfo.orderInfo == null) {
	    showError(activity, "pay info is empty");
	    sdkCallback.callback(-1, "pay info is empty");
	} else {
	    HashMap<String, String> payParams = new HashMap<String, String>();
	    // cost is divided by 100 before it is sent as toolsPrice.
	    payParams.put("toolsPrice", paymentInfo.cost / 100 + "");
	    payParams.put("cpParams", paymentInfo.id);
	    payParams.put("priority", "other");
	    payParams.put("useSmsPay", hasSms + "");
	    Log.i(TAG, "payParams:" + payParams);

	    EgamePay.pay(activity, payParams, new EgamePayListener() {

		@Override
		public void paySuccess(Map<String, String> params) {
		    // Results go through the stored payCallback: 0 on success, -1 with the SDK error code
		    // on failure, -3 on cancel.
		    payCallback.callback(0, "");
		}

		@Override
		public void payFailed(Map<String, String> params, int errorCode) {
		    Log.i(TAG, "payFail:" + params);
		    payCallback.callback(-1, "payinfo error:" + errorCode);
		}

		@Override
		public void payCancel(Map<String, String> params) {
		    Log.i(TAG, "payCancel:" + params);
		    payCallback.callback(-3, "");
		}

	    });

	    Log.d(TAG, "orderInfo:" + paymentInfo.orderInfo);

	}
    }

    @Override
    public void onResume (FragmentActivity activity) {
	if (this.isLogin) {
	    Log.i(TAG, "show float");
	}
	EgameUser.onResume(activity);

	super.onResume(activity);
    }

    @Override
    public void onPause (FragmentActivity activity) {
	EgameUser.onPause(activity);

	super.onPause(activity);
    }
    
    @Override
    public void beforeExit (final FragmentActivity activity, final SDKCallback<String> exitCallback) {
	// The SDK's own exit flow replaces the base dialog. Exit reports 2 and cancel reports -3,
	// where the base class uses 1.
	EgamePay.exit(activity, new EgameExitListener() {
	    
	    @Override
	    public void exit() {
		exitCallback.callback(2, "");
	    }
	    
	    @Override
	    public void cancel() {
		exitCallback.callback(-3, "");
	    }
	});
    }

    @Override
    public void onDestroy (FragmentActivity activity) {
	EgameUser.onDestroy(activity);
    }
}
