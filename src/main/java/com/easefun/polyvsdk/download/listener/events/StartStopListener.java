package com.easefun.polyvsdk.download.listener.events;

import android.support.annotation.MainThread;

/**
 * 开始下载/停止下载的事件
 */
public interface StartStopListener {
    // 主线程中调用
    @MainThread
    void onStart();

    // 主线程中调用
    @MainThread
    void onStop();
}
