/*
 * Main-thread callbacks that show a question's answer explanation; one of them also gives where
 * playback should move to afterwards.
 */
package com.easefun.polyvsdk.video.listener;

import android.support.annotation.MainThread;
import android.support.annotation.NonNull;

/**
 * 答案解析的回调，在主线程中调用
 */
public interface IPolyvOnQuestionAnswerTipsListener {
    @MainThread
    void onTips(@NonNull String msg);

    /**
     * @param seek 之后跳转的播放位置（毫秒）
     */
    @MainThread
    void onTips(@NonNull String msg, int seek);
}
