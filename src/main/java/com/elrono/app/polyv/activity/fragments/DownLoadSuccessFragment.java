/*
 * Shows fully downloaded videos as an expandable list, with one group per course and that course's
 * finished sections as its children, and lets the user select and delete them.
 * querySuccessCourseList loads the groups from the database and attaches each course's sections to
 * its header row. The click handlers, setEditMethod, selectAllMethod and deleteMethod then share
 * two lists: selectIdList holds the chosen video ids, and editList holds one flag per group that
 * is true only when every child of that group is chosen. After each change the adapter receives
 * both lists, and the host OffCourseActivity receives the selection count and, in most paths, the
 * select-all state. setEditMethod(true) must size editList before any edit-mode group tap reads
 * it.
 */
package com.elrono.app.polyv.activity.fragments;

import android.content.Context;
import android.content.Intent;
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
import com.elrono.app.polyv.activity.PlayVideoActivity;
import com.elrono.app.polyv.activity.adapters.DownloadSuccessAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 下载完成的界面
 */
public class DownLoadSuccessFragment extends BaseFragment implements ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupClickListener {
    ExpandableListView expandableListView;
    private View inflate;
    private DownloadSuccessAdapter successAdapter;
    private OffCourseActivity offCourseActivity;
    /**
     * Header rows, one per course, each carrying that course's finished sections via
     * setDownloadInfoList.
     */
    private List<PolyvDownloadInfo> polyvDownloadInfoList;
    /**
     * One flag per adapter group, true when all of that group's child vids are in selectIdList;
     * example: a group with vids a and b and a selection of [a] gives false.
     */
    private List<Boolean> editList;
    /**
     * Video ids chosen in edit mode. The contains checks before each add keep every id in here
     * only once, and deleteMethod binds these ids into its delete query.
     */
    private List<String> selectIdList;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast makes hosting by OffCourseActivity a precondition; any other host throws
        // ClassCastException at attach time.
        offCourseActivity = (OffCourseActivity) context;
    }

    @Override
    public View getLayoutView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        inflate = inflater.inflate(R.layout.fragment_down_success, container, false);
        return inflate;
    }

    @Override
    public void initView() {
        // Both lists are created before the first query, so later handlers and refreshes always
        // find non-null lists.
        editList = new ArrayList<>();
        selectIdList = new ArrayList<>();
        expandableListView = inflate.findViewById(R.id.expandableListView);
        querySuccessCourseList();
    }

    @Override
    public void addOnClick() {
        // In edit mode the handlers turn group and child taps into selection changes; otherwise
        // group taps fall through to normal expand and collapse.
        expandableListView.setOnGroupClickListener(this);
        expandableListView.setOnChildClickListener(this);
    }

    /** 查询下载成功的课程列表 */
    public void querySuccessCourseList() {
        // PERCENT = TOTAL keeps only finished rows, and group by COURSE_ID returns one row per
        // course, which serves as the group header.
        polyvDownloadInfoList = GreenDaoManager.getInstance().queryDownloadCourseSql("where PERCENT = TOTAL group by COURSE_ID", null);
        if (polyvDownloadInfoList != null && polyvDownloadInfoList.size() > 0) {
            for (int i = 0; i < polyvDownloadInfoList.size(); i++) {
                PolyvDownloadInfo polyvDownloadInfo = polyvDownloadInfoList.get(i);
                String courseId = polyvDownloadInfo.getCourseId();
                // A second query per course fetches all its finished sections ordered by
                // SECTION_SORT and hangs them on the header row as the group's children.
                List<PolyvDownloadInfo> polyvDownloadInfos = GreenDaoManager.getInstance().queryDownloadCourseSql("where COURSE_ID = ? and PERCENT = TOTAL order by SECTION_SORT", new String[]{courseId});
                polyvDownloadInfo.setDownloadInfoList(polyvDownloadInfos);
            }
            // The adapter is built once; later calls reuse it and only swap in the new list.
            if (successAdapter == null) {
                successAdapter = new DownloadSuccessAdapter(getContext(), polyvDownloadInfoList);
                expandableListView.setAdapter(successAdapter);
                //默认展开第一个
                expandableListView.expandGroup(0);
            } else {
                successAdapter.setDownloadInfoList(polyvDownloadInfoList);
                successAdapter.notifyDataSetChanged();
                // While editing, the group flags are rebuilt from selectIdList against the freshly
                // loaded groups, because the number and order of groups can change; example: after
                // a delete leaves two groups, editList is recomputed with two entries.
                if (successAdapter.getEdit()) {
                    //如果是编辑状态
                    editList.clear();
                    for (int i = 0; i < successAdapter.getGroupCount(); i++) {
                        // Each group starts as fully selected and flips to false at the first
                        // child vid missing from selectIdList; a group with no children stays
                        // true.
                        editList.add(i, true);
                        List<PolyvDownloadInfo> downloadInfoList = ((PolyvDownloadInfo) successAdapter.getGroup(i)).getDownloadInfoList();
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
                    // The select-all label turns on only if every group flag is true.
                    boolean isAllSelect = true;
                    for (int i = 0; i < editList.size(); i++) {
                        if (!editList.get(i)) {
                            isAllSelect = false;
                            break;
                        }
                    }
                    offCourseActivity.setAllSelectText(isAllSelect);
                    offCourseActivity.setSelectNumber(selectIdList.size());
                    successAdapter.setEditList(editList);
                    successAdapter.setEditSelectList(selectIdList);
                }
            }
        } else {
            // Null or empty result: an existing adapter is given that list and redrawn, the host
            // gets setSuccessState(0), and the select-all label is cleared.
            if (successAdapter != null) {
                successAdapter.setDownloadInfoList(polyvDownloadInfoList);
                successAdapter.notifyDataSetChanged();
            }
            offCourseActivity.setSuccessState(0);
            offCourseActivity.setAllSelectText(false);
        }
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        // In edit mode a group tap toggles the whole course; returning true consumes the tap so
        // the group neither expands nor collapses, while false outside edit mode keeps the default
        // behaviour.
        if (successAdapter.getEdit()) {
            //当前是编辑状态
            boolean edit = editList.get(groupPosition);
            if (edit) {
                //该条目已选中，则取消选中该项下的所有子项
                editList.set(groupPosition, false);
                List<PolyvDownloadInfo> downloadInfoList = ((PolyvDownloadInfo) successAdapter.getGroup(groupPosition)).getDownloadInfoList();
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
                List<PolyvDownloadInfo> downloadInfoList = ((PolyvDownloadInfo) successAdapter.getGroup(groupPosition)).getDownloadInfoList();
                if (downloadInfoList != null && downloadInfoList.size() > 0) {
                    for (int j = 0; j < downloadInfoList.size(); j++) {
                        PolyvDownloadInfo downloadInfo = downloadInfoList.get(j);
                        String vid = downloadInfo.getVid();
                        // The contains check stops a vid from being added twice when some children
                        // of this group were already picked one by one.
                        if (!selectIdList.contains(vid)) {
                            selectIdList.add(vid);
                        }
                    }
                }
            }
            //判断是不是全部条目都选中了，如果都选中了，那么需要设置全选标签
            boolean isAllSelect = true;
            for (int i = 0; i < editList.size(); i++) {
                if (!editList.get(i)) {
                    isAllSelect = false;
                    break;
                }
            }
            offCourseActivity.setAllSelectText(isAllSelect);
            offCourseActivity.setSelectNumber(selectIdList.size());
            successAdapter.setEditList(editList);
            successAdapter.setEditSelectList(selectIdList);
            // Both lists are handed over before the redraw so the checkboxes match the new state.
            successAdapter.notifyDataSetChanged();
            return true;
        }
        return false;
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        if (successAdapter.getEdit()) {
            //当前是编辑状态
            PolyvDownloadInfo child = (PolyvDownloadInfo) successAdapter.getChild(groupPosition, childPosition);
            String vid = child.getVid();//当前子项的vid
            boolean isAllSelect = true;
            if (selectIdList.contains(vid)) {
                //列表中已经包含了选中的vid，那就是代表该条目是被选中的，那么点击之后就是取消选中
                selectIdList.remove(vid);
            } else {
                //列表中不存在当前选中的vid，那么点击之后就是选中
                selectIdList.add(vid);
            }
            // After one child toggles, every group flag is recomputed, not just this group's;
            // example: a course with vids a and b and a selection of [a] turns true once b is
            // tapped.
            for (int i = 0; i < successAdapter.getGroupCount(); i++) {
                editList.set(i, true);
                List<PolyvDownloadInfo> downloadInfoList = ((PolyvDownloadInfo) successAdapter.getGroup(i)).getDownloadInfoList();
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
            successAdapter.setEditList(editList);
            successAdapter.setEditSelectList(selectIdList);
            successAdapter.notifyDataSetChanged();
            return false;
        } else {
            // Outside edit mode the tapped section is played from local storage: its vid is passed
            // as videoUrl together with its bitrate and section name, and isMustFromLocal is true.
            PolyvDownloadInfo group = (PolyvDownloadInfo) successAdapter.getGroup(groupPosition);
            PolyvDownloadInfo child = group.getDownloadInfoList().get(childPosition);
            if (child != null) {
                Intent intent = new Intent(getContext(), PlayVideoActivity.class);
                intent.putExtra("videoUrl", child.getVid());
                intent.putExtra("bitrate", child.getBitrate());
                intent.putExtra("isMustFromLocal", true);
                intent.putExtra("videoName", child.getSectionName());
                startActivity(intent);
            }
        }
        return false;
    }

    /** 切换编辑状态,返回true表示可以执行编辑 */
    public boolean setEditMethod(boolean isEdit) {
        // With no adapter or no groups, nothing changes and false is returned, telling the caller
        // that editing is unavailable.
        if (successAdapter != null && successAdapter.getGroupCount() > 0) {
            if (isEdit) {
                //开启编辑
                editList.clear();
                selectIdList.clear();
                if (successAdapter != null) {
                    int groupCount = successAdapter.getGroupCount();
                    for (int i = 0; i < groupCount; i++) {
                        editList.add(false);
                    }
                    successAdapter.setEdit(true);
                    successAdapter.setEditList(editList);
                    successAdapter.setEditSelectList(selectIdList);
                    successAdapter.notifyDataSetChanged();
                }
            } else {
                //取消编辑
                editList.clear();
                selectIdList.clear();
                if (successAdapter != null) {
                    successAdapter.setEdit(false);
                    successAdapter.notifyDataSetChanged();
                }
            }
            return true;
        } else {
            return false;
        }
    }

    /** 全选/全不选 方法 */
    public void selectAllMethod(boolean isAllSelect) {
        // editList must already hold one entry per group, since set() on a shorter list throws
        // IndexOutOfBoundsException; example: three groups and an empty editList fail at set(0,
        // ...).
        for (int i = 0; i < successAdapter.getGroupCount(); i++) {
            editList.set(i, isAllSelect);
            List<PolyvDownloadInfo> downloadInfoList = ((PolyvDownloadInfo) successAdapter.getGroup(i)).getDownloadInfoList();
            if (downloadInfoList != null && downloadInfoList.size() > 0) {
                for (int j = 0; j < downloadInfoList.size(); j++) {
                    PolyvDownloadInfo downloadInfo = downloadInfoList.get(j);
                    String vid = downloadInfo.getVid();
                    // Selecting adds each child vid once; deselecting removes it. Ids that belong
                    // to no current group are left in place either way.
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
        // Only the count is reported to the host here; the select-all label is not touched.
        offCourseActivity.setSelectNumber(selectIdList.size());
        successAdapter.setEditList(editList);
        successAdapter.setEditSelectList(selectIdList);
        successAdapter.notifyDataSetChanged();
    }

    /** 删除课程 */
    public void deleteMethod() {
        if (selectIdList != null && selectIdList.size() > 0) {
            //如果要删除的列表不为空,用占位符绑定要删除的vid
            StringBuffer stringBuffer = new StringBuffer();
            // One placeholder per selected id, so the ids are bound as query arguments rather than
            // pasted into the SQL; example: three ids give ?,?,? and the clause where VID
            // in(?,?,?).
            for (int i = 0; i < selectIdList.size(); i++) {
                if (i == selectIdList.size() - 1) {
                    stringBuffer.append("?");
                } else {
                    stringBuffer.append("?,");
                }
            }
            PolyvDownloadInfoDao downloadInfoDao = GreenDaoManager.getInstance().getNewSession().getPolyvDownloadInfoDao();
            // Only ids that still have a database row come back, and each returned row is deleted
            // below.
            List<PolyvDownloadInfo> polyvDownloadInfos = GreenDaoManager.getInstance().queryDownloadCourseSql("where VID in(" + stringBuffer.toString() + ")", selectIdList.toArray(new String[0]));
            if (polyvDownloadInfos != null && polyvDownloadInfos.size() > 0) {
                for (int i = 0; i < polyvDownloadInfos.size(); i++) {
                    PolyvDownloadInfo polyvDownloadInfo = polyvDownloadInfos.get(i);
                    String vid = polyvDownloadInfo.getVid();
                    // Each id removed here belongs to a deleted row, so after the loop
                    // selectIdList keeps only ids that matched no row, and the count sent to the
                    // host reflects that.
                    selectIdList.remove(vid);
                    // The database row goes first, then the downloaded video for that vid and
                    // bitrate is cleared through the Polyv downloader.
                    downloadInfoDao.delete(polyvDownloadInfo);
                    PolyvDownloaderManager.clearPolyvDownload(polyvDownloadInfo.getVid(), polyvDownloadInfo.getBitrate()).deleteVideo();
                }
            }
            // Flags are reset to false for the group count before the reload; the reload rebuilds
            // them again if the adapter is still in edit mode.
            editList.clear();
            for (int i = 0; i < successAdapter.getGroupCount(); i++) {
                editList.add(false);
            }
            offCourseActivity.setSelectNumber(selectIdList.size());
            querySuccessCourseList();
        } else {
            // With nothing selected, only a prompt is shown and no query runs.
            showToast("请选择要删除的课程");
        }
    }
}
