/*
 * Makes a new Worker on each call, rooted at the JVM's temp directory.
 */
package org.nanohttpd.protocols.client.worker;

import java.io.File;

/**
 * 为每个链接创建一个Worker，临时文件放在java.io.tmpdir下。
 */
public class WorkerFactory {

    public Worker create() {
        return new Worker(new File(System.getProperty("java.io.tmpdir")));
    }
}
