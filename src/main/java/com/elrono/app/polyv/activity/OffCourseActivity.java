/*
 * Shows two download lists in a tabbed ViewPager and runs one shared edit mode from the title bar
 * and a bottom action bar. The right title text is itself the edit state: clicking it toggles
 * between "编辑" and "完成", and entering edit mode only happens if the current page's fragment
 * reports it has something to edit. The select-all and delete buttons are forwarded to whichever
 * fragment currentItem names, index 0 for completed and 1 for in-progress. Fragments report back
 * through setSuccessState, setAllSelectText and setSelectNumber to update the shared bar. Changing
 * page resets edit mode on the page being left.
 */
package com.elrono.app.polyv.activity;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrono.app.BaseActivity;
import com.elrono.app.R;
import com.elrono.app.polyv.activity.adapters.DownLoadTabFragmentAdapter;
import com.elrono.app.polyv.activity.fragments.DownLoadSuccessFragment;
import com.elrono.app.polyv.activity.fragments.DownLoadingFragment;

import java.util.ArrayList;
import java.util.List;

public class OffCourseActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    ImageView leftImage;
    LinearLayout leftLayout;
    TextView title;
    TabLayout tabLayout;
    ViewPager viewPager;
    LinearLayout rightLayout;
    TextView rightText;
    LinearLayout bottomLayout;
    TextView allSelect;
    TextView selectNumber;
    LinearLayout deleteLayout;

    /**
     * Tab titles in the same order as fragmentList, so index 0 is completed and index 1 is
     * downloading.
     */
    private String[] names = new String[]{"已下载", "下载中"};
    private DownLoadSuccessFragment successFragment;
    private DownLoadingFragment loadingFragment;
    private List<Fragment> fragmentList;
    private DownLoadTabFragmentAdapter fragmentAdapter;
    /**
     * Index of the page the edit bar acts on; it changes only in onPageSelected, after the old
     * page has been reset.
     */
    private int currentItem = 0;

    @Override
    protected int initContentView() {
        return R.layout.activity_off_course;
    }

    @Override
    public void initView() {
        // Sizes the placeholder view to the status bar height so the title bar sits below it; this
        // stays 0 if the dimension is not found.
        findViewById(R.id.statusBarView).getLayoutParams().height = getStatusBarHeight();
        leftImage = findViewById(R.id.left_image);
        leftLayout = findViewById(R.id.left_layout);
        title = findViewById(R.id.title);
        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.viewPager);
        rightLayout = findViewById(R.id.right_layout);
        rightText = findViewById(R.id.right_text);
        bottomLayout = findViewById(R.id.bottom_layout);
        allSelect = findViewById(R.id.all_select);
        selectNumber = findViewById(R.id.select_number);
        deleteLayout = findViewById(R.id.delete_layout);
        fragmentList = new ArrayList<>();

        leftImage.setBackgroundResource(R.drawable.main_back_w);
        title.setText("离线下载");
        rightLayout.setVisibility(View.VISIBLE);
        rightText.setVisibility(View.VISIBLE);
        rightText.setText("编辑");
        // Linking before the adapter is set still works, because TabLayout rebuilds its tabs when
        // the pager's adapter changes.
        tabLayout.setupWithViewPager(viewPager);
        successFragment = new DownLoadSuccessFragment();
        fragmentList.add(successFragment);
        loadingFragment = new DownLoadingFragment();
        fragmentList.add(loadingFragment);
        // The order of fragmentList fixes the 0 and 1 indexes that every currentItem check relies
        // on.
        fragmentAdapter = new DownLoadTabFragmentAdapter(getSupportFragmentManager(), fragmentList, names);
        viewPager.setAdapter(fragmentAdapter);
    }

    @Override
    public void addOnClick() {
        leftLayout.setOnClickListener(this);
        rightLayout.setOnClickListener(this);
        viewPager.addOnPageChangeListener(this);
        allSelect.setOnClickListener(this);
        deleteLayout.setOnClickListener(this);
    }

    public void refreshDownloadSuccess() {
        successFragment.querySuccessCourseList();
    }

    @Override
    public void onPageSelected(int position) {
        super.onPageSelected(position);
        rightText.setText("编辑");
        bottomLayout.setVisibility(View.GONE);
        selectNumber.setText("");
        setAllSelectText(false);
        // currentItem still holds the previous page at this point, so the page being left exits
        // edit mode; for example, swiping from 0 to 1 calls successFragment.setEditMethod(false)
        // and then sets currentItem to 1.
        if (currentItem == 0) {
            successFragment.setEditMethod(false);
        } else if (currentItem == 1) {
            loadingFragment.setEditMethod(false);
        }
        currentItem = viewPager.getCurrentItem();
    }

    /**
     * 获取状态栏的高度
     */
    public int getStatusBarHeight() {
        int result = 0;
        // Looks up the platform's status_bar_height dimen by name; an id of 0 means it is missing
        // and the result stays 0.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.left_layout:
                finish();
                break;

            case R.id.right_layout:
                // The label doubles as the edit state, so any text other than the two labels makes
                // this click do nothing.
                String message = rightText.getText().toString();
                if ("编辑".equals(message)) {
                    // This stays false when currentItem is neither 0 nor 1, so the bar is not
                    // shown in that case.
                    boolean editable = false;
                    if (currentItem == 0) {
                        // setEditMethod(true) returns whether the page has items to edit; only
                        // then do the label and bottom bar change, otherwise a toast explains that
                        // the list is empty.
                        editable = successFragment.setEditMethod(true);
                        if (!editable) {
                            showToast("暂无下载完成的课程");
                        }
                    } else if (currentItem == 1) {
                        editable = loadingFragment.setEditMethod(true);
                        if (!editable) {
                            showToast("暂无缓存中的课程");
                        }
                    }
                    if (editable) {
                        rightText.setText("完成");
                        bottomLayout.setVisibility(View.VISIBLE);
                    }
                } else if ("完成".equals(message)) {
                    rightText.setText("编辑");
                    bottomLayout.setVisibility(View.GONE);
                    selectNumber.setText("");
                    setAllSelectText(false);
                    if (currentItem == 0) {
                        successFragment.setEditMethod(false);
                    } else if (currentItem == 1) {
                        loadingFragment.setEditMethod(false);
                    }
                }
                break;
            case R.id.all_select:
                // The select-all label is also used as state; any text other than "全部选择" is
                // treated as a request to clear the selection.
                String selectStr = allSelect.getText().toString();
                if (currentItem == 0) {
                    if ("全部选择".equals(selectStr)) {
                        successFragment.selectAllMethod(true);
                        allSelect.setText("取消全选");
                    } else {
                        successFragment.selectAllMethod(false);
                        allSelect.setText("全部选择");
                    }
                } else if (currentItem == 1) {
                    if ("全部选择".equals(selectStr)) {
                        loadingFragment.selectAllMethod(true);
                        allSelect.setText("取消全选");
                    } else {
                        loadingFragment.selectAllMethod(false);
                        allSelect.setText("全部选择");
                    }
                }
                break;
            case R.id.delete_layout:
                if (currentItem == 0) {
                    // Deletion is handed to the current page's fragment; this branch changes no
                    // bar state itself.
                    successFragment.deleteMethod();
                } else if (currentItem == 1) {
                    loadingFragment.deleteMethod();
                }
                break;
        }
    }

    /**
     * 退出编辑状态（仅当指定页为当前页时）
     *
     * @param fromFragmentIndex 页的序号
     */
    public void setSuccessState(int fromFragmentIndex) {
        // A null viewPager means initView has not run yet, so calls made before that point are
        // ignored.
        if (viewPager == null) {
            return;
        }
        // Resets the bar only if the calling page is the one on screen; unlike the "完成" path, it
        // does not reset the select-all text or tell the fragment to leave edit mode.
        if (currentItem == fromFragmentIndex) {
            rightText.setText("编辑");
            bottomLayout.setVisibility(View.GONE);
            selectNumber.setText("");
        }
    }

    /**
     * 设置全选按钮的文本
     *
     * @param select 是否已全选
     */
    public void setAllSelectText(boolean select) {
        if (select) {
            allSelect.setText("取消全选");
        } else {
            allSelect.setText("全部选择");
        }
    }

    /**
     * 设置编辑选中的数目
     *
     * @param count 选中的数目
     */
    public void setSelectNumber(int count) {
        // Zero or a negative count clears the label; for example, a count of 3 shows "(已选3) ".
        if (count > 0) {
            selectNumber.setText("(已选" + count + ") ");
        } else {
            selectNumber.setText("");
        }
    }
}
