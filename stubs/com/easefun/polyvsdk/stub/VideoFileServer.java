package com.easefun.polyvsdk.stub;

import org.nanohttpd.protocols.client.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

import fi.iki.elonen.NanoHTTPD;

/**
 * STAND-IN for the vendor's video and question server (not available here): a small file server on the
 * project's own HttpServer serving a folder. GET /a/b answers the file root/a/b; a request with the query
 * parameter vid=V answers root/a/b/V.json (so /uc/exam/get?vid=V serves root/uc/exam/get/V.json).
 * Missing files get 404. Run: main(folder [port]).
 */
public class VideoFileServer extends HttpServer {

    private final File root;

    /** port 0 = any free port */
    public VideoFileServer(String host, int port, File root) {
        super(host, port);
        this.root = root;
    }

    @Override
    protected NanoHTTPD.Response serve(NanoHTTPD.IHTTPSession session) {
        String vid = session.getParms().get("vid");
        String path = vid == null ? session.getUri() : session.getUri() + "/" + vid + ".json";
        File file = new File(root, path);
        try {
            if (file.isFile()) {
                String mime = path.endsWith(".json") ? "application/json" : "video/mp4";
                return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, mime,
                        new FileInputStream(file), file.length());
            }
        } catch (FileNotFoundException ignored) {
            // answered as missing below
        }
        return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.NOT_FOUND, NanoHTTPD.MIME_PLAINTEXT,
                "Not Found: " + path);
    }

    /** args: folder [port]; serves the folder on 127.0.0.1 until killed */
    public static void main(String[] args) throws Exception {
        File root = new File(args[0]);
        VideoFileServer server = new VideoFileServer("127.0.0.1", args.length > 1 ? Integer.parseInt(args[1]) : 8080, root);
        server.start();
        System.out.println("Serving " + root.getAbsolutePath() + " on http://127.0.0.1:" + server.getListeningPort() + "/");
        Thread.currentThread().join();
    }
}
