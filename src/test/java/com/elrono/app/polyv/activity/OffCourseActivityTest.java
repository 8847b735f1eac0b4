package com.elrono.app.polyv.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.easefun.polyvsdk.video.PolyvVideoView;
import com.elrono.app.R;
import com.elrono.app.database.GreenDaoManager;
import com.elrono.app.entitys.PolyvDownloadInfo;
import com.elrono.app.greendao.PolyvDownloadInfoDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OffCourseActivityTest {
    OffCourseActivity a;

    void add(String vid, String course, int sort, long percent, String duration) {
        GreenDaoManager.getInstance().getNewSession().getPolyvDownloadInfoDao().insert(new PolyvDownloadInfo(null, vid, 2,
                duration, 2048000, percent, 2048000, "c" + course, "课程" + course, "第" + vid + "节", sort, "file:///none.png"));
    }

    void start() {
        a = Robolectric.buildActivity(OffCourseActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
    }

    ExpandableListView list(int page) {
        shadowOf(getMainLooper()).idle();
        return (ExpandableListView) a.getSupportFragmentManager().getFragments().get(page).getView();
    }

    static String texts(View v) {
        if (v.getVisibility() != View.VISIBLE) return "";
        if (v instanceof TextView) return ((TextView) v).getText() + "|";
        String s = "";
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) s += texts(((ViewGroup) v).getChildAt(i));
        return s;
    }

    @Test
    public void launcherShowsTitleAndTabs() {
        start();
        assertEquals("离线下载", ((TextView) a.findViewById(R.id.title)).getText());
        TabLayout tabs = a.findViewById(R.id.tabLayout);
        assertEquals("已下载", tabs.getTabAt(0).getText());
        assertEquals("下载中", tabs.getTabAt(1).getText());
        tap(R.id.left_layout);
        assertTrue(a.isFinishing());
    }

    void sample() {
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
        assertEquals("课程A|共2节课程|第a2节|02:05|第a1节|01:02:05|课程B|共1节课程|", texts(done));
        ExpandableListView loading = list(1);
        assertTrue(loading.isGroupExpanded(0) && loading.isGroupExpanded(1));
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
        String on = "完成|全部选择|删除|", all = "完成|取消全选|删除|";
        assertEquals(on + "|", tap(R.id.right_layout));
        assertEquals(on + "(已选1) |", click(0, 1));
        assertEquals(R.drawable.lesson_down_select,
                shadowOf(list(0).getChildAt(1).findViewById(R.id.select_image).getBackground()).getCreatedFromResId());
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
        assertEquals(on + "(已选1) |", click(1, 0));
        assertEquals(all + "(已选2) |", click(1, 3));
    }

    @Test
    public void deleteRemovesSelectedLessons() {
        sample();
        tap(R.id.right_layout);
        tap(R.id.delete_layout);
        assertEquals("请选择要删除的课程", ShadowToast.getTextOfLatestToast());
        click(0, 1);
        assertEquals("完成|全部选择|删除||", tap(R.id.delete_layout));
        PolyvDownloadInfoDao dao = GreenDaoManager.getInstance().getNewSession().getPolyvDownloadInfoDao();
        assertEquals(0, dao.queryBuilder().where(PolyvDownloadInfoDao.Properties.Vid.eq("a2")).count());
        assertEquals("课程A|共1节课程|第a1节|01:02:05|课程B|共1节课程|", texts(list(0)));
        tap(R.id.all_select);
        assertEquals("编辑|", tap(R.id.delete_layout));
        assertEquals(2, dao.count());
        assertEquals("", texts(list(0)));
        page(1);
        tap(R.id.right_layout);
        click(1, 1);
        assertEquals("完成|全部选择|删除||", tap(R.id.delete_layout));
        assertEquals("c11", dao.loadAll().get(0).getVid() + dao.count());
        assertEquals("课程C|正在缓存1节课|第c1节|0 B|/2.05 MB|暂停中|", texts(list(1)));
    }

    @Test
    public void tappingDownloadedLessonPlaysIt() {
        sample();
        click(0, 1);
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(PlayVideoActivity.class.getName(), intent.getComponent().getClassName());
        PlayVideoActivity play = Robolectric.buildActivity(PlayVideoActivity.class, intent).setup().get();
        assertEquals("第a2节", ((TextView) play.findViewById(R.id.title)).getText());
        PolyvVideoView video = play.findViewById(R.id.videoView);
        assertEquals("a2 2 true", video.getCurrentVid() + " " + video.getBitRate() + " " + video.isMustFromLocal());
        play.findViewById(R.id.left_layout).performClick();
        assertTrue(play.isFinishing());
    }
}
