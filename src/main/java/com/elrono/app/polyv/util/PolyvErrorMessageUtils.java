package com.elrono.app.polyv.util;

import com.easefun.polyvsdk.PolyvDownloaderErrorReason;

/** SKELETON: the downloads helper writes this class. */
public class PolyvErrorMessageUtils {
    public static String getDownloaderErrorMessage(PolyvDownloaderErrorReason.ErrorType errorType) {
        return "";
    }
}
