/*
 * Test application that puts SoLoader in test mode before App startup.
 */
package com.elrono.app;

import com.facebook.soloader.SoLoader;

public class TestApp extends App {
    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
    }
}
