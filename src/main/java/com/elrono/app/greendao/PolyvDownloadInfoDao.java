/*
 * Maps PolyvDownloadInfo to the POLYV_DOWNLOAD_INFO table. createTable builds the schema,
 * bindValues writes an entity into a prepared statement by 1-based parameter position, readKey and
 * readEntity read a cursor row by 0-based column offset, and updateKeyAfterInsert stores the new
 * row id back on the entity. Properties, the CREATE TABLE, the binds and the reads all list the
 * columns in one order, so a column change has to be made in all four.
 */
package com.elrono.app.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;

import com.elrono.app.entitys.PolyvDownloadInfo;

/**
 * DAO for table "POLYV_DOWNLOAD_INFO".
 * Written by hand in the form greenDAO's generator gives (the generator is a Gradle plugin),
 * except that the SQLiteStatement binding hands on to the DatabaseStatement one.
 */
public class PolyvDownloadInfoDao extends AbstractDao<PolyvDownloadInfo, Long> {

    /**
     * Must match the quoted table name in createTable.
     */
    public static final String TABLENAME = "POLYV_DOWNLOAD_INFO";

    /**
     * Properties of entity PolyvDownloadInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column's ordinal, the same number readEntity adds to its
         * offset. Id is the primary key and is stored in the column "_id".
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Vid = new Property(1, String.class, "vid", false, "VID");
        public final static Property Bitrate = new Property(2, int.class, "bitrate", false, "BITRATE");
        public final static Property Duration = new Property(3, String.class, "duration", false, "DURATION");
        public final static Property Filesize = new Property(4, long.class, "filesize", false, "FILESIZE");
        public final static Property Percent = new Property(5, long.class, "percent", false, "PERCENT");
        public final static Property Total = new Property(6, long.class, "total", false, "TOTAL");
        public final static Property CourseId = new Property(7, String.class, "courseId", false, "COURSE_ID");
        public final static Property CourseName = new Property(8, String.class, "courseName", false, "COURSE_NAME");
        public final static Property SectionName = new Property(9, String.class, "sectionName", false, "SECTION_NAME");
        public final static Property SectionSort = new Property(10, int.class, "sectionSort", false, "SECTION_SORT");
        public final static Property ImageUrl = new Property(11, String.class, "imageUrl", false, "IMAGE_URL");
    }


    public PolyvDownloadInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the call does nothing harmful on a database that already has the
        // table. DaoMaster's OpenHelper.onCreate passes false because there the database is new.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Only the primitive fields are NOT NULL, since they always hold a value. The Long and
        // String fields may be stored as NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"POLYV_DOWNLOAD_INFO\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"VID\" TEXT," + // 1: vid
                "\"BITRATE\" INTEGER NOT NULL ," + // 2: bitrate
                "\"DURATION\" TEXT," + // 3: duration
                "\"FILESIZE\" INTEGER NOT NULL ," + // 4: filesize
                "\"PERCENT\" INTEGER NOT NULL ," + // 5: percent
                "\"TOTAL\" INTEGER NOT NULL ," + // 6: total
                "\"COURSE_ID\" TEXT," + // 7: courseId
                "\"COURSE_NAME\" TEXT," + // 8: courseName
                "\"SECTION_NAME\" TEXT," + // 9: sectionName
                "\"SECTION_SORT\" INTEGER NOT NULL ," + // 10: sectionSort
                "\"IMAGE_URL\" TEXT);"); // 11: imageUrl
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, PolyvDownloadInfo entity) {
        // The statement is reused across entities. Clearing it first makes a null field leave its
        // parameter unbound, which SQLite reads as NULL, instead of keeping the previous entity's
        // value.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // A null id leaves _id unbound, so on insert SQLite assigns the next autoincrement
            // key.
            stmt.bindLong(1, id);
        }

        String vid = entity.getVid();
        if (vid != null) {
            stmt.bindString(2, vid);
        }
        // Primitive fields are always bound, so a 0 is stored as 0, never as NULL.
        stmt.bindLong(3, entity.getBitrate());

        String duration = entity.getDuration();
        if (duration != null) {
            stmt.bindString(4, duration);
        }
        stmt.bindLong(5, entity.getFilesize());
        stmt.bindLong(6, entity.getPercent());
        stmt.bindLong(7, entity.getTotal());

        String courseId = entity.getCourseId();
        if (courseId != null) {
            stmt.bindString(8, courseId);
        }

        String courseName = entity.getCourseName();
        if (courseName != null) {
            stmt.bindString(9, courseName);
        }

        String sectionName = entity.getSectionName();
        if (sectionName != null) {
            stmt.bindString(10, sectionName);
        }
        stmt.bindLong(11, entity.getSectionSort());

        String imageUrl = entity.getImageUrl();
        if (imageUrl != null) {
            stmt.bindString(12, imageUrl);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, PolyvDownloadInfo entity) {
        // Wraps the raw SQLite statement so that both binding paths share the one body above.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the row; it is 0 for a plain select of
        // this table.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public PolyvDownloadInfo readEntity(Cursor cursor, int offset) {
        // Only the NOT NULL columns are read without an isNull check, because they always hold a
        // number.
        PolyvDownloadInfo entity = new PolyvDownloadInfo( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // vid
                cursor.getInt(offset + 2), // bitrate
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // duration
                cursor.getLong(offset + 4), // filesize
                cursor.getLong(offset + 5), // percent
                cursor.getLong(offset + 6), // total
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // courseId
                cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // courseName
                cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // sectionName
                cursor.getInt(offset + 10), // sectionSort
                cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11) // imageUrl
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, PolyvDownloadInfo entity, int offset) {
        // Refreshes an object already in memory in place, using the same offsets as the
        // constructor path.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setVid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setBitrate(cursor.getInt(offset + 2));
        entity.setDuration(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setFilesize(cursor.getLong(offset + 4));
        entity.setPercent(cursor.getLong(offset + 5));
        entity.setTotal(cursor.getLong(offset + 6));
        entity.setCourseId(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setCourseName(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setSectionName(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setSectionSort(cursor.getInt(offset + 10));
        entity.setImageUrl(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
    }

    @Override
    protected final Long updateKeyAfterInsert(PolyvDownloadInfo entity, long rowId) {
        // Writing the row id back lets the same object be updated or deleted later. For example,
        // the first insert into an empty table gives id 1.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(PolyvDownloadInfo entity) {
        // A null entity yields a null key instead of an exception.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(PolyvDownloadInfo entity) {
        // False while the id is still null, which is the state of an entity that has not been
        // inserted or given an id.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Tells greenDAO that entities of this type may be changed in place.
        return true;
    }

}
