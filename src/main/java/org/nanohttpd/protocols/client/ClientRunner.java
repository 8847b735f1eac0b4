/*
 * Runs each client handler on its own daemon thread, and keeps the running handlers so that
 * closeAll can reach them.
 */
package org.nanohttpd.protocols.client;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 每个ClientHandler在自己的线程里运行；runner记着正在运行的，onFinished时忘掉它。
 */
public class ClientRunner {

    /**
     * The list is synchronized because exec and onFinished are called from different threads.
     */
    final List<ClientHandler> running = Collections.synchronizedList(new ArrayList<ClientHandler>());

    public void exec(ClientHandler clientHandler) {
        running.add(clientHandler);
        Thread t = new Thread(clientHandler, "HttpServer Request Processor");
        // Daemon threads do not keep the process alive after other threads end.
        t.setDaemon(true);
        t.start();
    }

    public void onFinished(ClientHandler clientHandler) {
        running.remove(clientHandler);
    }

    /** 关闭所有仍在运行的链接 */
    public void closeAll() {
        // Iterates over a copy, because the synchronized list is not locked while it is iterated
        // and onFinished may remove handlers from other threads meanwhile.
        for (ClientHandler clientHandler : new ArrayList<>(running)) {
            clientHandler.closeAll();
        }
    }
}
