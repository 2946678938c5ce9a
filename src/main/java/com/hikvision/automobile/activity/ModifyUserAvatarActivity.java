/*
 * Lets the user replace their avatar. The screen shows the current image, then gets a new one in
 * one of two ways: a camera capture followed by a separate crop step, or an album pick that crops
 * and compresses inside the picker. Whichever file results is uploaded, and the new avatar URL is
 * written into the user profile and returned to the caller. onCreate requests the upload target at
 * start, and uploadFile refuses to run until that response has been stored in mUploadInfo.
 * mFilePath is set only by the crop and picker result handlers, and results from the camera, the
 * crop tool and the picker are all routed through onActivityResult by request code.
 */
package com.hikvision.automobile.activity;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.hikvision.at.idea.Url;
import com.hikvision.at.mc.contract.user.UserInfoMutation;
import com.hikvision.at.mc.contract.user.Users;
import com.hikvision.at.mc.idea.user.UserInfo;
import com.hikvision.at.user.idea.Session;
import com.hikvision.automobile.R;
import com.hikvision.automobile.base.BaseActivity;
import com.hikvision.automobile.listener.AutoLoginListener;
import com.hikvision.automobile.model.httpbo.GetFileUploadInfoBO;
import com.hikvision.automobile.model.httpdto.GetFileUploadInfoDTO;
import com.hikvision.automobile.utils.ErrorCodesUtil;
import com.hikvision.automobile.utils.FileUploadUtil;
import com.hikvision.automobile.utils.FileUtil;
import com.hikvision.automobile.utils.HikLog;
import com.hikvision.automobile.utils.PhotoUtil;
import com.hikvision.automobile.utils.PreferencesUtils;
import com.hikvision.util.accessor.Accessor;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.yalantis.ucrop.UCrop;

import easypermissions.EasyPermissions;

