/*
 * A no-argument callback, marked for the main thread, fired once every video is downloaded.
 */
package com.easefun.polyvsdk.download.listener.events;

import android.support.annotation.MainThread;

/**
 * 所有视频下载完成
 */
public interface FinishListener {
    @MainThread
    void onFinish();
}
