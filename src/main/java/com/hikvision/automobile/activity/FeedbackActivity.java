/*
 * Collects a feedback message, a contact string and up to nine images or videos, then either
 * uploads them with the report or keeps them as a draft. A submit click runs
 * checkUploadWithMobileNetwork, which blocks videos over 100 MB and then either asks NetworkUtil
 * for a network with this activity as callback, so onCellularAvailable calls submitSuggest, or
 * saves a SuggestionModel under "suggestion_model" and finishes. Attachments pass through
 * compressImages to ImageUploadUtil, whose callbacks reach the ImageUploadListener methods, and
 * imageUploaded posts the report with the returned URLs. mSelectedList and the grid adapter must
 * change together.
 */
package com.hikvision.automobile.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.alibaba.fastjson.JSONObject;
import com.hikvision.automobile.R;
import com.hikvision.automobile.adapter.SuggestionFeedbackImageUploadAdapter;
import com.hikvision.automobile.base.BaseActivity;
import com.hikvision.automobile.constant.Config;
import com.hikvision.automobile.constant.GlobalConfiguration;
import com.hikvision.automobile.fragment.FileUploadingDialogFragment;
import com.hikvision.automobile.fragment.HikDialogFragment;
import com.hikvision.automobile.fragment.ImagePickerNavigatorFragment;
import com.hikvision.automobile.fragment.UploadHintDialogFragment;
import com.hikvision.automobile.interfaces.INetworkChangeOnAvailable;
import com.hikvision.automobile.listener.ImageCompressedListener;
import com.hikvision.automobile.listener.ImageUploadListener;
import com.hikvision.automobile.model.DeviceInfoDBModel;
import com.hikvision.automobile.model.DeviceInfoPO;
import com.hikvision.automobile.model.DeviceInfoRemoteDBModel;
import com.hikvision.automobile.model.SuggestionModel;
import com.hikvision.automobile.utils.DBUtil;
import com.hikvision.automobile.utils.FileUtil;
import com.hikvision.automobile.utils.HikLog;
import com.hikvision.automobile.utils.ImageCompressUtil;
import com.hikvision.automobile.utils.ImageUploadUtil;
import com.hikvision.automobile.utils.NetworkUtil;
import com.hikvision.automobile.utils.PhotoUtil;
import com.hikvision.automobile.utils.PreferencesUtils;
import com.hikvision.automobile.utils.SSLUtil;
import com.hikvision.automobile.utils.TextWatcherWithMaxLength;
import com.luck.picture.lib.PicturePreviewActivity;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.SSLSocketFactory;

import org.xutils.DbManager;
import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Acts as its own click, network and upload listener, so all callbacks read and write the same
 * fields: the selection, the stored message and contact, and the two dialog fragments.
 */
