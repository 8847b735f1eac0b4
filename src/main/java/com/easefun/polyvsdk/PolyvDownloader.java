/*
 * Downloads one video file for a vid and bitrate on its own thread, and reports the start,
 * progress and end on the main thread. start hands the downloader to PolyvDownloaderManager, which
 * calls begin when a running slot is free. begin creates a Task, stores it in the task field and
 * starts the thread. Every callback is posted together with the Task that produced it, and runs
 * only if that Task is still the current one. So stop, which clears the field and sets the Task's
 * cancelled flag, silences callbacks that are still queued. postEnd clears the field and calls the
 * manager's finished, which frees the slot for the next waiting downloader.
 */
package com.easefun.polyvsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.easefun.polyvsdk.download.listener.IPolyvDownloaderProgressListener;
import com.easefun.polyvsdk.download.listener.IPolyvDownloaderStartListener;
import com.easefun.polyvsdk.util.PolyvDownloadDirUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 一个视频（vid与码率）的下载器。视频从PolyvSDKClient的视频服务器地址加文件名（vid_码率.mp4）下载，
 * 存到下载目录下的同名文件。下载在后台线程进行，开始、进度、成功与失败在主线程回调。
 * 由PolyvDownloaderManager获得；同时运行的个数由它控制。
 */
public class PolyvDownloader {
    /**
     * Bytes read from the connection on each loop pass, so also the most the progress count can
     * grow in one step.
     */
    private static final int BUFFER_SIZE = 8192;
    /** 进度回调的最小间隔（毫秒） */
    private static final long PROGRESS_INTERVAL = 200;
    /**
     * Connect and read timeout in milliseconds for the video connection.
     */
    private static final int TIMEOUT = 10000;

    private final String vid;
    private final int bitrate;
    private volatile IPolyvDownloaderProgressListener progressListener;
    private volatile IPolyvDownloaderStartListener startListener;
    /** 正在运行的下载，未运行时为null */
    private volatile Task task;

    PolyvDownloader(String vid, int bitrate) {
        this.vid = vid;
        this.bitrate = bitrate;
    }

    /**
     * Serves as both the remote and the local file name; for example vid "abc" with bitrate 2
     * gives "abc_2.mp4".
     */
    private String getFileName() {
        return vid + "_" + bitrate + ".mp4";
    }

    /** 开始下载；已达同时运行数时排队等待 */
    public void start(Context context) {
        PolyvDownloaderManager.request(this);
    }

    /** 停止运行中或等待中的下载 */
    public void stop() {
        // Reads the field once, so the Task that gets cancelled is the same one that was cleared.
        // Clearing it first makes any callback already posted for that Task fail its task == t
        // check.
        Task t = task;
        task = null;
        if (t != null) {
            t.cancelled = true;
        }
        // Called even when nothing is running, which also takes a waiting downloader out of the
        // manager's queue.
        PolyvDownloaderManager.finished(this);
    }

    public boolean isDownloading() {
        // True from begin until postEnd runs on the main thread or stop is called; a downloader
        // that is only waiting in the queue returns false.
        return task != null;
    }

    /** 删除已下载的视频文件 */
    public boolean deleteVideo() {
        File dir = PolyvSDKClient.getInstance().getDownloadDir();
        // Returns false when no download dir is set or when the file could not be deleted, which
        // includes the case where it does not exist.
        return dir != null && new File(dir, getFileName()).delete();
    }

    public void setPolyvDownloadProressListener(IPolyvDownloaderProgressListener listener) {
        this.progressListener = listener;
    }

    public void setPolyvDownloadStartListener(IPolyvDownloaderStartListener listener) {
        this.startListener = listener;
    }

    /** 由管理器调用：在后台线程开始下载 */
    void begin() {
        // The field is set before the thread starts, so the start callback posted next already
        // sees this Task as current.
        final Task t = new Task();
        task = t;
        post(t, new Runnable() {
            @Override
            public void run() {
                IPolyvDownloaderStartListener listener = startListener;
                if (listener != null) {
                    listener.onStart();
                }
            }
        });
        // The thread runs Task.run, which posts the end unless the Task was cancelled; the name
        // only tells threads apart.
        new Thread(t, "download " + getFileName()).start();
    }

