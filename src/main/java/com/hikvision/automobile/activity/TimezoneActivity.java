/*
 * Lists timezone labels, lets the user mark one, and sends that row's "gmt" value to the device
 * over one of two paths picked by CalverelApi.isNewProtocol(). On the new protocol, TimeApi calls
 * do the work, and a successful set goes to setTimezoneSuccess. On the old protocol, AmbaUtil
 * sends the requests, and replies come in through receiverMessage, then mHandler, then
 * handleMessage. The list depends on mDataMap and mData sharing indexes: a row position picks the
 * label from mData and the "gmt" value from mDataMap. mPosition carries the chosen row from the
 * click or commit to setTimezoneSuccess.
 */
package com.hikvision.automobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calverel.library.CalverelApi;
import com.calverel.library.api.TimeApi;
import com.calverel.library.listener.CalverelResponseListener;
import com.calverel.library.model.bo.BaseBO;
import com.calverel.library.model.bo.GetTimeZoneBO;
import com.calverel.library.model.dto.SetTimeZoneDTO;
import com.hikvision.automobile.R;
import com.hikvision.automobile.base.BaseActivity;
import com.hikvision.automobile.constant.GlobalConfiguration;
import com.hikvision.automobile.listener.AmbaListener;
import com.hikvision.automobile.utils.AmbaUtil;
import com.hikvision.automobile.utils.DateTimeUtil;
import com.hikvision.automobile.utils.HikLog;
import com.hikvision.automobile.utils.WeakReferenceHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Lets the user pick a timezone and pushes it to the calverel. The new protocol goes through
 * TimeApi. The old one uses Amba command 113, whose reply carries the current selection, and
 * command 114, whose reply confirms a change.
 */
