package com.easefun.polyvsdk;

/** SKELETON: the downloads helper writes this class. */
public class PolyvDownloaderManager {
    public static PolyvDownloader getPolyvDownloader(String vid, int bitrate) {
        return new PolyvDownloader();
    }

    public static boolean isWaitingDownload(String vid, int bitrate) {
        return false;
    }

    public static PolyvDownloader clearPolyvDownload(String vid, int bitrate) {
        return new PolyvDownloader();
    }
}
