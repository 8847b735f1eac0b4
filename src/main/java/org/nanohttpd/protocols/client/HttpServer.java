/*
 * Listens on a port and passes each accepted socket to a ClientHandler, which the runner runs on
 * its own thread. start binds the socket and then starts the accept thread. stop closes the
 * socket, which ends the accept loop, closes the connections still open, and then waits for the
 * listener thread. The inner Protocol is never started itself; it only supplies NanoHTTPD
 * sessions, and its serve passes each request on to this class.
 */
package org.nanohttpd.protocols.client;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.nanohttpd.protocols.client.worker.WorkerFactory;

import fi.iki.elonen.NanoHTTPD;

/**
 * http服务：监听端口，把每个链接交给一个ClientHandler，由runner在各自的线程里运行。
 * 请求的解析与响应的发送用NanoHTTPD的HTTPSession（见RequestProcessor），子类在serve里作答。
 */
public abstract class HttpServer {

    public static final Logger LOG = Logger.getLogger(HttpServer.class.getName());

    /**
     * When null, start binds to every local address.
     */
    private final String hostname;

    private final int myPort;

    /**
     * volatile because getListeningPort may run on a thread other than the one that called start.
     */
    private volatile ServerSocket myServerSocket;

    private Thread myThread;

    final ClientRunner runner = new ClientRunner();

    private final WorkerFactory workerFactory = new WorkerFactory();

    /** 请求解析与响应所用的NanoHTTPD，它的serve转给本服务的serve */
    final Protocol protocol;

    public HttpServer(String hostname, int port) {
        this.hostname = hostname;
        this.myPort = port;
        this.protocol = new Protocol(hostname, port);
    }

    class Protocol extends NanoHTTPD {

        Protocol(String hostname, int port) {
            super(hostname, port);
        }

        /** NanoHTTPD的HTTPSession：execute()读一个请求，交给serve，发出响应 */
        IHTTPSession newSession(TempFileManager worker, InputStream inputStream, OutputStream outputStream,
                                InetAddress inetAddress) {
            // HTTPSession is an inner class of NanoHTTPD, so each session is bound to this
            // Protocol, and its requests reach serve below.
            return new HTTPSession(worker, inputStream, outputStream, inetAddress);
        }

        @Override
        public Response serve(IHTTPSession session) {
            return HttpServer.this.serve(session);
        }
    }

    /** 回答一个请求 */
    protected abstract NanoHTTPD.Response serve(NanoHTTPD.IHTTPSession session);

    /**
     * A null argument is ignored. A failure to close is logged, not thrown, so stop can go on.
     */
    public static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException e) {
            LOG.log(Level.SEVERE, "Could not close", e);
        }
    }

    public WorkerFactory getWorkerFactory() {
        return workerFactory;
    }

    /** 实际监听的端口，未启动时为-1 */
    public int getListeningPort() {
        // Returns -1 before start. After binding to port 0 it returns the port the system picked.
        return myServerSocket == null ? -1 : myServerSocket.getLocalPort();
    }

    public void start() throws IOException {
        final ServerSocket serverSocket = new ServerSocket();
        // Must be set before bind; it lets a restart rebind a port whose old connections are still
        // closing.
        serverSocket.setReuseAddress(true);
        serverSocket.bind(hostname != null ? new InetSocketAddress(hostname, myPort) : new InetSocketAddress(myPort));
        // Stored before the thread starts so that getListeningPort and stop can see the socket at
        // once.
        myServerSocket = serverSocket;
        myThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The loop ends only when stop closes the socket: the blocked accept then throws,
                // and this check fails.
                while (!serverSocket.isClosed()) {
                    try {
                        Socket socket = serverSocket.accept();
                        // A read timeout keeps an idle client from holding its thread forever.
                        socket.setSoTimeout(NanoHTTPD.SOCKET_READ_TIMEOUT);
                        runner.exec(new ClientHandler(HttpServer.this, socket.getInputStream(), socket));
                    } catch (IOException e) {
                        // The failed accept after stop, and errors on single connections, are
                        // logged at FINE and do not end the loop.
                        LOG.log(Level.FINE, "Communication with the client broken", e);
                    }
                }
            }
        }, "HttpServer Listener");
        myThread.setDaemon(true);
        myThread.start();
    }

    public void stop() {
        // Closing the socket first unblocks accept, so the join below can return.
        closeQuietly(myServerSocket);
        runner.closeAll();
        // myThread is null if stop is called before start.
        if (myThread != null) {
            try {
                myThread.join();
            } catch (InterruptedException e) {
                // Restores the interrupt flag so the caller can still see it.
                Thread.currentThread().interrupt();
            }
        }
    }
}
