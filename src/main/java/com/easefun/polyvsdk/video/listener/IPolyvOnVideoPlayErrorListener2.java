package com.easefun.polyvsdk.video.listener;

import android.support.annotation.MainThread;

/**
 * 视频加载异常的回调，在主线程中调用
 */
public interface IPolyvOnVideoPlayErrorListener2 {
    /**
     * @param playErrorReason 错误码
     */
    @MainThread
    void onVideoPlayError(int playErrorReason);
}
