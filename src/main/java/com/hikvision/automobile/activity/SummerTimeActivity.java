/*
 * Lets the user view and change a device's daylight saving rule and send it back to the device.
 * The rule has an on/off switch, a start and an end (each a month, week of month, weekday and
 * time), and a bias in 30-minute steps. Each step picks one of two transports by calling
 * CalverelApi.isNewProtocol(): the new one calls TimeApi directly, while the old one sends
 * numbered AmbaUtil commands (105 to read, reply 112 after a write) and gets replies through
 * receiverMessage and mHandler. Both read paths end in getDaylightTimeSuccess, which fills the
 * shared month1…minute2, bias, enable and m-prefixed strings. The picker dialogs edit those same
 * fields, the commit button sends them, and a confirmed write ends in setDaylightTimeSuccess,
 * which returns an on/off label and closes the screen.
 */
package com.hikvision.automobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calverel.library.CalverelApi;
import com.calverel.library.api.TimeApi;
import com.calverel.library.listener.CalverelResponseListener;
import com.calverel.library.model.bo.BaseBO;
import com.calverel.library.model.bo.GetDaylightTimeBO;
import com.calverel.library.model.dto.SetDaylightTimeDTO;
import com.hikvision.automobile.R;
import com.hikvision.automobile.base.BaseActivity;
import com.hikvision.automobile.listener.AmbaListener;
import com.hikvision.automobile.utils.AmbaUtil;
import com.hikvision.automobile.utils.HikLog;
import com.hikvision.automobile.utils.WeakReferenceHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * 夏令时界面
 */
public class SummerTimeActivity extends BaseActivity implements AmbaListener, WeakReferenceHandler.IHandler {

    //UI
    private ToggleButton tbSummerEnable;
    private TextView tvStartDate, tvEndDate;
    private TextView tvBias;
    private String[] month;//1-12, 1月-12月
    private String[] week;//1-6, 第一周-第六周
    private String[] day;//0-6, 星期日-星期六
    private String[] dayNew;//1-7, 星期一-星期日
    private String[] dst;//1-6, 30分钟-180分钟

    /**
     * Start (suffix 1) and end (suffix 2) rule in picker units: month 1-12 and week 1-6. The day
     * is 0-6 starting Sunday on the old protocol and 1-7 starting Monday on the new one. Zero
     * means nothing was loaded or picked yet; the dialogs then open month and week at 1.
     */
    private int month1;
    private int week1;
    private int day1;
    private int minute1;
    private int hour1;
    private int month2;
    private int week2;
    private int minute2;
    private int hour2;
    private int day2;

    /**
     * Values in the form the device takes: a date "m<month>.<week>.<day>" and a time
     * "<hour>:<minute>" without zero padding, e.g. "m3.2.0" and "2:0". They are rebuilt whenever a
     * dialog is confirmed or a read succeeds.
     */
    private String mStartDate, mStartTime;
    private String mEndDate, mEndTime;
    /**
     * 1 when daylight saving is on and 0 when off. It is set from the toggle at commit time and
     * from the device on each read.
     */
    private int enable;
    /**
     * Offset in minutes. Once picked it is a multiple of 30 from 30 to 180; 0 means none and is
     * shown with the minute_0 label.
     */
    private int bias;

    private final static String TAG = "SummerTimeActivity";

    /**
     * Extra keys of the result Intent filled in setDaylightTimeSuccess.
     */
    public static final String PARAM_PARAM = "param_param";
    public static final String PARAM_TYPE = "param_type";

    /**
     * Receives the old-protocol replies posted by receiverMessage and passes them to
     * handleMessage.
     */
    private final WeakReferenceHandler<SummerTimeActivity> mHandler = new WeakReferenceHandler<>(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_summer_time);

        // 顶部事件监听
        initTitleBar(getString(R.string.dst));

