/*
 * Main-thread callback made each time a download actually begins running.
 */
package com.easefun.polyvsdk.download.listener;

import android.support.annotation.MainThread;

/**
 * 下载开始的回调，在主线程中调用
 */
public interface IPolyvDownloaderStartListener {
    @MainThread
    void onStart();
}
