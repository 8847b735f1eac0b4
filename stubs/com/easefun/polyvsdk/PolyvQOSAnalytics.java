package com.easefun.polyvsdk;

import android.util.Log;

/**
 * STAND-IN for the vendor's playback quality reporting service, which is not rebuilt here: it only
 * logs each error it is given.
 */
public class PolyvQOSAnalytics {
    private static final String TAG = "PolyvQOSAnalytics";

    public static void error(String videoType, String vid, String errorType, String errorCode, String errorMsg,
                             String request, String response, String param) {
        Log.i(TAG, "error " + videoType + " " + vid + " " + errorType + " " + errorCode + " " + errorMsg
                + " " + request + " " + response + " " + param);
    }

    /** The extra parameters sent with each report: none here. */
    public static String getQOSAnalyticsParam() {
        return "";
    }
}
