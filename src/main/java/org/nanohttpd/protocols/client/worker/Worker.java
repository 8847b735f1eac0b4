/*
 * Temp-file manager for one connection. createTempFile makes a file in tmpdir and remembers it,
 * and clear deletes every remembered file and forgets them all.
 */
package org.nanohttpd.protocols.client.worker;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import org.nanohttpd.protocols.client.HttpServer;

import fi.iki.elonen.NanoHTTPD;

/**
 * 一个链接的临时文件管理：请求体写入的临时文件在每个请求之后删除。
 */
public class Worker implements NanoHTTPD.TempFileManager {

    private final File tmpdir;

    private final List<NanoHTTPD.TempFile> tempFiles = new ArrayList<>();

    public Worker(File tmpdir) {
        this.tmpdir = tmpdir;
    }

    @Override
    public void clear() {
        for (NanoHTTPD.TempFile file : tempFiles) {
            try {
                // A failed delete is logged and the loop moves on, so one bad file does not keep
                // the rest.
                file.delete();
            } catch (Exception e) {
                HttpServer.LOG.log(Level.WARNING, "could not delete file ", e);
            }
        }
        // Emptied even when some deletes failed, so those files are not tried again.
        tempFiles.clear();
    }

    @Override
    public NanoHTTPD.TempFile createTempFile(String filenameHint) throws Exception {
        NanoHTTPD.TempFile tempFile = new NanoHTTPD.DefaultTempFile(tmpdir);
        tempFiles.add(tempFile);
        return tempFile;
    }
}
