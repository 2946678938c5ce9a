/*
 * A RecyclerView adapter for one month's grid of day cells. Each bind shows the day number and
 * sets a record marker when any record falls on the same calendar day. Days without a record are
 * greyed out and disabled. Days outside currentCalendar's month are hidden, today is coloured, and
 * the selected day is highlighted. A tap tells the listener, moves selectedCalendar in place to
 * that day and redraws the grid.
 */
package com.hikvision.automobile.customview.Calendar;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.hikvision.automobile.R;
import com.hikvision.automobile.utils.DateTimeUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class MNCalendarAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The dates shown in the grid, one per cell. Dates from other months may be included, and bind
     * hides them.
     */
    private ArrayList<Date> mData;
    private ArrayList<MNCalendarRecordModel> mRecordData;
    private Context mContext;
    private Calendar currentCalendar;
    /**
     * Changed in place with setTime when a day is tapped, so any other holder of this same
     * Calendar object sees the new selection.
     */
    private Calendar selectedCalendar;

    public void setOnCalendarItemClickListener(OnCalendarItemClickListener onCalendarItemClickListener) {
        this.onCalendarItemClickListener = onCalendarItemClickListener;
    }

    private OnCalendarItemClickListener onCalendarItemClickListener;

    public MNCalendarAdapter(Context context, ArrayList<Date> data, ArrayList<MNCalendarRecordModel> recordData,
                             Calendar currentCalendar, Calendar selectedCalendar) {
        mContext = context;
        mData = data;
        mRecordData = recordData;
        this.currentCalendar = currentCalendar;
        this.selectedCalendar = selectedCalendar;
    }

    /**
     * Replaces the records and redraws every cell so the markers and enabled states follow the new
     * data.
     */
    public void updateEventData(ArrayList<MNCalendarRecordModel> recordData) {
        mRecordData = recordData;
        notifyDataSetChanged();
    }

    /**
     * Unlike updateSelectedCalendar, this does not redraw, so cells already shown keep their old
     * highlight until they are next bound.
     */
    public void setSelectedCalendar(Calendar selectedCalendar) {
        this.selectedCalendar = selectedCalendar;
    }

    public void updateSelectedCalendar(Calendar selectedCalendar) {
        this.selectedCalendar = selectedCalendar;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.mn_item_calendar, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof MyViewHolder) {
            final MyViewHolder myViewHolder = (MyViewHolder) holder;
            Date date = mData.get(position);
            String time = DateTimeUtil.getYYYYMMDDByDate(date);

            boolean hasMatchDate = false;
            // Holders are recycled, so the highlight from an earlier binding is cleared first and
            // set again only if this day is selected.
            myViewHolder.ivBg.setVisibility(View.GONE);
            /**model根据天数置灰处理*/
            myViewHolder.tvDay.setText(String.valueOf(date.getDate()));
            // Days are matched by comparing the formatted year-month-day strings, which ignores
            // the time of day. The check is a linear scan of all records for each bound cell.
            if (mRecordData != null && mRecordData.size() > 0) {
                for (int i = 0; i < mRecordData.size(); i++) {
                    Date model_date = mRecordData.get(i).getRecordDate();
                    if (DateTimeUtil.getYYYYMMDDByDate(model_date).equals(time)) {
                        hasMatchDate = true;
                        break;
                    }
                }
            }

            if (hasMatchDate) {
                myViewHolder.ivRecord.setVisibility(View.VISIBLE);
                myViewHolder.itemView.setEnabled(true);
                myViewHolder.tvDay.setTextColor(ContextCompat.getColor(mContext, R.color.color_6c7381));
            } else {
                myViewHolder.ivRecord.setVisibility(View.INVISIBLE);
                // A disabled view does not perform clicks on touch, so days without a record
                // cannot be tapped.
                myViewHolder.itemView.setEnabled(false);
                myViewHolder.tvDay.setTextColor(ContextCompat.getColor(mContext, R.color.color_cccccc));
            }
            // Only the month field is compared, and any cell whose month differs is removed from
            // the layout with GONE.
            Date mCurrentTime = currentCalendar.getTime();
            if (date.getMonth() != mCurrentTime.getMonth()) {
                myViewHolder.itemView.setVisibility(View.GONE);
            } else {
                myViewHolder.itemView.setVisibility(View.VISIBLE);
            }
            // The colours are applied in order: the record or no-record colour first, then today's
            // colour, then white for the selected day, so the selected day wins when several
            // apply.
            if (DateTimeUtil.getYYYYMMDDByDate(new Date()).equals(time)) {
                myViewHolder.tvDay.setTextColor(ContextCompat.getColor(mContext, R.color.color_27afdf));
            }
            if (selectedCalendar != null && DateTimeUtil.getYYYYMMDDByDate(selectedCalendar.getTime()).equals(time)) {
                myViewHolder.ivBg.setVisibility(View.VISIBLE);
                myViewHolder.tvDay.setTextColor(ContextCompat.getColor(mContext, R.color.white));
            }

            myViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Date currentDate = mData.get(position);
                    if (null != onCalendarItemClickListener) {
                        onCalendarItemClickListener.onClick(currentDate);
                    }

                    // Created lazily when no selection was given, then pointed at the tapped date.
                    if (selectedCalendar == null) {
                        selectedCalendar = Calendar.getInstance();
                    }
                    selectedCalendar.setTime(currentDate);

                    // The whole grid is refreshed as well, so the previously selected day loses
                    // its highlight.
                    MNCalendarAdapter.this.notifyItemChanged(position);
                    //扩大刷新范围
                    MNCalendarAdapter.this.notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    private static class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView tvDay;
        private ImageView ivRecord;
        private ImageView ivBg;

        MyViewHolder(View itemView) {
            super(itemView);
            ivBg = itemView.findViewById(R.id.iv_bg);
            tvDay = itemView.findViewById(R.id.tv_day);
            ivRecord = itemView.findViewById(R.id.iv_record);
        }
    }
}