public class FeedbackActivity extends BaseActivity implements View.OnClickListener, INetworkChangeOnAvailable,
        ImageUploadListener {
    private static final String TAG = FeedbackActivity.class.getSimpleName();

    /**
     * Character cap passed to TextWatcherWithMaxLength; the hint shows what is left, e.g. 200
     * minus 37 typed characters gives 163.
     */
    private static final int MAX_SUGGESTION_LENGTH = 200;
    /**
     * Shared by the grid adapter and the gallery picker's maxSelectNum, so both enforce the same
     * limit of nine.
     */
    private static final int MAX_IMAGE_COUNT = 9;
    /**
     * Distinct request codes let onActivityResult and onRequestPermissionsResult route each
     * returning flow to its handler.
     */
    private static final int REQUEST_CODE_PERMISSION_CAMERA = 0;
    private static final int REQUEST_CODE_PHOTOGRAPH = 1;
    private static final int REQUEST_CODE_PREVIEW = 2;
    private final int REQUEST_CODE_SET_SINGLE_PARAM = 3;
    /**
     * Checked only on submit; a longer contact string is rejected with a toast rather than cut
     * short.
     */
    private static final int CONTACT_INFORMATION_MAX_LENGTH = 40;
    /**
     * Intent extra of file paths; when present, each path is attached as an mp4 video and any
     * saved draft is discarded.
     */
    public static final String PARAM_PATH_LIST = "param_path_list";
    private View vSubmit;
    private EditText etSuggest;
    private EditText etPhoneNum;
    private ExecutorService mExecutorService;
    private TextView tvSuggestHint;
    private SuggestionFeedbackImageUploadAdapter mImageUploadGridViewAdapter;
    private GridView gvImageUploadGridView;
    /**
     * File created by takePhoto before the camera starts; handleImagePickerCameraResult attaches
     * it when the camera returns OK.
     */
    private File mPhoto;
    /**
     * Main attachment list; the adapter keeps a parallel list, so every add or removal has to be
     * applied to both at the same position.
     */
    private List<LocalMedia> mSelectedList = new ArrayList<>();
    private ImageUploadUtil mImageUploadUtil;
    /**
     * Message and contact captured at submit time so later callbacks (network ready, retry, Wi-Fi
     * choice) can reuse them.
     */
    private String mMessage;
    private String mContact;
    /**
     * Set by saveSuggestion just before finish so onDestroy keeps the stored draft instead of
     * removing it.
     */
    private boolean isToSave;
    private RelativeLayout rlSerialNum;
    private TextView tvSerialNum;
    /**
     * Display labels of the form "model(serial)" paired by index with request strings "model
     * version serial"; onActivityResult maps a chosen label to its request string through that
     * shared index.
     */
    private ArrayList<String> mSerialNumList = new ArrayList<>();
    private ArrayList<String> mSerialNumListToRequest = new ArrayList<>();
    /**
     * Guards registration so onResume can run many times without registering the receiver twice.
     */
    private boolean isReceiverRegistered;

    private UploadHintDialogFragment mUploadHintDialogFragment;
    private FileUploadingDialogFragment mUploadingDialogFragment;
    private ToggleButton tbAutoUpload;
    private ToggleButton tbAutoDelete;
    private RelativeLayout rlVideoSource;
    private TextView tvVideoSource;
    /**
     * Source labels paired by index with the values stored under "feedback_video_source".
     */
    private ArrayList<String> mVideoSourceList = new ArrayList<>();
    private ArrayList<String> mVideoSourceListToRequest = new ArrayList<>();
    /**
     * Set by checkUploadWithMobileNetwork; imageUploadStarted shows the uploading dialog only when
     * a video is attached.
     */
    private boolean hasVideo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        initTitleBar(getResources().getString(R.string.opinion_feedback));
        etSuggest = (EditText) findViewById(R.id.feedback_msg);
        tvSuggestHint = (TextView) findViewById(R.id.tv_suggestion_hint_tag);
        // Starts at the full 200 remaining; the watcher below updates it on each edit.
        tvSuggestHint.setText(getString(R.string.suggestion_fragment_suggestion_hint_tag, MAX_SUGGESTION_LENGTH));
        etPhoneNum = (EditText) findViewById(R.id.feedback_phone);

        gvImageUploadGridView = (GridView) findViewById(R.id.gridview_image_upload);
        mImageUploadGridViewAdapter = new SuggestionFeedbackImageUploadAdapter(this, MAX_IMAGE_COUNT);
        mImageUploadGridViewAdapter.setOnAddImageClickListener(new SuggestionFeedbackImageUploadAdapter
                .OnImageClickListener() {
            @Override
            public void onImageClick(View v, int position) {
                // New list holding the same items, sent as the preview list while "selectList"
                // carries mSelectedList itself.
                List<LocalMedia> images = new ArrayList<>();
                for (LocalMedia media : mSelectedList) {
                    images.add(media);
                }
                PictureSelector.create(FeedbackActivity.this)
                        .openGallery(PictureMimeType.ofAll())
                        .maxSelectNum(9);

                // Extras read by PicturePreviewActivity; its result arrives under
                // REQUEST_CODE_PREVIEW and is handled like a gallery result, replacing the whole
                // selection.
                Bundle bundle = new Bundle();
                bundle.putSerializable("previewSelectList", (Serializable) images);
                bundle.putSerializable("selectList", (Serializable) mSelectedList);
                bundle.putBoolean("bottom_preview", true);
                bundle.putInt("position", position);
                bundle.putInt("param_entrance_activity", 1);
                Intent intent = new Intent(FeedbackActivity.this, PicturePreviewActivity.class);
                intent.putExtras(bundle);
                startActivityForResult(intent, REQUEST_CODE_PREVIEW);
            }

            @Override
            public void onAddImageClick(View v) {
                showImagePickerNavigatorDialogFragment();
            }

            @Override
            public void onDeleteImageClick(View v, int position) {
                // Removes the same position from both lists so they stay aligned.
                mSelectedList.remove(position);
                mImageUploadGridViewAdapter.deleteMedia(position);
            }
        });
        gvImageUploadGridView.setAdapter(mImageUploadGridViewAdapter);

        vSubmit = findViewById(R.id.feedback_submit);
        vSubmit.setOnClickListener(this);
        // Disabled until both fields hold text; each watcher below calls setSubmitBtnEnable after
        // an edit.
        vSubmit.setEnabled(false);
        etSuggest.addTextChangedListener(new TextWatcherWithMaxLength(etSuggest, MAX_SUGGESTION_LENGTH) {
            @Override
            public void afterTextChanged(Editable s) {
                // Runs the parent's length handling first, then the hint shows 200 minus the
                // current length.
                super.afterTextChanged(s);
                tvSuggestHint.setText(getString(R.string.suggestion_fragment_suggestion_hint_tag,
                        MAX_SUGGESTION_LENGTH - s.length()));
                setSubmitBtnEnable();
            }
        });
        etPhoneNum.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                setSubmitBtnEnable();
            }
        });

        tbAutoUpload = (ToggleButton) findViewById(R.id.tb_auto_upload);
        // The toggle state lives in preferences under "auto_upload"; checkUploadWithMobileNetwork
        // reads that key rather than the toggle, so the listener writes it on every change.
        tbAutoUpload.setChecked(PreferencesUtils.getBoolean(FeedbackActivity.this, "auto_upload",
                false));
        tbAutoUpload.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                tbAutoUpload.setChecked(isChecked);
                PreferencesUtils.putBoolean(FeedbackActivity.this, "auto_upload", isChecked);
            }
        });

        tbAutoDelete = (ToggleButton) findViewById(R.id.tb_auto_delete);
        // "auto_delete" is read after a successful report to decide whether attached files are
        // deleted.
        tbAutoDelete.setChecked(PreferencesUtils.getBoolean(FeedbackActivity.this, "auto_delete",
                false));
        tbAutoDelete.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                tbAutoDelete.setChecked(isChecked);
                PreferencesUtils.putBoolean(FeedbackActivity.this, "auto_delete", isChecked);
            }
        });

        // The form is filled one of two ways: from paths passed in the intent, or from a draft
        // saved by an earlier run.
        ArrayList<String> list = getIntent().getStringArrayListExtra(PARAM_PATH_LIST);
        if (list != null && list.size() > 0) {
            // An explicit path list takes precedence, so the stored draft is dropped.
            PreferencesUtils.removeKey(this, "suggestion_model");
            for (int i = 0; i < list.size(); i++) {
                String path = list.get(i);
                HikLog.infoLog(TAG, path);
                LocalMedia media = new LocalMedia();
                media.setPath(path);
                // Each passed path is treated as an mp4 video, with its duration read from the
                // file.
                media.setDuration(PictureMimeType.getLocalVideoDuration(path));
                media.setPictureType("video/mp4");
                mSelectedList.add(media);
                addMedia(media);
            }
        } else {
            // 判断是否有上次未退出的反馈并设置相应数据
            SuggestionModel model = (SuggestionModel) PreferencesUtils.getObjFromSp(this, "suggestion_model");
            if (model != null) {
                HikLog.infoLog(TAG, model.getContact() + " " + model.getMessage() + " " + mSelectedList.size());
                etPhoneNum.setText(model.getContact());
                etSuggest.setText(model.getMessage());
                // The selection becomes the draft's list, whose paths point at the cache copies
                // made by saveSuggestion.
                mSelectedList = model.getMediaList();
                if (mImageUploadGridViewAdapter != null) {
                    // Cleared before re-adding so the adapter holds exactly the restored items.
                    mImageUploadGridViewAdapter.clearMedia();
                }
                for (int i = 0; i < mSelectedList.size(); i++) {
                    HikLog.infoLog(TAG, mSelectedList.get(i).getPath());
                    addMedia(mSelectedList.get(i));
                }
            }
        }

        rlSerialNum = (RelativeLayout) findViewById(R.id.rl_serial_num);
        rlSerialNum.setOnClickListener(this);
        tvSerialNum = (TextView) findViewById(R.id.tv_serial_num);

        rlVideoSource = (RelativeLayout) findViewById(R.id.rl_video_source);
        rlVideoSource.setOnClickListener(this);
        tvVideoSource = (TextView) findViewById(R.id.tv_video_source);

        // Stays true unless the first listed device's model ends with "-F1/Pro"; it is negated
        // when passed on, so only such a device enables the video-source choice.
        boolean isProduct = true;

        DbManager dbManager = DBUtil.getDbManager();
        List<DeviceInfoDBModel> deviceList = null;
        List<DeviceInfoRemoteDBModel> deviceList2 = null;
        try {
            // Local devices sorted by "last" in descending order, so the most recent comes first
            // and becomes the default; remote records are appended after them.
            deviceList = dbManager.selector(DeviceInfoDBModel.class).orderBy("last", true).findAll();
            deviceList2 = dbManager.selector(DeviceInfoRemoteDBModel.class).findAll();
        } catch (DbException e) {
            HikLog.infoLog("dbUtils", e.getMessage());
        }
        List<DeviceInfoPO> deviceInfoPOS = new ArrayList<DeviceInfoPO>();
        List<String> localSsid = new ArrayList<String>();
        if (deviceList != null && deviceList.size() > 0) {
            for (int i = 0; i < deviceList.size(); i++) {
                DeviceInfoPO deviceInfo = new DeviceInfoPO();
                deviceInfo.setModel(deviceList.get(i).getModel());
                deviceInfo.setSsid(deviceList.get(i).getSerialNum());
                localSsid.add(deviceList.get(i).getSerialNum());
                deviceInfo.setVersion(deviceList.get(i).getVersion());
                deviceInfoPOS.add(deviceInfo);
            }
        }
        if (deviceList2 != null && deviceList2.size() > 0) {
            for (int i = 0; i < deviceList2.size(); i++) {
                // Remote entries whose serial already appears locally are skipped, keeping the
                // local record for that serial.
                if (localSsid.indexOf(deviceList2.get(i).getSerialNum()) == -1) {
                    DeviceInfoPO deviceInfo = new DeviceInfoPO();
                    deviceInfo.setModel(deviceList2.get(i).getModel());
                    deviceInfo.setSsid(deviceList2.get(i).getSerialNum());
                    deviceInfo.setVersion(deviceList2.get(i).getVersion());
                    deviceInfoPOS.add(deviceInfo);
                }
            }
        }
        mSerialNumList.clear();
        mSerialNumListToRequest.clear();
        // With no devices the row is disabled, its arrow hidden and the stored serial set to an
        // empty string.
        if (deviceInfoPOS.size() == 0) {
            tvSerialNum.setText(getString(R.string.suggestion_no_device));
            rlSerialNum.setEnabled(false);
            findViewById(R.id.iv_serial_num).setVisibility(View.INVISIBLE);
            PreferencesUtils.putString(this, "feedback_serial_num", "");
        } else {
            int firstIndex = -1;
            for (int i = 0; i < deviceInfoPOS.size(); i++) {
                String model = deviceInfoPOS.get(i).getModel();
                String serialNum = deviceInfoPOS.get(i).getSsid();
                String version = deviceInfoPOS.get(i).getVersion();

                // Entries with both model and serial empty are left out; firstIndex points at the
                // same device as mSerialNumList.get(0), since it is the first entry added.
                if (!TextUtils.isEmpty(model) || !TextUtils.isEmpty(serialNum)) {
                    if (firstIndex < 0) {
                        firstIndex = i;
                    }
                    // E.g. model "X", version "1.0", serial "S1" gives "X(S1)" for display and "X
                    // 1.0 S1" for the request; a null part is concatenated as "null".
                    mSerialNumList.add(model + "(" + serialNum + ")");
                    mSerialNumListToRequest.add(model + " " + version + " " + serialNum);
                }
            }
            if (mSerialNumList.size() == 0) {
                tvSerialNum.setText(getString(R.string.suggestion_no_device));
                rlSerialNum.setEnabled(false);
                findViewById(R.id.iv_serial_num).setVisibility(View.INVISIBLE);
                PreferencesUtils.putString(this, "feedback_serial_num", "");
            } else {
                String firstModel = deviceInfoPOS.get(firstIndex).getModel();
                // A null model counts as a device without the "-F1/Pro" suffix.
                isProduct = firstModel == null || !firstModel.endsWith("-F1/Pro");
                tvSerialNum.setText(mSerialNumList.get(0));
                rlSerialNum.setEnabled(true);
                findViewById(R.id.iv_serial_num).setVisibility(View.VISIBLE);
                // The first entry is preselected and its request string stored under
                // "feedback_serial_num".
                PreferencesUtils.putString(FeedbackActivity.this, "feedback_serial_num",
                        mSerialNumListToRequest.get(0));
            }
        }
        // Rebuilds the source options and resets the stored source to "default".
        updateVideoSourceData(!isProduct);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Registered on each resume, with the flag turning repeats into no-ops; unregistration
        // happens only in onDestroy, so broadcasts still arrive while paused.
        registerBackgroundUploadingReceiver();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        unregisterBackgroundUploadingReceiver();

        // shutdown lets an already submitted compression task finish but accepts no new ones.
        if (mExecutorService != null) {
            mExecutorService.shutdown();
        }

        // A draft saved by saveSuggestion survives; any other exit removes the stored draft.
        if (isToSave) {
            isToSave = false;
        }else {
            SuggestionModel model = (SuggestionModel) PreferencesUtils.getObjFromSp(FeedbackActivity.this, "suggestion_model");
            if (model != null) {
                PreferencesUtils.removeKey(this, "suggestion_model", "suggestion_model");
            }
        }
    }

    /**
     * Listens for four upload status actions that drive the uploading dialog through mReceiver.
     */
    private void registerBackgroundUploadingReceiver() {
        if (!isReceiverRegistered) {
            isReceiverRegistered = true;
            IntentFilter filter = new IntentFilter();
            filter.addAction("upload_started");
            filter.addAction("feedback_uploading");
            filter.addAction("feedback_upload_success");
            filter.addAction("feedback_upload_failed");
            registerReceiver(mReceiver, filter);
        }
    }

    private void unregisterBackgroundUploadingReceiver() {
        if (isReceiverRegistered) {
            isReceiverRegistered = false;
            unregisterReceiver(mReceiver);
        }
    }

    /**
     * Mirrors background upload status into a FileUploadingDialogFragment, creating one when none
     * is attached; totals come from mSelectedList's size, so they describe the current selection.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            HikLog.infoLog("httpUtils", "MyReceiver:" + action);
            if ("upload_started".equalsIgnoreCase(action)) {
                // An attached dialog gets the count and the selection size through setTitle;
                // otherwise a new dialog is shown with only the total.
                int current = intent.getIntExtra("upload_started_count", 0);
                if (mUploadingDialogFragment != null && mUploadingDialogFragment.isAdded()) {
                    mUploadingDialogFragment.setTitle(current, mSelectedList.size());
                } else {
                    mUploadingDialogFragment = new FileUploadingDialogFragment();
                    Bundle bundle = new Bundle();
                    bundle.putInt("param_total", mSelectedList.size());
                    mUploadingDialogFragment.setArguments(bundle);
                    mUploadingDialogFragment.showAllowingStateLoss(getSupportFragmentManager());
                }
            } else if ("feedback_uploading".equalsIgnoreCase(action)) {
                // Progress applies only to an attached dialog; when one has to be created, the
                // current count is passed as an argument instead.
                int current = intent.getIntExtra("feedback_uploading_count", 0);
                int progress = intent.getIntExtra("feedback_uploading_progress", 0);
                if (mUploadingDialogFragment != null && mUploadingDialogFragment.isAdded()) {
                    mUploadingDialogFragment.setProgress(progress);
                } else {
                    mUploadingDialogFragment = new FileUploadingDialogFragment();
                    Bundle bundle = new Bundle();
                    bundle.putInt("param_total", mSelectedList.size());
                    bundle.putInt("param_current", current);
                    mUploadingDialogFragment.setArguments(bundle);
                    mUploadingDialogFragment.showAllowingStateLoss(getSupportFragmentManager());
                }
            } else if ("feedback_upload_success".equalsIgnoreCase(action)) {
                if (mUploadingDialogFragment != null && mUploadingDialogFragment.isAdded()) {
                    mUploadingDialogFragment.dismissAllowingStateLoss();
                }
                // Success closes the screen; failure only dismisses the dialog and leaves the form
                // open.
                finish();
            } else if ("feedback_upload_failed".equalsIgnoreCase(action)) {
                if (mUploadingDialogFragment != null && mUploadingDialogFragment.isAdded()) {
                    mUploadingDialogFragment.dismissAllowingStateLoss();
                }
            }
        }
    };

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // Checks the message, then contact presence, then contact length, stopping with a toast at
        // the first failure; the values are stored in fields for the later callbacks.
        if (id == R.id.feedback_submit) {
            mMessage = etSuggest.getText().toString();
            if (TextUtils.isEmpty(mMessage)) {
                showToastWarning(this, getString(R.string.feedback_msg_not_null));
                return;
            }
            mContact = etPhoneNum.getText().toString();
            if (TextUtils.isEmpty(mContact)) {
                showToastWarning(this, getString(R.string.feedback_phone_null));
                return;
            }
            if (mContact.length() > CONTACT_INFORMATION_MAX_LENGTH) {
                showToastWarning(this, getString(R.string.feedback_phone_length));
                return;
            }

            checkUploadWithMobileNetwork(mMessage, mContact);
        } else if (id == R.id.btn_image_picker_navigator_camera) {
            // With permission the camera opens at once; on M and later the permission is requested
            // and onRequestPermissionsResult opens the camera; below M there is no runtime
            // request, so only a warning is shown.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                mPhoto = takePhoto();
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CODE_PERMISSION_CAMERA);
                } else {
                    showToastWarning(this, getString(R.string.suggestion_fragment_image_picker_camera_permission_denied));
                }
            }
            // The picker navigator is dismissed in every branch, including while the permission
            // prompt is up.
            dismissImagePickerNavigatorDialogFragment();
        }else if (id == R.id.btn_image_picker_navigator_gallery) {
            pickImage();
            dismissImagePickerNavigatorDialogFragment();
        }else if (id == R.id.btn_image_picker_navigator_cancel) {
            dismissImagePickerNavigatorDialogFragment();
        }else if (id == R.id.btn_upload_wifi) {
            if (mUploadHintDialogFragment != null && mUploadHintDialogFragment.isAdded()) {
                mUploadHintDialogFragment.dismissAllowingStateLoss();
            }
            tbAutoUpload.setChecked(true);
            PreferencesUtils.putBoolean(this, "auto_upload", true);
            saveSuggestion(mMessage, mContact);
        }else if (id == R.id.btn_upload_4g) {
            if (mUploadHintDialogFragment != null && mUploadHintDialogFragment.isAdded()) {
                mUploadHintDialogFragment.dismissAllowingStateLoss();
            }
            // Mobile-data choice: requests the cellular network, and onCellularAvailable continues
            // the submit.
            NetworkUtil.bringUpCellularNetwork(this, this);
        }else if (id == R.id.tv_download_cancel) {
            // Cancel closes the progress dialog, cancels the shared upload task and dismisses the
            // uploading dialog if attached.
            dismissCustomDialog();
            ImageUploadUtil.getInstance().cancelImageUploadTask();
            if (mUploadingDialogFragment != null && mUploadingDialogFragment.isAdded()) {
                mUploadingDialogFragment.dismissAllowingStateLoss();
            }
        }else if (id == R.id.rl_serial_num) {
            // Both label and request arrays are sent to ParamsListActivity, with "param_param"
            // carrying the label currently shown.
            CharSequence[] options = mSerialNumList.toArray(new CharSequence[mSerialNumList.size()]);
            CharSequence[] params = mSerialNumListToRequest.toArray(new CharSequence[mSerialNumListToRequest.size()]);
            Bundle bundle = new Bundle();
            bundle.putCharSequenceArray("param_options_show", options);
            bundle.putCharSequenceArray("param_options_request", params);
            bundle.putString("param_title", getString(R.string.suggestion_device));
            bundle.putString("param_param", tvSerialNum.getText().toString());
            bundle.putString("param_type", "feedback_serial_number");
            Intent intent = new Intent(FeedbackActivity.this, ParamsListActivity.class);
            intent.putExtras(bundle);
            startActivityForResult(intent, REQUEST_CODE_SET_SINGLE_PARAM);
        }else if (id == R.id.rl_video_source) {
            // Same pattern for the video source; the reply is told apart by "param_type" in
            // onActivityResult.
            CharSequence[] options = mVideoSourceList.toArray(new CharSequence[mVideoSourceList.size()]);
            CharSequence[] params = mVideoSourceListToRequest.toArray(new CharSequence[mVideoSourceListToRequest.size()]);
            Bundle bundle = new Bundle();
            bundle.putCharSequenceArray("param_options_show", options);
            bundle.putCharSequenceArray("param_options_request", params);
            bundle.putString("param_title", getString(R.string.suggestion_video_source));
            bundle.putString("param_param", tvVideoSource.getText().toString());
            bundle.putString("param_type", "feedback_video_source");
            Intent intent = new Intent(FeedbackActivity.this, ParamsListActivity.class);
            intent.putExtras(bundle);
            startActivityForResult(intent, REQUEST_CODE_SET_SINGLE_PARAM);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, so the current selection and mPhoto stay as
        // they were.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_CODE_PHOTOGRAPH:
                handleImagePickerCameraResult();
                break;
            // The gallery picker started in pickImage()
            case PictureConfig.CHOOSE_REQUEST:
            // Preview results are handled the same way, replacing the selection with what the
            // preview returns.
            case REQUEST_CODE_PREVIEW:
                handleImagePickerResult(data);
                break;
            case REQUEST_CODE_SET_SINGLE_PARAM:
                // The chosen label comes back in "param_param"; its index in the label list
                // selects the request string to store.
                String type = data.getStringExtra("param_type");
                String param = data.getStringExtra("param_param");
                if ("feedback_serial_number".equalsIgnoreCase(type)) {
                    tvSerialNum.setText(param);
                    // Match is case-insensitive; with no match the shown label still changes but
                    // the stored value keeps its previous content.
                    for (int i = 0; i < mSerialNumList.size(); i++) {
                        if (mSerialNumList.get(i).equalsIgnoreCase(param)) {
                            PreferencesUtils.putString(FeedbackActivity.this, "feedback_serial_num",
                                    mSerialNumListToRequest.get(i));
                            break;
                        }
                    }
                    // A label containing "F1/Pro" enables the video-source list and any other
                    // label locks it; both paths reset the stored source to "default".
                    updateVideoSourceData(param.contains("F1/Pro"));
                } else if ("feedback_video_source".equalsIgnoreCase(type)) {
                    tvVideoSource.setText(data.getStringExtra("param_param"));
                    for (int i = 0; i < mVideoSourceList.size(); i++) {
                        if (mVideoSourceList.get(i).equalsIgnoreCase(param)) {
                            PreferencesUtils.putString(FeedbackActivity.this, "feedback_video_source",
                                    mVideoSourceListToRequest.get(i));
                            break;
                        }
                    }
                }
                break;
        }
    }

    /**
     * With true, offers three sources whose stored values are "TMALL", "JD" and "default", paired
     * by index with the labels; with false the row is locked. Both paths show "other" and store
     * "default", so each call discards an earlier choice.
     */
    private void updateVideoSourceData(boolean isProduct) {
        mVideoSourceList.clear();
        mVideoSourceListToRequest.clear();
        if (isProduct) {
            mVideoSourceList.add(getString(R.string.tmall));
            mVideoSourceList.add(getString(R.string.jd));
            mVideoSourceList.add(getString(R.string.other));
            mVideoSourceListToRequest.add("TMALL");
            mVideoSourceListToRequest.add("JD");
            mVideoSourceListToRequest.add("default");
            tvVideoSource.setText(getString(R.string.other));
            rlVideoSource.setEnabled(true);
            findViewById(R.id.iv_video_source).setVisibility(View.VISIBLE);
            PreferencesUtils.putString(FeedbackActivity.this, "feedback_video_source", "default");
        } else {
            tvVideoSource.setText(getString(R.string.other));
            rlVideoSource.setEnabled(false);
            findViewById(R.id.iv_video_source).setVisibility(View.INVISIBLE);
            PreferencesUtils.putString(FeedbackActivity.this, "feedback_video_source", "default");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_CODE_PERMISSION_CAMERA:
                // An empty result array counts as denied.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    mPhoto = takePhoto();
                } else {
                    showToastWarning(this, getString(R.string.suggestion_fragment_image_picker_camera_permission_denied));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Replaces rather than appends: adapter and mSelectedList are both cleared, then refilled from
     * the picker result. A null intent keeps the current selection and shows a failure toast.
     */
    private void handleImagePickerResult(Intent data) {
        if (data != null) {
            if (mImageUploadGridViewAdapter != null) {
                mImageUploadGridViewAdapter.clearMedia();
            }
            List<LocalMedia> tmpMediaList = PictureSelector.obtainMultipleResult(data);
            mSelectedList.clear();
            for (LocalMedia media : tmpMediaList) {
                String path = media.getPath();
                HikLog.infoLog(TAG, "path = " + path);
                // Entries with an empty path are skipped in both lists, so indexes stay aligned.
                if (TextUtils.isEmpty(path)) {
                    continue;
                }
                mSelectedList.add(media);
                addMedia(media);
            }
        }else {
            showToastFailure(this, getString(R.string.suggestion_fragment_image_picker_gallery_fail));
        }
    }

    /**
     * Appends the photo prepared by takePhoto; when takePhoto returned null, nothing is added.
     */
    private void handleImagePickerCameraResult() {
        if (mPhoto != null) {
            String path = mPhoto.getAbsolutePath();
            LocalMedia media = new LocalMedia();
            media.setPath(path);
            media.setMimeType(PictureMimeType.ofImage());
            mSelectedList.add(media);
            addMedia(media);
        }
    }

    /**
     * Null check allows calls before the adapter is assigned.
     */
    private void addMedia(LocalMedia media) {
        if (mImageUploadGridViewAdapter != null) {
            mImageUploadGridViewAdapter.addMedia(media);
        }
    }

    /**
     * Only checks that both fields are non-empty; length checks wait for the submit click.
     */
    private void setSubmitBtnEnable() {
        String suggestion = etSuggest.getText().toString();
        String phoneNum = etPhoneNum.getText().toString();
        if (!TextUtils.isEmpty(suggestion) && !TextUtils.isEmpty(phoneNum)) {
            vSubmit.setEnabled(true);
        } else {
            vSubmit.setEnabled(false);
        }
    }

    /**
     * Creates a jpg in DCIM named from the current time in milliseconds and launches the camera
     * only if that file exists; returns the file, or null so no photo is attached later.
     */
    private File takePhoto() {
        File photo = PhotoUtil.createInDCIM(System.currentTimeMillis() + ".jpg");
        if (photo != null) {
            if (photo.exists()) {
                Intent intent = PhotoUtil.photograph(this, photo);
                startActivityForResult(intent, REQUEST_CODE_PHOTOGRAPH);
            } else {
                return null;
            }
        } else {
            return null;
        }
        return photo;
    }

    /**
     * mSelectedList is passed as preselected media, so the result is the complete new selection,
     * capped at MAX_IMAGE_COUNT. PictureConfig.CHOOSE_REQUEST is matched in onActivityResult.
     */
    private void pickImage() {
        // Videos are allowed alongside images, while camera capture and GIFs are turned off in
        // this picker.
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofAll())
                .maxSelectNum(MAX_IMAGE_COUNT)
                .minSelectNum(0)
                .imageSpanCount(4)
                .selectionMode(PictureConfig.MULTIPLE)
                .previewImage(true)
                .previewVideo(true)
                .enablePreviewAudio(false) // 是否可播放音频
                .isCamera(false)
                .isZoomAnim(true)
                .sizeMultiplier(0.5f)
                .isGif(false)
                .selectionMedia(mSelectedList)
                .forResult(PictureConfig.CHOOSE_REQUEST);
    }

    /**
     * Reuses a fragment already registered under the tag instead of building a second instance.
     */
    private void showImagePickerNavigatorDialogFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        DialogFragment dialogFragment = (DialogFragment) fragmentManager.findFragmentByTag
                (ImagePickerNavigatorFragment.TAG);
        if (dialogFragment == null) {
            dialogFragment = new ImagePickerNavigatorFragment();
        }
        dialogFragment.show(fragmentManager, ImagePickerNavigatorFragment.TAG);
    }

    /**
     * Uses dismissAllowingStateLoss, so it works even after the activity state has been saved,
     * e.g. while a permission prompt is showing.
     */
    private void dismissImagePickerNavigatorDialogFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        DialogFragment dialogFragment = (DialogFragment) fragmentManager.findFragmentByTag
                (ImagePickerNavigatorFragment.TAG);
        if (dialogFragment != null && dialogFragment.isAdded()) {
            dialogFragment.dismissAllowingStateLoss();
        }
    }

    private void checkUploadWithMobileNetwork(String message, String phone) {
        // Scans attachments for videos; the first video above 100 * 1024 * 1024 = 104,857,600
        // bytes stops the scan and blocks submission.
        boolean hasOverSize = false;
        hasVideo = false;
        for (int i = 0; i < mSelectedList.size(); i++) {
            String path = mSelectedList.get(i).getPath();
            // file type 3 is a video
            if (3 == FileUtil.getFileType(path)) {
                hasVideo = true;
                File file = new File(path);
                if (file.length() > 100 * 1024 * 1024) {
                    hasOverSize = true;
                    break;
                }
            }
        }
        if (hasOverSize) {
            showToastWarning(this, getString(R.string.feedback_upload_more_than_100m));
            return;
        }
        // Without videos the report is sent whatever the network type: the cellular network is
        // requested and onCellularAvailable submits.
        if (!hasVideo) {
            HikLog.infoLog("feedback", "upload no video");
            mMessage = message;
            mContact = phone;
            NetworkUtil.bringUpCellularNetwork(this, this);
            return;
        }

        boolean isAutoUpload = PreferencesUtils.getBoolean(FeedbackActivity.this, "auto_upload", false);
        // Wi-Fi counts only when it is available and isDeviceWifiConnected is false.
        boolean connectedWithWiFi = NetworkUtil.isWiFiNetworkAvailable(FeedbackActivity.this)
                && !NetworkUtil.isDeviceWifiConnected(FeedbackActivity.this);
        HikLog.infoLog("feedback", "upload hasAutoUpload " + isAutoUpload + " isWiFiNetwork " + connectedWithWiFi);

        // Decision order: usable Wi-Fi submits now; otherwise auto upload stores a draft and
        // finishes; otherwise the hint dialog is shown, and its btn_upload_wifi and btn_upload_4g
        // ids are handled in onClick.
        if (connectedWithWiFi) {
            HikLog.infoLog("feedback", "wifi submit");
            mMessage = message;
            mContact = phone;
            NetworkUtil.bringUpCellularNetwork(this, this);
        } else if (isAutoUpload) {
            HikLog.infoLog("feedback", "not wifi auto save");
            saveSuggestion(message, phone);
        } else {
            HikLog.infoLog("feedback", "not wifi not auto show");
            // Returns if the hint dialog is already attached, so repeated taps don't stack
            // dialogs.
            if (mUploadHintDialogFragment != null && mUploadHintDialogFragment.isAdded()) {
                return;
            }
            mUploadHintDialogFragment = new UploadHintDialogFragment();
            mUploadHintDialogFragment.showAllowingStateLoss(getSupportFragmentManager());
        }
    }

    /**
     * Copies each attachment into Config.CACHE_PATH under its file name and points the LocalMedia
     * at the copy; those objects are the ones in mSelectedList, so the change is made in place.
     * The original paths go in a separate origin list.
     */
    private void saveSuggestion(String message, String phone) {
        SuggestionModel model = new SuggestionModel();
        model.setContact(phone);
        model.setMessage(message);
        List<LocalMedia> originMedias = new ArrayList<>();
        List<LocalMedia> medias = new ArrayList<>();
        for (int i = 0; i < mSelectedList.size(); i++) {
            LocalMedia media = mSelectedList.get(i);
            // oMedia carries only the original path.
            LocalMedia oMedia = new LocalMedia();
            oMedia.setPath(media.getPath());
            originMedias.add(oMedia);
            String fileName = Config.CACHE_PATH + FileUtil.getFileNameWithType(mSelectedList.get(i).getPath());
            File cFile = new File(fileName);
            File sFile = new File(media.getPath());
            FileUtil.copyFile(sFile, cFile);
            media.setPath(fileName);
            medias.add(media);
        }
        model.setMediaList(medias);
        model.setOriginMediaList(originMedias);

        PreferencesUtils.saveObjToSP(this, model, "suggestion_model");
        HikLog.infoLog(TAG, "suggestion saved");
        // Set before finish so onDestroy keeps the draft.
        isToSave = true;
        finish();
    }

    /**
     * Shows a progress dialog with a 60000 ms (one minute) timeout and failure text. With no
     * attachments the report is posted directly; otherwise paths are compressed on the executor
     * with ImageUploadUtil as the compression listener and this activity as its upload listener.
     */
    private void submitSuggest(String message, String phone) {
        showCustomProgressDialog(getString(R.string.feedback_submitting), 60000
                , false, getString(R.string.feedback_submit_failed));
        if (mSelectedList == null || mSelectedList.size() <= 0) {
            submitSuggest(message, phone, null, null);
        } else {
            List<String> paths = new ArrayList<>();
            for (LocalMedia m : mSelectedList) {
                paths.add(m.getPath());
            }
            mImageUploadUtil = ImageUploadUtil.getInstance();
            mImageUploadUtil.setImageUploadedListener(this);
            compressImages(paths, mImageUploadUtil);
        }
    }

    /**
     * Posts the form to the platform report endpoint; image and video URL lists are sent as JSON
     * strings and omitted when null or empty, and the SSL factory is applied only when SSLUtil
     * returns one.
     */
    private void submitSuggest(String message, String phone, List<String> imageUrls, List<String> videoUrls) {
        RequestParams params = new RequestParams(GlobalConfiguration.sPlatform1Url + "/app/feedback/report.go");
        SSLSocketFactory factory = SSLUtil.getSSLSocketFactory(FeedbackActivity.this);
        if (factory != null) {
            params.setSslSocketFactory(factory);
        }
        params.addBodyParameter("feedbackmsg", message);
        params.addBodyParameter("phonenum", phone);
        if (imageUrls != null && imageUrls.size() > 0) {
            params.addBodyParameter("imgList", FileUtil.getListJsonString(imageUrls));
        }
        if (videoUrls != null && videoUrls.size() > 0) {
            params.addBodyParameter("videoList", FileUtil.getListJsonString(videoUrls));
        }
        HikLog.infoLog("httpUtils", GlobalConfiguration.sPlatform1Url + "/app/feedback/report.go");
        // xutils 3.8.5 declares JSONException on toJSONString; only the log line needs it.
        try {
            HikLog.infoLog("httpUtils", params.toJSONString());
        } catch (Exception e) {
            HikLog.infoLog("httpUtils", e.getMessage());
        }
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // Responses arriving after isAlive() turns false are dropped without touching the
                // UI.
                if (!isAlive()) {
                    return;
                }
                dismissCustomDialog();
                if (TextUtils.isEmpty(result)) {
                    showFeedbackFailedDialog();
                    return;
                }
                try {
                    HikLog.infoLog("httpUtils", result);
                    // Success requires a "result" object whose "code" is "200"; a missing object
                    // makes getString throw, which the catch turns into the failure dialog like
                    // any other code.
                    JSONObject jsonObject = JSONObject.parseObject(result);
                    JSONObject jsonResponse = jsonObject.getJSONObject("result");
                    String code = jsonResponse.getString("code");
                    if ("200".equals(code)) {
                        // On success the draft is removed, and with auto delete on, each attached
                        // file is deleted from disk and from the media database.
                        PreferencesUtils.removeKey(FeedbackActivity.this, "suggestion_model", "suggestion_model");
                        if (PreferencesUtils.getBoolean(FeedbackActivity.this, "auto_delete", false)) {
                            for (int i = 0; i < mSelectedList.size(); i++) {
                                FileUtil.deleteFile(mSelectedList.get(i).getPath());
                                DBUtil.deleteMediaFile(mSelectedList.get(i).getPath());
                            }
                        }

                        showFeedbackSuccessDialog();
                    } else {
                        showFeedbackFailedDialog();
                    }
                } catch (Exception e) {
                    HikLog.errorLog("httpUtils", e.getMessage());
                    showFeedbackFailedDialog();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Network errors dismiss the progress dialog and offer a retry.
                if (!isAlive()) {
                    return;
                }
                dismissCustomDialog();
                HikLog.errorLog("httpUtils", ex.getMessage());
                showFeedbackFailedDialog();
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
     * Only the positive button closes the dialog and then the activity.
     */
    private void showFeedbackSuccessDialog() {
        showSingleDialog(getString(R.string.dialog_title_feedback_success), getString(R.string
                .dialog_content_feedback_success), getString(R.string.sure), new HikDialogFragment
                .OnClickListener() {
            @Override
            public void onClick(HikDialogFragment dialogFragment, int clickedWhich) {
                if (clickedWhich == ID_BTN_POSITIVE) {
                    dialogFragment.dismiss();
                    finish();
                }
            }
        });
    }

    /**
     * Retry reruns the whole submit check with the stored message and contact, so the size check
     * and the network choice apply again.
     */
    private void showFeedbackFailedDialog() {
        showDoubleDialog(getString(R.string.dialog_title_feedback_failure), getString(R.string
                .dialog_content_feedback_failure), getString(R.string.retry), getString(R.string
                .cancel), new HikDialogFragment.OnClickListener() {
            @Override
            public void onClick(HikDialogFragment dialogFragment, int clickedWhich) {
                if (clickedWhich == ID_BTN_POSITIVE) {
                    checkUploadWithMobileNetwork(mMessage, mContact);
                    dialogFragment.dismiss();
                } else if (clickedWhich == ID_BTN_NEGATIVE) {
                    dialogFragment.dismiss();
                }
            }
        });
    }

    /**
     * A null or empty list reports null straight to the listener without the executor. Otherwise a
     * single-thread pool, recreated after shutdown, runs ImageCompressUtil, so compression jobs
     * run one at a time off the main thread.
     */
    private void compressImages(List<String> imagePaths, ImageCompressedListener listener) {
        if (imagePaths == null || imagePaths.size() == 0) {
            if (listener != null) {
                listener.imageCompressed(null);
            }
            return;
        }
        if (mExecutorService == null || mExecutorService.isShutdown()) {
            mExecutorService = Executors.newFixedThreadPool(1);
        }
        Runnable runnable = new ImageCompressUtil(imagePaths, listener);
        mExecutorService.execute(runnable);
    }

    /**
     * Continues the submit with mMessage and mContact, which were set on the submit click.
     */
    @Override
    public void onCellularAvailable() {
        submitSuggest(mMessage, mContact);
    }

    @Override
    public void onWifiAvailable() {
    }

    /**
     * Does nothing without an attached video. A num of 1 swaps the progress dialog for a new
     * uploading dialog; later values update its title with num and the selection size.
     */
    @Override
    public void imageUploadStarted(int num) {
        if (!hasVideo) {
            return;
        }
        if (num == 1) {
            dismissCustomDialog();
            mUploadingDialogFragment = new FileUploadingDialogFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("param_total", mSelectedList.size());
            mUploadingDialogFragment.setArguments(bundle);
            mUploadingDialogFragment.showAllowingStateLoss(getSupportFragmentManager());
        } else {
            if (mUploadingDialogFragment != null && mUploadingDialogFragment.isAdded()) {
                mUploadingDialogFragment.setTitle(num, mSelectedList.size());
            }
        }
    }

    @Override
    public void imageUploading(int progress) {
        if (mUploadingDialogFragment != null && mUploadingDialogFragment.isAdded()) {
            mUploadingDialogFragment.setProgress(progress);
        }
    }

    @Override
    public void imageUploaded(List<String> imageUrls, List<String> videoUrls) {
        // Waits until there is a URL for every attachment: with 3 attachments, 1 image URL plus 1
        // video URL returns early, while 2 plus 1 goes on to post. Text is read fresh from the
        // fields, not from mMessage.
        if (imageUrls.size()+videoUrls.size() < mSelectedList.size()) {
            return;
        }
        if (mUploadingDialogFragment != null && mUploadingDialogFragment.isAdded()) {
            mUploadingDialogFragment.dismissAllowingStateLoss();
        }

        submitSuggest(etSuggest.getText().toString(), etPhoneNum.getText().toString(), imageUrls, videoUrls);
    }

    @Override
    public void imageUploadFailed() {
        // Closes both dialogs and offers a retry.
        dismissCustomDialog();
        if (mUploadingDialogFragment != null && mUploadingDialogFragment.isAdded()) {
            mUploadingDialogFragment.dismissAllowingStateLoss();
        }
        showFeedbackFailedDialog();
    }

    @Override
    public void imageUploadCanceled() {
        // Closes both dialogs without a retry prompt, leaving the form open.
        dismissCustomDialog();
        if (mUploadingDialogFragment != null && mUploadingDialogFragment.isAdded()) {
            mUploadingDialogFragment.dismissAllowingStateLoss();
        }
    }
}
