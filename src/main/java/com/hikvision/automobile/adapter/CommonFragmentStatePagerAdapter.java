/*
 * Serves a list of fragments to a ViewPager by position, with optional page titles from a parallel
 * list; the FragmentStatePagerAdapter base removes pages that leave view and keeps only their
 * saved state.
 */
package com.hikvision.automobile.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class CommonFragmentStatePagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Held by reference; getFragmentList returns this same list, and getCount follows its size.
     */
    private List<Fragment> mFragmentList;

    // ViewPager每个Page的Title
    private List<String> mTitle = new ArrayList<String>();

    public CommonFragmentStatePagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.mFragmentList = fragments;
    }

    /**
     * Titles are matched to fragments by index; a null title list is accepted.
     */
    public CommonFragmentStatePagerAdapter(FragmentManager fm, List<String> titles, List<Fragment> fragments) {
        super(fm);
        this.mTitle = titles;
        this.mFragmentList = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragmentList.get(position);
    }

    @Override
    public int getCount() {
        return mFragmentList.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Without titles every page gets an empty string; with titles, each position needs one or
        // get throws.
        if (mTitle != null && mTitle.size() != 0) {
            return mTitle.get(position);
        } else {
            return "";
        }
    }

    public List<Fragment> getFragmentList() {
        return mFragmentList;
    }

    /**
     * No object keeps its position, so changes to mFragmentList, even a fragment replaced at the
     * same index, take effect after notifyDataSetChanged.
     */
    @Override
    public int getItemPosition(Object object) {
        // 数据变化时重新创建所有页面
        return POSITION_NONE;
    }

}
