/*
 * Shows the app's name, version and build date, stores the user's feedback-plan opt-in, and
 * reports whether a newer app version exists. Network work is routed through one cellular
 * callback: each request first sets mCellularAction, then asks NetworkUtil to bring up cellular,
 * and onCellularAvailable runs whichever action was set last. The first action, from onCreate, is
 * the update check, which drives the status row through the show* methods. Tapping the row when a
 * newer version is known opens a dialog. Confirming it sets the download action and requests
 * cellular again, so the download is started from the same callback.
 */
package com.hikvision.automobile.activity;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.hikvision.automobile.BuildConfig;
import com.hikvision.automobile.R;
import com.hikvision.automobile.base.BaseActivity;
import com.hikvision.automobile.constant.GlobalConfiguration;
import com.hikvision.automobile.fragment.HikDialogFragment;
import com.hikvision.automobile.interfaces.INetworkChangeOnAvailable;
import com.hikvision.automobile.service.DownloadApkService;
import com.hikvision.automobile.utils.AppUpdateUtil;
import com.hikvision.automobile.utils.ErrorCodesUtil;
import com.hikvision.automobile.utils.NetworkUtil;
import com.hikvision.automobile.utils.PackageUtils;
import com.hikvision.automobile.utils.PreferencesUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.xutils.ex.HttpException;

public class VersionActivity extends BaseActivity implements View.OnClickListener, INetworkChangeOnAvailable {

    /**
     * Views of the update status row; the show* methods always set them together so the row shows
     * exactly one state.
     */
    private TextView tvVersionUpdateText;
    private View vNewVersionReddot;
    private View vUpdateArrow;
    private View vProgressBar;
    private ToggleButton tbFeedback;

    /**
     * Values for mCellularAction, telling onCellularAvailable whether to check for an update or
     * download it.
     */
    private static final int CELLULAR_ACTION_CHECK_NEW_VERSION = 1;
    private static final int CELLULAR_ACTION_DOWNLOAD_NEW_VERSION = 2;

