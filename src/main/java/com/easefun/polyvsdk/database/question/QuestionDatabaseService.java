package com.easefun.polyvsdk.database.question;

import android.content.Context;

/** SKELETON: the questions helper writes this class. */
public class QuestionDatabaseService {
    public QuestionDatabaseService(Context context) {
    }
}
