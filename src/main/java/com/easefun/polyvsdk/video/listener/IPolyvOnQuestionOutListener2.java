/*
 * Main-thread callback like IPolyvOnQuestionOutListener, but it receives a PolyvQuestionVO instead
 * of a plain QuestionVO.
 */
package com.easefun.polyvsdk.video.listener;

import android.support.annotation.MainThread;
import android.support.annotation.NonNull;

import com.easefun.polyvsdk.vo.PolyvQuestionVO;

/**
 * 问答弹出的回调，在主线程中调用
 */
public interface IPolyvOnQuestionOutListener2 {
    @MainThread
    void onOut(@NonNull PolyvQuestionVO questionVO);
}
