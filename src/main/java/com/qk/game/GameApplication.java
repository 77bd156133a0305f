/*
 * Application entry point that adds nothing to its parent's startup.
 */
package com.qk.game;

public class GameApplication extends com.forgameuc.GameApplication {

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