        //UI
        month = new String[]{getString(R.string.january), getString(R.string.february), getString(R.string.march),
                getString(R.string.april), getString(R.string.may), getString(R.string.june),
                getString(R.string.july), getString(R.string.august), getString(R.string.september),
                getString(R.string.october), getString(R.string.november), getString(R.string.december)};
        week = new String[]{getString(R.string.first_week), getString(R.string.second_week), getString(R.string.third_week),
                getString(R.string.fourth_week), getString(R.string.fifth_week), getString(R.string.sixth_week)};
        day = new String[]{getString(R.string.sunday), getString(R.string.monday), getString(R.string.tuesday),
                getString(R.string.wednesday), getString(R.string.thursday), getString(R.string.friday),
                getString(R.string.saturday)};
        dayNew = new String[]{getString(R.string.monday), getString(R.string.tuesday), getString(R.string.wednesday),
                getString(R.string.thursday), getString(R.string.friday), getString(R.string.saturday), getString(R.string.sunday)};
        dst = new String[]{getString(R.string.minute_30), getString(R.string.minute_60), getString(R.string.minute_90),
                getString(R.string.minute_120), getString(R.string.minute_150), getString(R.string.minute_180)};

        tbSummerEnable = (ToggleButton) findViewById(R.id.tb_summer_enable);
        tvStartDate = (TextView) findViewById(R.id.tv_start_date);
        tvEndDate = (TextView) findViewById(R.id.tv_end_date);
        tvBias = (TextView) findViewById(R.id.tv_bias);

