/*
 * Wraps why a download failed as one ErrorType, each with a fixed numeric code; PolyvDownloader
 * creates one for each onDownloadFail call.
 */
package com.easefun.polyvsdk;

/**
 * 下载失败的原因
 */
public class PolyvDownloaderErrorReason {
    private final ErrorType type;

    public PolyvDownloaderErrorReason(ErrorType type) {
        this.type = type;
    }

    public ErrorType getType() {
        return type;
    }

    public enum ErrorType {
        /** 下载目录未设置或无法创建 */
        DOWNLOAD_DIR_IS_NULL(10001),
        /** 服务器上没有该视频（404） */
        NOT_FOUND(20001),
        /** 服务器拒绝或出错（404以外的非200响应） */
        SERVER_ERROR(20002),
        /** 连接或读取失败 */
        NETWORK_ERROR(20003),
        /** 视频文件写入失败 */
        WRITE_FILE_ERROR(30001);

        /**
         * Fixed per constant by its declaration and returned unchanged by getCode.
         */
        private final int code;

        ErrorType(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }
}
