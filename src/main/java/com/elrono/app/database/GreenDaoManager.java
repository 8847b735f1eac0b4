/*
 * Holds the one database of download records. init opens elrono.db and builds a DaoMaster on it,
 * getInstance hands out that object afterwards, and each query runs on a fresh DaoSession made
 * from it.
 */
package com.elrono.app.database;

import android.content.Context;

import com.elrono.app.entitys.PolyvDownloadInfo;
import com.elrono.app.greendao.DaoMaster;
import com.elrono.app.greendao.DaoSession;

import java.util.List;

/**
 * 下载记录的数据库
 */
public class GreenDaoManager {
    private static final String DB_NAME = "elrono.db";
    /**
     * Null until init runs, so getInstance before init returns null.
     */
    private static GreenDaoManager mInstance;
    private DaoMaster mDaoMaster;

    private GreenDaoManager(Context context) {
        // An empty anonymous subclass, because OpenHelper is abstract; its onCreate creates the
        // tables the first time the file is opened.
        DaoMaster.OpenHelper helper = new DaoMaster.OpenHelper(context.getApplicationContext(), DB_NAME) {
        };
        mDaoMaster = new DaoMaster(helper.getWritableDb());
    }

    /** 打开数据库, 在 Application 中调用 */
    public static void init(Context context) {
        mInstance = new GreenDaoManager(context);
    }

    public static GreenDaoManager getInstance() {
        return mInstance;
    }

    /** 新的会话: 不与别的会话共用实体缓存, 读到的总是库里当前的数据 */
    public DaoSession getNewSession() {
        return mDaoMaster.newSession();
    }

    /**
     * 查询下载记录
     *
     * @param where "where ..." 语句片段
     * @param args  片段中 ? 的值
     */
    public List<PolyvDownloadInfo> queryDownloadCourseSql(String where, String[] args) {
        // greenDAO puts the fragment after its select of every column of the table, and binds args
        // to the ? marks in order, e.g. "WHERE COURSE_ID = ?" with one courseId.
        return getNewSession().getPolyvDownloadInfoDao().queryRaw(where, args);
    }
}
