/*
 * Checks the stub HTTP server over one raw keep-alive socket. Three requests on the same
 * connection get a file, a JSON file picked by the query, and a 404, while the runner holds
 * exactly one handler. After the socket closes, that handler is removed from the runner.
 */
package org.nanohttpd.protocols.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.easefun.polyvsdk.stub.VideoFileServer;
import java.io.File;
import java.io.InputStream;
import java.net.Socket;
import java.nio.file.Files;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class HttpServerTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void keepAliveRequestsAnsweredAndHandlerForgottenOnClose() throws Exception {
        File root = tmp.getRoot();
        Files.write(new File(root, "v_1.mp4").toPath(), "video".getBytes());
        // A request to /uc/exam/get with vid=q1 is served from q1.json in this folder.
        new File(root, "uc/exam/get").mkdirs();
        Files.write(new File(root, "uc/exam/get/q1.json").toPath(), "[]".getBytes());
        HttpServer server = new VideoFileServer("127.0.0.1", 0, root);
        server.start();
        try (Socket s = new Socket("127.0.0.1", server.getListeningPort())) {
            s.setSoTimeout(5000);
            assertEquals("HTTP/1.1 200 OK|video", get(s, "/v_1.mp4"));
            assertEquals("HTTP/1.1 200 OK|[]", get(s, "/uc/exam/get?vid=q1"));
            assertTrue(get(s, "/none.mp4").startsWith("HTTP/1.1 404"));
            assertEquals(1, server.runner.running.size());
        }
        // Waits up to about five seconds for the server side to notice the close.
        for (int i = 0; i < 500 && !server.runner.running.isEmpty(); i++) Thread.sleep(10);
        assertTrue(server.runner.running.isEmpty());
        server.stop();
    }

    /**
     * Reads the status line and headers up to the blank line, then exactly Content-Length bytes,
     * so the next response on the socket starts cleanly; with no length header the body is empty.
     */
    private static String get(Socket s, String path) throws Exception {
        s.getOutputStream().write(("GET " + path + " HTTP/1.1\r\nHost: 127.0.0.1\r\n\r\n").getBytes());
        InputStream in = s.getInputStream();
        String status = line(in).trim();
        int length = 0;
        for (String h; !(h = line(in)).isEmpty(); ) {
            // 15 is the length of "content-length:".
            if (h.toLowerCase().startsWith("content-length:")) length = Integer.parseInt(h.substring(15).trim());
        }
        return status + "|" + new String(in.readNBytes(length));
    }

    /**
     * Reads up to LF, dropping CR, and stops at end of stream.
     */
    private static String line(InputStream in) throws Exception {
        StringBuilder b = new StringBuilder();
        for (int c; (c = in.read()) != '\n' && c != -1; ) if (c != '\r') b.append((char) c);
        return b.toString();
    }
}
