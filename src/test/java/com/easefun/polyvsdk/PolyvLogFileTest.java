/*
 * Tests PolyvLogFile reports. A report built from a title section, tips and logcat is written to a
 * dated folder under both the app's external files dir and the download dir's polyvlog folder. The
 * report is also sent, and sending is observed through ShadowLog entries tagged PolyvELogStore.
 * setUp sets the context and download dir on shared singletons before each call.
 */
package com.easefun.polyvsdk;

import static org.junit.Assert.*;

import android.app.Application;
import com.easefun.polyvsdk.log.PolyvLogFile;
import com.easefun.polyvsdk.vo.log.PolyvStaticsBase;
import java.io.File;
import java.nio.file.Files;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PolyvLogFileTest {
    /**
     * Separator between the report's title section, tips section and logcat section: 49 dashes and
     * CRLF.
     */
    static final String DIV = "-".repeat(49) + "\r\n";
    Application app = RuntimeEnvironment.getApplication();
    File dl = new File(app.getCacheDir(), "dl");

    /** The reports PolyvELogStore got, once there are n (bounded wait: the log runs on its own thread). */
    public static List<String> sent(int n) throws InterruptedException {
        // Polls 200 times at 50 ms, about ten seconds; once n reports are seen it sleeps 100 ms
        // before reading again, so the returned list can hold more than n.
        for (int i = 0; i < 200; i++) {
            List<ShadowLog.LogItem> l = ShadowLog.getLogsForTag("PolyvELogStore");
            if (l.size() >= n) {
                Thread.sleep(100);
                List<String> r = new ArrayList<>();
                for (ShadowLog.LogItem it : ShadowLog.getLogsForTag("PolyvELogStore")) r.add(it.msg);
                return r;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no report");
    }

    /**
     * Calendar months are zero-based, hence the +1; no field is zero-padded, and the test expects
     * the writer's folders to be named the same way.
     */
    static String day(int back) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -back);
        return c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DAY_OF_MONTH);
    }

    @Before
    public void setUp() {
        PolyvLogFile.setContext(app);
        PolyvSDKClient.getInstance().setDownloadDir(dl);
    }

    @Test
    public void reportWrittenToBothDirsAndSentOldDaysRemoved() throws Exception {
        File ext = new File(app.getExternalFilesDir(null), "polyvlog"), mine = new File(dl, "polyvlog");
        // Creates a very old folder in each root plus yesterday's folder in the download one;
        // after the run both old folders are gone but yesterday's remains.
        for (File f : new File[]{new File(ext, "2000-1-1"), new File(mine, "2000-1-1"), new File(mine, day(1))}) f.mkdirs();
        PolyvLogFile.extractLogcat2File("v1", "p1", Arrays.asList("tip"), Arrays.asList("title"));
        String r = sent(1).get(0);
        // Limit -1 keeps a trailing empty section, so exactly three parts proves the report holds
        // two separators.
        String[] parts = r.split(DIV, -1);
        assertEquals(3, parts.length);
        assertTrue(parts[0], parts[0].contains("==v1==p1==") && parts[0].endsWith("\r\ntitle\r\n"));
        assertEquals("tip\r\n", parts[1]);
        assertFalse(parts[2].isEmpty());
        for (File root : new File[]{ext, mine}) {
            File[] files = new File(root, day(0)).listFiles();
            assertEquals(1, files.length);
            // The single file in today's folder holds exactly the text that was sent.
            assertEquals(r, new String(Files.readAllBytes(files[0].toPath())));
            assertFalse(new File(root, "2000-1-1").exists());
        }
        assertTrue(new File(mine, day(1)).exists());
    }

    @Test
    public void withoutDownloadDirReportStillSent() throws Exception {
        PolyvSDKClient.getInstance().setDownloadDir(null);
        PolyvLogFile.extractLogcat2File(Arrays.asList("tip"));
        assertTrue(sent(1).get(0).endsWith("download is null"));
    }

    @Test
    public void sendLogInfoPutsJsonInTitleAndEmptyListWritesNothing() throws Exception {
        // An empty list produces no report: only one report is seen and one file written, both
        // from the second call.
        PolyvLogFile.sendLogInfo(new ArrayList<PolyvStaticsBase>());
        PolyvStaticsBase s = new PolyvStaticsBase();
        s.setUserId("u1");
        PolyvLogFile.sendLogInfo(Arrays.asList(s));
        List<String> r = sent(1);
        assertEquals(1, r.size());
        // The statistics list is serialized to JSON and becomes the last line of the title
        // section.
        assertTrue(r.get(0).split(DIV)[0].endsWith("\r\n[{\"userId\":\"u1\"}]\r\n"));
        assertEquals(1, new File(dl, "polyvlog/" + day(0)).list().length);
    }
}
