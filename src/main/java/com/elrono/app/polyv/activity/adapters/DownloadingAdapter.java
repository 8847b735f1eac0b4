/*
 * Displays in-progress downloads as an expandable list of courses and their lessons, and binds
 * each lesson row to its PolyvDownloader so progress, start, success and failure callbacks update
 * that row directly. Each lesson view is built once per vid and cached. Every render re-attaches a
 * click listener that pauses or resumes the download and re-registers the progress and start
 * listeners. Progress callbacks also write the downloaded and total sizes into the matching
 * database row, and success notifies an optional completion listener. Edit mode adds selection
 * icons, with group selection read from editList by position and child selection read from
 * editSelectList by vid.
 */
package com.elrono.app.polyv.activity.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.easefun.polyvsdk.PolyvDownloader;
import com.easefun.polyvsdk.PolyvDownloaderErrorReason;
import com.easefun.polyvsdk.PolyvDownloaderManager;
import com.easefun.polyvsdk.download.listener.IPolyvDownloaderProgressListener;
import com.easefun.polyvsdk.download.listener.IPolyvDownloaderStartListener;
import com.elrono.app.R;
import com.elrono.app.database.GreenDaoManager;
import com.elrono.app.entitys.PolyvDownloadInfo;
import com.elrono.app.greendao.PolyvDownloadInfoDao;
import com.elrono.app.polyv.activity.MyViewHolder;
import com.elrono.app.polyv.util.PolyvErrorMessageUtils;
import com.elrono.app.utils.StringUtil;
import com.zhy.autolayout.utils.AutoUtils;