    /**
     * Must be assigned before every bringUpCellularNetwork call, because one callback serves both
     * actions and reads this field to choose.
     */
    private int mCellularAction;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_version);

        initTitleBar(getResources().getString(R.string.version_info));

        TextView textView = (TextView) findViewById(R.id.tv_app_name);
        textView.setText(PackageUtils.getAppName(this));

        textView = (TextView) findViewById(R.id.tv_version_name);
        textView.setText(PackageUtils.getAppVersionName(this));

        TextView tvVersionDate = (TextView) findViewById(R.id.tv_version_date);
        // When no date is available the date text is left as the layout defines it.
        Date date = PackageUtils.getAppVersionDate(this);
        if (date != null) {
            SimpleDateFormat sdf = new SimpleDateFormat(getString(R.string.date_format_cn), Locale.getDefault());
            tvVersionDate.setText(String.format(getString(R.string.version_date_text),
                    sdf.format(date)));
        }

        findViewById(R.id.v_version_update).setOnClickListener(this);

        vNewVersionReddot = findViewById(R.id.newversion_reddot);
        tvVersionUpdateText = (TextView) findViewById(R.id.update_version_text);
        vUpdateArrow = findViewById(R.id.update_right_arrow);
        vProgressBar = findViewById(R.id.getting_version_progressbar);

        tbFeedback = (ToggleButton) findViewById(R.id.tb_feedback);
        // Key "feedback_plan", default false when never stored.
        boolean feedbackPlan = PreferencesUtils.getBoolean(this,
                "feedback_plan", false);
        // The saved state is restored before the listener is attached, so restoring it neither
        // writes the preference again nor pops the joined dialog.
        tbFeedback.setChecked(feedbackPlan);
        tbFeedback.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PreferencesUtils.putBoolean(VersionActivity.this,
                        "feedback_plan", isChecked);
                // Every change is saved, but only opting in shows a confirmation dialog; opting
                // out is silent.
                if (isChecked) {
                    showSingleDialog(getString(R.string.dialog_title_feedback),
                            getString(R.string.dialog_content_feedback_joined),
                            getString(R.string.already_known),
                            new HikDialogFragment.OnClickListener() {

                                @Override
                                public void onClick(HikDialogFragment dialogFragment, int which) {
                                    // 确定按钮
                                    dialogFragment.dismiss();
                                }
                            });
                }
            }
        });
        // Nothing is checked here; the check runs only once onCellularAvailable fires with this
        // action.
        mCellularAction = CELLULAR_ACTION_CHECK_NEW_VERSION;
        NetworkUtil.bringUpCellularNetwork(this, this);

        // With the NETURAL build flag set, the owner text is hidden.
        if (BuildConfig.NETURAL) {
            findViewById(R.id.tv_owner).setVisibility(View.GONE);
        }
    }

    /**
     * Reuses the AppUpdateUtil singleton's result if a check has already finished, so no request
     * is made. Otherwise it shows the spinner and starts an asynchronous check. Every success,
     * fail or exception callback ends in a state that hides the spinner again.
     */
    private void initNewVersionInfo() {
        AppUpdateUtil appUpdateUtil = AppUpdateUtil.getInstance();
        if (appUpdateUtil.isChecked()) {
            if (appUpdateUtil.hasNewVersion(this)) {
                showNewVersion();
            } else {
                showNoNewVersion();
            }
        } else {
            // Leaves the current text in place and only swaps the arrow for the progress bar.
            showGettingVersion();
            appUpdateUtil.checkAppUpdate(this, new AppUpdateUtil.OnAppUpdateCheckedListener() {

                @Override
                public void onAppUpdateCheckSuccess(boolean hasNewVersion) {
                    if (hasNewVersion) {
                        showNewVersion();
                    } else {
                        showNoNewVersion();
                    }
                }

                @Override
                public void onAppUpdateCheckFail(String code, String msg) {
                    String tip = ErrorCodesUtil.getErrorMsg(code, VersionActivity.this);
                    showToastFailure(VersionActivity.this, tip);
                    showGetVersionFailed();
                }

                @Override
                public void onAppUpdateCheckException(Throwable throwable) {
                    // An HTTP status code is turned into a string so it can be looked up through
                    // ErrorCodesUtil like a server error code; any other throwable gives the
                    // failed state with no toast.
                    if (throwable instanceof HttpException) {
                        String tip = ErrorCodesUtil.getErrorMsg(String.valueOf(((HttpException) throwable).getCode()), VersionActivity.this);
                        showToastFailure(VersionActivity.this, tip);
                        showGetVersionFailed();
                    } else {
                        showGetVersionFailed();
                    }
                }

                @Override
                public void onAppForceUpdate(String code, String msg) {

                }
            });
        }
    }

    private void showNewVersionReddot(boolean isShowReddot) {
        // Guarded against a missing view; the other row views are used without this check.
        if (vNewVersionReddot != null) {
            vNewVersionReddot.setVisibility(isShowReddot ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.v_version_update:
                // A download already in progress, per the service's static flag, blocks a second
                // one and only warns.
                if (DownloadApkService.isDownloading) {
                    showToastWarning(this, getString(R.string.toast_download_ing));
                } else {
                    AppUpdateUtil appUpdateUtil = AppUpdateUtil.getInstance();
                    // A tap does nothing while checking, after a failed check or when already up
                    // to date.
                    if (appUpdateUtil.isChecked() && appUpdateUtil.hasNewVersion(this)) {
                        showUpdateDialog();
                    }
                }
                break;
            default:
                break;
        }
    }

    private void showNewVersion() {
        tvVersionUpdateText.setText(getString(R.string.update_version_not_latest));
        vUpdateArrow.setVisibility(View.VISIBLE);
        vProgressBar.setVisibility(View.GONE);
        showNewVersionReddot(true);
    }

    private void showNoNewVersion() {
        tvVersionUpdateText.setText(getString(R.string.update_version_latest));
        vUpdateArrow.setVisibility(View.GONE);
        vProgressBar.setVisibility(View.GONE);
        showNewVersionReddot(false);
    }

    private void showGettingVersion() {
        vUpdateArrow.setVisibility(View.GONE);
        vProgressBar.setVisibility(View.VISIBLE);
        showNewVersionReddot(false);
    }

    private void showGetVersionFailed() {
        tvVersionUpdateText.setText(getString(R.string.update_version_get_failed));
        vUpdateArrow.setVisibility(View.GONE);
        vProgressBar.setVisibility(View.GONE);
        showNewVersionReddot(false);
    }

    private void showUpdateDialog() {
        String content = getString(R.string.dialog_version_update_content);
        String updateInfo = AppUpdateUtil.getInstance().getUpdateInfo();
        if (!TextUtils.isEmpty(updateInfo)) {
            // Html.fromHtml returns styled text, but joining it to a String keeps only its plain
            // text, so tags are stripped and formatting is lost.
            content += "\n\n" + Html.fromHtml(updateInfo);
        }
        showDoubleDialog(getString(R.string.dialog_version_update_title), content,
                new HikDialogFragment.OnClickListener() {

                    @Override
                    public void onClick(HikDialogFragment dialogFragment, int which) {
                        if (which == ID_BTN_POSITIVE) {
                            // 确定按钮
                            AppUpdateUtil appUpdateUtil = AppUpdateUtil.getInstance();
                            // The state is checked again on confirm before any download is
                            // started.
                            if (appUpdateUtil.isChecked() && appUpdateUtil.hasNewVersion(VersionActivity.this)) {
                                checkStoragePermissionAfter();
                            }
                            dialogFragment.dismiss();
                        } else if (which == ID_BTN_NEGATIVE) {
                            // 取消按钮
                            dialogFragment.dismiss();
                        }
                    }
                });
    }

    @Override
    protected void checkStoragePermissionAfter() {
        super.checkStoragePermissionAfter();
        // 联网
        GlobalConfiguration.sCurrentNetworkMode = -1;
        mCellularAction = CELLULAR_ACTION_DOWNLOAD_NEW_VERSION;
        NetworkUtil.bringUpCellularNetwork(this, this);
    }

    @Override
    public void onCellularAvailable() {
        switch (mCellularAction) {
            case CELLULAR_ACTION_CHECK_NEW_VERSION:
                initNewVersionInfo();
                break;
            case CELLULAR_ACTION_DOWNLOAD_NEW_VERSION:
                AppUpdateUtil.getInstance().appUpdate(this);
                break;
            default:
                break;
        }
    }

    @Override
    public void onWifiAvailable() {

    }

}
