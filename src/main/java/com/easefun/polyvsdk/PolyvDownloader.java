package com.easefun.polyvsdk;

import android.content.Context;

import com.easefun.polyvsdk.download.listener.IPolyvDownloaderProgressListener;
import com.easefun.polyvsdk.download.listener.IPolyvDownloaderStartListener;

/** SKELETON: the downloads helper writes this class. */
public class PolyvDownloader {
    public void start(Context context) {
    }

    public void stop() {
    }

    public boolean isDownloading() {
        return false;
    }

    public boolean deleteVideo() {
        return false;
    }

    public void setPolyvDownloadProressListener(IPolyvDownloaderProgressListener listener) {
    }

    public void setPolyvDownloadStartListener(IPolyvDownloaderStartListener listener) {
    }
}
