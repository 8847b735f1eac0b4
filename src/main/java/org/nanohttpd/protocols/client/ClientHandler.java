/*
 * Serves one accepted client connection as a runnable. run takes the socket's output stream, gets
 * a fresh worker from the server's factory and wraps both streams in a RequestProcessor, then
 * calls execute repeatedly on that same processor until the socket closes. Any exception ends the
 * connection. Afterwards both streams and the socket are closed and the server's runner is told
 * this handler has finished.
 */
package org.nanohttpd.protocols.client;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.logging.Level;

import org.nanohttpd.protocols.client.worker.Worker;

/**
 *
 * http连接分发的类\链接的处理类
 * */
public class ClientHandler implements Runnable {

    private final HttpServer server;

    private final InputStream inputStream;
    
    private final Socket socket;

    public ClientHandler(HttpServer server, InputStream inputStream, Socket socket) {
        super();
        this.server = server;
        this.inputStream = inputStream;
        this.socket = socket;
    }

    /**
     * Lets other code close the input stream and socket; once the socket is closed, the loop in
     * run stops at its next check.
     */
    public void closeAll() {
        HttpServer.closeQuietly(inputStream);
        HttpServer.closeQuietly(socket);
    }

    @Override
    public void run() {
        OutputStream outputStream = null;
        try {
            outputStream = socket.getOutputStream();
            Worker worker = this.server.getWorkerFactory().create();
            RequestProcessor session =
                    new RequestProcessor(this.server, worker, this.inputStream, outputStream, this.socket
                            .getInetAddress());
            while (!this.socket.isClosed()/*让一个链接可以处理多个http请求*/) {
                session.execute();
            }
        } catch (Exception e) {
            // When the socket is closed by the client,
            // we throw our own SocketException
            // to break the "keep alive" loop above. If
            // the exception was anything other
            // than the expected SocketException OR a
            // SocketTimeoutException, print the
            // stacktrace
            if (!(e instanceof SocketException && "NanoHttpd Shutdown".equals(e.getMessage())) && !(e instanceof SocketTimeoutException)) {
                // Any failure leaves the loop for good, so one failed request ends the whole
                // connection.
                HttpServer.LOG.log(Level.SEVERE, "Communication with the client broken, or an bug in the handler code",
                        e);
            }
        } finally {
            HttpServer.closeQuietly(outputStream);
            HttpServer.closeQuietly(this.inputStream);
            HttpServer.closeQuietly(this.socket);
            this.server.runner.onFinished(ClientHandler.this);
        }
    }
}
