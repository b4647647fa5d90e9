package com.branovex.usersdk.plugin;

import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import cn.egame.terminal.droidplugin.ipc.ServiceIPCClientStub;
import cn.egame.terminal.droidplugin.message.MessageListener;
import cn.egame.terminal.droidplugin.message.PluginMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the user plugin's message service (the sign-in service, not rebuilt). It signs the
 * player in for any client id, answers the host's messages as the plugin does, and lets a caller
 * send any message as the plugin would.
 */
public class PluginMsgService extends ServiceIPCClientStub {
    public static final int NOT_LOGGED_IN = 1001;
    public static final int EMPTY_CLIENT_ID = 1002;

    private final Map<Integer, List<MessageListener>> listeners = new HashMap<Integer, List<MessageListener>>();
    /**
     * The messages the host sent that need no answer, oldest first.
     */
    public final List<PluginMessage> received = new ArrayList<PluginMessage>();
    public String uid;
    public String token;

    @Override
    public synchronized void sendMessage(PluginMessage msg) throws RemoteException {
        Log.i("PluginMsgService", "host sent " + msg.what);
        if (msg.what == 200) {
            login(((Bundle) msg.data).getString("CLIENT_ID"));
        } else if (msg.what == 102) {
            if (token != null) {
                send(201, null);
            }
        } else if (msg.what == 104) {
            send(202, null);
        } else if (msg.what == 212) {
            uid = null;
            token = null;
        } else {
            received.add(msg);
        }
    }

    private void login(String clientId) throws RemoteException {
        Bundle bundle = new Bundle();
        if (TextUtils.isEmpty(clientId)) {
            bundle.putInt("code", EMPTY_CLIENT_ID);
            bundle.putString("detail", "CLIENT_ID is empty");
            send(301, bundle);
            return;
        }
        uid = Integer.toString(clientId.hashCode() & 0x7fffffff);
        token = UUID.randomUUID().toString();
        bundle.putString("uid", uid);
        bundle.putString("token", token);
        bundle.putString("authCode", clientId + "-" + UUID.randomUUID());
        send(300, bundle);
    }

    @Override
    public synchronized void registerMsgListener(PluginMessage msg, MessageListener listener)
            throws RemoteException {
        List<MessageListener> list = listeners.get(msg.what);
        if (list == null) {
            list = new ArrayList<MessageListener>();
            listeners.put(msg.what, list);
        }
        list.add(listener);
        if (msg.what == 403) {
            // 认证中, then the result
            listener.onMessage(new PluginMessage(403, null));
            Bundle bundle = new Bundle();
            bundle.putBoolean("status", token != null);
            if (token != null) {
                bundle.putString("token", token);
            } else {
                bundle.putInt("errorCode", NOT_LOGGED_IN);
            }
            listener.onMessage(new PluginMessage(403, bundle));
        }
    }

    /**
     * Sends the host a message as the plugin would, to each listener of its code.
     */
    public synchronized void send(int what, Object data) throws RemoteException {
        List<MessageListener> list = listeners.get(what);
        if (list != null) {
            for (MessageListener listener : new ArrayList<MessageListener>(list)) {
                listener.onMessage(new PluginMessage(what, data));
            }
        }
    }
}
