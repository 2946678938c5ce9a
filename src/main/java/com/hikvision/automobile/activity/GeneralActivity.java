/*
 * Runs the general settings screen: cache size and clearing, the automatic time-sync switch and
 * the playback buffer choice. Clearing starts at askToClearCache, which asks for confirmation and
 * then storage permission. clearCacheInternal then deletes the media table and the files under
 * EXTERNAL_PATH, keeping EXTERNAL_CONFIG_PATH, and resets the firmware preference on a worker
 * thread. Back on the UI thread it recreates CACHE_PATH, rescans the folder and passes the new
 * size to a CacheClearCallback, which this screen uses to redraw the size. The buffer choice is
 * picked in ParamsListActivity and returned through onActivityResult. The static helpers take any
 * BaseActivity, so other screens can reuse the same flow.
 */
package com.hikvision.automobile.activity;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.calverel.library.CalverelApi;
import com.hikvision.automobile.R;
import com.hikvision.automobile.base.BaseActivity;
import com.hikvision.automobile.constant.Config;
import com.hikvision.automobile.fragment.HikDialogFragment;
import com.hikvision.automobile.interfaces.INetworkChangeOnAvailable;
import com.hikvision.automobile.utils.DBUtil;
import com.hikvision.automobile.utils.FileUtil;
import com.hikvision.automobile.utils.FirmwareUtil;
import com.hikvision.automobile.utils.NetworkUtil;
import com.hikvision.automobile.utils.PreferencesUtils;
import com.hikvision.automobile.utils.TranslateUtil;
import com.hikvision.lang.ByteLength;
import com.hikvision.permission.Asker;
import com.hikvision.permission.Permission;
import com.hikvision.util.Logger;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 设置界面
 */
public class GeneralActivity extends BaseActivity implements View.OnClickListener, INetworkChangeOnAvailable {
    private final static String TAG = "GeneralActivity";
    /**
     * Matches the ParamsListActivity result in onActivityResult to the play-buffer request.
     */
    private final int REQUEST_CODE_SET_SINGLE_PARAM = 100;

