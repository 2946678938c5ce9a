/*
 * A month-by-month calendar view with a title, previous and next buttons, and a ViewPager that has
 * one page per month. setEventData works out the month range from the first and last record,
 * builds the month list, rebuilds the pager adapter and opens on the latest month. Each page
 * change re-parses that page's month into mCurrentCalendar, then refreshes the title and which
 * buttons are enabled. The selected calendar and the click listener are handed to the adapter only
 * inside setEventData, so they must be set before it is called.
 */
package com.hikvision.automobile.customview.Calendar;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hikvision.automobile.R;
import com.hikvision.automobile.utils.DateTimeUtil;
import com.hikvision.automobile.utils.HikLog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class MNCalendar extends LinearLayout implements View.OnClickListener {
    private static final String TAG = MNCalendar.class.getSimpleName();
    private Context mContext;
    private TextView tvTitle;
    private ImageButton ibNext;
    private ImageButton ibPrevious;
    private ViewPager vpCalendar;
    private Calendar mSelectedCalendar;
    /**
     * Starts at the current moment, so the title shows today's month until a page is selected.
     */
    private Calendar mCurrentCalendar = Calendar.getInstance();
    private OnCalendarItemClickListener mOnCalendarItemClickListener;
    private ArrayList<MNCalendarRecordModel> mRecordData = new ArrayList<>();
    /**
     * Null until the first setEventData call that gets data. Entries are "year-month" with the
     * month not zero-padded (for example "2023-1"), ordered oldest first, and an entry's index is
     * its pager position.
     */
    private ArrayList<String> mMonthList;
    /**
     * Calendar months run 1 to 12 here. These bounds are kept between calls, so a later call with
     * empty data rebuilds the list from the previous range.
     */
    private int mMinMonth;
    private int mMaxMonth;
    private int mMinYear;
    private int mMaxYear;

    public MNCalendar(Context context) {
        this(context, null);
    }

    public MNCalendar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MNCalendar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
    }

    private void init() {
        initViews();
    }

    private void initViews() {
       View.inflate(mContext, R.layout.mn_layout_calendar, MNCalendar.this);
        tvTitle =  findViewById(R.id.tv_title);
        tvTitle.setText(DateTimeUtil.getYYYYMMByDate(getCurrentDate()));
        vpCalendar =  findViewById(R.id.vp_calendar);

        ibPrevious =  findViewById(R.id.ib_previous);
        ibPrevious.setOnClickListener(this);
        ibNext =  findViewById(R.id.ib_next);
        ibNext.setOnClickListener(this);
    }

    private void initViewPagerAdapter() {
        MNViewPagerAdapter viewPagerAdapter = new MNViewPagerAdapter(mContext, mSelectedCalendar, mMonthList,
                mRecordData, mOnCalendarItemClickListener);
        vpCalendar.setAdapter(viewPagerAdapter);
        // setEventData may run many times, and without this each call would stack another listener
        // onto the pager.
        vpCalendar.clearOnPageChangeListeners();
        vpCalendar.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // Turns the page's entry, for example "2023-1", back into a year and month so the
                // month can be parsed into a Date.
                String str = mMonthList.get(position);
                int year = Integer.parseInt(str.split("-")[0]);
                int month = Integer.parseInt(str.split("-")[1]);

                Calendar mCal = Calendar.getInstance();
                mCal.setTime(DateTimeUtil.getDateByYYYYMM(year + "-" + month));
                mCurrentCalendar = mCal;
                tvTitle.setText(DateTimeUtil.getYYYYMMByDate(getCurrentDate()));

                // The first page disables previous and the last page disables next. A single-page
                // list disables both, although that case is normally handled in setCurrentPager
                // because this callback does not fire there.
                if (mMonthList.size() > 1) {
                    if (position == 0) {
                        ibNext.setEnabled(true);
                        ibPrevious.setEnabled(false);
                    } else if (position == mMonthList.size() - 1) {
                        ibNext.setEnabled(false);
                        ibPrevious.setEnabled(true);
                    } else {
                        ibNext.setEnabled(true);
                        ibPrevious.setEnabled(true);
                    }
                } else {
                    ibNext.setEnabled(false);
                    ibPrevious.setEnabled(false);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Opens on the latest month. ViewPager does not call onPageSelected when the target is already
     * the current item, which is index 0 for a one-page list. This method therefore sets that
     * case's title and buttons itself.
     */
    private void setCurrentPager() {
        vpCalendar.setCurrentItem(mMonthList.size() - 1);
        if (mMonthList.size() == 1) {
            mCurrentCalendar = Calendar.getInstance();
            mCurrentCalendar.setTime(DateTimeUtil.getDateByYYYYMM(mMonthList.get(0)));
            tvTitle.setText(DateTimeUtil.getYYYYMMByDate(getCurrentDate()));
            ibNext.setEnabled(false);
            ibPrevious.setEnabled(false);
        }
    }

    /**
     * Only read when setEventData builds the pager adapter, so a change made afterwards reaches
     * the pages only after the next setEventData.
     */
    public void setSelectedCalendar(Calendar selectedCalendar) {
        mSelectedCalendar = selectedCalendar;
    }

    /**
     * Captured by the pager adapter in setEventData in the same way, so it must be set before that
     * call.
     */
    public void setOnCalendarItemClickListener(OnCalendarItemClickListener onCalendarItemClickListener) {
        mOnCalendarItemClickListener = onCalendarItemClickListener;
    }

    public void setEventData(ArrayList<MNCalendarRecordModel> data) {
        mRecordData = data;
        if (mRecordData == null) {
            mRecordData = new ArrayList<>();
        }
        // A first call with null or empty data returns here and leaves the pager without an
        // adapter. Later empty calls go on and reuse the stored range.
        if (mRecordData.isEmpty() && mMonthList == null) {
            return;
        }
        // The range comes from the first and last records only, so the list must run oldest first
        // for the loops below to produce any months.
        if (mRecordData.size() > 0) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(mRecordData.get(0).getRecordDate());
            mMinMonth = calendar.get(Calendar.MONTH) + 1;
            mMinYear = calendar.get(Calendar.YEAR);
            HikLog.infoLog(TAG, "mMinMonth = " + mMinMonth);
            HikLog.infoLog(TAG, "mMinYear = " + mMinYear);
            calendar.setTime(mRecordData.get(mRecordData.size() - 1).getRecordDate());
            mMaxMonth = calendar.get(Calendar.MONTH) + 1;
            mMaxYear = calendar.get(Calendar.YEAR);
            HikLog.infoLog(TAG, "mMaxMonth = " + mMaxMonth);
            HikLog.infoLog(TAG, "mMaxYear = " + mMaxYear);
        }
        //计算数据中月份，存入mMonthList
        mMonthList = new ArrayList<>();
        // For example, a minimum of 2022-11 and a maximum of 2023-2 give "2022-11", "2022-12",
        // "2023-1" and "2023-2". The first year runs from the minimum month to 12, any middle year
        // runs 1 to 12, and the last year runs 1 to the maximum month.
        if (mMinYear != mMaxYear) {
            for (int i = mMinYear; i <= mMaxYear; i++) {
                if (i == mMinYear) {
                    for (int j = mMinMonth; j <= 12; j++) {
                        mMonthList.add(mMinYear + "-" + j);
                    }
                } else if (i == mMaxYear) {
                    for (int j = 1; j <= mMaxMonth; j++) {
                        mMonthList.add(mMaxYear + "-" + j);
                    }
                } else {
                    for (int j = 1; j <= 12; j++) {
                        mMonthList.add(i + "-" + j);
                    }
                }
            }
        } else {
            for (int i = mMinMonth; i <= mMaxMonth; i++) {
                mMonthList.add(mMinYear + "-" + i);
            }
        }
        initViewPagerAdapter();
        setCurrentPager();
        // Hands the new records to the month pages already attached to the pager.
        for (int i = 0; i < vpCalendar.getChildCount(); i++) {
            MNCalendarMonthPagerView pv = (MNCalendarMonthPagerView) vpCalendar.getChildAt(i);
            if (pv != null) {
                pv.updateEventData(data);
            }
        }
    }

    public Date getCurrentDate() {
        return mCurrentCalendar.getTime();
    }


    /**
     * ViewPager clamps the index to its valid range, so at either end these calls leave the page
     * unchanged.
     */
    public void setNextMonth() {
        vpCalendar.setCurrentItem(vpCalendar.getCurrentItem() + 1);
    }

    public void setLastMonth() {
        vpCalendar.setCurrentItem(vpCalendar.getCurrentItem() - 1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_previous:
                setLastMonth();
                break;
            case R.id.ib_next:
                setNextMonth();
                break;
            default:
                break;
        }
    }
}
