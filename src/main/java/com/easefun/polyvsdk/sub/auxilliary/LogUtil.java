/*
 * Writes the SDK's info messages to the Android log under one shared tag.
 */
package com.easefun.polyvsdk.sub.auxilliary;

import android.util.Log;

/**
 * SDK 的日志输出
 */
public class LogUtil {
    private static final String TAG = "polyvsdk";

    public static void i(String message) {
        // String.valueOf turns a null message into the text "null".
        Log.i(TAG, String.valueOf(message));
    }
}
