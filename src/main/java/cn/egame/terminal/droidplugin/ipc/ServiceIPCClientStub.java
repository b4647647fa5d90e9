/*
 * Both ends of the service interface over a Binder. The constructor attaches the object under
 * DESCRIPTOR, so asInterface hands back the object itself in its own process and a Proxy
 * otherwise. Proxy and onTransact share one layout for both calls: the interface token, then the
 * message, then a listener binder, which is written as null for sendMessage.
 */
package cn.egame.terminal.droidplugin.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import cn.egame.terminal.droidplugin.message.MessageListener;
import cn.egame.terminal.droidplugin.message.PluginMessage;

/**
 * The binder of the plugin's message service, as an AIDL stub: the service extends it, and the
 * host reaches it through asInterface, directly in one process, over transact across two.
 */
public abstract class ServiceIPCClientStub extends Binder implements ServiceIPCClient {
    private static final String DESCRIPTOR = "cn.egame.terminal.droidplugin.ipc.ServiceIPCClient";
    /**
     * Shared by Proxy and onTransact; the two codes must stay distinct and match on both ends.
     */
    static final int TRANSACTION_sendMessage = FIRST_CALL_TRANSACTION;
    static final int TRANSACTION_registerMsgListener = FIRST_CALL_TRANSACTION + 1;

    public ServiceIPCClientStub() {
        attachInterface(this, DESCRIPTOR);
    }

    public static ServiceIPCClient asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface local = binder.queryLocalInterface(DESCRIPTOR);
        if (local instanceof ServiceIPCClient) {
            return (ServiceIPCClient) local;
        }
        return new Proxy(binder);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Any other code, such as Binder's own interface query, goes to the default handling.
        if (code != TRANSACTION_sendMessage && code != TRANSACTION_registerMsgListener) {
            return super.onTransact(code, data, reply, flags);
        }
        // Throws SecurityException when the caller wrote a different interface token.
        data.enforceInterface(DESCRIPTOR);
        PluginMessage msg = PluginMessage.CREATOR.createFromParcel(data);
        // Read for both codes because Proxy always writes the listener slot; for sendMessage that
        // slot holds null, and asInterface returns null.
        MessageListener listener = MessageListener.asInterface(data.readStrongBinder());
        if (code == TRANSACTION_sendMessage) {
            sendMessage(msg);
        } else {
            registerMsgListener(msg, listener);
        }
        // Lets the caller's readException return normally.
        reply.writeNoException();
        return true;
    }

    private static final class Proxy implements ServiceIPCClient {
        private final IBinder remote;

        Proxy(IBinder remote) {
            this.remote = remote;
        }

        @Override
        public IBinder asBinder() {
            return remote;
        }

        @Override
        public void sendMessage(PluginMessage msg) throws RemoteException {
            transact(TRANSACTION_sendMessage, msg, null);
        }

        @Override
        public void registerMsgListener(PluginMessage msg, MessageListener listener) throws RemoteException {
            transact(TRANSACTION_registerMsgListener, msg, listener);
        }

        private void transact(int code, PluginMessage msg, MessageListener listener) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken(DESCRIPTOR);
                msg.writeToParcel(data, 0);
                data.writeStrongBinder(listener);
                // Flags 0 make the call synchronous, so reply is filled before readException
                // checks it.
                remote.transact(code, data, reply, 0);
                reply.readException();
            } finally {
                // Recycled in finally, so both pooled Parcels go back even when transact or
                // readException throws.
                reply.recycle();
                data.recycle();
            }
        }
    }
}