    /** 在主线程执行，下载已被停止或重新开始时不再执行 */
    private void post(final Task t, final Runnable runnable) {
        // The task == t check runs when the message is handled on the main thread, not when it is
        // posted.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Identity check: after stop the field is null, and after a later begin it holds
                // another Task; in both cases the runnable is dropped.
                if (task == t) {
                    runnable.run();
                }
            }
        });
    }

    private void postProgress(Task t, final long current, final long total) {
        post(t, new Runnable() {
            @Override
            public void run() {
                // The listener is read at delivery time, so a listener set after the progress was
                // posted still receives it.
                IPolyvDownloaderProgressListener listener = progressListener;
                if (listener != null) {
                    listener.onDownload(current, total);
                }
            }
        });
    }

    /** 下载结束：回调成功（errorType为null）或失败，然后让管理器启动等待的下载 */
    private void postEnd(Task t, final PolyvDownloaderErrorReason.ErrorType errorType) {
        post(t, new Runnable() {
            @Override
            public void run() {
                // Cleared before the listeners run, so isDownloading already returns false inside
                // onDownloadSuccess and onDownloadFail.
                task = null;
                IPolyvDownloaderProgressListener listener = progressListener;
                if (listener != null) {
                    if (errorType == null) {
                        listener.onDownloadSuccess();
                    } else {
                        listener.onDownloadFail(new PolyvDownloaderErrorReason(errorType));
                    }
                }
                // Runs after the callbacks, and only while the Task is still current; a stopped
                // downloader has already called finished from stop.
                PolyvDownloaderManager.finished(PolyvDownloader.this);
            }
        });
    }

    private class Task implements Runnable {
        /**
         * Set by stop from another thread; the download checks it after connecting and after each
         * read.
         */
        volatile boolean cancelled = false;

        @Override
        public void run() {
            PolyvDownloaderErrorReason.ErrorType errorType = download();
            // A cancelled Task posts no end; postEnd's task == t check would drop it anyway.
            if (!cancelled) {
                postEnd(this, errorType);
            }
        }

        /** @return 失败的原因，成功或被停止时为null */
        private PolyvDownloaderErrorReason.ErrorType download() {
            File dir = PolyvSDKClient.getInstance().getDownloadDir();
            // Creates the directory and its parents if needed; when that fails, no connection is
            // opened.
            if (dir == null || !PolyvDownloadDirUtil.mkdirs(dir)) {
                return PolyvDownloaderErrorReason.ErrorType.DOWNLOAD_DIR_IS_NULL;
            }
            HttpURLConnection connection = null;
            OutputStream out = null;
            try {
                connection = (HttpURLConnection) new URL(PolyvSDKClient.getInstance().getVideoServer() + getFileName()).openConnection();
                connection.setConnectTimeout(TIMEOUT);
                connection.setReadTimeout(TIMEOUT);
                // getResponseCode connects and sends the request; timeouts and connect failures
                // here become NETWORK_ERROR through the catch below.
                int code = connection.getResponseCode();
                if (code == HttpURLConnection.HTTP_NOT_FOUND) {
                    return PolyvDownloaderErrorReason.ErrorType.NOT_FOUND;
                } else if (code != HttpURLConnection.HTTP_OK) {
                    return PolyvDownloaderErrorReason.ErrorType.SERVER_ERROR;
                }
                String length = connection.getHeaderField("Content-Length");
                // -1 when the server sends no length.
                long total = length == null ? -1 : Long.parseLong(length);
                InputStream in = connection.getInputStream();
                // Checked before the file is opened, so a download stopped during the connect
                // neither creates nor truncates the local file.
                if (cancelled) {
                    return null;
                }
                try {
                    // Opens from the start, overwriting any earlier file of the same name.
                    out = new FileOutputStream(new File(dir, getFileName()));
                } catch (IOException e) {
                    return PolyvDownloaderErrorReason.ErrorType.WRITE_FILE_ERROR;
                }
                byte[] buffer = new byte[BUFFER_SIZE];
                long current = 0;
                long lastReport = 0;
                int n;
                while ((n = in.read(buffer)) != -1) {
                    // Stopping takes effect after at most one more read; the partly written file
                    // is left in place.
                    if (cancelled) {
                        return null;
                    }
                    try {
                        out.write(buffer, 0, n);
                    } catch (IOException e) {
                        return PolyvDownloaderErrorReason.ErrorType.WRITE_FILE_ERROR;
                    }
                    current += n;
                    long now = System.currentTimeMillis();
                    // lastReport starts at 0, so the first chunk is always reported. After that,
                    // at most one report is posted per 200 ms; for example, reads at 1000, 1150
                    // and 1260 ms report at 1000 and 1260.
                    if (now - lastReport >= PROGRESS_INTERVAL) {
                        lastReport = now;
                        postProgress(this, current, total);
                    }
                }
                // A stream that ends early, such as 800 bytes of a 1000-byte Content-Length,
                // counts as a network failure, not a success.
                if (total >= 0 && current < total) {
                    return PolyvDownloaderErrorReason.ErrorType.NETWORK_ERROR;
                }
                // A final report so the listener sees the full count; with no Content-Length, the
                // bytes received are passed as the total.
                postProgress(this, current, total >= 0 ? total : current);
                return null;
            } catch (IOException e) {
                return PolyvDownloaderErrorReason.ErrorType.NETWORK_ERROR;
            } finally {
                // Reached on every exit, including the cancelled and failure returns.
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException ignored) {
                        // the data was written; nothing else to do
                    }
                }
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
    }
}
