/*
 * Shows the SD card panel for remote mode as a fixed placeholder. It inflates the same layout as
 * the local SD page, disables the panel's tap target in findView and fills every field with the
 * unknown state in initView. Nothing here requests or receives card data, so the display does not
 * change after that.
 */
package com.hikvision.automobile.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hikvision.automobile.R;
import com.hikvision.automobile.base.BaseFragment;

/**
 * 远程看sd卡的状态
 */
public class CameraBottomTwoRemoteFragment extends BaseFragment {
    public static final String TAG = "CameraBottomTwoRemoteFragment";
    private TextView tvResidualLife;
    private ProgressBar pbResidualLife;
    private RelativeLayout rlHealthStatus;
    private TextView tvHealthStatus;
    private TextView tvHealthHint;
    private RelativeLayout rlMain;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the local SD page's layout, so findView looks up the same view ids.
        return super.onCreateView(inflater, container, R.layout.fragment_camera_bottom_two);
    }

    @Override
    public void findView(View rootView) {
        tvResidualLife = (TextView) rootView.findViewById(R.id.tv_residual_life);
        pbResidualLife = (ProgressBar) rootView.findViewById(R.id.pb_residual_life);
        rlHealthStatus = (RelativeLayout) rootView.findViewById(R.id.rl_health_status);
        tvHealthStatus = (TextView) rootView.findViewById(R.id.tv_health_status);
        tvHealthHint = (TextView) rootView.findViewById(R.id.tv_health_hint);
        rlMain = (RelativeLayout) rootView.findViewById(R.id.rl_main);
        // Kept disabled, and no click listener is attached here, so tapping the panel does
        // nothing.
        rlMain.setEnabled(false);
    }

    @Override
    public void initView(View rootView) {
        // Needs findView to have cached the views first, since showEmptyCard dereferences every
        // one of them without null checks.
        showEmptyCard();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Produces the same unknown state as the local page: red "unknown" life text, an empty bar,
     * and neutral background and colours for health status and hint.
     */
    private void showEmptyCard() {
        tvResidualLife.setText(getString(R.string.unknown));
        tvResidualLife.setTextColor(mActivity.getResources().getColor(R.color.color_d56654));
        pbResidualLife.setProgress(0);
        rlHealthStatus.setBackgroundResource(R.drawable.bg_health_status_normal);
        tvHealthStatus.setText(getString(R.string.unknown));
        tvHealthStatus.setTextColor(mActivity.getResources().getColor(R.color.color_b5b9c0));
        tvHealthHint.setTextColor(mActivity.getResources().getColor(R.color.color_b5b9c0));

    }
}
