/*
 * Host-side entry point for the user SDK, used as a singleton through getInstance. init starts the
 * plugin framework in the main process with a FrameworkInitCallback. Static helpers here check the
 * channel and bind the message service. Once serviceBound is true, login sends message 200; before
 * that, it shows a progress dialog and polls through checkInitStatus. The package-private fields
 * are shared state that this package's callbacks and handlers read and write directly: the current
 * context, login listener, token data, the bound flag and the retryDelay backoff in seconds.
 */
package com.branovex.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import cn.egame.terminal.droidplugin.PluginFramework;
import cn.egame.terminal.droidplugin.host.ConnectListener;
import cn.egame.terminal.droidplugin.host.HostMsgClient;
import cn.egame.terminal.droidplugin.message.PluginMessage;
import cn.egame.terminal.sdk.log.BaseLog;

import com.branovex.core.common.EventCodes;
import com.branovex.core.util.Logger;
import com.branovex.core.common.SdkConfig;
import com.branovex.usersdk.CallBackListener;
import com.branovex.usersdk.UserAuthStatusListener;

public final class UserManager {
    /**
     * Set only by init in the main process; login throws until then.
     */
    private static boolean initialized = false;
    private static UserManager instance = null;
    /**
     * 监听登录结果
     */
    CallBackListener callBackListener;
    String authCode;
    String uid;
    /**
     * 通行证令牌
     */
    String token;
    String clientId;
    /**
     * Service是否已经绑定成功
     */
    boolean serviceBound = false;
    /**
     * Both Handlers are created with the no-argument constructor, so they bind to the Looper of
     * the thread that first calls getInstance. That thread must have a Looper, normally the main
     * thread.
     */
    final Handler mainHandler = new Handler();
    /**
     * Backoff in seconds. It is reset to 1 on bind and on connect, doubled on each disconnect, and
     * incremented by checkInitStatus.
     */
    int retryDelay = 1;
    Handler handler = new Handler();
    Context context;
    AlertDialog alertDialog;
    ProgressDialog progressDialog;
    /**
     * 绑定PluginService回调
     */
    ConnectListener bindCallback = new PluginRegisterCallback(this);

    public UserManager() {
    }

    /**
     * Set by TokenListener. The float view handlers and PluginRegisterCallback.onConnected check
     * it.
     */
    static boolean tokenReceived = false;

    /**
     * 发送模式设置消息
     */
    public static void sendModeMessage(int mode) {
        Bundle bundle = new Bundle();
        bundle.putInt("mode", mode);
        PluginMessage msg = new PluginMessage(404, bundle);
        HostMsgClient.getInstance().sendMessage(msg);
    }

    public static void sendStateMessage(int state) {
        PluginMessage msg = PluginMessages.newMessage(204);
        // The state travels in the message's arg field, not in its data.
        msg.arg = state;
        HostMsgClient.getInstance().sendMessage(msg);
    }

    public static void sendResetMessage() {
        PluginMessage msg = PluginMessages.newMessage(212);
        HostMsgClient.getInstance().sendMessage(msg);
    }

    public static void sendDestroyMessage() {
        HostMsgClient.getInstance().sendMessage(PluginMessages.newMessage(103));
    }

    public static void sendPauseMessage() {
        HostMsgClient.getInstance().sendMessage(PluginMessages.newMessage(104));
    }

    /**
     * UserManager的唯一实例
     */
    public final static synchronized UserManager getInstance() {
        // getInstance is synchronized, so concurrent first calls still build only one instance.
        if (instance == null) {
            Logger.log("EgameUserManager", "init instance ！！！");
            instance = new UserManager();
        }

        return instance;
    }

    final void checkInitStatus() {
        Logger.log("EgameUserManager", "check Init Status");
        // Each call adds one second to the backoff, then schedules InitStatusChecker after a fixed
        // 1000 ms.
        retryDelay++;
        handler.postDelayed(new InitStatusChecker(this), 1000L);
    }


