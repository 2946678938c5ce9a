/*
 * Uploads the files that ImageCompressUtil produces and reports progress and results to an
 * ImageUploadListener. imageCompressed builds one POST per file: type-3 files (logged as video) go
 * as a multipart form to the fms endpoint, and the rest go to the cloud media endpoint. All
 * requests share a single-thread executor. Each request's Cancelable is kept, so that
 * cancelImageUploadTask, which also runs on any error, can stop the rest of the batch. The
 * listener receives started, progress, success, failure and cancel events from the xUtils
 * callbacks.
 */
package com.hikvision.automobile.utils;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.hikvision.automobile.MyApplication;
import com.hikvision.automobile.constant.GlobalConfiguration;
import com.hikvision.automobile.listener.ImageCompressedListener;
import com.hikvision.automobile.listener.ImageUploadListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLSocketFactory;

import org.xutils.common.Callback;
import org.xutils.common.task.PriorityExecutor;
import org.xutils.common.util.KeyValue;
import org.xutils.http.RequestParams;
import org.xutils.http.body.MultipartBody;
import org.xutils.x;

public class ImageUploadUtil implements ImageCompressedListener {

    /**
     * Lazily created shared instance with no listener; the public constructor makes separate
     * instances instead.
     */
    private static ImageUploadUtil sInstance;
    /**
     * Handles of every request in the current batch, emptied by cancelImageUploadTask; several
     * callbacks check that it is non-empty before reporting.
     */
    private List<Callback.Cancelable> mImageUploadHandlers = new ArrayList<>();
    private ImageUploadListener mImageUploadedListener;
    /**
     * 1-based index of the upload that most recently started, reset at the start of each batch.
     */
    private int mCurrent = 0;

    private static final String TAG = "FeedbackActivity";

    private ImageUploadUtil() {
    }

    /**
     * Uses the context as the listener only when it implements ImageUploadListener; otherwise
     * setImageUploadedListener must be called.
     */
    public ImageUploadUtil(Context context) {
        if (context instanceof ImageUploadListener) {
            mImageUploadedListener = (ImageUploadListener) context;
        }
    }

    public static ImageUploadUtil getInstance() {
        if (sInstance == null) {
            sInstance = new ImageUploadUtil();
        }
        return sInstance;
    }

    public void setImageUploadedListener(ImageUploadListener listener) {
        mImageUploadedListener = listener;
    }

