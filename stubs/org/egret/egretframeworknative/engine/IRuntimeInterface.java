package org.egret.egretframeworknative.engine;

/**
 * Stand-in for the game engine's callback type (a host program, not served).
 */
public interface IRuntimeInterface {
    void callback(String message);
}