public class TimezoneActivity extends BaseActivity implements AdapterView.OnItemClickListener, AmbaListener,
        WeakReferenceHandler.IHandler {
    /**
     * Extra keys of the result intent that setTimezoneSuccess hands back to the caller.
     */
    public static final String PARAM_PARAM = "param_param";
    public static final String PARAM_TYPE = "param_type";
    private static final String TAG = TimezoneActivity.class.getSimpleName();
    /**
     * receiverMessage posts each reply here, and the handler passes it on to handleMessage.
     */
    private final WeakReferenceHandler<TimezoneActivity> mHandler = new WeakReferenceHandler<>(this);
    private ListView lvTimezone;
    private TimezoneAdapter mAdapter;
    /**
     * One map per row, read only for its "gmt" entry; it is indexed by the same position as mData.
     */
    private List<HashMap<String, Object>> mDataMap = new ArrayList<>();
    /**
     * Row labels; its size is the adapter's row count, and the chosen label goes back in the
     * result.
     */
    private ArrayList<String> mData = new ArrayList<>();
    /**
     * Last row tapped or committed; setTimezoneSuccess reads it for both the returned label and
     * GlobalConfiguration.sTimeZone.
     */
    private int mPosition;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time_zone);
        lvTimezone = (ListView) findViewById(R.id.lv_timezone);
        initTitleBar(getString(R.string.timezone));
        mDataMap = DateTimeUtil.getZones(this);
        mData = DateTimeUtil.getTimeZoneList(this);
        mAdapter = new TimezoneAdapter();
        lvTimezone.setAdapter(mAdapter);
        lvTimezone.setOnItemClickListener(this);
        findViewById(R.id.btn_commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int checked = mAdapter.getChecked();
                // mChecked starts at -1, so pressing commit before any row is marked sends
                // nothing.
                if (checked < 0) {
                    return;
                }
                mPosition = checked;
                // String.valueOf turns a missing "gmt" entry into the text "null" instead of
                // throwing.
                String gmt = String.valueOf(mDataMap.get(checked).get("gmt"));
                if (CalverelApi.getInstance().isNewProtocol()) {
                    setTimezone(gmt);
                } else {
                    // Old protocol expects "<gmt>,<list index>"
                    AmbaUtil.getInstance().sendRequestForTimezone(gmt + "," + checked);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (CalverelApi.getInstance().isNewProtocol()) {
            getTimezone();
        } else {
            // The listener is registered before 113 is sent, so the reply already has a subscriber
            // when it arrives.
            addSubscribeList();
            AmbaUtil.getInstance().sendRequest(113, null, null);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removed under the same TAG it was registered with; onResume registers it again and asks
        // for 113 again.
        if (!CalverelApi.getInstance().isNewProtocol()) {
            AmbaUtil.getInstance().removeAmbaListener(TAG);
        }
    }

    private void addSubscribeList() {
        List<Integer> cmdIds = new ArrayList<>();
        cmdIds.add(113);
        cmdIds.add(114);
        AmbaUtil.getInstance().registerAmbaListener(TAG, cmdIds, this);
    }

    private void getTimezone() {
        TimeApi.getTimeZone(new CalverelResponseListener<GetTimeZoneBO>() {
            @Override
            public void onCalverelResponseSuccess(GetTimeZoneBO getTimeZoneBO) {
            }

            @Override
            public void onCalverelResponseFailure(BaseBO baseBO) {
                showToastFailure(TimezoneActivity.this, baseBO.getErrorMsg());
            }
        });
    }

    private void setTimezone(String gmt) {
        SetTimeZoneDTO dto = new SetTimeZoneDTO();
        dto.setTimeZone(gmt);
        TimeApi.setTimeZone(dto, new CalverelResponseListener<BaseBO>() {
            @Override
            public void onCalverelResponseSuccess(BaseBO baseBO) {
                setTimezoneSuccess();
            }

            @Override
            public void onCalverelResponseFailure(BaseBO baseBO) {
                showToastFailure(TimezoneActivity.this, baseBO.getErrorMsg());
            }
        });
    }

    private void setTimezoneSuccess() {
        showToastSuccess(this, getString(R.string.setting_success));
        Intent intent = new Intent();
        // For example, committing row 7 returns mData.get(7) as the label and stores "7" in
        // GlobalConfiguration.sTimeZone.
        intent.putExtra(PARAM_PARAM, mData.get(mPosition));
        intent.putExtra(PARAM_TYPE, "time_zone");
        GlobalConfiguration.sTimeZone = String.valueOf(mPosition);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A tap marks the row. On the old protocol it also sends the request at once, as
        // "<gmt>,<position>", without waiting for the commit button.
        mAdapter.setChecked(position);
        mAdapter.notifyDataSetChanged();
        mPosition = position;
        String gmt = String.valueOf(mDataMap.get(position).get("gmt"));
        if (!CalverelApi.getInstance().isNewProtocol()) {
            AmbaUtil.getInstance().sendRequestForTimezone(gmt + "," + position);
        }
    }

    @Override
    public void receiverMessage(int cmdId, String cmdData) {
        // The command id goes in what and the raw reply text in obj, and handleMessage switches on
        // the id.
        Message message = Message.obtain();
        message.what = cmdId;
        message.obj = cmdData;
        mHandler.sendMessage(message);
    }

    @Override
    public void handleMessage(Message msg) {
        int cmdId = msg.what;
        // A null payload becomes "", which is then checked by preHandleMessage; a false result
        // drops the message.
        String cmdData = msg.obj == null ? "" : msg.obj.toString();
        if (!preHandleMessage(cmdData)) {
            return;
        }
        switch (cmdId) {
            case 113:
                // The reply's "time_zone" holds "<gmt>,<index>". For "g,12", zone[1] is "12", so
                // row 12 is marked. A missing key, a missing comma or a non-number index is
                // logged, and the mark stays as it was.
                JSONObject jsonObject = JSON.parseObject(cmdData);
                String timezone = jsonObject.getString("time_zone");
                try {
                    String[] zone = timezone.split(",");
                    int checked = Integer.parseInt(zone[1]);
                    mAdapter.setChecked(checked);
                    mAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    HikLog.errorLog(TAG, e.getMessage());
                }
                break;
            case 114:
                // Any 114 reply that passes preHandleMessage counts as confirmation and closes the
                // screen with the result.
                setTimezoneSuccess();
                break;
        }
    }

    @Override
    public void disconnectShutdown() {
        // The screen closes once the device disconnects.
        super.disconnectShutdown();
        finish();
    }

    /**
     * Draws one row per mData entry and shows a tick on the row at mChecked only; -1 means no row
     * is marked.
     */
    class TimezoneAdapter extends BaseAdapter {
        Holder holder;
        int mChecked = -1;

        @Override
        public int getCount() {
            return mData.size();
        }

        public void setChecked(int checked) {
            mChecked = checked;
        }

        public int getChecked() {
            return mChecked;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new Holder is made on every call, but it is replaced by the tagged one whenever a
            // recycled view comes in.
            holder = new Holder();
            if (convertView == null) {
                convertView = LayoutInflater.from(TimezoneActivity.this)
                        .inflate(R.layout.item_params_list, parent, false);
                holder.tvParam = (TextView) convertView.findViewById(R.id.tv_param);
                holder.ivChecked = (ImageView) convertView.findViewById(R.id.iv_checked);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            holder.tvParam.setText(mData.get(position));
            if (position == mChecked) {
                holder.ivChecked.setVisibility(View.VISIBLE);
            } else {
                holder.ivChecked.setVisibility(View.GONE);
            }
            return convertView;
        }

        class Holder {
            TextView tvParam;
            ImageView ivChecked;
        }
    }
}
