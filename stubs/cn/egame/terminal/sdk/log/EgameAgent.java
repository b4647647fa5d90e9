package cn.egame.terminal.sdk.log;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the analytics agent (outside code, not served): logs each event with its values.
 */
public final class EgameAgent {
    public static void onEvent(Context context, String eventId, Map values, String type, String sdkId,
            String sdkVersion) {
        Log.i("EgameAgent", BaseLog.hostUrl + " " + type + "/" + sdkId + "/" + sdkVersion + " " + eventId + " "
                + values);
    }
}