    /**
     * 获取通行证token。
     *
     * @return 通行证token值
     */
    public final String getToken() {
        // An empty or null token shows a prompt toast but is still returned, so callers get null
        // or empty before login.
        if (TextUtils.isEmpty(token)) {
            Toast.makeText(context, "请您先登录", Toast.LENGTH_SHORT).show();
        }
        return token;
    }

    /**
     * 获取通行证uid。
     *
     * @return 通行证uid
     */
    public final String getUid() {
        // Same rule as getToken: a prompt toast appears, then the empty or null uid is returned.
        if (TextUtils.isEmpty(uid)) {
            Toast.makeText(context, "请您先登录", Toast.LENGTH_SHORT).show();
        }
        return uid;
    }

    /**
     * 顯示悬浮窗
     */
    public final void showFloatView(Activity act) {
        // Stores the activity as the context that later float view runnables use, then sends
        // message 102.
        this.context = act;
        HostMsgClient.getInstance().sendMessage(PluginMessages.newMessage(102));
    }

    /**
     * 实现用户登录效果
     *
     * @param context  调用登录的Activity。
     * @param clientId client_id。
     * @param listener 登录结果监听器,登录成功后在OnSuccess方法中返回授权码。
     */
    public final void login(Activity context, String clientId, CallBackListener listener) {
        // The context and client id are stored before the initialized check, so they are kept even
        // when the call throws.
        this.context = context;
        this.clientId = clientId;
        SdkConfig.clientId = clientId;
        if (!initialized) {
            throw new IllegalStateException("UnInit SDK Exception, Have you inited in the application?");
        }
        this.callBackListener = listener;
        // When the service is not yet bound, the login message is not sent here. The callback is
        // kept, and checkInitStatus schedules InitStatusChecker while a progress dialog that
        // cannot be cancelled blocks the screen.
        if (this.serviceBound) {
            sendLoginMessage(context, clientId);
        } else {
            showProgressDialog(context);
            checkInitStatus();
        }
    }

    public final void init(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Params Exception. Wrong params ,please check again");
        }

        BaseLog.setHostUrl("portal.example");
        String processName = HostMsgClient.getProcessName(context, android.os.Process.myPid());
        Logger.log("EgameUserManager", "current process =" + processName);

        // The process name decides the role. An empty name stops here, and a name containing
        // ":USDKP" initialises the plugin process. The app's own package name initialises the host
        // framework, and any other process only logs.
        if (TextUtils.isEmpty(processName)) {
            Logger.log("EgameUserManager", "process is null");
            return;
        }

        if (processName.contains(":USDKP")) {
            PluginFramework.getInstance().initPluginProcess(context);
            return;
        }

