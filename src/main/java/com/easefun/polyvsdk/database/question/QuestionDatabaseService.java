/*
 * Stores questions fetched from the server in a local SQLite table, one row per examId holding the
 * question as JSON, its vid and the time it was saved. insertQuestionList writes rows through Gson
 * in one transaction. listQuestion reads a vid's rows back into a JSON array and parses them with
 * PolyvQuestionVO.formatQuestion. deleteOverdueQuestion removes rows saved before a given age,
 * comparing dates written with DatabaseConfig.DATE_FORMAT against SQLite's datetime().
 */
package com.easefun.polyvsdk.database.question;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.annotation.NonNull;
import android.util.Log;

import com.easefun.polyvsdk.PolyvSDKUtil;
import com.easefun.polyvsdk.database.DatabaseConfig;
import com.easefun.polyvsdk.vo.PolyvQuestionVO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 本地问答库：从服务器获取的问答，每条存为其 JSON，带保存时间
 */
public class QuestionDatabaseService {

    private static final String TAG = "QuestionDatabaseService";
    private static final String DB_NAME = "polyv_sdk_question.db";

    private QuestionDbHelper dbHelper = null;

    public QuestionDatabaseService(Context context) {
        // Schema version 1; opening a database stored with a different version makes the helper
        // drop and recreate the table.
        dbHelper = new QuestionDbHelper(context, DB_NAME, null, 1);
    }

    /**
     * 视频的问答，按问答的时间点排序
     */
    @NonNull
    public List<PolyvQuestionVO> listQuestion(@NonNull String vid) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = null;
        try {
            // No ORDER BY here; the order comes from formatQuestion sorting by pop-up time.
            cursor = db.query("question_table", new String[]{"content"}, "vid = ?", new String[]{vid}, null, null, null);
            JSONArray array = new JSONArray();
            while (cursor.moveToNext()) {
                // Each row's content is one JSON object; collecting them into one array lets
                // formatQuestion parse every row in a single call.
                array.put(new JSONObject(cursor.getString(cursor.getColumnIndex("content"))));
            }
            // A vid with no rows gives an empty list.
            return PolyvQuestionVO.formatQuestion(array.toString(), true);
        } catch (JSONException e) {
            Log.e(TAG, PolyvSDKUtil.getExceptionFullMessage(e, -1));
            return new ArrayList<>(0);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * 删除保存时间早于多久之前的问答
     *
     * @param days    多少天
     * @param hours   多少个小时
     * @param minutes 多少分钟
     * @return 删除行数
     */
    public int deleteOverdueQuestion(int days, int hours, int minutes) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // The cutoff is now minus the given days, hours and minutes in local time; for example, 1,
        // 2 and 30 at 12:00 on the 10th gives 09:30 on the 9th.
        Calendar rightNow = Calendar.getInstance();
        rightNow.add(Calendar.DAY_OF_MONTH, -days);
        rightNow.add(Calendar.HOUR_OF_DAY, -hours);
        rightNow.add(Calendar.MINUTE, -minutes);
        String[] whereArgs = new String[]{DatabaseConfig.DATE_FORMAT.format(rightNow.getTime())};

        try {
            // Both sides are "yyyy-MM-dd HH:mm:ss" text, so the text comparison orders them by
            // time.
            return db.delete("question_table", "save_date < datetime(?)", whereArgs);
        } catch (Exception e) {
            // Any failure is reported as zero rows deleted.
            return 0;
        }
    }

    /**
     * 保存问答，同一 examId 的问答被替换
     */
    public void insertQuestionList(@NonNull List<PolyvQuestionVO> questionList) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // One timestamp shared by the whole batch.
        String saveDate = DatabaseConfig.DATE_FORMAT.format(new Date());
        db.beginTransaction();
        try {
            for (PolyvQuestionVO questionVO : questionList) {
                ContentValues values = new ContentValues();
                values.put("examId", questionVO.getExamId());
                values.put("vid", questionVO.getVid());
                // Gson writes the fields by name, and those names match the keys formatQuestion
                // reads; renaming a field in QuestionVO or ChoicesVO means stored rows can no
                // longer be read.
                values.put("content", PolyvSDKUtil.toJson(questionVO));
                values.put("save_date", saveDate);
                // replace removes any row with the same examId primary key and inserts this one,
                // which also refreshes its save date.
                db.replace("question_table", null, values);
            }
            // Without this call, endTransaction rolls back the batch; an exception in the loop
            // skips it, so none of the batch is saved.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * 问答表
     */
    private static class QuestionDbHelper extends SQLiteOpenHelper {

        private static final String DROP_TABLE_SQL = "DROP TABLE IF EXISTS question_table";
        /**
         * examId is the primary key, which is what lets replace overwrite a question saved
         * earlier.
         */
        private static final String CREATE_TABLE_SQL = "create table if not exists question_table (" +
                "examId" + String.format(" varchar(%d)", 20) + " primary key not null," +
                "vid" + String.format(" varchar(%d)", 40) + " not null," +
                "content" + " text not null," +
                "save_date" + " timestamp not null)";

        QuestionDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(CREATE_TABLE_SQL);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Discards all stored questions rather than migrating them.
            db.execSQL(DROP_TABLE_SQL);
            onCreate(db);
        }

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL(DROP_TABLE_SQL);
            onCreate(db);
        }
    }
}
