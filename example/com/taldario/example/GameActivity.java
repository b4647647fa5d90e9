/*
 * Connects the platform to its game engine on creation and starts the channel SDK in two steps:
 * init is called only from beforeInit's callback, whatever code that callback reports. Resume and
 * pause are forwarded to the platform.
 */
package com.taldario.example;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.taldario.androidegret.PlatformInstance;
import com.taldario.androidegret.SDKCallback;

import org.egret.egretframeworknative.engine.EgretGameEngine;
import org.json.JSONObject;

/**
 * The game's Activity: the channel binding over the game engine.
 */
public class GameActivity extends FragmentActivity {
    /**
     * Package-private so ExampleGame can drive the engine and the platform directly.
     */
    final EgretGameEngine engine = new EgretGameEngine();
    final PlatformInstance platform = new PlatformInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        platform.setGameEngine(engine);
        platform.connectEgret(this, engine, PlatformInstance.zocId, PlatformInstance.isDebug,
                new SDKCallback<JSONObject>() {
                    @Override
                    public void callback(int code, JSONObject data) {
                        Log.i("GameActivity", "connected to the game: " + data);
                    }
                });
        platform.beforeInit(this, new SDKCallback() {
            @Override
            public void callback(int code, Object data) {
                platform.init(GameActivity.this, new SDKCallback() {
                    @Override
                    public void callback(int code, Object data) {
                        Log.i("GameActivity", "channel SDK ready: " + code);
                    }
                });
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        platform.onResume(this);
    }

    @Override
    protected void onPause() {
        // The platform's pause runs before the superclass, mirroring onResume, where it runs
        // after.
        platform.onPause(this);
        super.onPause();
    }
}
