/*
 * Defines the question_answer_table schema, which SQLiteOpenHelper creates on first open. A
 * version change in either direction drops the table and recreates it empty, so stored records do
 * not survive it.
 */
package com.easefun.polyvsdk.database.questionanswer;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 问答记录表
 */

public class QuestionAnswerDbHelper extends SQLiteOpenHelper {

    private static final String DROP_TABLE_SQL = "DROP TABLE IF EXISTS question_answer_table";
    /**
     * examId is the primary key, which allows one row per exam. SQLite does not enforce the
     * varchar lengths.
     */
    private static final String CREATE_TABLE_SQL = "create table if not exists question_answer_table (" +
            "examId" + String.format(" varchar(%d)", 20) + " primary key not null," +
            "vid" + String.format(" varchar(%d)", 40) + " not null," +
            "answerStatus" + " integer not null," +
            "save_date" + " timestamp not null)";

    public QuestionAnswerDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE_SQL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL(DROP_TABLE_SQL);
        onCreate(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL(DROP_TABLE_SQL);
        onCreate(db);
    }

}
