/*
 * Main-thread callback that receives a question to show, passed as a plain QuestionVO.
 */
package com.easefun.polyvsdk.video.listener;

import android.support.annotation.MainThread;
import android.support.annotation.NonNull;

import com.easefun.polyvsdk.QuestionVO;

/**
 * 问答弹出的回调，在主线程中调用
 */
public interface IPolyvOnQuestionOutListener {
    @MainThread
    void onOut(@NonNull QuestionVO questionVO);
}
