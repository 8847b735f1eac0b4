/*
 * Stores and reads per-exam answer records in a local SQLite table opened through
 * QuestionAnswerDbHelper. save writes a row stamped with the current time, and a row with the same
 * examId is overwritten. findByVid reads back all records for one video, and deleteBefore removes
 * rows older than a given age. Each method asks the helper for the database, so the helper owns
 * the connection.
 */
package com.easefun.polyvsdk.database.questionanswer;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;

import com.easefun.polyvsdk.database.DatabaseConfig;
import com.easefun.polyvsdk.vo.PolyvQuestionAnswerVO;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 问答记录管理类
 */

public class QuestionAnswerDao {

    private QuestionAnswerDbHelper dbHelper = null;
    private static final String DB_NAME = "polyv_sdk_question_answer.db";

    public QuestionAnswerDao(Context context) {
        // Version 1; changing this number makes the helper drop and recreate the table, losing
        // stored answers.
        dbHelper = new QuestionAnswerDbHelper(context, DB_NAME, null, 1);
    }

    @NonNull
    public List<PolyvQuestionAnswerVO> findByVid(@NonNull String vid) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = null;
        try {
            String[] columns = new String[]{"vid", "examId", "answerStatus"};
            String selection = "vid = ?";
            String[] selectionArgs = new String[]{vid};

            // save_date is not selected, so the returned objects carry no timestamp.
            cursor = db.query("question_answer_table", columns, selection, selectionArgs, null, null, null);
            int count = cursor.getCount();
            // An empty result gives a fresh empty list, never null, as the @NonNull contract
            // requires.
            if (count == 0) {
                return new ArrayList<>(0);
            }

            // count > 0 guarantees a first row, so the do-while reads it before advancing.
            cursor.moveToFirst();
            List<PolyvQuestionAnswerVO> questionAnswerBeanList = new ArrayList<>(count);
            do {
                String videoPoolId = cursor.getString(cursor.getColumnIndex("vid"));
                String examId = cursor.getString(cursor.getColumnIndex("examId"));
                int answerStatus = cursor.getInt(cursor.getColumnIndex("answerStatus"));

                questionAnswerBeanList.add(new PolyvQuestionAnswerVO(videoPoolId, examId, answerStatus));
            } while (cursor.moveToNext());

            return questionAnswerBeanList;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public long save(@NonNull PolyvQuestionAnswerVO questionAnswerBean) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("vid", questionAnswerBean.getVid());
        values.put("examId", questionAnswerBean.getExamId());
        values.put("answerStatus", questionAnswerBean.getAnswerStatus());
        // deleteBefore formats its cutoff with the same DATE_FORMAT, so both sides of its
        // comparison come from one formatter.
        values.put("save_date", DatabaseConfig.DATE_FORMAT.format(new Date()));

        try {
            // Inserts, or replaces the row with the same examId primary key; returns the row id,
            // or -1 on failure.
            return db.replace("question_answer_table", null, values);
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * 删除多久之前的数据
     *
     * @param day    多少天
     * @param hour   多少个小时
     * @param minute 多少分钟
     * @return 删除行数
     */
    public int deleteBefore(int day, int hour, int minute) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Calendar rightNow = Calendar.getInstance();
        // A lenient Calendar normalises negative fields: at 10:30 with hour = 12, HOUR_OF_DAY
        // becomes -2, which rolls back to 22:30 the previous day.
        rightNow.set(Calendar.DAY_OF_MONTH, rightNow.get(Calendar.DAY_OF_MONTH) - day);
        rightNow.set(Calendar.HOUR_OF_DAY, rightNow.get(Calendar.HOUR_OF_DAY) - hour);
        rightNow.set(Calendar.MINUTE, rightNow.get(Calendar.MINUTE) - minute);
        // Only rows strictly older than the cutoff are removed.
        String where = "save_date" + " < " + "datetime(?)";
        String[] whereArgs = new String[]{DatabaseConfig.DATE_FORMAT.format(rightNow.getTime())};

        try {
            return db.delete("question_answer_table", where, whereArgs);
        } catch (Exception e) {
            // Errors are reported as zero deleted rows.
            return 0;
        }
    }
}
