/*
 * Main-thread callbacks for one download: repeated progress reports, then either success or
 * failure.
 */
package com.easefun.polyvsdk.download.listener;

import android.support.annotation.MainThread;
import android.support.annotation.NonNull;

import com.easefun.polyvsdk.PolyvDownloaderErrorReason;

/**
 * 下载进度、成功与失败的回调，在主线程中调用
 */
public interface IPolyvDownloaderProgressListener {
    @MainThread
    void onDownload(long current, long total);

    @MainThread
    void onDownloadSuccess();

    @MainThread
    void onDownloadFail(@NonNull PolyvDownloaderErrorReason errorReason);
}
