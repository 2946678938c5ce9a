/*
 * Base class for the app's fragments that collects shared plumbing: progress and dialog helpers
 * that forward to the host BaseActivity, runtime checks for storage and location permissions,
 * styled toasts including overlay share prompts, a loading overlay with a countdown timeout,
 * checking of dashcam replies, and session-based auto login. mActivity is set in onAttach and
 * cleared in onDetach, and most helpers do nothing unless the fragment is attached. Permission
 * results go from onRequestPermissionsResult through EasyPermissions to onPermissionsGranted or
 * onPermissionsDenied. Those call overridable hooks that store a denial flag in preferences, and
 * the check methods read that flag on the next call to choose between asking again and only
 * warning. Subclasses supply findView and initView, which the onCreateView overload calls in that
 * order.
 */
package com.hikvision.automobile.base;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.calverel.library.CalverelApi;
import com.hikvision.at.idea.Id;
import com.hikvision.at.mc.contract.user.Users;
import com.hikvision.at.user.contract.SessionByPreviousCreation;
import com.hikvision.at.user.idea.Session;
import com.hikvision.automobile.MyApplication;
import com.hikvision.automobile.R;
import com.hikvision.automobile.activity.HikPlayActivity;
import com.hikvision.automobile.activity.ImageViewActivity;
import com.hikvision.automobile.constant.GlobalConfiguration;
import com.hikvision.automobile.fragment.HikDialogFragment;
import com.hikvision.automobile.fragment.LoadingFragment;
import com.hikvision.automobile.listener.AutoLoginListener;
import com.hikvision.automobile.listener.FragmentListener;
import com.hikvision.automobile.utils.ErrorCodesUtil;
import com.hikvision.automobile.utils.FileUtil;
import com.hikvision.automobile.utils.HikLog;
import com.hikvision.automobile.utils.NetworkUtil;
import com.hikvision.automobile.utils.PreferencesUtils;
import com.hikvision.automobile.utils.WifiManagerHelper;
import com.hikvision.util.accessor.Accessor;

import easypermissions.EasyPermissions;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.utils.MyToast.MyToast;
import uk.co.senab.photoview.utils.MyToast.Prompt;
import uk.co.senab.photoview.utils.MyToast.SnackbarToast;

/**
 * Fragment基类
 */
public abstract class BaseFragment extends Fragment implements FragmentListener, EasyPermissions.PermissionCallbacks {

    /**
     * Simple class name, used as the log tag for every HikLog call in this class, including calls
     * made through methods that subclasses inherit.
     */
    public static final String TAG = BaseFragment.class.getSimpleName();

    /**
     * dashCam请求的消息号,销毁视图时取消
     */
    protected List<Integer> mCalverelRequestList = new ArrayList<Integer>();
    /**
     * Loading框
     */
    private LoadingFragment mLoadingFragment;
    /**
     * Loading超时timer
     */
    private CountDownTimer mLoadingTimer;
    /**
     * 超时后是否按断开连接处理
     */
    private boolean isLoadingTimeoutToDisconnect = false;
    /**
     * 超时后显示Hint
     */
    private String mLoadingTimeoutHint = "";
    /**
     * loading超时时间
     */
    private int mLoadingTimeoutMillis = 30000;

