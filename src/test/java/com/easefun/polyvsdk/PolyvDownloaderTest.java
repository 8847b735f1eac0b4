/*
 * Tests the SDK downloader against a local stub HTTP server that serves three 20000-byte files
 * named vid_1.mp4. Each test gets a downloader from PolyvDownloaderManager by vid and bitrate 1
 * and attaches an Events recorder as its start and progress listener. It then starts the
 * downloader and pumps the Robolectric main looper until an expected event string appears. setUp
 * points the shared PolyvSDKClient singleton at the download dir and the server URL before any
 * download starts; tests change that shared state as they go.
 */
package com.easefun.polyvsdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import com.easefun.polyvsdk.download.listener.IPolyvDownloaderProgressListener;
import com.easefun.polyvsdk.download.listener.IPolyvDownloaderStartListener;
import com.easefun.polyvsdk.stub.VideoFileServer;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PolyvDownloaderTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private VideoFileServer server;
    private File dir;

    @Before
    public void setUp() throws Exception {
        File root = tmp.newFolder();
        // Each file is 20000 zero bytes, which is the size later asserted as "20000/20000" and as
        // the file length; the vids "missing" and "x" have no file.
        for (String vid : new String[] {"a", "b", "c"}) Files.write(new File(root, vid + "_1.mp4").toPath(), new byte[20000]);
        // Port 0 lets the system pick a free port, which getListeningPort reads back to build the
        // server URL.
        server = new VideoFileServer("127.0.0.1", 0, root);
        server.start();
        dir = new File(tmp.getRoot(), "dl");
        PolyvSDKClient.getInstance().setDownloadDir(dir);
        PolyvSDKClient.getInstance().setVideoServer("http://127.0.0.1:" + server.getListeningPort() + "/");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void downloadsWithProgressOrFails() {
        Events a = start("a");
        assertTrue(a.d.isDownloading());
        a.await("success");
        assertEquals("start", a.get(0));
        // The last event is "success", so the one before it must be the final progress callback,
        // where current equals total.
        assertEquals("20000/20000", a.get(a.size() - 2));
        assertEquals(20000, new File(dir, "a_1.mp4").length());
        assertFalse(a.d.isDownloading());
        // clearPolyvDownload returns the very instance getPolyvDownloader handed out, so the
        // manager had cached it; after clearing, a new instance is created.
        assertSame(a.d, PolyvDownloaderManager.clearPolyvDownload("a", 1));
        assertTrue(a.d.deleteVideo());
        assertFalse(new File(dir, "a_1.mp4").exists());
        assertNotSame(a.d, PolyvDownloaderManager.getPolyvDownloader("a", 1));

        // A vid the server has no file for fails with code 20001; with a null download dir, even a
        // file the server has fails with 10001.
        start("missing").await("fail 20001");
        PolyvSDKClient.getInstance().setDownloadDir(null);
        start("b").await("fail 10001");
    }

    @Test
    public void othersWaitUntilOneEndsAndStopEndsThem() {
        // Four downloads started together: only a runs and the rest queue in the manager.
        Events a = start("a"), b = start("b"), c = start("c"), x = start("x");
        assertTrue(a.d.isDownloading());
        assertTrue(PolyvDownloaderManager.isWaitingDownload("b", 1) && PolyvDownloaderManager.isWaitingDownload("x", 1));
        // Stopping a queued downloader removes it from the queue without firing any event, which
        // is why x stays empty at the end.
        x.d.stop();
        assertFalse(PolyvDownloaderManager.isWaitingDownload("x", 1));
        // Stopping the running download lets the first queued one, b, start while c keeps waiting;
        // c only starts after b ends.
        a.d.stop();
        assertFalse(a.d.isDownloading());
        assertTrue(b.d.isDownloading() && PolyvDownloaderManager.isWaitingDownload("c", 1));
        b.await("success");
        c.await("success");
        assertEquals("start", c.get(0));
        assertTrue(a.isEmpty() && x.isEmpty());
    }

    private Events start(String vid) {
        Events e = new Events(PolyvDownloaderManager.getPolyvDownloader(vid, 1));
        e.d.start(RuntimeEnvironment.getApplication());
        return e;
    }

    /**
     * Runs main-looper tasks repeatedly for the given wall-clock time, yielding between rounds so
     * download threads can post their callbacks.
     */
    private static void idle(long millis) {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
    }

    /**
     * Records each listener callback as a string in call order, so tests assert on the list; the
     * constructor registers it on the downloader.
     */
    private static class Events extends ArrayList<String>
            implements IPolyvDownloaderProgressListener, IPolyvDownloaderStartListener {
        final PolyvDownloader d;

        Events(PolyvDownloader d) {
            this.d = d;
            d.setPolyvDownloadProressListener(this);
            d.setPolyvDownloadStartListener(this);
        }

        void await(String event) {
            // Waits at most 1000 rounds of 10 ms, about ten seconds, then fails with the recorded
            // events as the message.
            for (int i = 0; i < 1000 && !contains(event); i++) idle(10);
            assertTrue(this + "", contains(event));
        }

        public void onStart() { add("start"); }
        public void onDownload(long current, long total) { add(current + "/" + total); }
        public void onDownloadSuccess() { add("success"); }
        public void onDownloadFail(PolyvDownloaderErrorReason r) { add("fail " + r.getType().getCode()); }
    }
}
