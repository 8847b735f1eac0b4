/*
 * Captures a recent logcat dump together with caller-supplied video id, play id and message lines,
 * writes it to dated text files and forwards it to the error-log store. Every capture runs as a
 * task on one background thread: the task runs logcat, builds a text report, and writes it under
 * the app's external files directory when a context is set, then under the SDK download directory.
 * Each write location keeps only today's and yesterday's date folders. The report goes to the
 * error-log store once the download-directory file is written, or with an appended error message
 * when a step fails and the task stops early. The overloads only fill in defaults and all end in
 * the four-argument form; sendLogInfo sends statistics records through the same path.
 */
package com.easefun.polyvsdk.log;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.easefun.polyvsdk.PolyvSDKClient;
import com.easefun.polyvsdk.PolyvSDKUtil;
import com.easefun.polyvsdk.util.PolyvDownloadDirUtil;
import com.easefun.polyvsdk.vo.PolyvLogVideoLable;
import com.easefun.polyvsdk.vo.log.PolyvStaticsBase;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 写入polyv的日志类
 * 本地日志的存储：
 * 在Android/data/$package_name/files/polyvlog/当前日期/某个日志文件(以打印时间作为文件名)
 * 以及下载目录/polyvlog/当前日期/某个日志文件
 */
public class PolyvLogFile {
    // <editor-fold defaultstate="collapsed" desc="变量">
    private static final String TAG = "PolyvLogFile";
    /*
    换行符
     */
    public static final String SEPARATOR_CODE = "\r\n";

    /**
     * 上下文
     */
    private static Context mContext;

    /**
     * ELog处理类
     */
    private static PolyvELogStore eLogStore = new PolyvELogStore();

