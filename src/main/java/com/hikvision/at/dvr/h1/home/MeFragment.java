/*
 * Shows the "me" settings page: the cache size, an auto time sync toggle, and the app version with
 * a date taken from the version code. Lifecycle callbacks manage two pieces of state: the host
 * activity is kept from attach to detach, and the view holder from view creation to view
 * destruction. Both onStart and becoming visible call refreshViews, which reads the cache size and
 * the sync setting from GeneralActivity. One Listener handles both controls: a tap on the cache
 * row opens the clear-cache prompt, and a toggle change saves the sync setting.
 */
package com.hikvision.at.dvr.h1.home;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.hikvision.at.dvr.h1.R;
import com.hikvision.at.util.Formatter;
import com.hikvision.automobile.activity.GeneralActivity;
import com.hikvision.automobile.base.BaseActivity;
import com.hikvision.automobile.utils.PackageUtils;
import com.hikvision.lang.ByteLength;
import com.hikvision.lang.Comparison;
import com.hikvision.res.Text;
import com.hikvision.util.Logger;
import com.hikvision.util.Objects;
import com.hikvision.widget.Views;

import java.math.BigDecimal;
import java.math.RoundingMode;

public final class MeFragment extends Fragment {
    private static final String TAG = "MeFragment";

    /**
     * Uses GB for lengths of at least ONE_GB and MB otherwise, dividing the byte count to two
     * places with HALF_UP rounding. doubleValue drops trailing zeros, so a length of half of
     * ONE_MB shows as "0.5MB", not "0.50MB".
     */
    private static final Formatter<ByteLength, Text> CACHE_FORMATTER = new Formatter<ByteLength, Text>() {
        @Override
        public Text format(ByteLength value) {
            BigDecimal bytes = BigDecimal.valueOf(value.toBytes());
            if (Comparison.of(value).isNotLessThan(ByteLength.ONE_GB)) {
                return Text.of(bytes.divide(BigDecimal.valueOf(ByteLength.ONE_GB.toBytes()), 2, RoundingMode.HALF_UP).doubleValue() + "GB");
            } else {
                return Text.of(bytes.divide(BigDecimal.valueOf(ByteLength.ONE_MB.toBytes()), 2, RoundingMode.HALF_UP).doubleValue() + "MB");
            }
        }
    };

    /**
     * Stays null when the host is not a BaseActivity, and after detach; onClearCacheClick checks
     * for this.
     */
    private BaseActivity mActivity;

    /**
     * Lives only between onViewCreated and onDestroyView, so code that runs later must check it
     * for null.
     */
    private ViewHolder mViewHolder;

    private final Listener mListener = new Listener();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof BaseActivity) {
            mActivity = (BaseActivity) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.home_fragment_me, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mViewHolder = new ViewHolder(view);
    }

    @Override
    public void onStart() {
        super.onStart();
        refreshViews();
    }

    /**
     * setChecked fires onCheckedChanged when the state changes, so a refresh also writes the read
     * value back through enableAutoTimeSyncer.
     */
    private void refreshViews() {
        ByteLength cacheSize = GeneralActivity.fileLengthOfCache();
        ViewHolder vh = requireViewHolder();
        vh.mCacheTV.setText(CACHE_FORMATTER.format(cacheSize));

        boolean autoTimeSyncerEnabled = GeneralActivity.isAutoTimeSyncerEnabled(requireContext());
        vh.mAutoTimeSyncerTB.setChecked(autoTimeSyncerEnabled);
    }

    private ViewHolder requireViewHolder() {
        return Objects.requireNonNull(mViewHolder);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mViewHolder = null;
    }

    /**
     * Refreshes when a pager makes this page visible. The getView check is needed because the hint
     * can arrive before the view exists, and requireViewHolder would then throw.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && getView() != null) {
            refreshViews();
        }
    }

    private void enableAutoTimeSyncer(boolean enable) {
        GeneralActivity.setAutoTimeSyncerEnabled(requireContext(), enable);
    }

    private void onClearCacheClick() {
        // Does nothing when the host is not a BaseActivity, since the prompt needs one.
        if (mActivity == null) return;
        GeneralActivity.askToClearCache(mActivity, new GeneralActivity.CacheClearCallback() {
            @Override
            public void onCleared(ByteLength deletedLength) {
                // The view may be destroyed before the clear finishes. The size is then read again
                // from the cache rather than worked out from deletedLength.
                if (mViewHolder == null) return;
                ByteLength length = GeneralActivity.fileLengthOfCache();
                mViewHolder.mCacheTV.setText(CACHE_FORMATTER.format(length));
            }

            @Override
            public void onException(Exception e) {
                Logger.w(TAG, e);
            }
        });
    }

    private final class ViewHolder {
        private final TextView mCacheTV;
        private final ToggleButton mAutoTimeSyncerTB;
        private TextView mVersionTv;
        private TextView mVersionDateTv;

        /**
         * Runs inside onViewCreated, after mListener is set, so both controls are wired to the
         * same listener.
         */
        private ViewHolder(View ancestor) {
            mCacheTV = Views.findViewFrom(ancestor, R.id.tv_cache);
            mAutoTimeSyncerTB = Views.findViewFrom(ancestor, R.id.tb_auto_time_syncer);
            Views.findViewFrom(ancestor, R.id.layout_cache).setOnClickListener(mListener);

            mAutoTimeSyncerTB.setOnCheckedChangeListener(mListener);
            mVersionTv = Views.findViewFrom(ancestor, R.id.version_tv);
            mVersionDateTv = Views.findViewFrom(ancestor, R.id.version_date_tv);
            mVersionTv.setText("WAYCOME V" + PackageUtils.getAppVersionName(getContext()));
            // 获取版本号的同时顺道显示一下版本的信息
            // 把versionCode的数字当具体日期处理
            int versionCode = PackageUtils.getAppVersionCode(getContext());
            // An eight-digit code ABCDEFGH shows as "20AB-CD-EF", and the last two digits are
            // ignored. Other lengths, or codes of zero or less, leave the date view unset.
            if (versionCode > 0) {
                String versionCodeStr = String.valueOf(versionCode);
                if (versionCodeStr.length() == 8) {
                    mVersionDateTv.setText("20" + versionCodeStr.substring(0, 2) + "-" +
                            versionCodeStr.substring(2, 4) + "-" + versionCodeStr.substring(4, 6));
                }
            }
        }
    }

    private final class Listener implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.layout_cache) {
                onClearCacheClick();
            }
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (buttonView.getId() == R.id.tb_auto_time_syncer) {
                enableAutoTimeSyncer(isChecked);
            }
        }
    }
}
