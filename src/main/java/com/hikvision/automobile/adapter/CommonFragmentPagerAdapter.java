/*
 * Serves a list of fragments to a ViewPager by position, with optional page titles from a parallel
 * list; the FragmentPagerAdapter base detaches pages that leave view instead of destroying them.
 */
package com.hikvision.automobile.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * @desc : 通用Fragment适配器
 */

public class CommonFragmentPagerAdapter extends FragmentPagerAdapter {

    /**
     * Held by reference; getFragmentList returns this same list, and getCount follows its size.
     */
    private List<Fragment> mFragmentList;

    // ViewPager每个Page的Title
    private List<String> mTitle = new ArrayList<String>();

    public CommonFragmentPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.mFragmentList = fragments;
    }

    /**
     * Titles are matched to fragments by index; a null title list is accepted.
     */
    public CommonFragmentPagerAdapter(FragmentManager fm, List<String> titles, List<Fragment> fragments) {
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

}
