/*
 * Makes sure a download directory exists before files are written into it.
 */
package com.easefun.polyvsdk.util;

import java.io.File;

/**
 * 下载目录的工具类
 */
public class PolyvDownloadDirUtil {

    /**
     * 创建目录（包括父目录）
     *
     * @return 目录已存在或创建成功
     */
    public static boolean mkdirs(File dir) {
        // An existing directory returns true without calling mkdirs; a path that is an existing
        // plain file gives false.
        return dir.isDirectory() || dir.mkdirs();
    }
}
