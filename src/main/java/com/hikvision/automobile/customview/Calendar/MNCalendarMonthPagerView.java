/*
 * Builds the grid of dates for one month and hands it to a new MNCalendarAdapter.
 * setCurrentCalendar copies the month, stores the records and rebuilds the adapter. The selected
 * day, the click listener and the records are also kept in fields, so they may be set before or
 * after setCurrentCalendar. A later adapter picks them up, and an existing one gets them at once.
 * updateEventData swaps the records without rebuilding the days.
 */
package com.hikvision.automobile.customview.Calendar;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * One month page of MNCalendar: a seven-column day grid (weeks from Sunday), filled up with the
 * days of the neighbouring months that MNCalendarAdapter hides.
 */
public class MNCalendarMonthPagerView extends RecyclerView {

    private Calendar mCurrentCalendar;
    private Calendar mSelectedCalendar;
    private ArrayList<MNCalendarRecordModel> mRecordData;
    private MNCalendarAdapter mAdapter;
    private OnCalendarItemClickListener mOnCalendarItemClickListener;

    public MNCalendarMonthPagerView(Context context) {
        super(context);
        setLayoutManager(new GridLayoutManager(context, 7));
    }

    public void setCurrentCalendar(Calendar currentCalendar, ArrayList<MNCalendarRecordModel> recordData) {
        // The Calendar is cloned, so later changes to the caller's object do not move this page to
        // another month.
        mCurrentCalendar = (Calendar) currentCalendar.clone();
        mRecordData = recordData;
        initAdapter();
    }

    public void setSelectedCalendar(Calendar selectedCalendar) {
        mSelectedCalendar = selectedCalendar;
        if (mAdapter != null) {
            mAdapter.setSelectedCalendar(selectedCalendar);
        }
    }

    public void setOnCalendarItemClickListener(OnCalendarItemClickListener listener) {
        mOnCalendarItemClickListener = listener;
        if (mAdapter != null) {
            mAdapter.setOnCalendarItemClickListener(listener);
        }
    }

    public void updateEventData(ArrayList<MNCalendarRecordModel> recordData) {
        mRecordData = recordData;
        if (mAdapter != null) {
            mAdapter.updateEventData(recordData);
        }
    }

    private void initAdapter() {
        Calendar calendar = (Calendar) mCurrentCalendar.clone();
        // Worked example: if the 1st is a Wednesday (DAY_OF_WEEK 4), the line below steps back 4 -
        // 1 = 3 days, to the Sunday before.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        // Back to the Sunday on or before the 1st, then whole weeks up to the month's last day.
        calendar.add(Calendar.DAY_OF_MONTH, -(calendar.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY));
        // Both clones keep mCurrentCalendar's time of day, so the month's last day compares as not
        // after last and is included.
        Calendar last = (Calendar) mCurrentCalendar.clone();
        last.set(Calendar.DAY_OF_MONTH, last.getActualMaximum(Calendar.DAY_OF_MONTH));
        ArrayList<Date> days = new ArrayList<>();
        // Past the last day, the loop only continues to complete the week. A 30-day month starting
        // on a Wednesday gives 3 + 30 = 33 days, padded to 35, which is five rows.
        while (!calendar.after(last) || days.size() % 7 != 0) {
            days.add(calendar.getTime());
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        // A new adapter replaces the old one on every setCurrentCalendar call.
        mAdapter = new MNCalendarAdapter(getContext(), days, mRecordData, mCurrentCalendar, mSelectedCalendar);
        mAdapter.setOnCalendarItemClickListener(mOnCalendarItemClickListener);
        setAdapter(mAdapter);
    }
}
