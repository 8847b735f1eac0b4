/*
 * Tests the offline-course screen through its views. Rows inserted into the GreenDao
 * PolyvDownloadInfo table fill two tabs, downloaded (已下载) and downloading (下载中), each an
 * ExpandableListView grouping lessons by course. Most helpers act on a view, idle the main looper
 * and return the visible text of the top-right and bottom bars, so edit-mode state is compared as
 * one string. The later tests serve real files from a stub server and run downloads, stepping the
 * looper until a condition holds; the @After method stops the downloads and the server.
 */
package com.elrono.app.polyv.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.easefun.polyvsdk.PolyvDownloaderManager;
import com.easefun.polyvsdk.PolyvSDKClient;
import com.easefun.polyvsdk.stub.VideoFileServer;
import com.easefun.polyvsdk.video.PolyvVideoView;
import com.elrono.app.R;
import com.elrono.app.database.GreenDaoManager;
import com.elrono.app.entitys.PolyvDownloadInfo;
import com.elrono.app.greendao.PolyvDownloadInfoDao;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OffCourseActivityTest {
    OffCourseActivity a;

    /**
     * Inserts one lesson at bitrate 2 with total 2048000; percent holds bytes done, and a row
     * whose percent equals total lists as downloaded. Course X gets id cX and title 课程X, and the
     * lesson is titled 第vid节.
     */
    void add(String vid, String course, int sort, long percent, String duration) {
        GreenDaoManager.getInstance().getNewSession().getPolyvDownloadInfoDao().insert(new PolyvDownloadInfo(null, vid, 2,
                duration, 2048000, percent, 2048000, "c" + course, "课程" + course, "第" + vid + "节", sort, "file:///none.png"));
    }

    void start() {
        // setup() runs create, start and resume; idling then lets posted loading work finish.
        a = Robolectric.buildActivity(OffCourseActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
    }

    ExpandableListView list(int page) {
        shadowOf(getMainLooper()).idle();
        // Each tab's fragment view is the list itself: page 0 downloaded, page 1 downloading.
        return (ExpandableListView) a.getSupportFragmentManager().getFragments().get(page).getView();
    }

    /**
     * Concatenates visible TextView texts depth-first, each followed by |; a hidden view
     * contributes nothing, children included, so collapsed rows and hidden labels drop out.
     */
    static String texts(View v) {
        if (v.getVisibility() != View.VISIBLE) return "";
        if (v instanceof TextView) return ((TextView) v).getText() + "|";
        String s = "";
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) s += texts(((ViewGroup) v).getChildAt(i));
        return s;
    }

    @Test
    public void launcherShowsTitleAndTabs() throws Exception {
        start();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT,
                a.getPackageManager().getActivityInfo(a.getComponentName(), 0).screenOrientation);
        assertEquals("离线下载", ((TextView) a.findViewById(R.id.title)).getText());
        TabLayout tabs = a.findViewById(R.id.tabLayout);
        assertEquals("已下载", tabs.getTabAt(0).getText());
        assertEquals("下载中", tabs.getTabAt(1).getText());
        tap(R.id.left_layout);
        assertTrue(a.isFinishing());
    }

    void sample() {
        // a1, a2 and b1 are complete, a3 is a quarter done (25 on the progress bar) and c1 is at
        // zero; durations are seconds, so 3725 shows as 01:02:05 and 125.5 as 02:05.
        add("a1", "A", 2, 2048000, "3725");
        add("a2", "A", 1, 2048000, "125.5");
        add("b1", "B", 1, 2048000, "59");
        add("a3", "A", 3, 512000, "10");
        add("c1", "C", 1, 0, "10");
        start();
    }

    String state() {
        return texts(a.findViewById(R.id.right_layout)) + texts(a.findViewById(R.id.bottom_layout));
    }

    /**
     * flat counts visible rows, headers included: on tab 0, 0 is course A, 1 is a2 (sort 1), 2 is
     * a1 and 3 is course B.
     */
    String click(int page, int flat) {
        ExpandableListView lv = list(page);
        lv.performItemClick(lv.getChildAt(flat), flat, lv.getItemIdAtPosition(flat));
        shadowOf(getMainLooper()).idle();
        return state();
    }

    String tap(int id) {
        a.findViewById(id).performClick();
        shadowOf(getMainLooper()).idle();
        return state();
    }

    String page(int i) {
        ((ViewPager) a.findViewById(R.id.viewPager)).setCurrentItem(i);
        shadowOf(getMainLooper()).idle();
        return state();
    }

    @Test
    public void listsGroupLessonsByCourse() {
        sample();
        ExpandableListView done = list(0);
        assertTrue(done.isGroupExpanded(0));
        assertFalse(done.isGroupExpanded(1));
        // Lessons are ordered by sort, so a2 precedes a1; only the first group is expanded, so b1
        // is not listed.
        assertEquals("课程A|共2节课程|第a2节|02:05|第a1节|01:02:05|课程B|共1节课程|", texts(done));
        ExpandableListView loading = list(1);
        assertTrue(loading.isGroupExpanded(0) && loading.isGroupExpanded(1));
        // Sizes use decimal units: 512000 shows as 512 kB and 2048000 as 2.05 MB.
        assertEquals("课程A|正在缓存1节课|第a3节|512 kB|/2.05 MB|暂停中|课程C|正在缓存1节课|第c1节|0 B|/2.05 MB|暂停中|",
                texts(loading));
        assertEquals(25, ((ProgressBar) loading.getChildAt(1).findViewById(R.id.progressbar)).getProgress());
    }

    @Test
    public void editOnEmptyTabsShowsToasts() {
        start();
        assertEquals("编辑|", tap(R.id.right_layout));
        assertEquals("暂无下载完成的课程", ShadowToast.getTextOfLatestToast());
        page(1);
        assertEquals("编辑|", tap(R.id.right_layout));
        assertEquals("暂无缓存中的课程", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void editModeSelectsLessonsAndCourses() {
        sample();
        // on is the edit bar with nothing or part selected; all is what it shows once every lesson
        // on the tab is selected.
        String on = "完成|全部选择|删除|", all = "完成|取消全选|删除|";
        assertEquals(on + "|", tap(R.id.right_layout));
        assertEquals(on + "(已选1) |", click(0, 1));
        assertEquals(R.drawable.lesson_down_select,
                shadowOf(list(0).getChildAt(1).findViewById(R.id.select_image).getBackground()).getCreatedFromResId());
        // Clicking a course header toggles all of its lessons, so selecting course B adds one and
        // deselecting course A removes two.
        assertEquals(on + "(已选2) |", click(0, 3));
        assertEquals(all + "(已选3) |", click(0, 2));
        assertEquals(on + "|", tap(R.id.all_select));
        assertEquals(all + "(已选3) |", tap(R.id.all_select));
        assertEquals(on + "(已选1) |", click(0, 0));
        assertEquals("编辑|", tap(R.id.right_layout));
        tap(R.id.right_layout);
        assertEquals(all + "(已选3) |", tap(R.id.all_select));
        assertEquals("编辑|", page(1)); // a tab switch leaves edit mode; the label no longer stays 取消全选
        assertEquals(on + "|", tap(R.id.right_layout));
        // On tab 1 the flat rows are A, a3, C and c1, so these clicks select a3 via its course and
        // then c1.
        assertEquals(on + "(已选1) |", click(1, 0));
        assertEquals(all + "(已选2) |", click(1, 3));
    }

    @Test
    public void deleteRemovesSelectedLessons() throws Exception {
        sample();
        tap(R.id.right_layout);
        // Deleting with nothing selected only shows a toast.
        tap(R.id.delete_layout);
        assertEquals("请选择要删除的课程", ShadowToast.getTextOfLatestToast());
        click(0, 1);
        // Deleting also removes the video file named vid_bitrate.mp4 in the download dir, so one
        // is created first to check its removal.
        File a2 = new File(PolyvSDKClient.getInstance().getDownloadDir(), "a2_2.mp4");
        a2.getParentFile().mkdirs();
        assertTrue(a2.createNewFile());
        // Edit mode stays after a partial delete, with the selection count cleared.
        assertEquals("完成|全部选择|删除||", tap(R.id.delete_layout));
        PolyvDownloadInfoDao dao = GreenDaoManager.getInstance().getNewSession().getPolyvDownloadInfoDao();
        assertEquals(0, dao.queryBuilder().where(PolyvDownloadInfoDao.Properties.Vid.eq("a2")).count());
        assertFalse(a2.exists());
        assertEquals("课程A|共1节课程|第a1节|01:02:05|课程B|共1节课程|", texts(list(0)));
        tap(R.id.all_select);
        // Deleting every lesson on the tab leaves edit mode; a3 and c1 remain in the table.
        assertEquals("编辑|", tap(R.id.delete_layout));
        assertEquals(2, dao.count());
        assertEquals("", texts(list(0)));
        page(1);
        tap(R.id.right_layout);
        click(1, 1);
        assertEquals("完成|全部选择|删除||", tap(R.id.delete_layout));
        // Deleting a3 leaves only c1, so vid plus count reads c11.
        assertEquals("c11", dao.loadAll().get(0).getVid() + dao.count());
        assertEquals("课程C|正在缓存1节课|第c1节|0 B|/2.05 MB|暂停中|", texts(list(1)));
    }

    @Test
    public void tappingDownloadedLessonPlaysIt() {
        sample();
        // Outside edit mode, tapping a downloaded lesson starts PlayVideoActivity instead of
        // selecting it.
        click(0, 1);
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(PlayVideoActivity.class.getName(), intent.getComponent().getClassName());
        PlayVideoActivity play = Robolectric.buildActivity(PlayVideoActivity.class, intent).setup().get();
        assertEquals("第a2节", ((TextView) play.findViewById(R.id.title)).getText());
        PolyvVideoView video = play.findViewById(R.id.videoView);
        // The intent carries vid, bitrate 2 and a local-only flag, which the player passes to its
        // video view.
        assertEquals("a2 2 true", video.getCurrentVid() + " " + video.getBitRate() + " " + video.isMustFromLocal());
        play.findViewById(R.id.left_layout).performClick();
        assertTrue(play.isFinishing());
    }

    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    VideoFileServer server;

    static PolyvDownloadInfoDao dao() {
        return GreenDaoManager.getInstance().getNewSession().getPolyvDownloadInfoDao();
    }

    /** lessons of one course sorted by their digit, served by a stub server (none for an f vid); their 下载中 rows */
    View[] rows(String course, String... vids) throws Exception {
        for (String vid : vids) {
            // A char argument widens to int, so the vid's digit character orders the lessons; the
            // server files are 100000 bytes, although each row claims 2048000.
            add(vid, course, vid.charAt(1), 0, "10");
            if (vid.charAt(0) != 'f') Files.write(tmp.getRoot().toPath().resolve(vid + "_2.mp4"), new byte[100000]);
        }
        server = new VideoFileServer("127.0.0.1", 0, tmp.getRoot());
        server.start();
        // Set before start() so downloads launched from the screen use this server.
        PolyvSDKClient.getInstance().setVideoServer("http://127.0.0.1:" + server.getListeningPort() + "/");
        start();
        page(1);
        View[] r = new View[vids.length];
        // Child 0 is the course header, so lesson rows start at 1.
        for (int i = 0; i < r.length; i++) r[i] = list(1).getChildAt(i + 1);
        return r;
    }

    static String play(View row) {
        // The row text is read without idling, so the label the click sets at once is what is
        // returned.
        row.findViewById(R.id.play_state_layout).performClick();
        return texts(row);
    }

    /** runs main-thread tasks one by one while the downloads go on, until done */
    static void until(BooleanSupplier done) throws InterruptedException {
        // Up to 3000 rounds: runs one queued main-thread task at a time, or sleeps 5 ms when none
        // is queued, so download threads can post progress.
        for (int i = 0; i < 3000 && !done.getAsBoolean(); i++)
            if (shadowOf(getMainLooper()).isIdle()) Thread.sleep(5);
            else shadowOf(getMainLooper()).runOneTask();
        assertTrue(done.getAsBoolean());
    }

    @After
    public void stopDownloads() {
        // Only rows() sets server; clearing each row's downloader stops those still running before
        // the server goes away.
        if (server == null) return;
        for (PolyvDownloadInfo i : dao().loadAll()) PolyvDownloaderManager.clearPolyvDownload(i.getVid(), i.getBitrate());
        server.stop();
    }

    @Test
    public void downloadShowsProgressThenMovesToDownloaded() throws Exception {
        View row = rows("D", "d1")[0];
        assertEquals("第d1节|0 B|/2.05 MB|下载中|", play(row));
        ProgressBar bar = row.findViewById(R.id.progressbar);
        until(() -> dao().loadAll().get(0).getPercent() > 0);
        PolyvDownloadInfo info = dao().loadAll().get(0);
        assertEquals(100000, info.getTotal());
        assertTrue(info.getPercent() < 100000);
        // The bar shows the bytes done as a percent of the real total, integer-divided.
        assertEquals(info.getPercent() * 100 / 100000, bar.getProgress());
        assertTrue(texts(row).endsWith("/2.05 MB|下载中|"));
        until(() -> "第d1节下载成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(100000, dao().loadAll().get(0).getPercent());
        assertEquals(100000, new File(PolyvSDKClient.getInstance().getDownloadDir(), "d1_2.mp4").length());
        // On success the lesson leaves the downloading tab and appears as downloaded with 10
        // seconds shown as 00:10.
        assertEquals("", texts(list(1)));
        assertEquals("课程D|共1节课程|第d1节|00:10|", texts(list(0)));
    }

    @Test
    public void pausedAndWaitingLessons() throws Exception {
        View[] r = rows("P", "p1", "p2", "p3");
        // Only one download runs at a time: p1 starts and p2 and p3 wait; pausing p1 lets p2
        // start.
        assertTrue(play(r[0]).endsWith("|下载中|"));
        assertTrue(play(r[1]).endsWith("|等待中|"));
        assertTrue(play(r[2]).endsWith("|等待中|"));
        assertEquals("第p1节|0 B|/2.05 MB|暂停中|", play(r[0]));
        until(() -> texts(r[1]).endsWith("|下载中|"));
        assertFalse(ShadowToast.showedToast("第p2节下载成功"));
        // p3 succeeds only after p2 has, while the paused p1 stays in the downloading tab.
        until(() -> ShadowToast.showedToast("第p3节下载成功"));
        assertTrue(ShadowToast.showedToast("第p2节下载成功"));
        assertEquals("课程P|正在缓存1节课|第p1节|0 B|/2.05 MB|暂停中|", texts(list(1)));
        assertEquals("课程P|共2节课程|第p2节|00:10|第p3节|00:10|", texts(list(0)));
    }

    @Test
    public void lessonThatFinishesInEditModeIsNoLongerSelected() throws Exception {
        View[] r = rows("E", "e1", "e2");
        tap(R.id.right_layout);
        // Selects e1; when it finishes it leaves the selection, so the later delete removes
        // nothing and both rows remain.
        assertEquals("完成|全部选择|删除|(已选1) |", click(1, 1));
        play(r[0]);
        until(() -> "第e1节下载成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("完成|全部选择|删除||", state());
        tap(R.id.delete_layout);
        assertEquals(2, dao().count());
    }

    @Test
    public void missingVideoFails() throws Exception {
        // f1 has no file on the server, so the download fails with code 20001, shown in a dialog
        // and on the row.
        View row = rows("F", "f1")[0];
        play(row);
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("第f1节下载失败，服务器上没有该视频(error code 20001)", shadowOf(dialog).getMessage());
        assertEquals("第f1节|0 B|/2.05 MB|下载失败|", texts(row));
    }
}