    private RelativeLayout rlClearCache;
    private TextView tvCacheSize;
    private TextView tvCacheSizeUnit;
    private TextView tvPlayBuffer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_general);
        initTitleBar(getResources().getString(R.string.general_setting));
        findView();
        initView();
        // Passes this activity as the listener. Both of its callbacks are empty here.
        NetworkUtil.bringUpCellularNetwork(this, this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id ==R.id.rl_clear_cache) {

            clearCache();

        } else if (id ==R.id.rl_play_buffer) {

            gotoPlayBufferSettingActivity();

        }
    }

    @Override
    protected void checkStoragePermissionAfter() {
        // When BaseActivity calls this hook, the cache is cleared directly, without the
        // confirmation dialog, and the size is then redrawn.
        super.checkStoragePermissionAfter();
        clearCacheInternal(this, new CacheClearCallback() {
            @Override
            public void onCleared(ByteLength cacheLength) {
                getCacheSize();
            }

            @Override
            public void onException(Exception e) {
                Logger.w(TAG, e);
            }
        });
    }

    @Override
    public void onCellularAvailable() {
    }

    @Override
    public void onWifiAvailable() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null result Intent returns at once, so the code never reads extras from it.
        if (data == null) {
            return ;
        }
        // Only an OK result updates the label and shows the success toast. Any other result leaves
        // the old text.
        if (requestCode == REQUEST_CODE_SET_SINGLE_PARAM && resultCode == RESULT_OK) {
            String param = data.getStringExtra("param_param");
            tvPlayBuffer.setText(param);
            showToastSuccess(this, getString(R.string.setting_success));
        }
    }

    private void findView() {
        rlClearCache = (RelativeLayout) findViewById(R.id.rl_clear_cache);
        rlClearCache.setOnClickListener(this);

        tvCacheSize = (TextView) findViewById(R.id.tv_cache_size);
        tvCacheSizeUnit = (TextView) findViewById(R.id.tv_cache_size_unit);

        final ToggleButton tbAutoSyncTime = (ToggleButton) findViewById(R.id.tb_auto_sync_time);
        // The initial state comes from preferences (default on). When the click listener runs, the
        // ToggleButton has already flipped, so isChecked() is the new value.
        tbAutoSyncTime.setChecked(isAutoTimeSyncerEnabled(this));
        tbAutoSyncTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setAutoTimeSyncerEnabled(GeneralActivity.this, tbAutoSyncTime.isChecked());
            }
        });

        tvPlayBuffer = (TextView) findViewById(R.id.tv_play_buffer);
        // The stored key defaults to "play_buffer_0" and is translated into display text before
        // being shown.
        tvPlayBuffer.setText(TranslateUtil.translateToCN(PreferencesUtils.getString(this, "play_buffer", "play_buffer_0"), this));
        findViewById(R.id.rl_play_buffer).setOnClickListener(this);
    }

    private void initView() {
        getCacheSize();
    }

    private void clearCache() {
        askToClearCache(this, new CacheClearCallback() {
            @Override
            public void onCleared(ByteLength cacheLength) {
                getCacheSize();
            }

            @Override
            public void onException(Exception e) {
                Logger.w(TAG, e);
            }
        });
    }

    private void getCacheSize() {
        ByteLength cacheByteLength = fileLengthOfCache();
        // Above 1024 MB the size is shown in GB, otherwise in MB. Exactly 1024 stays in MB as
        // "1024.00". Building the BigDecimal from String.valueOf rounds the printed decimal and
        // not the binary double. For example, 512.345 MB rounds HALF_UP to "512.35".
        double cacheMBLength = cacheByteLength.toBytes() / (double) ByteLength.ONE_MB.toBytes();
        if (cacheMBLength > 1024) {
            double cacheGBLength = cacheByteLength.toBytes() / (double) ByteLength.ONE_GB.toBytes();
            tvCacheSizeUnit.setText(getString(R.string.cache_size_unit_gb));
            BigDecimal cacheGBSize = new BigDecimal(String.valueOf(cacheGBLength));
            cacheGBSize = cacheGBSize.setScale(2, BigDecimal.ROUND_HALF_UP);
            tvCacheSize.setText(getString(R.string.cache_size, String.valueOf(cacheGBSize)));
        } else {
            tvCacheSizeUnit.setText(getString(R.string.cache_size_unit));
            BigDecimal cacheMBSize = new BigDecimal(String.valueOf(cacheMBLength));
            cacheMBSize = cacheMBSize.setScale(2, BigDecimal.ROUND_HALF_UP);
            tvCacheSize.setText(getString(R.string.cache_size, String.valueOf(cacheMBSize)));
        }
    }

    private void gotoPlayBufferSettingActivity() {
        // Parallel arrays: the label at index i goes with the request key at index i, for 0, 5 and
        // 10.
        CharSequence[] playBufferOptions = {getString(R.string.play_buffer_0), getString(R.string.play_buffer_5), getString(R.string.play_buffer_10)};
        CharSequence[] playBufferParam = {"play_buffer_0", "play_buffer_5", "play_buffer_10"};

        Bundle bundle = new Bundle();
        bundle.putCharSequenceArray("param_options_show",
                playBufferOptions);
        bundle.putCharSequenceArray("param_options_request",
                playBufferParam);
        bundle.putString("param_title", getString(R.string.play_buffer));
        // Passes the currently displayed text, not the stored key, as "param_param".
        bundle.putString("param_param", tvPlayBuffer.getText().toString());
        bundle.putString("param_type", "type_play_buffer");

        Intent intent = new Intent(this, ParamsListActivity.class);
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_CODE_SET_SINGLE_PARAM);
    }

    /*
     * 获取清除缓存时需排除的文件路径
     */
    private static List<String> getCacheExcludeFilePaths() {
        // Only EXTERNAL_CONFIG_PATH is excluded. Size and deletion share this list, so the
        // reported size covers exactly what clearing removes.
        List<String> excludeFilePaths = new ArrayList<>();
        excludeFilePaths.add(Config.EXTERNAL_CONFIG_PATH);
        return excludeFilePaths;
    }

    /*
     * 获取缓存占用空间
     */
    public static ByteLength fileLengthOfCache() {
        return ByteLength.ofBytes(FileUtil.getFolderSize(new File(Config.EXTERNAL_PATH), getCacheExcludeFilePaths()));
    }

    /**
     * 保存是否开启自动时间矫正开关
     *
     * @param context 上下文
     * @param value 'true' 打开时间同步, 'false' 关闭时间同步.
     */
    public static void setAutoTimeSyncerEnabled(Context context, boolean value) {
        // Saves the choice, which defaults to on when read, and applies it to CalverelApi at once.
        PreferencesUtils.putBoolean(context, "time_capabilities", value);
        CalverelApi.getInstance().setAutoSyncTime(value);
    }

    public static boolean isAutoTimeSyncerEnabled(Context context) {
        return PreferencesUtils.getBoolean(context, "time_capabilities", true);
    }

    public static void askToClearCache(final BaseActivity activity, final CacheClearCallback callback) {
        activity.showDoubleDialog(activity.getString(R.string.clear_cache_title), activity.getString(R.string.clear_cache_content),
                activity.getString(R.string.dialog_positive_clear), activity.getString(R.string.cancel), new HikDialogFragment.OnClickListener() {
                    @Override
                    public void onClick(HikDialogFragment dialogFragment, int which) {
                        // The dialog is dismissed right after the permission request starts,
                        // without waiting for the answer. Cancel only dismisses and does not call
                        // the callback.
                        if (which == ID_BTN_POSITIVE) {
                            Permission.WRITE_EXTERNAL_STORAGE.make().with(activity).ask(new Asker.Callback() {
                                @Override
                                public void onGranted(Permission permission) {
                                    clearCacheInternal(activity, callback);
                                }

                                @Override
                                public void onException(Exception e) {
                                    // Permission failures are forwarded only when a callback was
                                    // given. A null callback is allowed throughout.
                                    if (callback != null) {
                                        callback.onException(e);
                                    }
                                }
                            });
                            dialogFragment.dismiss();
                        } else if (which == ID_BTN_NEGATIVE) {
                            dialogFragment.dismiss();
                        }
                    }
                });
    }

    private static void clearCacheInternal(final BaseActivity activity, final CacheClearCallback callback) {
        // The progress dialog has a 60 s limit and carries the clear_cache_failed text. It is
        // dismissed on the UI thread once the deletion finishes.
        activity.showCustomProgressDialog(activity.getString(R.string.clear_cache_ing), 60 * 1000, false, activity.getString(R.string.clear_cache_failed));
        // Database and file deletion block, so they run on a new thread. Every view and dialog
        // call is routed back through runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 删除数据库中文件记录
                DBUtil.deleteMediaFileTable();
                // 清除文件夹
                FileUtil.deleteFolderFile(Config.EXTERNAL_PATH, getCacheExcludeFilePaths());
                // 重新设置固件升级缓存
                final String firmwareInfo = FirmwareUtil.getInstance(activity).getFirmInfo();
                final String firmwareKey = FirmwareUtil.getInstance(activity).getFirmKey();
                // The firmware preference is reset to false only when both the info and the key
                // are non-empty. Otherwise it is left as it is.
                if (!TextUtils.isEmpty(firmwareInfo) && !TextUtils.isEmpty(firmwareKey)) {
                    PreferencesUtils.putBoolean(activity, firmwareInfo, firmwareKey, false);
                }

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.showToastSuccess(activity, activity.getString(R.string.clear_cache_success));
                        activity.dismissCustomDialog();

                        // 清除缓存后需要检查缓存文件夹是否存在
                        File file = new File(Config.CACHE_PATH);
                        // Deleting EXTERNAL_PATH can remove CACHE_PATH, so it is recreated. If it
                        // already exists, mkdirs returns false and the result is ignored.
                        file.mkdirs();

                        // 刷新图库中系统多媒体数据库，触发重新扫描文件夹
                        MediaScannerConnection.scanFile(activity, new String[]{Config.EXTERNAL_PATH}, null, null);

                        if (callback != null) {
                            // Measured after deletion, so the value reflects the files kept by the
                            // exclusion list. This screen's callbacks ignore it and recompute with
                            // getCacheSize.
                            callback.onCleared(fileLengthOfCache());
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * onCleared runs on the UI thread after clearing. onException receives permission-request
     * failures.
     */
    public interface CacheClearCallback {

        void onCleared(ByteLength cacheLength);

        void onException(Exception e);
    }
}