import java.io.File;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class ModifyUserAvatarActivity extends BaseActivity implements View.OnClickListener, EasyPermissions.PermissionCallbacks {
    /**
     * Intent extra keys. PARAM_USER_INFO must carry a parcelable UserInfo or the screen closes at
     * once; PARAM_AVATAR_URL is optional, and an empty value falls back to the default head
     * drawable.
     */
    public static final String PARAM_USER_INFO = "param_user_info";
    public static final String PARAM_AVATAR_URL = "param_avatar_url";

    /**
     * Result extra, set only together with RESULT_OK; it holds the avatar URL as returned by the
     * profile update, or "" if the updated profile has none.
     */
    public static final String RESULT_AVATAR_URL = "result_avatar_url";
    /**
     * Request code for the camera intent; the other results arrive under UCrop.REQUEST_CROP and
     * PictureConfig.CHOOSE_REQUEST.
     */
    private static final int REQUEST_CODE_PHOTOGRAPH = 1;

    private UserInfo mUserInfo;
    private ImageView ivAvatar;
    /**
     * Target file the camera writes into; null when creating it failed, which
     * handleTakePhotoResult reports as a failure.
     */
    private File mPhoto;

    /**
     * Local path of the cropped or compressed image to upload; null until a crop or pick succeeds,
     * and kept if a later attempt fails.
     */
    private String mFilePath;
    /**
     * Upload target fetched at start; null until getFileUploadInfo succeeds. setUserAvatar also
     * reads it to build the new avatar URL.
     */
    private GetFileUploadInfoBO mUploadInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_user_avatar);
        initTitleBar(getString(R.string.my_avatar));
        mUserInfo = getIntent().getParcelableExtra(PARAM_USER_INFO);
        // Without user info there is nothing to update, so the activity closes; the return keeps
        // the rest of onCreate from running on a finishing activity.
        if (mUserInfo == null) {
            finish(); return;
        }
        ivAvatar = findViewById(R.id.iv_avatar);

        String avatarUrl = getIntent().getStringExtra(PARAM_AVATAR_URL);
        if (TextUtils.isEmpty(avatarUrl)) {
            Glide.with(this).load(R.drawable.my_image_head).into(ivAvatar);
        } else {
            Glide.with(this).load(avatarUrl).into(ivAvatar);
        }
        findViewById(R.id.btn_camera).setOnClickListener(this);
        findViewById(R.id.btn_album).setOnClickListener(this);
        findViewById(R.id.btn_commit).setOnClickListener(this);
        // Requested as soon as the screen opens so the upload target is usually ready by the time
        // commit is pressed.
        getFileUploadInfo();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_camera:
                checkCameraPermission();
                break;
            case R.id.btn_album:
                selectImageFromAlbum();
                break;
            case R.id.btn_commit:
                // With nothing new chosen, commit just closes the screen without setting a result.
                if(TextUtils.isEmpty(this.mFilePath)) {
                    finish();
                }else {
                    uploadFile();
                }
                break;
        }
    }

    /**
     * 打开照相机
     */
    public void checkCameraPermission() {
        // Both permissions must be held to capture. If either is missing, both are requested under
        // request code 3, the code that onPermissionsGranted and onPermissionsDenied match on.
        String[] permissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (EasyPermissions.hasPermissions(this, permissions)) {
            this.mPhoto = this.takePhoto();
        } else {
            EasyPermissions.requestPermissions(this,
                    getString(R.string.suggestion_fragment_image_picker_camera_permission_denied),
                    3, permissions);
        }
    }

    /**
     * 照相
     */
    private File takePhoto() {
        // The name comes from the current time in milliseconds, so each capture gets its own file.
        File photo = PhotoUtil.createInDCIM(System.currentTimeMillis() + ".jpg");
        // If the file could not be created, no camera is launched and null ends up in mPhoto.
        if (photo == null || !photo.exists()) {
            return null;
        }
        startActivityForResult(PhotoUtil.photograph(this, photo), REQUEST_CODE_PHOTOGRAPH);
        return photo;
    }

    /**
     * 打开相册
     */
    private void selectImageFromAlbum() {
        // Only a single image can be picked, and cropping and compression happen inside the
        // picker, so this result never goes through startCrop. The compression cap is 5 * 1024 =
        // 5120 KB.
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .maxSelectNum(1)
                .minSelectNum(0)
                .imageSpanCount(4)// 每行显示个数
                .selectionMode(PictureConfig.SINGLE)
                .isCamera(false)
                .enableCrop(true)// 是否裁剪
                .compress(true)// 是否压缩
                .compressMaxKB(5 * 1024 )//压缩最大值kb
                .freeStyleCropEnabled(true)// 裁剪框是否可拖拽
                .previewImage(true)// 是否可预览图片
                .isZoomAnim(true)// 图片列表点击 缩放效果
                .sizeMultiplier(0.5f)// glide 加载图片大小
                .isGif(false)// 是否显示gif图片
                .forResult(PictureConfig.CHOOSE_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored silently, so any earlier choice in mFilePath
        // stays.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            // 拍照返回
            case REQUEST_CODE_PHOTOGRAPH:
                handleTakePhotoResult();
                break;
            // 裁剪图片
            case UCrop.REQUEST_CROP:
                handleImageCutResult(data);
                break;
            case PictureConfig.CHOOSE_REQUEST:
                handleImagePickerResult(data);
                break;
            default:
                break;
        }
    }

    /**
     * 处理拍照返回结果
     */
    private void handleTakePhotoResult() {
        if (this.mPhoto == null) {
            showToastFailure(this, getString(R.string.suggestion_fragment_image_picker_gallery_fail));
            return;
        }
        // The captured photo is always cropped before it can be used; its raw path never becomes
        // mFilePath.
        startCrop(this.mPhoto.getAbsolutePath());
    }

    /**
     * 裁剪图片
     */
    private void startCrop(String originPath) {
        UCrop.Options options = new UCrop.Options();
        options.setToolbarColor(getResources().getColor(R.color.color_2b3552));
        options.setStatusBarColor(getResources().getColor(R.color.color_2b3552));
        options.setToolbarWidgetColor(getResources().getColor(R.color.white));
        options.setCircleDimmedLayer(false);
        options.setShowCropFrame(true);
        options.setShowCropGrid(true);
        options.setHideBottomControls(true);
        options.setCompressionQuality(90);
        options.setFreeStyleCropEnabled(true);

        // Paths recognised as http are parsed as URIs; local paths are wrapped as file URIs.
        Uri uri = PictureMimeType.isHttp(originPath) ? Uri.parse(originPath) : Uri.fromFile(new File(originPath));
        // Crop output goes into the app cache directory under a timestamp name, and that path
        // later becomes mFilePath.
        Uri destinationUri = Uri.fromFile(new File(this.getCacheDir(), System.currentTimeMillis() + ".jpg"));
        UCrop.of(uri, destinationUri)
                .withAspectRatio(0, 0)
                .withOptions(options)
                .start(this);
    }

    /**
     * 处理裁剪图片返回结果
     */
    private void handleImageCutResult(Intent data) {
        Uri resultUri = UCrop.getOutput(data);
        if (resultUri == null) {
            showToastFailure(this, getString(R.string.suggestion_fragment_image_picker_gallery_fail));
            return;
        }
        String path = resultUri.getPath();
        if (TextUtils.isEmpty(path)) {
            showToastFailure(this, getString(R.string.suggestion_fragment_image_picker_gallery_fail));
            return;
        }
        // Stored only after both checks pass, so a failed crop leaves the previous choice in
        // place.
        this.mFilePath = path;
        RequestOptions options = new RequestOptions();
        options.placeholder(R.drawable.my_image_head).fallback(R.drawable.my_image_head);
        Glide.with(this).load(new File(path)).apply(options).into(ivAvatar);
    }

    /**
     * 处理相册选择结果
     */
    private void handleImagePickerResult(Intent data) {
        if (data == null) {
            showToastFailure(this, getString(R.string.suggestion_fragment_image_picker_gallery_fail));
            return;
        }
        // Only the first entry is used; an empty or null list counts as a failure.
        List<LocalMedia> result = PictureSelector.obtainMultipleResult(data);
        if (result == null || result.size() <= 0) {
            showToastFailure(this, getString(R.string.suggestion_fragment_image_picker_gallery_fail));
            return;
        }
        LocalMedia selectedImage = result.get(0);
        // The compressed path is taken because compress(true) was set on the picker; an empty one
        // is treated as a failure rather than falling back to the original.
        String path = selectedImage.getCompressPath();
        if (TextUtils.isEmpty(path)) {
            showToastFailure(this, getString(R.string.suggestion_fragment_image_picker_gallery_fail));
            return;
        }
        this.mFilePath = path;
        RequestOptions options = new RequestOptions();
        options.placeholder(R.drawable.my_image_head).fallback(R.drawable.my_image_head);
        Glide.with(this).load(new File(path)).apply(options).into(ivAvatar);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the outcome to EasyPermissions, which then calls onPermissionsGranted or
        // onPermissionsDenied with the same request code.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        switch (requestCode) {
            case 3:
                // Once permission is granted, the capture starts directly without another tap.
                this.mPhoto = this.takePhoto();
                break;
            default:break;
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        switch (requestCode) {
            case 3:
                showToastFailure(this,
                        getString(R.string.suggestion_fragment_image_picker_camera_permission_denied));
                break;
            default:break;
        }
    }

    /**
     * 获取文件上传信息
     */
    private void getFileUploadInfo() {
        GetFileUploadInfoDTO dto = new GetFileUploadInfoDTO();
        dto.setBusinessType(1);
        RequestParams requestParams = dto.toRequestParams();
        // Any exception while serialising the request for the log is caught, so the request is
        // still sent.
        try {
            HikLog.infoLog("httpUtils", "get file upload info request: " + requestParams.toJSONString());
        } catch (Exception e) {
            HikLog.infoLog("httpUtils", e.getMessage());
        }
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                HikLog.infoLog("httpUtils", "get file upload info result: " + result);
                GetFileUploadInfoBO bo = new GetFileUploadInfoBO();
                bo.resolve(result);
                // A successful response is kept whole; uploadFile reads its host, file name and
                // params, and setUserAvatar reads its host and file name.
                if (bo.isSuccess()) {
                    mUploadInfo = bo;
                } else {
                    // On a not-logged-in code, the app auto-logs in and then retries the whole
                    // request. If auto-login fails, mUploadInfo stays null and a later commit
                    // shows upload failed.
                    if (ErrorCodesUtil.isUserNotLogin(bo.getCode())) {
                        autoLogin(new AutoLoginListener() {
                            @Override
                            public void onAutoLoginSuccess() {
                                getFileUploadInfo();
                            }
                            @Override
                            public void onAutoLoginFailure() {
                            }
                        });
                    } else {
                        showToastFailure(ModifyUserAvatarActivity.this, ErrorCodesUtil.getHttpErrorMsg(bo.getCode()));
                    }
                }
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A network error closes the screen, because without upload info no upload could
                // happen.
                HikLog.errorLog("httpUtils", "get file upload info error " + ex.getMessage());
                showToastFailure(ModifyUserAvatarActivity.this, ErrorCodesUtil.getHttpErrorMsg("network.error"));
                finish();
            }
            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }
            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * 上传文件
     */
    private void uploadFile() {
        if (mUploadInfo == null) {
            showToastFailure(this, getString(R.string.upload_failed));
            return;
        }
        // Shows the progress dialog with a 60000 ms limit, i.e. one minute.
        showCustomProgressDialog(getString(R.string.set_param_loading), 60000, false, "");
        HikLog.infoLog("httpUtils", "begin upload file = " + mFilePath);
        HikLog.infoLog("httpUtils", "begin upload file size = " + new File(mFilePath).length());
        // Sends the local file under its own name and type to the server's host, using the file
        // name and form parameters from mUploadInfo.
        FileUploadUtil.uploadLocalFile(mFilePath, FileUtil.getFileNameWithType(mFilePath),
                mUploadInfo.getHost(), mUploadInfo.getFileName(), mUploadInfo.getParamsMap(), new FileUploadUtil.UploadCompleteListener() {

                    @Override
                    public void onUploadComplete(final boolean isSuccess, File localFile) {
                        // When isAlive reports false, the result is dropped and the UI is not
                        // touched.
                        if (!isAlive()) {
                            return;
                        }
                        // The callback is moved onto the UI thread before it touches dialogs and
                        // toasts.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (isSuccess) {
                                    HikLog.infoLog("httpUtils", "upload file success");
                                    // On success the dialog stays open; setUserAvatar closes it in
                                    // both of its outcomes.
                                    setUserAvatar();
                                } else {
                                    dismissCustomDialog();
                                    HikLog.infoLog("httpUtils", "upload file error");
                                    showToastFailure(ModifyUserAvatarActivity.this, getString(R.string.upload_failed));
                                }
                            }
                        });
                    }
                });
    }

    /**
     * 修改用户头像
     */
    public void setUserAvatar() {
        // The profile update is authorised with the session id read from preferences.
        Session session = PreferencesUtils.readSession(this);
        UserInfo userInfo = UserInfo.builder(this.mUserInfo).avatarUrl(
                Url.of(this.mUploadInfo.getHost() + File.separator + this.mUploadInfo.getFileName())).build();
        Users.connections().toModifyUserInfo().
                sessionId(session.getId()).
                userInfo(userInfo).asAccessor().
                access(new Accessor.Callback<UserInfoMutation.Result>() {
                    @Override
                    public void onResult(UserInfoMutation.Result result) {
                        dismissCustomDialog();
                        Intent intent = new Intent();
                        // Returns the avatar URL from the server's updated profile, not the one
                        // built above, or "" if it has none.
                        intent.putExtra(RESULT_AVATAR_URL, result.getUserInfo().optAvatarUrl().orNull() == null ?
                                "" : result.getUserInfo().optAvatarUrl().get().asString());
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                    @Override
                    public void onException(Exception exception) {
                        // On failure only the dialog closes. mFilePath and mUploadInfo stay set,
                        // so pressing commit again repeats both the upload and the profile update.
                        dismissCustomDialog();
                        showToastFailure(ModifyUserAvatarActivity.this, ErrorCodesUtil.getHttpErrorMsg(exception));
                    }
                });
    }
}
