/*
 * Base for the app's screens. onCreate sets the layout from initContentView, then calls initView
 * and then addOnClick. Click and ViewPager page events arrive in empty methods that a subclass
 * overrides only when it needs them.
 */
package com.elrono.app;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

/**
 * 界面基类: 设置布局, 找控件, 设置点击
 */
public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(initContentView());
        // initView runs after setContentView so findViewById finds the layout's views, and
        // addOnClick runs last so the views it wires are already set.
        initView();
        addOnClick();
    }

    /** 布局 id */
    protected abstract int initContentView();

    public abstract void initView();

    public abstract void addOnClick();

    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
