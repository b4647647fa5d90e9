package cn.egame.terminal.droidplugin.message;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A message between the host and the plugin: a code, an int argument and a data object (a Bundle,
 * a Configuration, a PackageInfo or null).
 */
public class PluginMessage implements Parcelable {
    public int what;
    public int arg;
    public Object data;

    public PluginMessage(int what, Object data) {
        this.what = what;
        this.data = data;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(what);
        dest.writeInt(arg);
        dest.writeValue(data);
    }

    public static final Creator<PluginMessage> CREATOR = new Creator<PluginMessage>() {
        @Override
        public PluginMessage createFromParcel(Parcel in) {
            int what = in.readInt();
            int arg = in.readInt();
            PluginMessage msg = new PluginMessage(what, in.readValue(PluginMessage.class.getClassLoader()));
            msg.arg = arg;
            return msg;
        }

        @Override
        public PluginMessage[] newArray(int size) {
            return new PluginMessage[size];
        }
    };
}
