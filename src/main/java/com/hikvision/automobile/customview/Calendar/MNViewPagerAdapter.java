/*
 * Builds one month page per "year-month" entry in the month list. Each page gets a Calendar for
 * its month, the shared records and the selection Calendar. The selection Calendar is created
 * once, on the first page if none was passed in, so every page shares the same instance. Day taps
 * are forwarded to the outer listener when one is set.
 */
package com.hikvision.automobile.customview.Calendar;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.hikvision.automobile.utils.DateTimeUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MNViewPagerAdapter extends PagerAdapter {
    /**
     * Replaced by the constructor's list, which is held directly, so its entries are what getCount
     * and instantiateItem read.
     */
    private List<String> mMonthList = new ArrayList<>();
    private Context mContext;
    private OnCalendarItemClickListener mOnCalendarItemClickListener;
    private Calendar mSelectedCalendar;
    private ArrayList<MNCalendarRecordModel> mRecordData;

    public MNViewPagerAdapter(Context context, Calendar selectedCalendar, ArrayList<String> monthList, ArrayList<MNCalendarRecordModel> recordData, OnCalendarItemClickListener onCalendarItemClickListener) {
        mContext = context;
        mSelectedCalendar = selectedCalendar;
        mMonthList = monthList;
        mRecordData = recordData;
        mOnCalendarItemClickListener = onCalendarItemClickListener;
    }

    @Override
    public int getCount() {
        return mMonthList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as its key, so identity comparison is
        // enough.
        return view.equals(object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        String str = mMonthList.get(position);
        // The entry is split and then rebuilt as "year-month" before being handed to DateTimeUtil
        // to get that month's Date.
        int year = Integer.parseInt(str.split("-")[0]);
        int month = Integer.parseInt(str.split("-")[1]);

        Calendar mCal = Calendar.getInstance();
        mCal.setTime(DateTimeUtil.getDateByYYYYMM(year + "-" + month));

        MNCalendarMonthPagerView pv = new MNCalendarMonthPagerView(mContext);
        pv.setCurrentCalendar(mCal, mRecordData);
        // The page's position is stored as its tag.
        pv.setTag(position);
        if (mSelectedCalendar == null) {
            mSelectedCalendar = Calendar.getInstance();
        }
        pv.setSelectedCalendar(mSelectedCalendar);
        // The page is given a wrapper, so the outer listener is looked up at tap time and a null
        // listener is skipped.
        pv.setOnCalendarItemClickListener(new OnCalendarItemClickListener() {
            @Override
            public void onClick(Date date) {
                if (mOnCalendarItemClickListener != null) {
                    mOnCalendarItemClickListener.onClick(date);
                }
            }
        });
        container.addView(pv);
        return pv;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
