/*
 * Hands the Application to the user SDK at both start points: once its base context is attached,
 * and again in onCreate after the superclass has run.
 */
package com.taldario.example;

import android.app.Application;
import android.content.Context;

import com.branovex.usersdk.EgameUser;

/**
 * The game's Application: the user SDK starts here.
 */
public class ExampleApp extends Application {
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        EgameUser.applicationAttachContext(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        EgameUser.applicationOnCreate(this);
    }
}
