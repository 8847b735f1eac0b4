/*
 * Pages for the offline-download screen: fragment i is shown under names[i].
 */
package com.elrono.app.polyv.activity.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 离线下载的两页, 标题为各页的名字
 */
public class DownLoadTabFragmentAdapter extends FragmentPagerAdapter {
    private List<Fragment> fragmentList;
    /**
     * names must have at least as many entries as fragmentList, because getCount comes from the
     * list and getPageTitle indexes names directly.
     */
    private String[] names;

    public DownLoadTabFragmentAdapter(FragmentManager fm, List<Fragment> fragmentList, String[] names) {
        super(fm);
        this.fragmentList = fragmentList;
        this.names = names;
    }

    @Override
    public Fragment getItem(int position) {
        return fragmentList.get(position);
    }

    @Override
    public int getCount() {
        return fragmentList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return names[position];
    }
}
