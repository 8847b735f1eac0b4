/*
 * Immutable record, keyed by vid and examId, of how the viewer dealt with one question; the status
 * is kept as the plain int it was given.
 */
package com.easefun.polyvsdk.vo;

/**
 * 问答记录：视频、问答与回答状态（1 跳过，2 答对，3 可跳过的问答答错）
 */
public class PolyvQuestionAnswerVO {
    private final String vid;
    private final String examId;
    private final int answerStatus;

    public PolyvQuestionAnswerVO(String vid, String examId, int answerStatus) {
        this.vid = vid;
        this.examId = examId;
        this.answerStatus = answerStatus;
    }

    public String getVid() {
        return vid;
    }

    public String getExamId() {
        return examId;
    }

    public int getAnswerStatus() {
        return answerStatus;
    }
}
