package cn.egame.terminal.droidplugin.message;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Receives the messages of one code from the plugin. It is a binder, so the plugin service in its
 * own process can call it back.
 */
public abstract class MessageListener extends Binder {
    private static final String DESCRIPTOR = "cn.egame.terminal.droidplugin.message.MessageListener";

    public abstract void onMessage(PluginMessage msg) throws RemoteException;

    /**
     * The listener itself for a binder of this process, else a proxy that sends each message over
     * transact.
     */
    public static MessageListener asInterface(final IBinder binder) {
        if (binder == null || binder instanceof MessageListener) {
            return (MessageListener) binder;
        }
        return new MessageListener() {
            @Override
            public void onMessage(PluginMessage msg) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    msg.writeToParcel(data, 0);
                    binder.transact(FIRST_CALL_TRANSACTION, data, null, FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
        };
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code == FIRST_CALL_TRANSACTION) {
            data.enforceInterface(DESCRIPTOR);
            onMessage(PluginMessage.CREATOR.createFromParcel(data));
            return true;
        }
        return super.onTransact(code, data, reply, flags);
    }
}