    /**
     * executor执行器
     */
    private static final ExecutorService executorService = Executors.newSingleThreadExecutor();

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="setContext">
    public static void setContext(Context context) {
        // Stored statically and shared by every later capture task; while it is null the
        // external-files copy is skipped and only the download-directory copy is written.
        mContext = context;
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="extractLogcat2File(logTips)">

    /**
     * 获取打印的这条日志，存储到错误日志详解处，并且上传这个错误日志记录到ELog
     *
     * @param logTips 日志详细内容
     */
    public static void extractLogcat2File(List<String> logTips) {
        // Goes through the three-argument overload with empty ids, so logTipsTitle ends up null
        // and only the block between the two divider lines is filled.
        extractLogcat2File("", "", logTips);
    }

    /**
     * 获取打印的这条日志，存储到错误日志详解处，并且上传这个错误日志记录到ELog
     *
     * @param logTips      日志详细内容
     * @param logTipsTitle 可传入日志起始的提示内容
     */
    public static void extractLogcat2File(List<String> logTips, List<String> logTipsTitle) {
        // Empty strings rather than null, so the report header shows empty id slots instead of the
        // word null.
        extractLogcat2File("", "", logTips, logTipsTitle);
    }

    /**
     * 获取打印的这条日志的video_id 与 play_id，存储到错误日志详解处，并且上传这个错误日志记录到ELog
     *
     * @param eVideoId 视频id
     * @param ePlayId  播放id
     */
    public static void extractLogcat2File(String eVideoId, String ePlayId) {
        // With no message lines, both tip sections of the report stay empty and the report is just
        // the header, two dividers and the logcat text.
        extractLogcat2File(eVideoId, ePlayId, null);
    }

    /**
     * 获取打印的这条日志的video_id 与 play_id，存储到错误日志详解处，并且上传这个错误日志记录到ELog
     *
     * @param eVideoId 视频id
     * @param ePlayId  播放id
     * @param logTips  日志详细内容
     */
    public static void extractLogcat2File(String eVideoId, String ePlayId, List<String> logTips) {
        // A null title list is allowed; the report builder skips either list when it is null.
        extractLogcat2File(eVideoId, ePlayId, logTips, null);
    }

    /**
     * 在Android/data/$package_name/files/polyvlog/当前日期/某个日志文件
     *
     * @param eVideoId     视频id
     * @param ePlayId      播放id
     * @param logTips      日志详细内容
     * @param logTipsTitle 可传入日志起始的提示内容
     */
    public static void extractLogcat2File(String eVideoId, String ePlayId, List<String> logTips, List<String> logTipsTitle) {
        // The executor has a single worker thread, so captures run one at a time in submission
        // order and never write files concurrently; the caller returns at once and any failure is
        // only logged or reported, never thrown.
        executorService.execute(new Runnable() {

            // Copies the whole stream into memory through a 4 KB buffer and decodes it with the
            // platform default charset; if reading fails the exception text is returned as the
            // content instead, so the report still gets a body.
            private String readStreamToString(@NonNull InputStream inputStream) {
                ByteArrayOutputStream outputStream = null;
                ReadableByteChannel readableByteChannel = null;
                WritableByteChannel writableByteChannel = null;

                try {
                    readableByteChannel = Channels.newChannel(inputStream);
                    outputStream = new ByteArrayOutputStream();
                    writableByteChannel = Channels.newChannel(outputStream);
                    ByteBuffer buffer = ByteBuffer.allocate(4 * 1024);

                    // flip makes the bytes just read available for writing, and clear resets the
                    // buffer for the next read; read returns -1 only at end of stream.
                    while (readableByteChannel.read(buffer) != -1) {
                        buffer.flip();
                        writableByteChannel.write(buffer);
                        buffer.clear();
                    }
                    buffer.clear();

                    return outputStream.toString();
                } catch (Exception e) {
                    return PolyvSDKUtil.getExceptionFullMessage(e, -1);
                } finally {
                    // Each of the four resources is closed in its own try so one failed close does
                    // not stop the others from closing; the input stream is closed here, so
                    // callers must not reuse it.
                    if (writableByteChannel != null) {
                        try {
                            writableByteChannel.close();
                        } catch (IOException e) {
                            Log.e(TAG, PolyvSDKUtil.getExceptionFullMessage(e, -1));
                        }
                    }
                    if (outputStream != null) {
                        try {
                            outputStream.close();
                        } catch (IOException e) {
                            Log.e(TAG, PolyvSDKUtil.getExceptionFullMessage(e, -1));
                        }
                    }
                    if (readableByteChannel != null) {
                        try {
                            readableByteChannel.close();
                        } catch (IOException e) {
                            Log.e(TAG, PolyvSDKUtil.getExceptionFullMessage(e, -1));
                        }
                    }
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                            Log.e(TAG, PolyvSDKUtil.getExceptionFullMessage(e, -1));
                        }
                    }
                }
            }

            // Depth-first delete: children are removed before their folder, because a non-empty
            // directory cannot be deleted. The first failing child aborts the walk and returns
            // false. A path that no longer exists counts as success.
            private boolean deleteRecursively(File dir) {
                if (dir.isDirectory()) {
                    String[] children = dir.list();
                    if (children != null) {
                        for (String child : children) {
                            boolean success = deleteRecursively(new File(dir, child));
                            if (!success) {
                                return false;
                            }
                        }
                    }
                }
                return dir.exists() ? dir.delete() : true;
            }

            // Adds a divider and the failure text to the report and sends it to the error-log
            // store. Every early return in run goes through here, so a failed write still reports
            // the captured log.
            private void appendErrorAndSend(@NonNull StringBuilder content, @NonNull String error) {
                content.append("------------------------------------------").append(SEPARATOR_CODE);
                content.append(error);
                PolyvLogFile.eLogStore.sendErrorLog(content.toString());
            }

            @Override       //在子线程当中运行
            public void run() {
                Process process = null;
                String logContent = "";
                try {
                    // -d dumps the buffer and exits instead of streaming, -v time prefixes each
                    // line with a timestamp, and -t 70 limits output to the most recent 70 lines.
                    // If exec throws, the exception text becomes the log body and no process is
                    // read.
                    process = Runtime.getRuntime().exec("logcat -d -v time -t 70");       //显示最近70 片段的日志
                } catch (Exception e) {
                    logContent = PolyvSDKUtil.getExceptionFullMessage(e, -1);
                }

                // The error stream is read first; stdout is read only when the error stream
                // produced nothing, so a report holds one stream or the other, never both.
                if (process != null) {
                    //拿出当前进程的errorStream该输出流里的内容
                    logContent = readStreamToString(process.getErrorStream());      //获取错误流中的字符串
                    if (TextUtils.isEmpty(logContent)) {        //如果错误流中没有内容，那么获取输入流中的字符串
                        logContent = readStreamToString(process.getInputStream());
                    }
                }

                // Header line layout: timestamp, video id, play id and a fixed SDK version label,
                // separated by == runs. A null id is appended as the text null.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS", Locale.getDefault());
                StringBuilder sb = new StringBuilder();
                sb.append("============================")
                        .append(simpleDateFormat.format(new Date()))
                        .append("==")
                        .append(eVideoId)
                        .append("==")
                        .append(ePlayId)
                        .append("==")
                        .append("polyv-android-sdk2.7.2-20190311")
                        .append("==========================")
                        .append(SEPARATOR_CODE);
                // Title lines come before the first divider and detail lines between the two
                // dividers. Each line ends with CRLF, and the logcat text follows the second
                // divider.
                if (logTipsTitle != null) {
                    for (String info : logTipsTitle) {
                        sb.append(info).append(SEPARATOR_CODE);
                    }
                }
                sb.append("-------------------------------------------------").append(SEPARATOR_CODE);
                if (logTips != null) {
                    for (String info : logTips) {
                        sb.append(info).append(SEPARATOR_CODE);
                    }
                }
                sb.append("-------------------------------------------------").append(SEPARATOR_CODE);
                sb.append(logContent);

                // Stays -1 when the process never started or waiting failed. The value is only
                // printed in the success log lines. Waiting happens after the streams are drained,
                // since the dump has already ended by then.
                int exitValue = -1;
                if (process != null) {
                    try {
                        process.waitFor();
                        exitValue = process.exitValue();
                    } catch (Exception e) {
                        Log.e(TAG, PolyvSDKUtil.getExceptionFullMessage(e));
                    }
                }

                // Folder names use no zero padding and Calendar.MONTH is zero-based, hence the +
                // 1. For example, month index 2 and day 5 give a name ending in -3-5.
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(System.currentTimeMillis());
                String currentDay = calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.DAY_OF_MONTH);
                // Subtracting a day through Calendar rolls over month and year boundaries, so the
                // first day of a month yields the last day of the previous month as the kept older
                // folder.
                calendar.add(Calendar.DAY_OF_MONTH, -1);
                String oldDay = calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.DAY_OF_MONTH);

                // The same millisecond-based name is used in both the external and download
                // locations, so the two copies of one report have identical names.
                String fileName = "polyv_log_" + System.currentTimeMillis() + ".txt";

                // When no context is set, or the external files directory is missing, this block
                // is skipped entirely and the task goes straight to the download directory.
                if (mContext != null) {     //写入错误日志到外部应用目录，Android/data/$package_name/files/polyvlog
                    File externalRootFile = mContext.getExternalFilesDir(null);
                    if (externalRootFile != null && externalRootFile.exists()) {
                        File externalNewRootFile = new File(externalRootFile, "polyvlog");
                        // Any failure below in this block returns from run, so the
                        // download-directory copy is then never written and the report reaches the
                        // store only through appendErrorAndSend.
                        boolean success = false;
                        try {
                            //创建 Android/data/$package_name/files/polyvlog
                            success = PolyvDownloadDirUtil.mkdirs(externalNewRootFile);
                        } catch (Exception e) {
                            Log.e(TAG, PolyvSDKUtil.getExceptionFullMessage(e, -1));
                        }

                        if (!success) {
                            Log.e(TAG, "external root log dir not exists");
                            appendErrorAndSend(sb, "external root log dir not exists");
                            return;
                        }

                        // Pruning happens before today's folder is created. Every entry other than
                        // today's and yesterday's date folder is deleted, including plain files,
                        // and a failed deletion is ignored.
                        if (externalNewRootFile.exists()) {
                            String[] list = externalNewRootFile.list();
                            if (list != null) {
                                for (String name : list) {
                                    if (currentDay.equals(name) || oldDay.equals(name)) {
                                        continue;
                                    }
                                    deleteRecursively(new File(externalNewRootFile, name));
                                }
                            }
                            File externalTodayFile = new File(externalNewRootFile, currentDay);
                            try {
                                //创建 Android/data/$package_name/files/polyvlog/当前日期
                                success = PolyvDownloadDirUtil.mkdirs(externalTodayFile);
                            } catch (Exception e) {
                                Log.e(TAG, PolyvSDKUtil.getExceptionFullMessage(e, -1));
                                success = false;
                            }

                            if (!success) {
                                Log.e(TAG, "external today dir not exists");
                                appendErrorAndSend(sb, "external today dir not exists");
                                return;
                            }

                            // If the file already exists it is kept. The FileOutputStream below
                            // opens it without append and replaces its contents.
                            File externalLogFile = new File(externalTodayFile, fileName);
                            if (!externalLogFile.exists()) {
                                try {
                                    externalLogFile.createNewFile();

                                } catch (Exception e) {
                                    String error = PolyvSDKUtil.getExceptionFullMessage(e, -1);
                                    Log.e(TAG, error);
                                    appendErrorAndSend(sb, error);
                                    return;
                                }
                            }
                            //创建 Android/data/$package_name/files/polyvlog/当前日期/日志文件

                            FileOutputStream fos = null;
                            try {
                                fos = new FileOutputStream(externalLogFile);
                                // getBytes uses the platform default charset. A successful write
                                // here sends nothing to the store; that happens only after the
                                // download-directory copy.
                                fos.write(sb.toString().getBytes());
                                Log.i(TAG, "logcat exit value " + exitValue + ",外部存储目录错误日志保存在" + externalLogFile.getAbsolutePath() + "请查看");
                            } catch (Exception e) {
                                String error = PolyvSDKUtil.getExceptionFullMessage(e, -1);
                                Log.e(TAG, error);
                                appendErrorAndSend(sb, error);
                                return;        //返回
                            } finally {
                                if (fos != null) {
                                    try {
                                        fos.close();
                                    } catch (IOException e) {
                                        Log.e(TAG, PolyvSDKUtil.getExceptionFullMessage(e, -1));
                                    }
                                }
                            }
                        }
                    }
                }
                //写入错误日志到下载目录，并上传到ELog

                File root = PolyvSDKClient.getInstance().getDownloadDir();
                // Reached both after a successful external write and when the external step was
                // skipped. The download directory, its polyvlog folder and the dated folder are
                // created in that order, each failure ending the task with a report.
                if (root == null) {
                    Log.e(TAG, "download is null");
                    appendErrorAndSend(sb, "download is null");
                    return;
                }
                boolean success = false;
                try {
                    success = PolyvDownloadDirUtil.mkdirs(root);
                } catch (Exception e) {
                    Log.e(TAG, PolyvSDKUtil.getExceptionFullMessage(e, -1));
                }
                if (!success) {
                    Log.e(TAG, "download not exists");
                    appendErrorAndSend(sb, "download not exists");
                    return;
                }
                File logRoot = new File(root.getAbsolutePath(), "polyvlog");
                try {
                    success = PolyvDownloadDirUtil.mkdirs(logRoot);
                } catch (Exception e) {
                    Log.e(TAG, PolyvSDKUtil.getExceptionFullMessage(e, -1));
                    success = false;
                }
                if (!success) {
                    Log.e(TAG, "polyvlog not exists");
                    appendErrorAndSend(sb, "polyvlog not exists");
                    return;
                }
                // Today's folder is created before pruning, and the prune below keeps it by name,
                // so the new file's folder is never removed.
                File dayLogRoot = new File(logRoot, currentDay);
                try {
                    success = PolyvDownloadDirUtil.mkdirs(dayLogRoot);
                } catch (Exception e) {
                    Log.e(TAG, PolyvSDKUtil.getExceptionFullMessage(e, -1));
                    success = false;
                }
                if (!success) {
                    Log.e(TAG, "today not exists");
                    appendErrorAndSend(sb, "today not exists");
                    return;
                }
                File f = new File(dayLogRoot, fileName);
                if (!f.exists()) {
                    try {
                        f.createNewFile();

                    } catch (Exception e) {
                        String error = PolyvSDKUtil.getExceptionFullMessage(e, -1);
                        Log.e(TAG, error);
                        appendErrorAndSend(sb, error);
                        return;
                    }
                }
                //删除过期日志文件
                String[] list = logRoot.list();
                // Same rule as the external prune: only the folders named for today and yesterday
                // survive. Here it runs after the file is created, inside the polyvlog folder of
                // the download directory.
                if (list != null) {
                    for (String name : list) {
                        if (currentDay.equals(name) || oldDay.equals(name)) {
                            continue;
                        }
                        deleteRecursively(new File(logRoot, name));
                    }
                }
                FileOutputStream fos = null;
                try {
                    fos = new FileOutputStream(f);
                    // On success the report is sent to the store exactly once below. On failure it
                    // is sent through appendErrorAndSend, so each capture reaches the store one
                    // time either way.
                    fos.write(sb.toString().getBytes());
                } catch (Exception e) {
                    String error = PolyvSDKUtil.getExceptionFullMessage(e, -1);
                    Log.e(TAG, error);
                    appendErrorAndSend(sb, error);
                    return;
                } finally {
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (IOException e) {
                            Log.e(TAG, PolyvSDKUtil.getExceptionFullMessage(e, -1));
                        }
                    }
                }
                eLogStore.sendErrorLog(sb.toString());
                Log.i(TAG, "logcat exit value " + exitValue + ",错误日志保存在" + f.getAbsolutePath() + "请查看");
            }
        });
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="统计上报数据存储">
    public static void sendLogInfo(List<PolyvStaticsBase> polyvStaticsBaseList) {
        // A null or empty list starts no capture at all, so no logcat run and no files.
        if (polyvStaticsBaseList == null || polyvStaticsBaseList.isEmpty()) {
            return;
        }
        List<String> logInfo = new ArrayList<>();
        // The whole record list is serialized into one JSON string. It becomes the single title
        // line, written above the first divider.
        logInfo.add(PolyvSDKUtil.toJson(polyvStaticsBaseList));
        PolyvLogVideoLable polyvLogVideoLable = PolyvSDKClient.getInstance().getPolyvLogVideoLable();
        // Both branches pass the JSON as the title list and leave the detail list null. Without a
        // video label the two-list overload fills the ids with empty strings; with one, its video
        // and play ids go into the header.
        if (polyvLogVideoLable == null) {
            extractLogcat2File(null, logInfo);
        } else {
            extractLogcat2File(polyvLogVideoLable.getVideoId(), polyvLogVideoLable.getPlayId(), null, logInfo);
        }
    }

    /**
     * 设置上报实体的公共字段(imei、viewerId、userId、版本号)
     *
     * @param polyvStaticsBase 上报实体
     */
    private static void createBaseLog(PolyvStaticsBase polyvStaticsBase) {
        // Fills the shared fields from the SDK client singleton, overwriting any values already on
        // the record.
        polyvStaticsBase.setImei(PolyvSDKClient.getInstance().getImei());
        polyvStaticsBase.setViewerId(PolyvSDKClient.getInstance().getViewerId());
        polyvStaticsBase.setUserId(PolyvSDKClient.getInstance().getUserId());
        // Same version label as the report header, so reports and statistics records carry
        // matching version text.
        polyvStaticsBase.setVersion("polyv-android-sdk2.7.2-20190311");
    }
    // </editor-fold>
}
