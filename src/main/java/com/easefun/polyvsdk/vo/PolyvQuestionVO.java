/*
 * Parses question JSON into lists of PolyvQuestionVO and copies one question into a plain
 * QuestionVO. formatQuestion reads every field by name, so a missing key or a wrong type throws
 * JSONException for the whole array. It can also sort the result by pop-up time;
 * QuestionDatabaseService calls it with sorting on when reading stored rows.
 */
package com.easefun.polyvsdk.vo;

import com.easefun.polyvsdk.PolyvSDKUtil;
import com.easefun.polyvsdk.QuestionVO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 问答服务器与本地问答库中的问答
 */
public class PolyvQuestionVO extends QuestionVO {

    public PolyvQuestionVO(String examId, String vid, String question, List<ChoicesVO> choices, String answer,
                           int hours, int minutes, int seconds, int type, int wrongTime, boolean skip) {
        super(examId, vid, question, choices, answer, hours, minutes, seconds, type, wrongTime, skip);
    }

    /**
     * 复制为交给 IPolyvOnQuestionOutListener 的问答
     */
    public static QuestionVO copyToQuestion(PolyvQuestionVO questionVO) {
        // Builds a separate QuestionVO with a new list of the same ChoicesVO objects, so changing
        // the copy's list leaves the original's list unchanged.
        return new QuestionVO(questionVO.getExamId(), questionVO.getVid(), questionVO.getQuestion(),
                new ArrayList<>(questionVO.getChoicesList()), questionVO.getAnswer(), questionVO.getHours(),
                questionVO.getMinutes(), questionVO.getSeconds(), questionVO.getType(), questionVO.getWrongTime(),
                questionVO.isSkip());
    }

    /**
     * 解析问答列表，形如
     * [{"examId":"","vid":"","question":"","choices":[{"answer":"","rightAnswer":1}],"answer":"",
     * "hours":0,"minutes":0,"seconds":5,"type":0,"wrongTime":-1,"skip":false}]
     *
     * @param json       问答的 JSON 数组
     * @param sortByTime true：按问答的时间点排序，false：保持给出的顺序
     */
    public static List<PolyvQuestionVO> formatQuestion(String json, boolean sortByTime) throws JSONException {
        JSONArray array = new JSONArray(json);
        List<PolyvQuestionVO> questionList = new ArrayList<>(array.length());
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.getJSONObject(i);
            // choices must be present, though it may be an empty array.
            JSONArray choicesArray = object.getJSONArray("choices");
            List<ChoicesVO> choices = new ArrayList<>(choicesArray.length());
            for (int j = 0; j < choicesArray.length(); j++) {
                JSONObject choice = choicesArray.getJSONObject(j);
                choices.add(new ChoicesVO(choice.getString("answer"), choice.getInt("rightAnswer")));
            }
            // Every key shown in the format above is required.
            questionList.add(new PolyvQuestionVO(object.getString("examId"), object.getString("vid"),
                    object.getString("question"), choices, object.getString("answer"), object.getInt("hours"),
                    object.getInt("minutes"), object.getInt("seconds"), object.getInt("type"),
                    object.getInt("wrongTime"), object.getBoolean("skip")));
        }
        if (sortByTime) {
            Collections.sort(questionList, new Comparator<PolyvQuestionVO>() {
                @Override
                public int compare(PolyvQuestionVO a, PolyvQuestionVO b) {
                    // Compares total seconds: 0:01:05 (65) against 0:00:50 (50) gives 15, so the
                    // later question goes after. Collections.sort is stable, so questions with the
                    // same time keep their JSON order.
                    return PolyvSDKUtil.formatToSecond(a.getHours(), a.getMinutes(), a.getSeconds())
                            - PolyvSDKUtil.formatToSecond(b.getHours(), b.getMinutes(), b.getSeconds());
                }
            });
        }
        return questionList;
    }
}
