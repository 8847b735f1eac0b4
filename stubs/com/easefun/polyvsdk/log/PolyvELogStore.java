package com.easefun.polyvsdk.log;

import android.util.Log;

/**
 * STAND-IN for the vendor's error log upload service, which is not rebuilt here: it only logs each
 * report it is given.
 */
public class PolyvELogStore {
    private static final String TAG = "PolyvELogStore";

    public void sendErrorLog(String content) {
        Log.i(TAG, content);
    }
}
