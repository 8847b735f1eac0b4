/*
 * A no-argument callback, marked for the main thread, that signals a download error.
 */
package com.easefun.polyvsdk.download.listener.events;

import android.support.annotation.MainThread;

/**
 * 下载出现错误
 */
public interface ErrorListener {
    @MainThread
    void onError();
}
