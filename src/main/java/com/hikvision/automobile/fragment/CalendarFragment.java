/*
 * Turns the yyyy-MM-dd strings from the arguments into calendar record markers, chooses the first
 * selected day, and updates mSelectedDate on each tap. onActivityCreated pins the dialog to the
 * bottom of the screen at full width. Both buttons pass the click to the host activity before
 * dismissing, and the host tells them apart by view id.
 */
package com.hikvision.automobile.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.hikvision.automobile.R;
import com.hikvision.automobile.customview.Calendar.MNCalendar;
import com.hikvision.automobile.customview.Calendar.MNCalendarRecordModel;
import com.hikvision.automobile.customview.Calendar.OnCalendarItemClickListener;
import com.hikvision.automobile.utils.DateTimeUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Calendar of the days that have recordings ("record_date_list", yyyy-MM-dd), opened on
 * "selected_date". Sure and cancel go to the host activity's click listener, which reads
 * {@link #getSelectedDate()}, and close the dialog.
 */
public class CalendarFragment extends AbsDialogFragment implements View.OnClickListener {
    public static final String TAG = "CalendarFragment";
    public static final String PARAM_RECORD_DATE_LIST = "record_date_list";
    public static final String PARAM_SELECTED_DATE = "selected_date";

    private Date mSelectedDate;

    @Override
    public View onCreateView(View view, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses a view passed in by the base class and inflates only when there is none.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_calendar, container, false);
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ArrayList<MNCalendarRecordModel> records = new ArrayList<>();
        List<String> days = getArguments().getStringArrayList(PARAM_RECORD_DATE_LIST);
        if (days != null) {
            for (String day : days) {
                // Strings that fail to parse come back null and are skipped.
                Date date = DateTimeUtil.getDateByYYYYMMDD(day);
                if (date != null) {
                    MNCalendarRecordModel record = new MNCalendarRecordModel();
                    record.setRecordDate(date);
                    records.add(record);
                }
            }
        }
        // Sorted by MNCalendarRecordModel's own ordering; the last element afterwards is the
        // fallback selection.
        Collections.sort(records);

        String selected = getArguments().getString(PARAM_SELECTED_DATE);
        // Set only when empty, so a day tapped earlier survives the view being rebuilt.
        if (mSelectedDate == null) {
            mSelectedDate = TextUtils.isEmpty(selected) ? null : DateTimeUtil.getDateByYYYYMMDD(selected);
            // For example, with no "selected_date" and records for two days, the last record after
            // sorting is selected.
            if (mSelectedDate == null && !records.isEmpty()) {
                mSelectedDate = records.get(records.size() - 1).getRecordDate();
            }
        }

        MNCalendar calendar = (MNCalendar) view.findViewById(R.id.mn_calendar);
        // With no selection and no records, the calendar keeps its default day.
        if (mSelectedDate != null) {
            Calendar selectedCalendar = Calendar.getInstance();
            selectedCalendar.setTime(mSelectedDate);
            calendar.setSelectedCalendar(selectedCalendar);
        }
        calendar.setOnCalendarItemClickListener(new OnCalendarItemClickListener() {
            @Override
            public void onClick(Date date) {
                // Each tap replaces the selection. Cancel does not undo it, so getSelectedDate
                // returns the last tapped day either way.
                mSelectedDate = date;
            }
        });
        calendar.setEventData(records);

        view.findViewById(R.id.btn_sure).setOnClickListener(this);
        view.findViewById(R.id.btn_cancel).setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The dialog window exists only at this point, so its position and size are set here.
        Dialog dialog = getDialog();
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.BOTTOM;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
    }

    @Override
    public void onClick(View v) {
        FragmentActivity activity = getActivity();
        // The host's listener runs before dismissal; a host that is not a click listener just sees
        // the dialog close.
        if (activity instanceof View.OnClickListener) {
            ((View.OnClickListener) activity).onClick(v);
        }
        dismissAllowingStateLoss();
    }

    public Date getSelectedDate() {
        return mSelectedDate;
    }
}
