package com.hikvision.automobile.base;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;

import com.hikvision.automobile.R;
import com.hikvision.automobile.customview.NoScrollViewPager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Home screen base: the pages in mFragmentList shown in vpMain under a tab bar.
 */
public class BaseMainActivity extends BaseActivity {

    /**
     * The pages; subclasses fill it before calling initTabBar.
     */
    protected List<Fragment> mFragmentList = new ArrayList<>();

    protected NoScrollViewPager vpMain;

    protected TabLayout tlMain;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        vpMain = (NoScrollViewPager) findViewById(R.id.vp_main);
        tlMain = (TabLayout) findViewById(R.id.tl_main);
    }

    /**
     * Puts mFragmentList into vpMain, all pages kept alive, one tab each. A tab's title is the
     * string "tab_" + the page's class name in lower case, where one is defined.
     */
    protected void initTabBar() {
        vpMain.setOffscreenPageLimit(Math.max(1, mFragmentList.size()));
        vpMain.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return mFragmentList.get(position);
            }

            @Override
            public int getCount() {
                return mFragmentList.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                String name = mFragmentList.get(position).getClass().getSimpleName();
                int id = getResources().getIdentifier("tab_" + name.toLowerCase(Locale.US), "string", getPackageName());
                return id == 0 ? name : getString(id);
            }
        });
        tlMain.setupWithViewPager(vpMain);
    }

    /**
     * Full-screen preview hides the tab bar; showTabLayout brings it back.
     */
    public void hideTabLayout() {
        tlMain.setVisibility(View.GONE);
    }

    public void showTabLayout() {
        tlMain.setVisibility(View.VISIBLE);
    }
}