        findViewById(R.id.rl_start_date).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a fresh five-picker dialog on each click: month, week, weekday, hour and
                // minute. Labels are indexed by value minus the minimum, so month value 1 shows
                // month[0], and on the new protocol weekday value 1 shows dayNew[0].
                View view1 = LayoutInflater.from(SummerTimeActivity.this).inflate(R.layout.dialog_ok_cancel_with_number_picker_multi, null);
                showCustomDialog(view1, R.style.CustomDialog, null, null, null, true);
                final NumberPicker numberPicker1 = (NumberPicker) view1.findViewById(R.id.number_picker_1);
                final NumberPicker numberPicker2 = (NumberPicker) view1.findViewById(R.id.number_picker_2);
                final NumberPicker numberPicker3 = (NumberPicker) view1.findViewById(R.id.number_picker_3);
                final NumberPicker numberPicker4 = (NumberPicker) view1.findViewById(R.id.number_picker_4);
                final NumberPicker numberPicker5 = (NumberPicker) view1.findViewById(R.id.number_picker_5);
                numberPicker1.setDisplayedValues(month);
                numberPicker1.setMinValue(1);
                numberPicker1.setMaxValue(month.length);
                numberPicker2.setDisplayedValues(week);
                numberPicker2.setMinValue(1);
                numberPicker2.setMaxValue(6);
                // Weekday numbering differs by protocol: the old one uses 0-6 matching the day
                // array, the new one uses 1-7 matching dayNew.
                if (CalverelApi.getInstance().isNewProtocol()) {
                    numberPicker3.setDisplayedValues(dayNew);
                    numberPicker3.setMinValue(1);
                    numberPicker3.setMaxValue(7);
                } else {
                    numberPicker3.setDisplayedValues(day);
                    numberPicker3.setMinValue(0);
                    numberPicker3.setMaxValue(6);
                }
                // The hour and minute pickers keep the default minimum and get no labels, so they
                // show plain numbers 0-23 and 0-59.
                numberPicker4.setMaxValue(23);
                numberPicker5.setMaxValue(59);
                // Month and week open at 1 before anything is loaded, since 0 lies below their
                // minimum.
                numberPicker1.setValue(month1 == 0 ? 1 : month1);
                numberPicker2.setValue(week1 == 0 ? 1 : week1);
                numberPicker3.setValue(day1);
                numberPicker4.setValue(hour1);
                numberPicker5.setValue(minute1);
                view1.findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissCustomDialog();
                    }
                });
                view1.findViewById(R.id.dialog_confirm).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Nothing is sent to the device here. Confirming only updates the shared
                        // fields and the label; the commit button sends them.
                        mStartDate = "m" + numberPicker1.getValue() + "." + numberPicker2.getValue() + "." + numberPicker3.getValue();
                        mStartTime = numberPicker4.getValue() + ":" + numberPicker5.getValue();
                        month1 = numberPicker1.getValue();
                        week1 = numberPicker2.getValue();
                        day1 = numberPicker3.getValue();
                        hour1 = numberPicker4.getValue();
                        minute1 = numberPicker5.getValue();
                        if (CalverelApi.getInstance().isNewProtocol()) {
                            // The new-protocol weekday is 1-based, so it is shifted to a 0-based
                            // index into dayNew. For example, month 3, week 2, weekday 7 at 2:00
                            // calls formDateString(2, 1, 6, 2, 0), which shows month[2], week[1]
                            // and dayNew[6].
                            tvStartDate.setText(formDateString(month1 - 1, week1 - 1, day1 - 1, hour1, minute1));
                        } else {
                            tvStartDate.setText(formDateString(month1 - 1, week1 - 1, day1, hour1, minute1));
                        }
                        dismissCustomDialog();
                    }
                });
            }
        });
        // Same dialog as for the start, but bound to month2…minute2 and mEndDate/mEndTime. Keep
        // both handlers in step when changing either one.
        findViewById(R.id.rl_end_date).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View view1 = LayoutInflater.from(SummerTimeActivity.this).inflate(R.layout.dialog_ok_cancel_with_number_picker_multi, null);
                showCustomDialog(view1, R.style.CustomDialog, null, null, null, true);
                final NumberPicker numberPicker1 = (NumberPicker) view1.findViewById(R.id.number_picker_1);
                final NumberPicker numberPicker2 = (NumberPicker) view1.findViewById(R.id.number_picker_2);
                final NumberPicker numberPicker3 = (NumberPicker) view1.findViewById(R.id.number_picker_3);
                final NumberPicker numberPicker4 = (NumberPicker) view1.findViewById(R.id.number_picker_4);
                final NumberPicker numberPicker5 = (NumberPicker) view1.findViewById(R.id.number_picker_5);
                numberPicker1.setDisplayedValues(month);
                numberPicker1.setMinValue(1);
                numberPicker1.setMaxValue(month.length);
                numberPicker2.setDisplayedValues(week);
                numberPicker2.setMinValue(1);
                numberPicker2.setMaxValue(6);
                if (CalverelApi.getInstance().isNewProtocol()) {
                    numberPicker3.setDisplayedValues(dayNew);
                    numberPicker3.setMinValue(1);
                    numberPicker3.setMaxValue(7);
                } else {
                    numberPicker3.setDisplayedValues(day);
                    numberPicker3.setMinValue(0);
                    numberPicker3.setMaxValue(6);
                }
                numberPicker4.setMaxValue(23);
                numberPicker5.setMaxValue(59);
                numberPicker1.setValue(month2 == 0 ? 1 : month2);
                numberPicker2.setValue(week2 == 0 ? 1 : week2);
                numberPicker3.setValue(day2);
                numberPicker4.setValue(hour2);
                numberPicker5.setValue(minute2);
                view1.findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissCustomDialog();
                    }
                });
                view1.findViewById(R.id.dialog_confirm).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mEndDate = "m" + numberPicker1.getValue() + "." + numberPicker2.getValue() + "." + numberPicker3.getValue();
                        mEndTime = numberPicker4.getValue() + ":" + numberPicker5.getValue();
                        month2 = numberPicker1.getValue();
                        week2 = numberPicker2.getValue();
                        day2 = numberPicker3.getValue();
                        hour2 = numberPicker4.getValue();
                        minute2 = numberPicker5.getValue();
                        if (CalverelApi.getInstance().isNewProtocol()) {
                            tvEndDate.setText(formDateString(month2 - 1, week2 - 1, day2 - 1, hour2, minute2));
                        } else {
                            tvEndDate.setText(formDateString(month2 - 1, week2 - 1, day2, hour2, minute2));
                        }
                        dismissCustomDialog();
                    }
                });
            }
        });
        findViewById(R.id.rl_bias).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A single picker whose value n stands for 30·n minutes. For example, a stored
                // bias of 90 preselects 3, which shows dst[2].
                View view1 = LayoutInflater.from(SummerTimeActivity.this).inflate(R.layout.dialog_ok_cancel_with_number_picker, null);
                showCustomDialog(view1, R.style.CustomDialog, null, null, null, true);
                TextView tvTitle = (TextView) view1.findViewById(R.id.tv_title);
                tvTitle.setText(getText(R.string.dst_bias));
                final NumberPicker numberPicker = (NumberPicker) view1.findViewById(R.id.number_picker);
                numberPicker.setDisplayedValues(dst);
                numberPicker.setMinValue(1);
                numberPicker.setMaxValue(dst.length);
                // A bias of 0 has no entry in dst, so the picker opens on the 30-minute choice.
                if (bias == 0) {
                    numberPicker.setValue(1);
                } else {
                    numberPicker.setValue(bias / 30);
                }
                view1.findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissCustomDialog();
                    }
                });
                view1.findViewById(R.id.dialog_confirm).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Converts the choice back to minutes: value 4 gives a bias of 120 and the
                        // label dst[3].
                        bias = 30 * numberPicker.getValue();
                        tvBias.setText(dst[numberPicker.getValue() - 1]);
                        dismissCustomDialog();
                    }
                });
            }
        });

        findViewById(R.id.btn_commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle is read only here, so flipping it has no effect until commit.
                enable = tbSummerEnable.isChecked() ? 1 : 0;
                // The old protocol sends every field as a string. Its write is confirmed later by
                // reply 112 in handleMessage rather than by a callback.
                if (CalverelApi.getInstance().isNewProtocol()) {
                    setDaylightTime();
                } else {
                    AmbaUtil.getInstance().sendRequestForSummerTime(String.valueOf(enable),
                            mStartDate, mStartTime, mEndDate, mEndTime, String.valueOf(bias));
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On the old protocol, the listener is registered before 105 is sent so that the reply can
        // reach this screen; the new protocol reads through TimeApi instead. This runs on every
        // resume, so coming back to the screen reloads the device values over any unsent edits.
        if (!CalverelApi.getInstance().isNewProtocol()) {
            addSubscribeList();
            AmbaUtil.getInstance().sendRequest(105, null, null);
        } else {
            getDaylightTime();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregisters with the same TAG key used in addSubscribeList, so no replies arrive while
        // paused. The new protocol registers nothing here and has nothing to remove.
        if (!CalverelApi.getInstance().isNewProtocol()) {
            AmbaUtil.getInstance().removeAmbaListener(TAG);
        }
    }

    /**
     * 订阅消息
     */
    private void addSubscribeList() {

        // Command 105 carries the current settings and 112 acknowledges a write.
        List<Integer> commands = new ArrayList<>();
        commands.add(105);
        commands.add(112);
        AmbaUtil.getInstance().registerAmbaListener(TAG, commands, this);
    }

    /**
     * 获取夏令时设置
     */
    private void getDaylightTime() {
        // Device dates carry an "m" prefix, which is removed here so getDaylightTimeSuccess can
        // split "m3.2.0" into 3, 2 and 0. A failure only shows a toast and leaves the fields as
        // they were.
        TimeApi.getDaylightTime(new CalverelResponseListener<GetDaylightTimeBO>() {
            @Override
            public void onCalverelResponseSuccess(GetDaylightTimeBO getDaylightTimeBO) {
                getDaylightTimeSuccess(getDaylightTimeBO.isDaylightEnabled(), getDaylightTimeBO.getBias(),
                        getDaylightTimeBO.getStartDate().replace("m", ""), getDaylightTimeBO.getStartTime(),
                        getDaylightTimeBO.getEndDate().replace("m", ""), getDaylightTimeBO.getEndTime());
            }

            @Override
            public void onCalverelResponseFailure(BaseBO baseBO) {
                showToastFailure(SummerTimeActivity.this, baseBO.getErrorMsg());
            }
        });
    }

    /**
     * 设置夏令时
     */
    private void setDaylightTime() {
        // Sends the shared fields as they stand: enable becomes a boolean, and the strings go as
        // built by the dialogs or by the last read.
        SetDaylightTimeDTO setDaylightTimeDTO = new SetDaylightTimeDTO();
        setDaylightTimeDTO.setDaylightEnabled(enable == 1);
        setDaylightTimeDTO.setBias(bias);
        setDaylightTimeDTO.setStartDate(mStartDate);
        setDaylightTimeDTO.setStartTime(mStartTime);
        setDaylightTimeDTO.setEndDate(mEndDate);
        setDaylightTimeDTO.setEndTime(mEndTime);
        TimeApi.setDaylightTime(setDaylightTimeDTO, new CalverelResponseListener<BaseBO>() {
            @Override
            public void onCalverelResponseSuccess(BaseBO baseBO) {
                setDaylightTimeSuccess();
            }

            @Override
            public void onCalverelResponseFailure(BaseBO baseBO) {
                showToastFailure(SummerTimeActivity.this, baseBO.getErrorMsg());
            }
        });
    }

    @Override
    public void receiverMessage(int command, String object) {
        // The reply is handed to mHandler, so the views are updated from handleMessage rather than
        // inside this callback.
        Message msg = Message.obtain();
        msg.what = command;
        msg.obj = object;
        mHandler.sendMessage(msg);
    }

    @Override
    public void handleMessage(Message msg) {

        int what = msg.what;
        // A null payload becomes an empty string, and preHandleMessage decides whether the message
        // is processed at all.
        String json = msg.obj == null ? "" : msg.obj.toString();
        if (!preHandleMessage(json)) {
            return;
        }
        switch (what) {

            case 105:
                // Fields arrive as strings and are parsed into numbers after the "m" is stripped
                // from dates and times. A missing key or a non-numeric value throws; the exception
                // is logged and the screen stays unchanged.
                JSONObject jsonObject = JSON.parseObject(json);
                try {
                    getDaylightTimeSuccess(Integer.parseInt(jsonObject.getString("daylight_saving")) == 1,
                            Integer.parseInt(jsonObject.getString("DST_Bias")),
                            jsonObject.getString("start_date").replace("m", ""),
                            jsonObject.getString("start_time").replace("m", ""),
                            jsonObject.getString("end_date").replace("m", ""),
                            jsonObject.getString("end_time").replace("m", ""));
                } catch (Exception e) {
                    HikLog.errorLog(TAG, e.getMessage());
                }
                break;

            case 112:
                // Reply to the write sent by sendRequestForSummerTime.
                setDaylightTimeSuccess();
                break;

            default:
                break;
        }
    }

    /**
     * 成功获取夏令时并设置界面
     */
    private void getDaylightTimeSuccess(boolean isOn, int bias, String start_date, String start_time, String end_date, String end_time) {
        try {
            // Fills the fields that both the dialogs and the commit read from, then updates the
            // labels.
            enable = isOn ? 1 : 0;
            tbSummerEnable.setChecked(isOn);
            this.bias = bias;
            // bias/30 - 1 indexes dst, so 60 gives dst[1]. A bias outside 30..180, or one not in
            // 30-minute steps, indexes out of range or picks a wrong entry; an out-of-range index
            // jumps to the catch, and the later fields are not updated.
            if (bias != 0) {
                tvBias.setText(dst[bias / 30 - 1]);
            } else {
                tvBias.setText(getString(R.string.minute_0));
            }
            // A date such as "3.2.0" is split on the dot into month, week and day, and a time such
            // as "2:00" on the colon. The strings are then rebuilt with the m prefix and unpadded
            // numbers, giving "m3.2.0" and "2:0".
            month1 = Integer.parseInt(start_date.split("\\.")[0]);
            week1 = Integer.parseInt(start_date.split("\\.")[1]);
            day1 = Integer.parseInt(start_date.split("\\.")[2]);
            hour1 = Integer.parseInt(start_time.split(":")[0]);
            minute1 = Integer.parseInt(start_time.split(":")[1]);
            mStartDate = "m" + month1 + "." + week1 + "." + day1;
            mStartTime = hour1 + ":" + minute1;
            if (CalverelApi.getInstance().isNewProtocol()) {
                tvStartDate.setText(formDateString(month1 - 1, week1 - 1, day1 - 1, hour1, minute1));
            } else {
                tvStartDate.setText(formDateString(month1 - 1, week1 - 1, day1, hour1, minute1));
            }
            // Same parsing and rebuilding for the end of the rule.
            month2 = Integer.parseInt(end_date.split("\\.")[0]);
            week2 = Integer.parseInt(end_date.split("\\.")[1]);
            day2 = Integer.parseInt(end_date.split("\\.")[2]);
            hour2 = Integer.parseInt(end_time.split(":")[0]);
            minute2 = Integer.parseInt(end_time.split(":")[1]);
            mEndDate = "m" + month2 + "." + week2 + "." + day2;
            mEndTime = hour2 + ":" + minute2;
            if (CalverelApi.getInstance().isNewProtocol()) {
                tvEndDate.setText(formDateString(month2 - 1, week2 - 1, day2 - 1, hour2, minute2));
            } else {
                tvEndDate.setText(formDateString(month2 - 1, week2 - 1, day2, hour2, minute2));
            }
        } catch (Exception e) {
            HikLog.errorLog(TAG, e.getMessage());
        }
    }

    /**
     * Turns 0-based month, week and weekday indices plus an hour and minute into a label: the
     * month name, week name and weekday name, followed by a time such as "02:05". Callers subtract
     * 1 from the 1-based values before calling.
     */
    private String formDateString(int month, int week, int day, int hour, int minute) {
        StringBuilder dateBuilder = new StringBuilder();
        // An index of -1 comes from a field that is still 0. Month and week then fall back to the
        // first entry, while a weekday of -1 (from a new-protocol day of 0) becomes index 6, the
        // last entry.
        if (month == -1) {
            month = 0;
        }
        if (week == -1) {
            week = 0;
        }
        if (day == -1) {
            day = 6;
        }
        if (CalverelApi.getInstance().isNewProtocol()) {
            dateBuilder.append(this.month[month]).append(" ").append(this.week[week]).append(" ").append(this.dayNew[day]).append(" ");
        } else {
            dateBuilder.append(this.month[month]).append(" ").append(this.week[week]).append(" ").append(this.day[day]).append(" ");
        }
        // Hours and minutes below 10 get a leading zero, so 9 and 5 show as "09:05".
        if (hour < 10) {
            dateBuilder.append("0");
        }
        dateBuilder.append(hour).append(":");
        if (minute < 10) {
            dateBuilder.append("0");
        }
        dateBuilder.append(minute);

        return dateBuilder.toString();
    }

    private void setDaylightTimeSuccess() {
        // Puts the on/off label of enable under PARAM_PARAM and the fixed type under PARAM_TYPE,
        // sets RESULT_OK, then closes the screen.
        showToastSuccess(SummerTimeActivity.this, getString(R.string.setting_success));
        Intent intent = new Intent();
        intent.putExtra(PARAM_PARAM, getString(enable == 1 ? R.string.on : R.string.off));
        intent.putExtra(PARAM_TYPE, "daylight_DST");
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void disconnectShutdown() {
        // Closes the screen after the base handling when the connection drops.
        super.disconnectShutdown();
        finish();
    }
}
