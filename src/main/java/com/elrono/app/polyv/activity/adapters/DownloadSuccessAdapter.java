/*
 * Displays finished downloads as an expandable list, with one group row per course and one child
 * row per downloaded lesson, both read from the nested PolyvDownloadInfo lists. Group rows show a
 * cover image, the name, a lesson count and an expand-state arrow. Child rows show the section
 * name and a formatted duration. The caller owns the data list, the edit flag and the two
 * selection lists. It swaps them in through the setters and then refreshes the list so the views
 * are redrawn.
 */
package com.elrono.app.polyv.activity.adapters;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.easefun.polyvsdk.sub.auxilliary.LogUtil;
import com.elrono.app.R;
import com.elrono.app.entitys.PolyvDownloadInfo;
import com.elrono.app.polyv.activity.MyViewHolder;
import com.elrono.app.polyv.util.PolyvTimeUtils;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.List;

public class DownloadSuccessAdapter extends BaseExpandableListAdapter {
    private List<PolyvDownloadInfo> downloadInfoList;
    private Context context;

    public DownloadSuccessAdapter(Context context, List<PolyvDownloadInfo> downloadInfoList) {
        this.context = context;
        this.downloadInfoList = downloadInfoList;
    }

    /**
     * When true, both row types show a selection icon. Rendering then reads editList and
     * editSelectList, so both must be supplied before edit mode is switched on and the list is
     * refreshed.
     */
    private Boolean isEdit = false;

    public void setEdit(Boolean isEdit) {
        this.isEdit = isEdit;
    }

    public Boolean getEdit() {
        return isEdit;
    }

    /**
     * One flag per group, indexed by group position, so it must have at least getGroupCount()
     * entries while edit mode is on; true draws the selected icon on that group.
     */
    private List<Boolean> editList;

    /**
     * Stores the caller's list reference, so later changes the caller makes to it appear on the
     * next redraw.
     */
    public void setEditList(List<Boolean> editList) {
        this.editList = editList;
    }

    /**
     * Vids of the selected child lessons; a child is drawn selected when its vid is in this list,
     * so duplicates make no difference.
     */
    private List<String> editSelectList;

    public void setEditSelectList(List<String> editSelectList) {
        this.editSelectList = editSelectList;
    }

    /**
     * Replaces the group data only; the view does not redraw until the caller notifies the list.
     */
    public void setDownloadInfoList(List<PolyvDownloadInfo> downloadInfoList) {
        this.downloadInfoList = downloadInfoList;
    }

    @Override
    public int getGroupCount() {
        // A null or empty list yields zero groups, so nothing is drawn.
        if (downloadInfoList != null && downloadInfoList.size() > 0) {
            return downloadInfoList.size();
        }
        return 0;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Children are the entries of each group's own getDownloadInfoList(); a null child list
        // counts as zero children.
        List<PolyvDownloadInfo> childData = downloadInfoList.get(groupPosition).getDownloadInfoList();
        if (childData != null && childData.size() > 0) {
            return childData.size();
        }
        return 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return downloadInfoList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return downloadInfoList.get(groupPosition).getDownloadInfoList().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, and hasStableIds returns false, so the list view does not treat
        // them as stable across data changes.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        MyViewHolder myViewHolder;
        // Inflates the row once and caches its subviews in a holder stored as the view's tag, so
        // recycled rows skip the findViewById calls.
        if (convertView == null) {
            myViewHolder = new MyViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_review_group, parent, false);
            myViewHolder.image = convertView.findViewById(R.id.select_image);
            myViewHolder.draweeView = convertView.findViewById(R.id.draweeView);
            myViewHolder.name = convertView.findViewById(R.id.name);
            myViewHolder.content = convertView.findViewById(R.id.content);
            myViewHolder.imageView = convertView.findViewById(R.id.image);
            convertView.setTag(myViewHolder);
            AutoUtils.auto(convertView);
        } else {
            myViewHolder = (MyViewHolder) convertView.getTag();
        }
        PolyvDownloadInfo info = downloadInfoList.get(groupPosition);
        LogUtil.i(info.getImageUrl());
        myViewHolder.draweeView.setImageURI(Uri.parse(info.getImageUrl()));
        myViewHolder.name.setText(info.getCourseName());
        myViewHolder.content.setText("共" + info.getDownloadInfoList().size() + "节课程");
        // The arrow drawable follows the group's expanded state, which the list view passes in on
        // every redraw.
        if (isExpanded) {
            myViewHolder.imageView.setBackgroundResource(R.drawable.lesson_loading_on);
        } else {
            myViewHolder.imageView.setBackgroundResource(R.drawable.lesson_loading_off);
        }
        if (isEdit) {
            myViewHolder.image.setVisibility(View.VISIBLE);
            // Group selection is looked up by position in editList, unlike children, which are
            // matched by vid.
            if (editList.get(groupPosition)) {
                myViewHolder.image.setBackgroundResource(R.drawable.lesson_down_select);
            } else {
                myViewHolder.image.setBackgroundResource(R.drawable.lesson_down_off);
            }
        } else {
            myViewHolder.image.setVisibility(View.GONE);
        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        MyViewHolder myViewHolder;
        if (convertView == null) {
            myViewHolder = new MyViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_review_child, parent, false);
            myViewHolder.image = convertView.findViewById(R.id.select_image);
            myViewHolder.name = convertView.findViewById(R.id.name);
            myViewHolder.content = convertView.findViewById(R.id.content);
            convertView.setTag(myViewHolder);
            AutoUtils.auto(convertView);
        } else {
            myViewHolder = (MyViewHolder) convertView.getTag();
        }
        PolyvDownloadInfo info = downloadInfoList.get(groupPosition).getDownloadInfoList().get(childPosition);
        myViewHolder.name.setText(info.getSectionName());
        // The duration string is parsed as a float and multiplied by 1000 before formatting, so
        // "90.5" becomes 90500; a non-numeric value throws NumberFormatException here.
        long duration = (long) (Float.parseFloat(info.getDuration()) * 1000);
        myViewHolder.content.setText(PolyvTimeUtils.generateTime(duration));
        if (isEdit) {
            myViewHolder.image.setVisibility(View.VISIBLE);
            // Child selection is looked up by vid, so it stays correct when a lesson's position
            // within its group changes.
            if (editSelectList.contains(info.getVid())) {
                myViewHolder.image.setBackgroundResource(R.drawable.lesson_down_select);
            } else {
                myViewHolder.image.setBackgroundResource(R.drawable.lesson_down_off);
            }
        } else {
            myViewHolder.image.setVisibility(View.GONE);
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
