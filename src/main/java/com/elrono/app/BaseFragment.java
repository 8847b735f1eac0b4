/*
 * Base for the app's pages. onCreateView takes the page's view from getLayoutView, calls initView
 * and then addOnClick, and returns that view.
 */
package com.elrono.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

/**
 * 页面基类: 取布局, 找控件, 设置点击
 */
public abstract class BaseFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = getLayoutView(inflater, container, savedInstanceState);
        // getView() is still null here because onCreateView has not returned yet, so initView must
        // look up views on the view that getLayoutView returned.
        initView();
        addOnClick();
        return view;
    }

    public abstract View getLayoutView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    public abstract void initView();

    public abstract void addOnClick();

    public void showToast(String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }
}