    @Override
    public void imageCompressed(List<String> imagePaths) {
        // Reset first so numbering restarts at 1 for this batch even when it is rejected.
        mCurrent = 0;
        if (imagePaths == null) {
            if (mImageUploadedListener != null) {
                mImageUploadedListener.imageUploadFailed();
            }
            return;
        }

        // Shared across all callbacks of the batch and filled as each upload succeeds.
        final List<String> imageUrlList = new ArrayList<>();
        final List<String> videoUrls = new ArrayList<>();

        // A pool size of 1 makes the files upload one after another, which keeps mCurrent
        // increasing in step with the files.
        PriorityExecutor priorityExecutor = new PriorityExecutor(1, false);
        for (int i = 0; i < imagePaths.size(); i++) {
            RequestParams params;
            String imagePath = imagePaths.get(i);
            // Type 3 files go to the fms server as a hand-built multipart body that carries the
            // feedback metadata stored in preferences.
            if (3 == FileUtil.getFileType(imagePath)) {
                params = new RequestParams("http://" + GlobalConfiguration.sPlatform1IP2 +
                        ":18888//fms/fileUpload");
                params.setConnectTimeout(60 * 1000);
                params.setReadTimeout(60 * 1000);
                params.setExecutor(priorityExecutor);
                List<KeyValue> valueList = new ArrayList<>();
                valueList.add(new KeyValue("file", new File(imagePath)));
                valueList.add(new KeyValue("moduleCode", "video"));
                String salesChannel = PreferencesUtils.getString(MyApplication.getAppContext(),
                        "feedback_video_source");
                valueList.add(new KeyValue("salesChannel", salesChannel));
                HikLog.infoLog("httpUtils", "salesChannel = " + salesChannel);
                String deviceInfo = PreferencesUtils.getString(MyApplication.getAppContext(),
                        "feedback_serial_num");
                HikLog.infoLog("httpUtils", "deviceInfo = " + deviceInfo);
                // Device fields are sent only when the stored string has exactly three
                // space-separated parts; e.g. "A/B V1 SN9" gives deviceModel "A-B", deviceVersion
                // "V1" and deviceCode "SN9".
                if (deviceInfo.split(" ").length == 3) {
                    valueList.add(new KeyValue("deviceModel", deviceInfo.split(" ")[0].replaceAll
                            ("/", "-")));
                    valueList.add(new KeyValue("deviceVersion", deviceInfo.split(" ")[1]));
                    valueList.add(new KeyValue("deviceCode", deviceInfo.split(" ")[2]));
                }
                MultipartBody multipartBody = new MultipartBody(valueList, "UTF-8");
                params.setRequestBody(multipartBody);
                HikLog.infoLog("httpUtils", "video path = " + imagePath);
                HikLog.infoLog("httpUtils", "http://" + GlobalConfiguration.sPlatform1IP2 +
                        ":18888//fms/fileUpload");
            } else {
                // Other files go to the cloud media endpoint with a MIME type taken from the file
                // extension.
                params = new RequestParams(GlobalConfiguration
                        .sPlatform1CloudUrl + "/service/media/upload");
                params.setConnectTimeout(60 * 1000);
                params.setReadTimeout(60 * 1000);
                params.setExecutor(priorityExecutor);
                params.addBodyParameter("returnUrl", String.valueOf(true));
                params.addBodyParameter("type", "picture");
                params.addBodyParameter("file", new File(imagePath), getImageType(imagePath));
                // xutils 3.8.5 sends a File body parameter as a file part only in a multipart body.
                params.setMultipart(true);
                HikLog.infoLog("httpUtils", "image path = " + imagePath);
                HikLog.infoLog("httpUtils", GlobalConfiguration
                        .sPlatform1CloudUrl + "/service/media/upload");
                // xutils 3.8.5 declares JSONException on toJSONString; only the log line needs it.
                try {
                    HikLog.infoLog("httpUtils", params.toJSONString());
                } catch (Exception e) {
                    HikLog.infoLog("httpUtils", e.getMessage());
                }
            }
            // The custom socket factory is applied only when SSLUtil returns one; otherwise the
            // library default is used.
            final SSLSocketFactory socketFactory = SSLUtil.getSSLSocketFactory(MyApplication
                    .getAppContext());
            if (socketFactory != null) {
                params.setSslSocketFactory(socketFactory);
            }
            Callback.Cancelable imageUploadHandler = x.http().post(params, new Callback
                    .ProgressCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    HikLog.infoLog("httpUtils", "onSuccess " + result);
                    try {
                        JSONObject resultObject = JSONObject.parseObject(result);
                        String imageUrl = resultObject.getString("url");
                        if (!TextUtils.isEmpty(imageUrl)) {
                            // An image response carries "url"; otherwise the URL is read from
                            // data.resourceUrl, and a missing "data" object throws into the
                            // failure branch.
                            imageUrlList.add(imageUrl);
                        } else {
                            String videoUrl = resultObject.getJSONObject("data").getString("resourceUrl");
                            videoUrls.add(videoUrl);
                        }
                    } catch (Exception e) {
                        HikLog.errorLog("httpUtils", e.getMessage());
                        if (mImageUploadedListener != null) {
                            mImageUploadedListener.imageUploadFailed();
                        }
                        cancelImageUploadTask();
                        return;
                    }
                    // Called after every successful file with the lists accumulated so far, so the
                    // listener hears once per file and the last call holds all the URLs.
                    if (mImageUploadedListener != null) {
                        mImageUploadedListener.imageUploaded(imageUrlList, videoUrls);
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    HikLog.errorLog("httpUtils", "onError " + ex.getMessage());
                    // The size check prevents a second failure report once a previous error or a
                    // cancel has already emptied the handle list.
                    if (mImageUploadHandlers.size() > 0 && mImageUploadedListener != null) {
                        mImageUploadedListener.imageUploadFailed();
                    }
                    // One failed file cancels the rest of the batch, and each cancelled request
                    // then comes back through onCancelled.
                    cancelImageUploadTask();
                }

                @Override
                public void onCancelled(CancelledException cex) {
                    HikLog.infoLog("httpUtils", "onCancelled " + cex.getMessage());
                    if (mImageUploadedListener != null) {
                        mImageUploadedListener.imageUploadCanceled();
                    }
                }

                @Override
                public void onFinished() {
                    HikLog.infoLog("httpUtils", "onFinished");
                }

                @Override
                public void onWaiting() {
                    HikLog.infoLog("httpUtils", "onWaiting");
                }

                @Override
                public void onStarted() {
                    HikLog.infoLog("httpUtils", "onStarted");
                    // Counts starts, not completions, so with one worker the number passed on is
                    // the position of the file now uploading.
                    mCurrent++;
                    if (mImageUploadHandlers.size() > 0 && mImageUploadedListener != null) {
                        mImageUploadedListener.imageUploadStarted(mCurrent);
                    }
                }
                @Override
                public void onLoading(long total, long current, boolean isDownloading) {
                    // Percentage of bytes sent, e.g. 512 of 2048 gives 25; a total of 0 gives a
                    // float division by zero, which the int cast turns into 0 or
                    // Integer.MAX_VALUE.
                    int progress = (int) (((float) current / (float) total) * 100);
                    HikLog.infoLog("httpUtils", progress + "");
                    if (mImageUploadedListener != null) {
                        mImageUploadedListener.imageUploading(progress);
                    }
                }
            });
            mImageUploadHandlers.add(imageUploadHandler);
        }
    }

    /**
     * Cancels every request still held, then forgets them all so later callbacks see an empty
     * list.
     */
    public void cancelImageUploadTask() {
        if (mImageUploadHandlers.size() <= 0) {
            return;
        }
        for (Callback.Cancelable imageUploadHandler : mImageUploadHandlers) {
            HikLog.infoLog("httpUtils", "cancelImageUploadTask");
            imageUploadHandler.cancel();
        }
        mImageUploadHandlers.clear();
    }

    /**
     * Derives the MIME type from the text after the last dot, e.g. "a/b.png" gives "image/png".
     * Empty paths and paths ending in a dot give "image/jpg", and a path with no dot gets the
     * whole path after "image/".
     */
    private static String getImageType(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return "image/jpg";
        } else {
            int dotPos = filePath.lastIndexOf(".") + 1;
            if (dotPos < filePath.length()) {
                return "image/" + filePath.substring(dotPos);
            } else {
                return "image/jpg";
            }
        }
    }

}
