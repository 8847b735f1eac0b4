/*
 * Formats a millisecond count as clock text.
 */
package com.elrono.app.polyv.util;

import java.util.Locale;

public class PolyvTimeUtils {

    /**
     * 毫秒转为时间文本
     *
     * @return "mm:ss", 满一小时为 "hh:mm:ss"
     */
    public static String generateTime(long time) {
        // Example: 3,725,000 ms is 3,725 s, which gives "01:02:05". 59,999 ms drops the part below
        // a second and gives "00:59". Hours are not capped, so 100 hours gives "100:00:00".
        long totalSeconds = time / 1000;
        long seconds = totalSeconds % 60;
        long minutes = totalSeconds / 60 % 60;
        long hours = totalSeconds / 3600;
        if (hours > 0) {
            return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }
}