import java.lang.ref.WeakReference;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DownloadingAdapter extends BaseExpandableListAdapter {

    /**
     * Used for inflating, resources and toasts, and passed to downloader.start when a paused row
     * is resumed.
     */
    public Context context;
    private List<PolyvDownloadInfo> ownDownloadInfoList;
    /**
     * The status TextView's text also serves as state: the click handler compares it against these
     * constants to choose between pausing and starting.
     */
    private final static String WAITED = "等待中", PAUSED = "暂停中", FAILED = "下载失败", DOWNLOADING = "下载中";
    // child views are kept per vid so the download listeners keep updating the same view
    private Map<String, View> mConvertViews = new LinkedHashMap<>();

    public DownloadingAdapter(Context context, List<PolyvDownloadInfo> ownDownloadInfoList) {
        this.context = context;
        this.ownDownloadInfoList = ownDownloadInfoList;
        init();
    }

    /**
     * Asks the manager for a downloader for each top-level entry's vid and bitrate before any view
     * is built; the returned objects are not kept.
     */
    private void init() {
        for (int i = 0; i < ownDownloadInfoList.size(); i++) {
            PolyvDownloadInfo downloadInfo = ownDownloadInfoList.get(i);
            PolyvDownloaderManager.getPolyvDownloader(downloadInfo.getVid(), downloadInfo.getBitrate());
        }
    }

    /**
     * When true, rows show selection icons; editList and editSelectList must be set before it is
     * switched on, because rendering reads both.
     */
    private boolean isEdit = false;

    public boolean isEdit() {
        return isEdit;
    }

    public void setEdit(boolean isEdit) {
        this.isEdit = isEdit;
    }

    /**
     * Selection flag per group, indexed by group position.
     */
    private List<Boolean> editList;

    public void setEditList(List<Boolean> editList) {
        this.editList = editList;
    }

    /**
     * Vids of the selected lessons, matched against each child's vid.
     */
    private List<String> editSelectList;

    public void setEditSelectList(List<String> editSelectList) {
        this.editSelectList = editSelectList;
    }

    /**
     * Clears the vid-keyed view cache so that views for lessons no longer in the data are not
     * handed out again.
     */
    public void setOwnDownloadInfoList(List<PolyvDownloadInfo> ownDownloadInfoList) {
        this.ownDownloadInfoList = ownDownloadInfoList;
        mConvertViews.clear();
    }

    @Override
    public int getGroupCount() {
        if (ownDownloadInfoList != null && ownDownloadInfoList.size() > 0) {
            return ownDownloadInfoList.size();
        }
        return 0;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Children come from getDownloadingInfoList(), not from the finished-download list; a null
        // list counts as zero.
        List<PolyvDownloadInfo> childData = ownDownloadInfoList.get(groupPosition).getDownloadingInfoList();
        if (childData != null && childData.size() > 0) {
            return childData.size();
        }
        return 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return ownDownloadInfoList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return ownDownloadInfoList.get(groupPosition).getDownloadingInfoList().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are positions and hasStableIds is false, so the list view does not treat them as
        // stable across data changes.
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
        if (convertView == null) {
            myViewHolder = new MyViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_downloading_course_group, parent, false);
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
        PolyvDownloadInfo info = ownDownloadInfoList.get(groupPosition);
        myViewHolder.draweeView.setImageURI(Uri.parse(info.getImageUrl()));
        myViewHolder.name.setText(StringUtil.isStringEmpty(info.getCourseName()));
        myViewHolder.content.setText("正在缓存" + info.getDownloadingInfoList().size() + "节课");
        if (isExpanded) {
            myViewHolder.imageView.setBackgroundResource(R.drawable.lesson_loading_on);
        } else {
            myViewHolder.imageView.setBackgroundResource(R.drawable.lesson_loading_off);
        }
        if (isEdit) {
            myViewHolder.image.setVisibility(View.VISIBLE);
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
        // The child entry, not the group entry, supplies the vid, bitrate and sizes for this row;
        // a null child or an empty vid makes this method return null.
        PolyvDownloadInfo downloadInfo = ownDownloadInfoList.get(groupPosition);
        downloadInfo = downloadInfo.getDownloadingInfoList().get(childPosition);
        if (downloadInfo == null) {
            return null;
        }
        String vid = downloadInfo.getVid();
        if (TextUtils.isEmpty(vid)) {
            return null;
        }
        // The convertView argument is discarded, so the list view's recycling is bypassed and each
        // vid keeps its own view for as long as the cache holds it.
        convertView = mConvertViews.get(vid);
        if (convertView == null) {
            // Inflated with no parent, so the view is not attached anywhere until the list view
            // adds it.
            convertView = View.inflate(parent.getContext(), R.layout.item_downloading_course_child, null);
            mConvertViews.put(vid, convertView);
        }
        ImageView selectImage = convertView.findViewById(R.id.select_image);
        TextView name = convertView.findViewById(R.id.name);
        ProgressBar progressBar = convertView.findViewById(R.id.progressbar);
        TextView status = convertView.findViewById(R.id.state);
        TextView currentProgress = convertView.findViewById(R.id.currentProgress);
        TextView allProgress = convertView.findViewById(R.id.allProgress);
        LinearLayout playstateLayout = convertView.findViewById(R.id.play_state_layout);
        ImageView playState = convertView.findViewById(R.id.play_state);
        // The select icon reflects whether this lesson's vid is in editSelectList.
        if (isEdit) {
            selectImage.setVisibility(View.VISIBLE);
            if (editSelectList.contains(vid)) {
                selectImage.setBackgroundResource(R.drawable.lesson_down_select);
            } else {
                selectImage.setBackgroundResource(R.drawable.lesson_down_off);
            }
        } else {
            selectImage.setVisibility(View.GONE);
        }
        int bitrate = downloadInfo.getBitrate();
        int progress = 0;
        // percent holds the downloaded byte count and total holds the size reported by the
        // downloader; both are set by MyDownloadListener.onDownload.
        long downloadedsize = downloadInfo.getPercent();
        long total = downloadInfo.getTotal();
        long filesize = downloadInfo.getFilesize();
        // A zero total leaves progress at 0 and avoids dividing by zero; for example, 512
        // downloaded of 2048 gives 51200 / 2048 = 25.
        if (total != 0)
            progress = (int) (downloadedsize * 100L / total);
        final PolyvDownloader downloader = PolyvDownloaderManager.getPolyvDownloader(vid, bitrate);
        name.setText(downloadInfo.getSectionName());
        progressBar.setProgress(progress);
        // The shown size is scaled from the entity's filesize rather than from total, so progress
        // 25 with filesize 2000000 shows 500000 bytes; formatFileSize formats it for the locale.
        currentProgress.setText(Formatter.formatFileSize(context, progress * filesize / 100L));
        allProgress.setText("/" + Formatter.formatFileSize(context, filesize));
        // An active download takes precedence over a queued one; anything else, including a failed
        // download, is shown as paused.
        if (downloader.isDownloading()) {
            status.setText(DOWNLOADING);
            status.setTextColor(context.getResources().getColor(R.color.color_main));
            playState.setBackgroundResource(R.drawable.topic_play);
        } else if (PolyvDownloaderManager.isWaitingDownload(vid, bitrate)) {
            status.setText(WAITED);
            status.setTextColor(context.getResources().getColor(R.color.color_ff7c1f));
            playState.setBackgroundResource(R.drawable.topic_stop);
        } else {
            status.setText(PAUSED);
            status.setTextColor(context.getResources().getColor(R.color.color_99));
            playState.setBackgroundResource(R.drawable.topic_stop);
        }
        // A fresh click listener is bound on every render so it always refers to the current entry
        // and cached view.
        playstateLayout.setOnClickListener(new DownloadOnClickListener(downloadInfo, convertView));
        // Re-registering on every render replaces whatever listeners the downloader held, so
        // callbacks go to this view.
        setDownloadListener(downloader, downloadInfo, convertView);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Toggles a lesson between paused and running, basing its choice on the row's displayed status
     * text rather than on querying the downloader first.
     */
    private class DownloadOnClickListener implements View.OnClickListener {
        private TextView status;
        private ImageView playState;
        private PolyvDownloadInfo downloadInfo;
        private View convertView;

        public DownloadOnClickListener(PolyvDownloadInfo downloadInfo, View convertView) {
            this.downloadInfo = downloadInfo;
            this.convertView = convertView;
        }

        @Override
        public void onClick(View view) {
            status = convertView.findViewById(R.id.state);
            playState = convertView.findViewById(R.id.play_state);
            String vid = downloadInfo.getVid();
            int bitrate = downloadInfo.getBitrate();
            PolyvDownloader downloader = PolyvDownloaderManager.getPolyvDownloader(vid, bitrate);
            // A row shown as downloading or waiting is paused and its downloader stopped; a paused
            // or failed row is started.
            if (status.getText().equals(DOWNLOADING) || status.getText().equals(WAITED)) {
                status.setText(PAUSED);
                status.setTextColor(context.getResources().getColor(R.color.color_99));
                playState.setBackgroundResource(R.drawable.topic_stop);
                downloader.stop();
            } else {
                status.setText(DOWNLOADING);
                status.setTextColor(context.getResources().getColor(R.color.color_main));
                playState.setBackgroundResource(R.drawable.topic_play);
                downloader.start(context);
                // Right after start, the downloader may only have been queued; in that case the
                // row is corrected to the waiting state instead of showing downloading.
                if (!downloader.isDownloading() && PolyvDownloaderManager.isWaitingDownload(vid, bitrate)) {
                    status.setText(WAITED);
                    status.setTextColor(context.getResources().getColor(R.color.color_ff7c1f));
                    playState.setBackgroundResource(R.drawable.topic_stop);
                }
            }
        }
    }

    /**
     * Both listeners capture convertView, so every callback from this downloader updates the same
     * cached row.
     */
    public void setDownloadListener(PolyvDownloader downloader, PolyvDownloadInfo downloadInfo, View convertView) {
        downloader.setPolyvDownloadProressListener(new MyDownloadListener(context, downloadInfo, convertView));
        downloader.setPolyvDownloadStartListener(new MyDownloaderStartListener(convertView));
    }

    /**
     * Mirrors downloader progress into the in-memory entry, its database row and the bound view,
     * and reports success or failure to the user.
     */
    private class MyDownloadListener implements IPolyvDownloaderProgressListener {
        /**
         * The last fileSize reported by onDownload; onDownloadSuccess uses it as both the percent
         * and the total.
         */
        private long total;
        private PolyvDownloadInfoDao infoDao;
        private PolyvDownloadInfo downloadInfo;
        private WeakReference<Context> contextWeakReference;
        private View convertView;
        private PolyvDownloadInfo unique;

        MyDownloadListener(Context context, PolyvDownloadInfo downloadInfo, View convertView) {
            this.contextWeakReference = new WeakReference<>(context);
            this.downloadInfo = downloadInfo;
            this.convertView = convertView;
            // Each listener takes its DAO from a new session obtained from GreenDaoManager.
            this.infoDao = GreenDaoManager.getInstance().getNewSession().getPolyvDownloadInfoDao();
        }

        @Override
        public void onDownload(long downloadedSize, long fileSize) {
            total = fileSize;
            downloadInfo.setPercent(downloadedSize);
            downloadInfo.setTotal(fileSize);
            // The database row is looked up by vid on the first callback that needs it and then
            // cached in unique, so later callbacks do not query again; unique() returns a single
            // match or null.
            if (unique == null) {
                unique = infoDao.queryBuilder().where(PolyvDownloadInfoDao.Properties.Vid.eq(downloadInfo.getVid())).build().unique();
            }
            // With no stored row for this vid, the callback returns before updating the database
            // or the view, although the in-memory entry has already been updated.
            if (unique == null) {
                return;
            }
            unique.setPercent(downloadedSize);
            unique.setTotal(fileSize);
            infoDao.update(unique);
            ProgressBar progressBar = convertView.findViewById(R.id.progressbar);
            TextView status = convertView.findViewById(R.id.state);
            ImageView playState = convertView.findViewById(R.id.play_state);
            TextView currentProgress = convertView.findViewById(R.id.currentProgress);
            TextView allProgress = convertView.findViewById(R.id.allProgress);
            // Computes the same percentage as getChildView, with the same zero guard, so the bar
            // agrees with a later re-render.
            int progress = fileSize != 0 ? (int) (downloadedSize * 100L / fileSize) : 0;
            progressBar.setProgress(progress);
            status.setText(DOWNLOADING);
            status.setTextColor(context.getResources().getColor(R.color.color_main));
            playState.setBackgroundResource(R.drawable.topic_play);
            // The displayed size uses the entity's filesize field, as in getChildView, not the
            // fileSize passed to the callback.
            long filesize = downloadInfo.getFilesize();
            currentProgress.setText(Formatter.formatFileSize(context, progress * filesize / 100L));
            allProgress.setText("/" + Formatter.formatFileSize(context, filesize));
        }

        @Override
        public void onDownloadSuccess() {
            // A success arriving before any progress callback would leave total at 0; setting it
            // to 1 makes percent equal total, so the entry still reads as 100%.
            if (total == 0) {
                total = 1;
            }
            downloadInfo.setPercent(total);
            downloadInfo.setTotal(total);
            if (unique == null) {
                unique = infoDao.queryBuilder().where(PolyvDownloadInfoDao.Properties.Vid.eq(downloadInfo.getVid())).build().unique();
            }
            if (unique == null) {
                return;
            }
            unique.setPercent(total);
            unique.setTotal(total);
            // The finished state is persisted before the toast and the completion callback, so a
            // listener that reloads data from the database sees it.
            infoDao.update(unique);
            Toast.makeText(contextWeakReference.get(), unique.getSectionName() + "下载成功", Toast.LENGTH_SHORT).show();
            // Lets the owning screen react to a completed download, for example by reloading both
            // lists; nothing happens if no listener is set.
            if (downloadCompletedListener != null)
                downloadCompletedListener.onDownloadCompleted();
        }

        @Override
        public void onDownloadFail(@NonNull PolyvDownloaderErrorReason errorReason) {
            // Marks the row as failed; the click handler treats that text like a paused row, so
            // tapping it starts the download again.
            TextView status = convertView.findViewById(R.id.state);
            ImageView playState = convertView.findViewById(R.id.play_state);
            status.setText(FAILED);
            status.setTextColor(context.getResources().getColor(R.color.color_ff7c1f));
            playState.setBackgroundResource(R.drawable.topic_stop);
            // The message joins the section name, a readable text for the error type and its
            // numeric code.
            String message = downloadInfo.getSectionName() + PolyvErrorMessageUtils.getDownloaderErrorMessage(errorReason.getType());
            message += "(error code " + errorReason.getType().getCode() + ")";
            // The dialog is built on the weakly held context; other UI updates in this class use
            // the outer adapter's context.
            AlertDialog.Builder builder = new AlertDialog.Builder(contextWeakReference.get());
            builder.setTitle("错误");
            builder.setMessage(message);
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();
        }
    }

    /**
     * Switches the bound row to the downloading state when the downloader reports that it has
     * started, covering queued downloads that begin later.
     */
    private class MyDownloaderStartListener implements IPolyvDownloaderStartListener {
        private View convertView;

        public MyDownloaderStartListener(View convertView) {
            this.convertView = convertView;
        }

        @Override
        public void onStart() {
            TextView status = convertView.findViewById(R.id.state);
            ImageView playState = convertView.findViewById(R.id.play_state);
            status.setText(DOWNLOADING);
            status.setTextColor(context.getResources().getColor(R.color.color_main));
            playState.setBackgroundResource(R.drawable.topic_play);
        }
    }

    /**
     * Picks a unit suffix by threshold and divides the input by 1024 per step; for example, 2048
     * is above 1000, so it becomes 2048 / 1024 and returns "2.00M".
     */
    public String formatBytes(double i) {
        if (i > 1E06) {
            return String.format("%.2fG", i / 1024 / 1024);
        } else if (i > 1000.0) {
            return String.format("%.2fM", i / 1024);
        } else {
            return String.format("%.2fK", i);
        }
    }

    /**
     * Optional; called from onDownloadSuccess after the database row is updated.
     */
    public OnDownloadCompletedListener downloadCompletedListener;

    public void setDownloadCompletedListener(OnDownloadCompletedListener listener) {
        this.downloadCompletedListener = listener;
    }

    public interface OnDownloadCompletedListener {
        void onDownloadCompleted();
    }
}
