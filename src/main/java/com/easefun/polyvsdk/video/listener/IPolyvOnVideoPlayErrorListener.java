/*
 * Main-thread callback that reports a failure to load a video, with the reason given as
 * IjkVideoView.ErrorReason.
 */
package com.easefun.polyvsdk.video.listener;

import android.support.annotation.MainThread;
import android.support.annotation.NonNull;

import com.easefun.polyvsdk.ijk.IjkVideoView;

/**
 * 视频加载异常的回调，在主线程中调用
 */
public interface IPolyvOnVideoPlayErrorListener {
    @MainThread
    void onVideoPlayError(@NonNull IjkVideoView.ErrorReason errorReason);
}
