package com.easefun.polyvsdk.database;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 数据库的公共设置
 */
public class DatabaseConfig {
    /** Stored dates are written in the form SQLite's datetime() reads, so they compare as text. */
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
}
