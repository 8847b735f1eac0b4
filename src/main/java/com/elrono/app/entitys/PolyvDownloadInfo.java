/*
 * One downloaded lesson as stored in the POLYV_DOWNLOAD_INFO table. PolyvDownloadInfoDao builds it
 * with the twelve-argument constructor when reading rows, and uses the setters to refresh an
 * object it already has. The two list fields are skipped by greenDAO: they are never saved and
 * stay null unless code sets them, so an object that represents a course can carry that course's
 * lessons for display.
 */
package com.elrono.app.entitys;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Transient;

import java.util.List;

/**
 * 一节下载的课程: 视频 vid 和码率, 时长(秒), 文件大小, 已下载/总字节数, 所属课程和排序.
 */
@Entity
public class PolyvDownloadInfo {
    /**
     * Null until the row is inserted. A null id lets SQLite pick the next autoincrement key, and
     * the DAO then writes that key back through setId.
     */
    @Id(autoincrement = true)
    private Long id;
    private String vid;
    private int bitrate;
    /** 时长, 秒 */
    private String duration;
    private long filesize;
    /** 已下载的字节数 */
    private long percent;
    /** 总字节数 */
    private long total;
    /**
     * Lessons of one course share courseId, and sectionSort gives their order within it.
     */
    private String courseId;
    private String courseName;
    private String sectionName;
    private int sectionSort;
    private String imageUrl;

    /** 该课程下已下载完成的课 */
    @Transient
    private List<PolyvDownloadInfo> downloadInfoList;
    /** 该课程下正在下载的课 */
    @Transient
    private List<PolyvDownloadInfo> downloadingInfoList;

    /**
     * Used by the DAO's readEntity. The argument order must follow the column offsets 0 to 11, so
     * a new field has to be added here, in the DAO's reads and in its binds.
     */
    public PolyvDownloadInfo(Long id, String vid, int bitrate, String duration, long filesize, long percent,
            long total, String courseId, String courseName, String sectionName, int sectionSort, String imageUrl) {
        this.id = id;
        this.vid = vid;
        this.bitrate = bitrate;
        this.duration = duration;
        this.filesize = filesize;
        this.percent = percent;
        this.total = total;
        this.courseId = courseId;
        this.courseName = courseName;
        this.sectionName = sectionName;
        this.sectionSort = sectionSort;
        this.imageUrl = imageUrl;
    }

    /**
     * Lets code build a record field by field before inserting it, with id left null.
     */
    public PolyvDownloadInfo() {
    }

    public Long getId() {
        return this.id;
    }

    /**
     * Also called by the DAO after an insert, with the new row id.
     */
    public void setId(Long id) {
        this.id = id;
    }

    public String getVid() {
        return this.vid;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }

    public int getBitrate() {
        return this.bitrate;
    }

    public void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }

    public String getDuration() {
        return this.duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public long getFilesize() {
        return this.filesize;
    }

    public void setFilesize(long filesize) {
        this.filesize = filesize;
    }

    /**
     * Bytes downloaded so far, not a percentage. Progress in percent is percent * 100 / total,
     * e.g. 2,621,440 of 10,485,760 bytes gives 25.
     */
    public long getPercent() {
        return this.percent;
    }

    public void setPercent(long percent) {
        this.percent = percent;
    }

    public long getTotal() {
        return this.total;
    }

    public void setTotal(long total) {
        this.total = total;
    }

    public String getCourseId() {
        return this.courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public String getCourseName() {
        return this.courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public String getSectionName() {
        return this.sectionName;
    }

    public void setSectionName(String sectionName) {
        this.sectionName = sectionName;
    }

    public int getSectionSort() {
        return this.sectionSort;
    }

    public void setSectionSort(int sectionSort) {
        this.sectionSort = sectionSort;
    }

    public String getImageUrl() {
        return this.imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /**
     * Not stored, so an entity read back from the database has this list null.
     */
    public List<PolyvDownloadInfo> getDownloadInfoList() {
        return downloadInfoList;
    }

    public void setDownloadInfoList(List<PolyvDownloadInfo> downloadInfoList) {
        this.downloadInfoList = downloadInfoList;
    }

    /**
     * Not stored either, so it is null after a load until it is set again.
     */
    public List<PolyvDownloadInfo> getDownloadingInfoList() {
        return downloadingInfoList;
    }

    public void setDownloadingInfoList(List<PolyvDownloadInfo> downloadingInfoList) {
        this.downloadingInfoList = downloadingInfoList;
    }
}
