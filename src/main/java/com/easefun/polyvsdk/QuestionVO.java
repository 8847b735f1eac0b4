/*
 * Immutable question shown during playback: its text, choices, answer explanation, the playback
 * time it pops up at as hours, minutes and seconds, and how wrong answers and skipping are
 * handled. ChoicesVO holds each choice's text and whether it is the right one.
 */
package com.easefun.polyvsdk;

import java.util.List;

/**
 * 问答：问题、选项、答案解析与弹出的时间点
 */
public class QuestionVO {
    private final String examId;
    private final String vid;
    private final String question;
    /**
     * The constructor keeps the caller's list itself, and getChoicesList returns that same list.
     */
    private final List<ChoicesVO> choices;
    private final String answer;
    /**
     * The pop-up time is split across three fields; PolyvSDKUtil.formatToSecond combines them, so
     * 0 h 1 min 5 s gives 65 seconds.
     */
    private final int hours;
    private final int minutes;
    private final int seconds;
    /**
     * Decides whether wrongTime and each choice's rightAnswer matter: type 1 questions are not
     * judged.
     */
    private final int type;
    private final int wrongTime;
    private final boolean skip;

    /**
     * @param type      1：不判对错的问答，其他：选择题
     * @param wrongTime 答错后跳转的时间（秒），小于 0 时不跳转
     * @param skip      是否可跳过
     */
    public QuestionVO(String examId, String vid, String question, List<ChoicesVO> choices, String answer,
                      int hours, int minutes, int seconds, int type, int wrongTime, boolean skip) {
        this.examId = examId;
        this.vid = vid;
        this.question = question;
        this.choices = choices;
        this.answer = answer;
        this.hours = hours;
        this.minutes = minutes;
        this.seconds = seconds;
        this.type = type;
        this.wrongTime = wrongTime;
        this.skip = skip;
    }

    public String getExamId() {
        return examId;
    }

    public String getVid() {
        return vid;
    }

    public String getQuestion() {
        return question;
    }

    public List<ChoicesVO> getChoicesList() {
        return choices;
    }

    /** 答案解析，没有时为空字符串 */
    public String getAnswer() {
        return answer;
    }

    public int getHours() {
        return hours;
    }

    public int getMinutes() {
        return minutes;
    }

    public int getSeconds() {
        return seconds;
    }

    public int getType() {
        return type;
    }

    public int getWrongTime() {
        return wrongTime;
    }

    public boolean isSkip() {
        return skip;
    }

    /**
     * 选项
     */
    public static class ChoicesVO {
        /**
         * The text of this choice, separate from the explanation held in QuestionVO's own answer
         * field.
         */
        private final String answer;
        private final int rightAnswer;

        /**
         * @param answer      选项内容
         * @param rightAnswer 1：正确选项
         */
        public ChoicesVO(String answer, int rightAnswer) {
            this.answer = answer;
            this.rightAnswer = rightAnswer;
        }

        public String getAnswer() {
            return answer;
        }

        public int getRightAnswer() {
            return rightAnswer;
        }
    }
}