        if (!processName.equals(context.getPackageName())) {
            Logger.log("EgameUserManager", "Framework not init in the main Process!");
        } else {

            Logger.log("EgameUserManager", "framework start to init in the main Process");
            this.context = context;
            initialized = true;
            // initialized is set before this check, so a repeated init still lets login run.
            // serviceBound stops a second framework start; PluginErrorCallback clears it so that
            // ReInitTask starts the framework again.
            if (this.serviceBound) {
                Logger.log("EgameUserManager", "framework has inited, return");
            } else {
                HostMsgClient.trackEvent(context, EventCodes.frameworkInit, null);
                PluginFramework.getInstance().init(context, new FrameworkInitCallback(this, context));
            }
        }
    }

    final void sendLoginMessage(Context context, String clientId) {
        //login  for token
        Bundle bundle = new Bundle();
        bundle.putString("CLIENT_ID", clientId);
        PluginMessage msg = new PluginMessage(200, bundle);
        // A false return from sendMessage is treated as a dead plugin. The progress dialog is
        // shown and a reconnect is made with PluginErrorCallback, whose onConnected re-enters
        // checkInitStatus.
        if (HostMsgClient.getInstance().sendMessage(msg)) {
            Logger.log("EgameUserManager", "LOGIN MSG SEND Successfully");
        } else {
            Logger.log("EgameUserManager", "PLUGIN DIED! Restart It !");
            showProgressDialog(context);
            HostMsgClient.getInstance().reconnect(new PluginErrorCallback(this));
        }
    }

    /**
     * 根据渠道号检查是否使用第三方插件
     */
    static void checkChannel(UserManager manager, Context context) {
        String channel = null;
        try {
            Bundle metaData = manager.context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // Without meta-data the channel stays null. A missing EGAME_CHANNEL key still yields
            // "0", because getInt defaults to 0.
            if (metaData != null) {
                channel = String.valueOf(metaData.getInt("EGAME_CHANNEL"));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        ChannelCheckCallback callback = new ChannelCheckCallback(manager, context);
        // With no channel the default plugin is chosen at once. Otherwise ChannelCheckTask asks
        // the server and calls back when it completes.
        if (TextUtils.isEmpty(channel)) {
            callback.onResult(false);
        } else {
            String url = "http://portal.example/api/v1/user/channel/check.json?channel_code=" + channel;
            new ChannelCheckTask(url, callback).execute(url);
        }
    }

    static void bindMsgService(UserManager manager, Context context) {
        // Resets the backoff so that the first disconnect after a fresh bind waits 2 seconds.
        manager.retryDelay = 1;
        Logger.log("EgameUserManager", "START BIND");
        // Binds using SdkTags.packageName, so the channel check decides which package this is.
        // Until that check sets it, the name holds the default package.
        HostMsgClient.getInstance().connect(context, "com.branovex.usersdk.msgservice", SdkTags.packageName,
                manager.bindCallback);
    }

    /**
     * 告知玩家SDK初始化失败
     */
    static void showInitFailed(Context context) {
        Toast.makeText(context, "初始化失败，请退出后重试。", Toast.LENGTH_SHORT).show();
    }

    /**
     * 初始化失败回调, called from PluginLoader's thread, so the notice goes through mainHandler.
     */
    static void onInitFailed(UserManager manager, final Context context) {
        manager.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                showInitFailed(context);
            }
        });
    }


    private void showProgressDialog(Context context) {
        // The dialog is built again when the context differs from the one it was built with, and
        // reused otherwise. The user cannot cancel it.
        if (progressDialog == null || ((ContextWrapper) progressDialog.getContext()).getBaseContext() != context) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);
        }
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * 验证用户合法信息
     *
     * @param callback 用于获取验证结果
     */
    public final void authenticate(UserAuthStatusListener callback) {
        HostMsgClient.trackEvent(context, EventCodes.authStart, null);
        // The AlertDialog is built once with the first context seen, and AuthStatusHandler reuses
        // it for later authentications.
        if (alertDialog == null) {
            alertDialog = new AlertDialog.Builder(context, HostMsgClient.getStyleId("AlertDialog", context)).create();
        }
        // Each call registers a new 403 listener that carries this call's callback.
        HostMsgClient.getInstance().registerMsgListener(PluginMessages.newMessage(403), new AuthStatusHandler(this, callback));
    }

    /**
     * @param context Activity的上下文
     */
    public final void onResume(Activity context) {
        this.context = context;
        // A live ping sends 101. Otherwise a rebind is tried only while serviceBound is still true.
        if (HostMsgClient.getInstance().sendPing()) {
            Logger.log("EgameUserManager", "msg service is running");
            HostMsgClient.getInstance().sendMessage(PluginMessages.newMessage(101));
        } else {
            Logger.log("EgameUserManager", "msg service hasn't started!");
            if (this.serviceBound) {
                Logger.log("EgameUserManager", "msg service hasn't started , try bind !");
                HostMsgClient.getInstance().reconnect(this.bindCallback);
            }
        }
    }
}
