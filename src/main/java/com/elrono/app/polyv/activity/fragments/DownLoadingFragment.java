/*
 * Shows downloads that are still in progress as an expandable list grouped by course, with every
 * group expanded, and lets the user select and delete them in edit mode. queryDownloadingMethod
 * loads one header row per course and attaches that course's unfinished sections. It runs at
 * start, after a delete, and whenever the adapter reports a finished download through
 * onDownloadCompleted, which also asks the host to refresh the finished list. Selection state
 * lives in two shared lists: selectIdList for the chosen video ids, and editList with one flag per
 * group that is true only when all of that group's children are chosen. Each change pushes both
 * lists to the adapter, and the count and select-all state to OffCourseActivity.
 */
package com.elrono.app.polyv.activity.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.easefun.polyvsdk.PolyvDownloaderManager;
import com.elrono.app.BaseFragment;
import com.elrono.app.R;
import com.elrono.app.database.GreenDaoManager;
import com.elrono.app.entitys.PolyvDownloadInfo;
import com.elrono.app.greendao.PolyvDownloadInfoDao;
import com.elrono.app.polyv.activity.OffCourseActivity;
import com.elrono.app.polyv.activity.adapters.DownloadingAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 下载中的界面
 */
public class DownLoadingFragment extends BaseFragment implements DownloadingAdapter.OnDownloadCompletedListener, ExpandableListView.OnGroupClickListener, ExpandableListView.OnChildClickListener {
    ExpandableListView expandableListView;
    private View inflate;
    private DownloadingAdapter downloadingAdapter;
    private OffCourseActivity offCourseActivity;
    /**
     * Header rows, one per course, each carrying its unfinished sections via
     * setDownloadingInfoList, which is the list the adapter and handlers here read.
     */
    private List<PolyvDownloadInfo> polyvDownloadInfoList;
    /**
     * One flag per group, true only while every child vid of that group is in selectIdList.
     */
    private List<Boolean> editList;
    /**
     * Chosen video ids, each held once because every add is preceded by a contains check.
     */
    private List<String> selectIdList;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Hosting by OffCourseActivity is required; any other host fails this cast when the
        // fragment attaches.
        offCourseActivity = (OffCourseActivity) context;
    }

    @Override
    public View getLayoutView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        inflate = inflater.inflate(R.layout.fragment_down_loading, container, false);
        return inflate;
    }

    @Override
    public void initView() {
        // The lists exist before the first load, so refreshes and handlers never see them as null.
        editList = new ArrayList<>();
        selectIdList = new ArrayList<>();
        expandableListView = inflate.findViewById(R.id.expandableListView);
        queryDownloadingMethod();
    }

    private void queryDownloadingMethod() {
        // PERCENT != TOTAL keeps rows whose download has not finished, and grouping by COURSE_ID
        // yields one header row per course.
        polyvDownloadInfoList = GreenDaoManager.getInstance().queryDownloadCourseSql("where PERCENT != TOTAL group by COURSE_ID", null);
        if (polyvDownloadInfoList != null && polyvDownloadInfoList.size() > 0) {
            for (int i = 0; i < polyvDownloadInfoList.size(); i++) {
                PolyvDownloadInfo polyvDownloadInfo = polyvDownloadInfoList.get(i);
                String courseId = polyvDownloadInfo.getCourseId();//课程的id
                // Per course, all unfinished sections are fetched in SECTION_SORT order and become
                // that group's children.
                List<PolyvDownloadInfo> polyvDownloadInfos = GreenDaoManager.getInstance().queryDownloadCourseSql("where COURSE_ID = ? and PERCENT != TOTAL order by SECTION_SORT", new String[]{courseId});
                polyvDownloadInfo.setDownloadingInfoList(polyvDownloadInfos);
            }
            if (downloadingAdapter == null) {
                downloadingAdapter = new DownloadingAdapter(getContext(), polyvDownloadInfoList);
                // The fragment registers itself so the adapter can call onDownloadCompleted.
                downloadingAdapter.setDownloadCompletedListener(this);
                expandableListView.setAdapter(downloadingAdapter);
            } else {
                // On a refresh the existing adapter is kept and only its data is replaced.
                downloadingAdapter.setOwnDownloadInfoList(polyvDownloadInfoList);
                downloadingAdapter.notifyDataSetChanged();
                if (downloadingAdapter.isEdit()) {
                    //如果是编辑状态，已不在列表中的vid不再选中
                    List<String> listedIdList = new ArrayList<>();
                    for (PolyvDownloadInfo group : polyvDownloadInfoList) {
                        for (PolyvDownloadInfo downloadInfo : group.getDownloadingInfoList()) {
                            listedIdList.add(downloadInfo.getVid());
                        }
                    }
                    // retainAll drops chosen ids that are no longer listed; example: a selection
                    // of [a, b] with only b still listed becomes [b], so the count reported below
                    // falls from 2 to 1.
                    selectIdList.retainAll(listedIdList);
                    editList.clear();
                    for (int i = 0; i < downloadingAdapter.getGroupCount(); i++) {
                        // A group starts as true and turns false at its first child vid that is
                        // not chosen; a group with no children stays true.
                        editList.add(i, true);
                        List<PolyvDownloadInfo> downloadInfoList = ((PolyvDownloadInfo) downloadingAdapter.getGroup(i)).getDownloadingInfoList();
                        if (downloadInfoList != null && downloadInfoList.size() > 0) {
                            for (int j = 0; j < downloadInfoList.size(); j++) {
                                PolyvDownloadInfo downloadInfo = downloadInfoList.get(j);
                                String vid = downloadInfo.getVid();
                                if (!selectIdList.contains(vid)) {
                                    editList.set(i, false);
                                    break;
                                }
                            }
                        }
                    }
                    // The select-all label turns on only when no group flag is false.
                    boolean isAllSelect = true;
                    for (int i = 0; i < editList.size(); i++) {
                        if (!editList.get(i)) {
                            isAllSelect = false;
                            break;
                        }
                    }
                    offCourseActivity.setAllSelectText(isAllSelect);
                    offCourseActivity.setSelectNumber(selectIdList.size());
                    downloadingAdapter.setEditList(editList);
                    downloadingAdapter.setEditSelectList(selectIdList);
                }
            }
            //默认把所有分组都展开
            if (polyvDownloadInfoList != null && polyvDownloadInfoList.size() > 0) {
                // Every group is expanded on each load, including refreshes.
                for (int i = 0; i < polyvDownloadInfoList.size(); i++) {
                    expandableListView.expandGroup(i);
                }
            }
        } else {
            // Null or empty result: an existing adapter is handed that list and redrawn, the host
            // gets setSuccessState(1), and select-all is cleared.
            if (downloadingAdapter != null) {
                downloadingAdapter.setOwnDownloadInfoList(polyvDownloadInfoList);
                downloadingAdapter.notifyDataSetChanged();
            }
            offCourseActivity.setSuccessState(1);
            offCourseActivity.setAllSelectText(false);
        }
    }

    @Override
    public void addOnClick() {
        // Taps go to the handlers below; outside edit mode a group tap keeps its normal expand and
        // collapse.
        expandableListView.setOnGroupClickListener(this);
        expandableListView.setOnChildClickListener(this);
    }

    @Override
    public void onDownloadCompleted() {
        // The null check skips the reload if the callback arrives before initView has bound the
        // list view.
        if (expandableListView != null) {
            queryDownloadingMethod();
            //并且刷新已完成的页面
            offCourseActivity.refreshDownloadSuccess();
        }
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        // In edit mode a group tap selects or clears all of that course's sections, and the true
        // result consumes the tap so the group does not toggle open or shut.
        if (downloadingAdapter.isEdit()) {
            //当前是编辑状态
            boolean edit = editList.get(groupPosition);
            if (edit) {
                //该条目已选中，则取消选中该项下的所有子项
                editList.set(groupPosition, false);
                List<PolyvDownloadInfo> downloadInfoList = ((PolyvDownloadInfo) downloadingAdapter.getGroup(groupPosition)).getDownloadingInfoList();
                if (downloadInfoList != null && downloadInfoList.size() > 0) {
                    for (int j = 0; j < downloadInfoList.size(); j++) {
                        PolyvDownloadInfo downloadInfo = downloadInfoList.get(j);
                        String vid = downloadInfo.getVid();
                        if (selectIdList.contains(vid)) {
                            selectIdList.remove(vid);
                        }
                    }
                }
            } else {
                //没有选中，则把该项下的所有子项全部选中
                editList.set(groupPosition, true);
                List<PolyvDownloadInfo> downloadInfoList = ((PolyvDownloadInfo) downloadingAdapter.getGroup(groupPosition)).getDownloadingInfoList();
                if (downloadInfoList != null && downloadInfoList.size() > 0) {
                    for (int j = 0; j < downloadInfoList.size(); j++) {
                        PolyvDownloadInfo downloadInfo = downloadInfoList.get(j);
                        String vid = downloadInfo.getVid();
                        // The contains check keeps a vid from being added again when some of its
                        // siblings were already chosen.
                        if (!selectIdList.contains(vid)) {
                            selectIdList.add(vid);
                        }
                    }
                }
            }
            //判断是不是全部条目都选中了，如果都选中了，那么需要设置全选标签
            boolean isAllSelect = true;
            // Any false flag turns the select-all label off.
            for (int i = 0; i < editList.size(); i++) {
                if (!editList.get(i)) {
                    isAllSelect = false;
                    break;
                }
            }
            offCourseActivity.setAllSelectText(isAllSelect);
            offCourseActivity.setSelectNumber(selectIdList.size());
            downloadingAdapter.setEditList(editList);
            downloadingAdapter.setEditSelectList(selectIdList);
            // The adapter gets both lists before it redraws.
            downloadingAdapter.notifyDataSetChanged();
            return true;//如果编辑状态则返回true
        }
        return false;//如果不是编辑状态结果false
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // A child tap only changes the selection in edit mode and is ignored otherwise; false is
        // returned in both branches.
        if (downloadingAdapter.isEdit()) {
            //当前是编辑状态
            PolyvDownloadInfo child = (PolyvDownloadInfo) downloadingAdapter.getChild(groupPosition, childPosition);
            String vid = child.getVid();//当前子项的vid
            boolean isAllSelect = true;
            if (selectIdList.contains(vid)) {
                //列表中已经包含了选中的vid，那就是代表该条目是被选中的，那么点击之后就是取消选中
                selectIdList.remove(vid);
            } else {
                //列表中不存在当前选中的vid，那么点击之后就是选中
                selectIdList.add(vid);
            }
            // Every group flag is recomputed after the toggle; example: a course with vids a and b
            // and a selection of [b] becomes true once a is tapped.
            for (int i = 0; i < downloadingAdapter.getGroupCount(); i++) {
                editList.set(i, true);
                List<PolyvDownloadInfo> downloadInfoList = ((PolyvDownloadInfo) downloadingAdapter.getGroup(i)).getDownloadingInfoList();
                if (downloadInfoList != null && downloadInfoList.size() > 0) {
                    for (int j = 0; j < downloadInfoList.size(); j++) {
                        PolyvDownloadInfo downloadInfo = downloadInfoList.get(j);
                        String listedVid = downloadInfo.getVid();
                        if (!selectIdList.contains(listedVid)) {
                            editList.set(i, false);
                            break;
                        }
                    }
                }
            }
            for (int i = 0; i < editList.size(); i++) {
                if (!editList.get(i)) {
                    isAllSelect = false;
                    break;
                }
            }
            offCourseActivity.setAllSelectText(isAllSelect);
            offCourseActivity.setSelectNumber(selectIdList.size());
            downloadingAdapter.setEditList(editList);
            downloadingAdapter.setEditSelectList(selectIdList);
            downloadingAdapter.notifyDataSetChanged();
            return false;
        } else {
            return false;
        }
    }

    /** 切换编辑状态,返回true表示可以执行编辑 */
    public boolean setEditMethod(boolean isEdit) {
        // With no adapter or no groups, nothing changes and false is returned.
        if (downloadingAdapter != null && downloadingAdapter.getGroupCount() > 0) {
            if (isEdit) {
                //开启编辑
                editList.clear();
                selectIdList.clear();
                if (downloadingAdapter != null) {
                    int groupCount = downloadingAdapter.getGroupCount();
                    for (int i = 0; i < groupCount; i++) {
                        editList.add(false);
                    }
                    downloadingAdapter.setEdit(true);
                    downloadingAdapter.setEditList(editList);
                    downloadingAdapter.setEditSelectList(selectIdList);
                    downloadingAdapter.notifyDataSetChanged();
                }
            } else {
                //取消编辑
                editList.clear();
                selectIdList.clear();
                if (downloadingAdapter != null) {
                    downloadingAdapter.setEdit(false);
                    downloadingAdapter.notifyDataSetChanged();
                }
            }
            //有课可编辑
            return true;
        } else {
            //无课不编辑
            return false;
        }
    }

    /** 全选/全不选 方法 */
    public void selectAllMethod(boolean isAllSelect) {
        // editList must already be as long as the group count, or set() throws
        // IndexOutOfBoundsException.
        for (int i = 0; i < downloadingAdapter.getGroupCount(); i++) {
            editList.set(i, isAllSelect);
            List<PolyvDownloadInfo> downloadInfoList = ((PolyvDownloadInfo) downloadingAdapter.getGroup(i)).getDownloadingInfoList();
            if (downloadInfoList != null && downloadInfoList.size() > 0) {
                for (int j = 0; j < downloadInfoList.size(); j++) {
                    PolyvDownloadInfo downloadInfo = downloadInfoList.get(j);
                    String vid = downloadInfo.getVid();
                    // Selecting adds each child vid once; clearing removes it, and ids outside the
                    // current groups stay as they are.
                    if (isAllSelect) {
                        if (!selectIdList.contains(vid)) {
                            selectIdList.add(vid);
                        }
                    } else {
                        if (selectIdList.contains(vid)) {
                            selectIdList.remove(vid);
                        }
                    }
                }
            }
        }
        // Only the selection count goes to the host here; the select-all label is left unchanged.
        offCourseActivity.setSelectNumber(selectIdList.size());
        downloadingAdapter.setEditList(editList);
        downloadingAdapter.setEditSelectList(selectIdList);
        downloadingAdapter.notifyDataSetChanged();
    }

    /** 删除课程 */
    public void deleteMethod() {
        if (selectIdList != null && selectIdList.size() > 0) {
            //如果要删除的列表不为空,用占位符绑定要删除的vid
            StringBuffer stringBuffer = new StringBuffer();
            // One ? per chosen id, joined by commas; example: two ids give ?,? and the clause
            // where VID in(?,?).
            for (int i = 0; i < selectIdList.size(); i++) {
                if (i == selectIdList.size() - 1) {
                    stringBuffer.append("?");
                } else {
                    stringBuffer.append("?,");
                }
            }
            PolyvDownloadInfoDao downloadInfoDao = GreenDaoManager.getInstance().getNewSession().getPolyvDownloadInfoDao();
            // The ids are bound as arguments, and only rows that still exist come back to be
            // deleted.
            List<PolyvDownloadInfo> polyvDownloadInfos = GreenDaoManager.getInstance().queryDownloadCourseSql("where VID in(" + stringBuffer.toString() + ")", selectIdList.toArray(new String[0]));
            if (polyvDownloadInfos != null && polyvDownloadInfos.size() > 0) {
                for (int i = 0; i < polyvDownloadInfos.size(); i++) {
                    PolyvDownloadInfo polyvDownloadInfo = polyvDownloadInfos.get(i);
                    String vid = polyvDownloadInfo.getVid();
                    // Each deleted id leaves the selection, so afterwards selectIdList keeps only
                    // ids that matched no row.
                    selectIdList.remove(vid);
                    // The row is deleted first, then the Polyv downloader clears the video for
                    // that vid and bitrate.
                    downloadInfoDao.delete(polyvDownloadInfo);
                    PolyvDownloaderManager.clearPolyvDownload(polyvDownloadInfo.getVid(), polyvDownloadInfo.getBitrate()).deleteVideo();
                }
            }
            // Flags are reset for the group count before the reload, which rebuilds them if
            // editing is still on.
            editList.clear();
            for (int i = 0; i < downloadingAdapter.getGroupCount(); i++) {
                editList.add(false);
            }
            offCourseActivity.setSelectNumber(selectIdList.size());
            queryDownloadingMethod();
        } else {
            // With nothing selected, only a prompt is shown and the database is not touched.
            showToast("请选择要删除的课程");
        }
    }
}