    /**
     * Host activity, cast in onAttach and nulled in onDetach; the dialog helpers and isAlive test
     * it before use, and the permission and preference helpers pass it as their context.
     */
    protected BaseActivity mActivity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the fragment is attached to a context that is not
        // a BaseActivity, so every host must extend it.
        mActivity = (BaseActivity) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the reference lets isAlive and the forwarding helpers detect a detached
        // fragment, and stops the fragment holding the activity after detachment.
        mActivity = null;
    }

    /**
     * use to find view by id or findViewById.
     */
    public abstract void findView(View view);

    /**
     * use to init view.
     */
    public abstract void initView(View view);

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Each recorded message number is cancelled once the view is gone, so calverel replies are
        // not delivered to a fragment without a view.
        if (mCalverelRequestList != null && mCalverelRequestList.size() > 0) {
            // Only message numbers that subclasses added to mCalverelRequestList are cancelled
            // here; a request that was never recorded is not touched.
            for (int index = 0; index < mCalverelRequestList.size(); index++) {
                HikLog.infoLog(TAG, "cancel request with msgNo = " + String.valueOf(mCalverelRequestList.get(index)));
                CalverelApi.getInstance().cancelRequest(mCalverelRequestList.get(index));
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Empty defaults for the FragmentListener connection callbacks, so a subclass overrides only
     * the ones it needs.
     */
    @Override
    public void onWifiConnected() {

    }

    /**
     * Besides outside callers, the loading timer calls this when isLoadingTimeoutToDisconnect is
     * true, so a stalled load is handled like a lost connection.
     */
    @Override
    public void onWifiDisconnected() {

    }

    /**
     * Hook run by the loading timer's onFinish when the timeout is not treated as a disconnect and
     * the hint is not a device SSID; empty by default.
     */
    public void onLoadingTimeout() {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the raw result to EasyPermissions with this fragment as the callbacks object,
        // which is how onPermissionsGranted and onPermissionsDenied get invoked.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * 动态权限--接收权限描述
     */
    @Override
    public void onPermissionsGranted(int requestCode, @android.support.annotation.NonNull List<String> perms) {
        // Request codes match those passed to EasyPermissions.requestPermissions below: 1 for the
        // location pair, 2 for the storage pair; any other code is ignored. The granted hooks
        // reset the matching denial flag to false.
        switch (requestCode) {
            case 1:
                checkLocationPermissionAfter();
                break;
            case 2:
                checkStoragePermissionAfter();
                break;
        }
    }

    /**
     * 动态权限--拒绝权限描述
     *
     * @param requestCode 权限请求码
     * @param perms       请求被拒绝的权限
     */
    @Override
    public void onPermissionsDenied(int requestCode, @android.support.annotation.NonNull List<String> perms) {
        switch (requestCode) {
            case 1:
                // The hook sets permission_location_denied to true in every case, so the next
                // checkLocationPermission only warns instead of asking again, until a later check
                // finds the permission granted and clears the flag.
                checkLocationPermissionDenied();
                List<String> deniedPermissions = new ArrayList<>();
                deniedPermissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
                deniedPermissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
                // Passes both location permissions rather than perms, so the never-ask-again check
                // covers the full pair whichever one was denied.
                EasyPermissions.checkDeniedPermissionsNeverAskAgain(this,
                        getString(R.string.permission_location_denied_forever),
                        R.string.sure, R.string.cancel, deniedPermissions);
                break;
            case 2:
                // The hook first sets permission_storage_denied to true, and the loop then undoes
                // that unless some permission can no longer show a rationale. Example: the user
                // denies once without never-ask-again, shouldShowRequestPermissionRationale
                // returns true for both, deniedForever stays false and the flag goes back to
                // false, so checkStoragePermission will show the request dialog again. If either
                // returns false, the flag stays true.
                checkStoragePermissionDenied();
                boolean deniedForever = false;
                for (String perm : perms) {
                    if (!shouldShowRequestPermissionRationale(perm)) {
                        deniedForever = true;
                    }
                }
                if (!deniedForever) {
                    PreferencesUtils.putBoolean(mActivity, "permission_storage_denied", false);
                }
                List<String> deniedStoragePermissions = new ArrayList<>();
                deniedStoragePermissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                deniedStoragePermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                EasyPermissions.checkDeniedPermissionsNeverAskAgain(this,
                        getString(R.string.permission_write_storage_denied_forever),
                        R.string.sure, R.string.cancel, deniedStoragePermissions);
                break;
        }
    }

    /**
     * 检测Activity的状态是否还存活
     */
    protected boolean isAlive() {
        // Activity.isDestroyed exists only from API 17 (JELLY_BEAN_MR1), so older devices fall
        // back to checking isAdded, the reference and isFinishing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return isAdded() && mActivity != null && !mActivity.isDestroyed() && !mActivity.isFinishing();
        } else {
            return isAdded() && mActivity != null && !mActivity.isFinishing();
        }
    }

    /**
     * Overload with an extra layout id, not the framework callback; a subclass calls it from its
     * own onCreateView. The layout is inflated without attaching to container, since the fragment
     * manager attaches it, and findView runs before initView so initialisation can use the bound
     * views.
     */
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, int frameId) {
        View view = inflater.inflate(frameId, container, false);
        this.findView(view);
        this.initView(view);
        return view;
    }

    /**
     * 打开本地图片展示界面
     */
    public void loadLocalImages(String filePath, boolean isShare) {
        // Does nothing when the fragment or its host is gone, so a late click from a share toast
        // does not call startActivity on a detached fragment, which would throw.
        if (isAlive()) {
            Intent intent = new Intent(mActivity, ImageViewActivity.class);
            intent.putExtra("param_file_path", filePath);
            intent.putExtra("param_share", isShare);
            // ImageViewActivity receives the file path, the share-mode flag and param_type 4;
            // loadLocalVideos sends param_type 5 to HikPlayActivity instead.
            intent.putExtra("param_type", 4);
            startActivity(intent);
        }
    }

    /**
     * 打开本地视频展示界面
     */
    public void loadLocalVideos(String filePath) {
        if (isAlive()) {
            Intent intent = new Intent(mActivity, HikPlayActivity.class);
            intent.putExtra("param_file_path", filePath);
            intent.putExtra("param_type", 5);
            startActivity(intent);
        }
    }

    /**
     * 访问手机存储动态权限检测
     */
    public void checkStoragePermission() {
        // If permission_storage_denied is set, no system request is made: a granted pair still
        // runs checkStoragePermissionAfter, which clears the flag, and otherwise a warning toast
        // is shown and checkStoragePermissionDenied runs. If the flag is clear, a missing
        // permission gets an explanatory single-button dialog whose button sends request code 2,
        // and the outcome arrives in onPermissionsGranted or onPermissionsDenied.
        String[] permissionArray = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        boolean permissionStorageDenied = PreferencesUtils.getBoolean(mActivity, "permission_storage_denied", false);
        if (permissionStorageDenied) {
            if (EasyPermissions.hasPermissions(getActivity(), permissionArray)) {
                //已获得权限
                checkStoragePermissionAfter();
            } else {
                //用户已拒绝权限
                showToastWarning(mActivity, getString(R.string.permission_write_storage_denied_forever));
                checkStoragePermissionDenied();
            }
        } else {
            if (EasyPermissions.hasPermissions(getActivity(), permissionArray)) {
                //已获得权限
                checkStoragePermissionAfter();
            } else {
                //动态申请权限
                showSingleDialog(getString(R.string.permission_write_storage_denied)
                        , getString(R.string.permission_manager_storage_hint)
                        , getString(R.string.sure), new HikDialogFragment.OnClickListener() {
                            @Override
                            public void onClick(HikDialogFragment dialog, int clickId) {
                                dialog.dismiss();
                                //权限申请的方法，2:权限请求码，permissionArray：权限数组，这里一次申请写入和读取两个权限
                                EasyPermissions.requestPermissions(BaseFragment.this, getString(R.string.permission_write_storage_denied),
                                        2, permissionArray);
                            }
                        });
            }
        }
    }

    /**
     * 访问手机存储动态权限检测
     * 无toast提示
     */
    public void checkStoragePermission2() {
        // Same decision tree as checkStoragePermission, except that a remembered denial with the
        // permission still missing calls checkStoragePermissionDenied without showing the warning
        // toast.
        String[] permissionArray = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        boolean permissionStorageDenied = PreferencesUtils.getBoolean(mActivity, "permission_storage_denied", false);
        if (permissionStorageDenied) {
            if (EasyPermissions.hasPermissions(getActivity(), permissionArray)) {
                //已获得权限
                checkStoragePermissionAfter();
            } else {
                //用户已拒绝权限
                checkStoragePermissionDenied();
            }
        } else {
            if (EasyPermissions.hasPermissions(getActivity(), permissionArray)) {
                //已获得权限
                checkStoragePermissionAfter();
            } else {
                //动态申请权限
                showSingleDialog(getString(R.string.permission_write_storage_denied)
                        , getString(R.string.permission_manager_storage_hint)
                        , getString(R.string.sure), new HikDialogFragment.OnClickListener() {
                            @Override
                            public void onClick(HikDialogFragment dialog, int clickId) {
                                dialog.dismiss();
                                //权限申请的方法，2:权限请求码，permissionArray：权限数组，这里一次申请写入和读取两个权限
                                EasyPermissions.requestPermissions(BaseFragment.this, getString(R.string.permission_write_storage_denied),
                                        2, permissionArray);
                            }
                        });
            }
        }
    }

    /**
     * 访问位置服务动态权限检测
     */
    public void checkLocationPermission() {
        // Same shape as the storage check, using the fine and coarse location pair, the preference
        // key permission_location_denied and request code 1; a remembered denial shows the
        // location warning toast before calling checkLocationPermissionDenied.
        String[] permissionArray = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        boolean permissionLocationDenied = PreferencesUtils.getBoolean(mActivity, "permission_location_denied", false);
        if (permissionLocationDenied) {
            if (EasyPermissions.hasPermissions(getActivity(), permissionArray)) {
                //已获得权限
                checkLocationPermissionAfter();
            } else {
                //用户已拒绝权限
                showToastWarning(mActivity, getString(R.string.permission_location_denied_forever));
                checkLocationPermissionDenied();
            }
        } else {
            if (EasyPermissions.hasPermissions(getActivity(), permissionArray)) {
                //已获得权限
                checkLocationPermissionAfter();
            } else {
                //动态申请权限
                showSingleDialog(getString(R.string.permission_location_denied)
                        , getString(R.string.permission_manager_location_hint)
                        , getString(R.string.sure), new HikDialogFragment.OnClickListener() {
                            @Override
                            public void onClick(HikDialogFragment dialog, int clickId) {
                                dialog.dismiss();
                                //权限申请的方法，1:权限请求码，permissionArray：权限数组，这里一次申请精确和粗略定位两个权限
                                EasyPermissions.requestPermissions(BaseFragment.this, getString(R.string.permission_location_denied),
                                        1, permissionArray);
                            }
                        });
            }
        }
    }

    /**
     * 显示加载进度条
     *
     * @param text 要显示的消息
     */
    public void showCustomProgressDialog(String text) {
        // Each progress and dialog helper forwards to the activity only while attached; a call
        // made while detached is dropped silently, with no dialog and no error for the caller.
        if (mActivity != null && isAdded()) {
            mActivity.showCustomProgressDialog(text);
        }
    }

    /**
     * 显示加载进度条
     *
     * @param text 要显示的消息
     */
    public void showCustomProgressDialog(String text, int timeoutMillis) {
        if (mActivity != null && isAdded()) {
            mActivity.showCustomProgressDialog(text, timeoutMillis);
        }
    }

    /**
     * 显示加载进度条
     *
     * @param text 要显示的消息
     */
    public void showCustomProgressDialog(String text, int timeoutMillis, boolean timeoutToDisconnect, String timeoutHint) {
        if (mActivity != null && isAdded()) {
            mActivity.showCustomProgressDialog(text, timeoutMillis, timeoutToDisconnect, timeoutHint);
        }
    }

    /**
     * 销毁公共等待框
     */
    public void dismissCustomDialog() {
        if (mActivity != null && isAdded()) {
            mActivity.dismissCustomDialog();
        }
    }

    /**
     * 显示单按钮dialog
     */
    public void showSingleDialog(CharSequence title,
                                 CharSequence message, CharSequence btnText,
                                 HikDialogFragment.OnClickListener clickListener) {
        if (mActivity != null && isAdded()) {
            mActivity.showSingleDialog(title, message, btnText, clickListener);
        }
    }

    /**
     * 显示双按钮dialog
     */
    public void showDoubleDialog(CharSequence title,
                                 CharSequence message, CharSequence btnTextLeft, CharSequence btnTextRight,
                                 HikDialogFragment.OnClickListener clickListener) {
        if (mActivity != null && isAdded()) {
            mActivity.showDoubleDialog(title, message, btnTextLeft, btnTextRight, clickListener);
        }
    }

    /**
     * 提示类型toast:成功
     */
    protected void showToastSuccess(Context context, String message) {
        // On API 24 and later without overlay permission, a plain short Toast is used. Below API
        // 24 the short-circuit skips the canDrawOverlays call and the custom SnackbarToast is
        // always used, shown for 3000 ms with the success theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !Settings.canDrawOverlays(context)) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        } else {
            //自定义Toast
            SnackbarToast.make(context, message, 3000).setPromptThemBackground(Prompt.SUCCESS).show();
        }
    }

    /**
     * 提示类型toast:失败
     */
    protected void showToastFailure(Context context, String message) {
        // Same fallback rule as showToastSuccess, with the error theme; preHandleMessage and the
        // loading timeout report through this method.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !Settings.canDrawOverlays(context)) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        } else {
            //自定义Toast
            SnackbarToast.make(context, message, 3000).setPromptThemBackground(Prompt.ERROR).show();
        }
    }

    /**
     * 提示类型toast:警告
     */
    protected void showToastWarning(Context context, String message) {
        // Same fallback rule with the warning theme; the storage and location checks use it for
        // remembered denials.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !Settings.canDrawOverlays(context)) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        } else {
            //自定义Toast
            SnackbarToast.make(context, message, 3000).setPromptThemBackground(Prompt.WARNING).show();
        }
    }

    /**
     * 提示类型toast:图片分享
     */
    protected void showToastImageShare(Context context, String filePath, String message) {
        // Without overlay permission on API 24 and later, only the message is shown and no share
        // action is offered. Otherwise a full-width overlay is built from the share layout, with a
        // thumbnail of filePath and two click targets.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !Settings.canDrawOverlays(context)) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        } else {
            //自定义Toast
            LayoutInflater inflater = LayoutInflater.from(context);
            // Inflated with a null parent because it becomes the root of MyToast's own window,
            // whose layout params are set afterwards by setShareToastWindowParams.
            View view = inflater.inflate(R.layout.fragment_third_party_platform_top_share, null);
            RelativeLayout rlShare = (RelativeLayout) view.findViewById(R.id.rl_share);
            TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
            ImageView ivThumb = (ImageView) view.findViewById(R.id.iv_thumb);
            Button btnShare = (Button) view.findViewById(R.id.btn_share);
            // 加载图片
            RequestOptions options = new RequestOptions();
            options.centerCrop()
                    .placeholder(R.drawable.placeholder_image)
                    .fallback(R.drawable.placeholder_image);
            // Glide is bound to the application context rather than to the fragment, so the
            // thumbnail request follows the app's lifecycle instead of the fragment's.
            Glide.with(MyApplication.getAppContext())
                    .asBitmap()
                    .load(new File(filePath))
                    .apply(options)
                    .into(ivThumb);
            tvTitle.setText(message);
            rlShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When GlobalConfiguration.sToastClickEnabled is false the click is ignored
                    // and both controls stay enabled.
                    if (!GlobalConfiguration.sToastClickEnabled) {
                        return;
                    }
                    HikLog.infoLog(TAG, "rlShare onClick");
                    // Both controls are disabled on the first click, so another tap on either
                    // cannot open the viewer a second time; the row opens it in view mode (isShare
                    // false) and the button in share mode.
                    btnShare.setEnabled(false);
                    rlShare.setEnabled(false);
                    loadLocalImages(filePath, false);
                }
            });
            btnShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!GlobalConfiguration.sToastClickEnabled) {
                        return;
                    }
                    HikLog.infoLog(TAG, "btnShare onClick");
                    btnShare.setEnabled(false);
                    rlShare.setEnabled(false);
                    loadLocalImages(filePath, true);
                }
            });

            // The params are adjusted before show, so the window is created with the overlay type
            // and flags chosen by API level.
            MyToast myToast = new MyToast(context, view);
            WindowManager.LayoutParams params = myToast.getWindowParams();
            setShareToastWindowParams(params);
            myToast.show();
        }
    }


    /**
     * 提示类型toast:视频分享
     */
    protected void showToastVideoShare(Context context, String filePath, String message, String from) {
        // Same overlay as the image variant, but the row plays the file in HikPlayActivity and the
        // button goes to showSharePopup; these clicks are not gated by sToastClickEnabled.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !Settings.canDrawOverlays(context)) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        } else {
            //自定义Toast
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.fragment_third_party_platform_top_share, null);
            RelativeLayout rlShare = (RelativeLayout) view.findViewById(R.id.rl_share);
            TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
            ImageView ivThumb = (ImageView) view.findViewById(R.id.iv_thumb);
            Button btnShare = (Button) view.findViewById(R.id.btn_share);
            // 加载图片
            RequestOptions options = new RequestOptions();
            options.centerCrop()
                    .placeholder(R.drawable.placeholder_image)
                    .fallback(R.drawable.placeholder_image);
            Glide.with(MyApplication.getAppContext())
                    .asBitmap()
                    .load(new File(filePath))
                    .apply(options)
                    .into(ivThumb);
            tvTitle.setText(message);
            rlShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    btnShare.setEnabled(false);
                    rlShare.setEnabled(false);
                    loadLocalVideos(filePath);
                }
            });
            btnShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The button path may show a confirmation dialog before the system share
                    // sheet; both controls stay disabled even if the user cancels that dialog.
                    btnShare.setEnabled(false);
                    rlShare.setEnabled(false);
                    showSharePopup(filePath);
                }
            });

            MyToast myToast = new MyToast(context, view);
            WindowManager.LayoutParams params = myToast.getWindowParams();
            setShareToastWindowParams(params);
            myToast.show();
        }
    }

    /**
     * 访问手机存储动态权限检测
     * 如果已同意,执行操作
     */
    protected void checkStoragePermissionAfter() {
        // Overridable hooks; the check methods and onPermissionsDenied rely on the preference
        // flags they write, so an override that skips super leaves the remembered denial state
        // unchanged.
        PreferencesUtils.putBoolean(mActivity, "permission_storage_denied", false);
    }

    /**
     * 访问手机存储动态权限检测
     * 如果已拒绝,执行操作
     */
    protected void checkStoragePermissionDenied() {
        // Sets the flag that makes the next checkStoragePermission skip the system request;
        // onPermissionsDenied may reset it right afterwards when the denial is not permanent.
        PreferencesUtils.putBoolean(mActivity, "permission_storage_denied", true);
    }

    /**
     * 访问位置服务动态权限检测
     * 如果已同意,执行操作
     */
    protected void checkLocationPermissionAfter() {
        // Runs on grant, including when a remembered denial is found already granted, and clears
        // permission_location_denied.
        PreferencesUtils.putBoolean(mActivity, "permission_location_denied", false);
    }

    /**
     * 访问位置服务动态权限检测
     * 如果已拒绝,执行操作
     */
    protected void checkLocationPermissionDenied() {
        // Reached from onPermissionsDenied with code 1 and from checkLocationPermission when the
        // remembered denial still holds.
        PreferencesUtils.putBoolean(mActivity, "permission_location_denied", true);
    }

    /**
     * 显示Loading
     */
    protected void showLoading(String hint) {
        // A non-null mLoadingFragment means an overlay and its timer are active, so a second call
        // returns without restarting the timeout or changing the hint.
        if (mLoadingFragment != null) {
            return;
        }
        mLoadingFragment = LoadingFragment.obtain();
        mLoadingFragment.showLoading(getChildFragmentManager(), hint);
        // Counts down mLoadingTimeoutMillis (30000 ms unless changed) in 1000 ms ticks; onTick is
        // empty, so only onFinish matters. With the defaults, the overlay is removed 30 s after
        // showLoading unless dismissLoading cancels the timer first.
        mLoadingTimer = new CountDownTimer(mLoadingTimeoutMillis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                // Dismissing first clears mLoadingFragment and mLoadingTimer, so showLoading can
                // run again from the callbacks below.
                dismissLoading();
                //超时提示为设备热点ssid时,跳转系统WiFi设置
                if (NetworkUtil.isDeviceWifiSSID(mLoadingTimeoutHint)) {
                    Toast.makeText(mActivity,
                            getString(R.string.system_wifi_connect_hint, mLoadingTimeoutHint),
                            Toast.LENGTH_SHORT).show();
                    //标记为未连接wifi;
                    GlobalConfiguration.sWiFiConnectedFromApp = false;
                    startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                    return;
                }
                //其他情况,提示超时
                if (!TextUtils.isEmpty(mLoadingTimeoutHint)) {
                    showToastFailure(mActivity, mLoadingTimeoutHint);
                }
                // The flag picks the follow-up: true routes to onWifiDisconnected, false to
                // onLoadingTimeout.
                if (isLoadingTimeoutToDisconnect) {
                    HikLog.infoLog(TAG, "loading timeout onWifiDisconnected");
                    onWifiDisconnected();
                } else {
                    HikLog.infoLog(TAG, "loading timeout onLoadingTimeout");
                    onLoadingTimeout();
                }
            }
        };
        mLoadingTimer.start();
    }

    /**
     * 隐藏Loading
     */
    protected void dismissLoading() {
        // dismissAllowingStateLoss lets the overlay be removed even after the fragment's state was
        // saved; any exception is logged and swallowed, so the timer below is still cancelled.
        try {
            if (mLoadingFragment != null && getChildFragmentManager() != null) {
                mLoadingFragment.dismissAllowingStateLoss();
                mLoadingFragment = null;
            }
        } catch (Exception e) {
            HikLog.errorLog(TAG, e.getMessage());
        }
        // Cancelling here stops the countdown when loading ends normally, so onFinish does not
        // fire for a completed load; when onFinish itself calls this, the timer has already
        // finished.
        if (mLoadingTimer != null) {
            mLoadingTimer.cancel();
            mLoadingTimer = null;
        }
    }

    /**
     * 公共处理rval返回值
     */
    protected boolean preHandleMessage(String message) {
        // Returns true only for a non-empty JSON object whose rval is 0. Every false path
        // dismisses the shared progress dialog: empty input also shows a fixed toast, a non-zero
        // rval shows the message mapped by ErrorCodesUtil, and a parse failure shows nothing.
        if (TextUtils.isEmpty(message)) {
            this.dismissCustomDialog();
            showToastFailure(mActivity, "Message is null!");
            return false;
        } else {
            try {
                JSONObject json = JSON.parseObject(message);
                // fastjson's getIntValue yields 0 for a missing key, so a reply without rval
                // counts as success. Example: {"rval":0} returns true, while {"rval":-4} dismisses
                // the dialog, toasts the mapped text and returns false.
                int rval = json.getIntValue("rval");
                if (0 != rval) {
                    this.dismissCustomDialog();
                    showToastFailure(mActivity, ErrorCodesUtil.getAmbaErrorMsg(rval, mActivity));
                    return false;
                }
            } catch (Exception e) {
                this.dismissCustomDialog();
                return false;
            }
        }

        return true;
    }

    /**
     * 判断Fragment存活
     */
    protected boolean isChildFragmentAlive(Fragment fragment, Class clazz) {
        // Exact class comparison, so an instance of a subclass of clazz does not match; only
        // isAdded is checked, not the host activity's state.
        return fragment != null && fragment.getClass() == clazz && fragment.isAdded();
    }

    /**
     * 判断Fragment存活
     */
    protected boolean isParentFragmentAlive(Fragment fragment, Class clazz) {
        // The BaseFragment check allows the cast, so the stricter isAlive test, which also looks
        // at the host activity, can be applied.
        return fragment != null && fragment.getClass() == clazz && fragment instanceof BaseFragment
                && ((BaseFragment) fragment).isAlive();
    }

    /**
     * 判断Activity的存活
     */
    protected boolean isParentActivityAlive(Activity activity, Class clazz) {
        // Same API 17 split as isAlive, plus an exact class match against clazz.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return activity != null && !activity.isDestroyed() && !activity.isFinishing() && activity.getClass() == clazz;
        } else {
            return activity != null && !activity.isFinishing() && activity.getClass() == clazz;
        }
    }

    /**
     * 自动续登录
     */
    protected void autoLogin(AutoLoginListener autoLoginListener) {
        // The stored session and push id feed a login-by-previous-session request; the
        // empty-string default is used when no push id was saved.
        Session session = PreferencesUtils.readSession(mActivity);
        String getuiId = PreferencesUtils.getString(mActivity, "getui_id", "");
        //若已网络登录过,则自动登录;
        Users.connections()
                .toLoginByPrevious()
                .previous(session)
                .notificationId(Id.of(getuiId))
                .asAccessor()
                .access(new Accessor.Callback<SessionByPreviousCreation.Result>() {
                    @Override
                    public void onResult(SessionByPreviousCreation.Result result) {
                        // Both callbacks return early once the fragment is detached, which keeps
                        // mActivity non-null for the preference writes and stops listener calls
                        // for a screen that is gone.
                        if (!isAdded()) {
                            return;
                        }
                        Session sessionnew = result.getSession();
                        // On success the refreshed session replaces the stored one, auto_login is
                        // set to true and mobile_num to the session's username, and then the
                        // optional listener is told.
                        PreferencesUtils.writeSession(mActivity, sessionnew);
                        //更新当前登录状态,true为登录
                        PreferencesUtils.putBoolean(mActivity, "auto_login", true);
                        PreferencesUtils.putString(mActivity, "mobile_num", sessionnew.getUsername());
                        if (autoLoginListener != null) {
                            autoLoginListener.onAutoLoginSuccess();
                        }
                    }

                    @Override
                    public void onException(Exception e) {
                        if (!isAdded()) {
                            return;
                        }
                        if (autoLoginListener != null) {
                            autoLoginListener.onAutoLoginFailure();
                        }
                    }
                });
    }

    private void showSharePopup(String filePath) {
        // While connected to the device hotspot, sharing goes through a confirmation dialog that
        // drops that network first; otherwise the share sheet opens directly.
        if (NetworkUtil.isDeviceWifiConnected(getContext())) {
            // 设备热点WiFi已连接
            showDisconnectDialog(filePath);
            return;
        }
        showSystemShareIntent(filePath);
    }

    /**
     * 显示继续操作对话框:通知断开与设备的连接
     */
    private void showDisconnectDialog(final String filePath) {
        // 弹出窗口提示分享会同时断开与设备的连接,分享完成需手动重新连接设备热点
        String dialogMessage = Build.VERSION.SDK_INT >= 100 ? getString(R.string.share_to_disconnect_device_new)
                : getString(R.string.share_to_disconnect_device);
        // Continue disables the current Wi-Fi network before opening the share sheet; cancel only
        // dismisses, leaving the connection in place.
        showDoubleDialog(
                getString(R.string.dialog_title_sure),
                dialogMessage,
                getString(R.string.btn_continue),
                getString(R.string.cancel),
                new HikDialogFragment.OnClickListener() {
                    @Override
                    public void onClick(HikDialogFragment dialog, int clickId) {
                        if (clickId == ID_BTN_POSITIVE) {
                            WifiManagerHelper.getInstance().disableCurrentNetwork();
                            showSystemShareIntent(filePath);
                            dialog.dismiss();
                        } else if (clickId == ID_BTN_NEGATIVE) {
                            // 取消执行对应操作
                            dialog.dismiss();
                        }
                    }
                });
    }

    private void showSystemShareIntent(String filePath) {
        // FileUtil.getFileUri may return null, in which case only an error is logged and no
        // chooser appears.
        Uri uri = FileUtil.getFileUri(getContext(), new File(filePath));
        if (uri != null) {
            HikLog.infoLog(TAG, "video uri = " + uri.toString());
            Intent share_intent = new Intent();
            share_intent.setAction(Intent.ACTION_SEND);
            // The MIME type is fixed to video/mp4. FLAG_GRANT_READ_URI_PERMISSION lets the chosen
            // app read the URI, and FLAG_ACTIVITY_NEW_TASK is set on the inner intent.
            share_intent.setType("video/mp4");
            share_intent.putExtra(Intent.EXTRA_STREAM, uri);
            share_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            share_intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(share_intent, getString(R.string.third_party_share_fragment_title)));
        } else {
            HikLog.errorLog(TAG, "video uri = null");
        }
    }

    private void setShareToastWindowParams(WindowManager.LayoutParams params) {
        // Full screen width, content height, placed at offset 0,0.
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Window type follows API level: TYPE_APPLICATION_OVERLAY from API 26, TYPE_PHONE on API
        // 24 and 25, and TYPE_TOAST below 24. From API 26 apps cannot use TYPE_PHONE for overlay
        // windows, hence the split.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            params.type = WindowManager.LayoutParams.TYPE_PHONE;
        } else {
            params.type = WindowManager.LayoutParams.TYPE_TOAST;
        }
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE   //悬浮窗自身不获取焦点,窗口外的点击事件交给后面的窗口
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_FULLSCREEN;
        // A translucent pixel format lets the layout's transparent areas show what lies beneath,
        // and ToastAnimation supplies the window's enter and exit animations.
        params.format = PixelFormat.TRANSPARENT;
        params.windowAnimations = R.style.ToastAnimation;
        params.x = 0;
        params.y = 0;
    }
}
