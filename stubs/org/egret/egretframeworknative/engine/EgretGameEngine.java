package org.egret.egretframeworknative.engine;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the game engine (a host program, not rebuilt): keeps the interfaces native code
 * sets by name, records what native code sends the game, and lets a caller play the game's side.
 */
public class EgretGameEngine {
    private final Map<String, IRuntimeInterface> interfaces = new HashMap<String, IRuntimeInterface>();
    /**
     * What native code sent the game, as "name:message", oldest first.
     */
    public final List<String> sent = new ArrayList<String>();

    public void setRuntimeInterface(String name, IRuntimeInterface runtimeInterface) {
        interfaces.put(name, runtimeInterface);
    }

    public void callEgretInterface(String name, String message) {
        Log.i("EgretGameEngine", "to game " + name + ": " + message);
        sent.add(name + ":" + message);
    }

    /**
     * The game calls the interface native code set under that name.
     */
    public void callFromGame(String name, String message) {
        interfaces.get(name).callback(message);
    }
}
