/*
 * Maps the download SDK's error type to a message for the user. Any type not listed gets the
 * general failure text.
 */
package com.elrono.app.polyv.util;

import com.easefun.polyvsdk.PolyvDownloaderErrorReason;

/**
 * 下载错误类型对应的提示文字
 */
public class PolyvErrorMessageUtils {
    public static String getDownloaderErrorMessage(PolyvDownloaderErrorReason.ErrorType errorType) {
        // Switching on a null errorType throws NullPointerException.
        switch (errorType) {
            case DOWNLOAD_DIR_IS_NULL:
                return "下载失败，下载目录不可用";
            case NOT_FOUND:
                return "下载失败，服务器上没有该视频";
            case SERVER_ERROR:
                return "下载失败，服务器出错";
            case NETWORK_ERROR:
                return "下载失败，网络异常";
            case WRITE_FILE_ERROR:
                return "下载失败，视频文件写入失败";
            default:
                return "下载失败";
        }
    }
}
