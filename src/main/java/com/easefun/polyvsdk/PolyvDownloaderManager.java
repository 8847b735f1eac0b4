/*
 * Keeps one PolyvDownloader per vid and bitrate and limits how many download at once. All state
 * lives in three static collections guarded by the class lock: the map of downloaders by key, the
 * running list and the waiting queue. request starts a downloader when running has room and queues
 * it otherwise. finished removes it from both and, if it was running, begins waiting ones in
 * arrival order until the limit is reached again.
 */
package com.easefun.polyvsdk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 下载器管理：每个vid和码率一个下载器；同时最多运行MAX_RUNNING个，其余排队等待，
 * 有一个结束（成功、失败或停止）时启动下一个等待的。
 */
public class PolyvDownloaderManager {
    /** 同时运行的下载数 */
    public static final int MAX_RUNNING = 1;

    /**
     * Keyed by vid and bitrate joined with "_", the same text PolyvDownloader uses for its file
     * name before ".mp4".
     */
    private static final Map<String, PolyvDownloader> downloaders = new HashMap<>();
    private static final List<PolyvDownloader> running = new ArrayList<>();
    /**
     * Kept in arrival order; poll takes the oldest first.
     */
    private static final LinkedList<PolyvDownloader> waiting = new LinkedList<>();

    private static String key(String vid, int bitrate) {
        return vid + "_" + bitrate;
    }

    public static synchronized PolyvDownloader getPolyvDownloader(String vid, int bitrate) {
        PolyvDownloader downloader = downloaders.get(key(vid, bitrate));
        if (downloader == null) {
            downloader = new PolyvDownloader(vid, bitrate);
            downloaders.put(key(vid, bitrate), downloader);
        }
        return downloader;
    }

    public static synchronized boolean isWaitingDownload(String vid, int bitrate) {
        PolyvDownloader downloader = downloaders.get(key(vid, bitrate));
        return downloader != null && waiting.contains(downloader);
    }

    /** 从管理中移除并停止，返回该下载器（不在管理中时返回一个新的，用于删除文件） */
    public static PolyvDownloader clearPolyvDownload(String vid, int bitrate) {
        PolyvDownloader downloader;
        synchronized (PolyvDownloaderManager.class) {
            // Only the map removal holds the lock; stop then calls finished, which takes the lock
            // again.
            downloader = downloaders.remove(key(vid, bitrate));
        }
        if (downloader == null) {
            // A fresh downloader that is not registered, so callers can still call deleteVideo for
            // a vid that was never requested.
            return new PolyvDownloader(vid, bitrate);
        }
        downloader.stop();
        return downloader;
    }

    /** 有空位时立即开始，否则排队 */
    static synchronized void request(PolyvDownloader downloader) {
        // Starting the same downloader again while it runs or waits does nothing.
        if (running.contains(downloader) || waiting.contains(downloader)) {
            return;
        }
        if (running.size() < MAX_RUNNING) {
            running.add(downloader);
            // Called under the class lock; begin only posts a callback and starts a thread.
            downloader.begin();
        } else {
            waiting.add(downloader);
        }
    }

    /** 下载结束或被停止：移出运行和等待队列，启动等待的 */
    static synchronized void finished(PolyvDownloader downloader) {
        waiting.remove(downloader);
        // Only a downloader that held a running slot frees one; removing a waiting or unknown
        // downloader starts nothing.
        if (running.remove(downloader)) {
            // With MAX_RUNNING at 1, this begins at most one waiting downloader.
            while (running.size() < MAX_RUNNING && !waiting.isEmpty()) {
                PolyvDownloader next = waiting.poll();
                running.add(next);
                next.begin();
            }
        }
    }
}
