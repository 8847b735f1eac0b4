/*
 * Builds one NanoHTTPD session for one connection's streams and temp-file worker, through the
 * server's Protocol; execute hands a single round of that session to NanoHTTPD.
 */
package org.nanohttpd.protocols.client;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;

import org.nanohttpd.protocols.client.worker.Worker;

import fi.iki.elonen.NanoHTTPD;

/**
 * 一个链接上的请求处理：每次execute()读一个请求、交给服务作答并发出响应（NanoHTTPD的HTTPSession）。
 * 客户端关闭链接或不再keep-alive时抛出SocketException("NanoHttpd Shutdown")。
 */
public class RequestProcessor {

    private final NanoHTTPD.IHTTPSession session;

    public RequestProcessor(HttpServer server, Worker worker, InputStream inputStream, OutputStream outputStream,
                            InetAddress inetAddress) {
        // Creating the session through the server's Protocol makes its requests reach that
        // server's serve.
        this.session = server.protocol.newSession(worker, inputStream, outputStream, inetAddress);
    }

    public void execute() throws IOException {
        session.execute();
    }
}
