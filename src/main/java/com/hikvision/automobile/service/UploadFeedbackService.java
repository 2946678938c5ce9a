/*
 * Runs a saved user feedback entry to the server in the background. On start it reads a
 * SuggestionModel stored in preferences. If the entry has media, the files are compressed on one
 * worker thread and handed to an upload helper, which reports back through the listener methods
 * here. The message, contact and returned file URLs are then posted to the platform's feedback
 * endpoint. Progress and outcome go to a single reused notification and are also broadcast as
 * intent actions. isUploading keeps a repeated start from launching a second run.
 */
package com.hikvision.automobile.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.hikvision.automobile.MyApplication;
import com.hikvision.automobile.R;
import com.hikvision.automobile.activity.FeedbackActivity;
import com.hikvision.automobile.activity.MainActivity;
import com.hikvision.automobile.constant.GlobalConfiguration;
import com.hikvision.automobile.listener.ImageCompressedListener;
import com.hikvision.automobile.listener.ImageUploadListener;
import com.hikvision.automobile.model.SuggestionModel;
import com.hikvision.automobile.utils.DBUtil;
import com.hikvision.automobile.utils.FileUtil;
import com.hikvision.automobile.utils.HikLog;
import com.hikvision.automobile.utils.ImageCompressUtil;
import com.hikvision.automobile.utils.ImageUploadUtil;
import com.hikvision.automobile.utils.PackageUtils;
import com.hikvision.automobile.utils.PreferencesUtils;
import com.hikvision.automobile.utils.SSLUtil;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.SSLSocketFactory;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class UploadFeedbackService extends Service implements ImageUploadListener {
    private static final String TAG = "UploadFeedbackService";
    /**
     * Every notify call uses this ID, so each progress, success or failure update replaces the
     * previous notification instead of adding one.
     */
    private final int NotificationID = 0x20000;
    /**
     * Created lazily by compressImages with a single thread, so compression jobs run one after
     * another; shut down in onDestroy.
     */
    private ExecutorService mExecutorService;
    private NotificationManager mNotificationManager = null;
    /**
     * Only one of these two builders is created, chosen by API level in onStartCommand; every
     * later notify branches on the same check so it uses the one that exists.
     */
    private Notification.Builder mNotificationBuilder;
    private NotificationCompat.Builder mNotificationCompatBuilder;
    private NotificationChannel mNotificationChannel;
    /**
     * Loaded from preferences under "suggestion_model"; the upload callbacks and submitSuggest are
     * only reached on paths that start after it was found non-null.
     */
    private SuggestionModel suggestionModel;
    /**
     * Set when a run starts; cleared by showNotificationWithFailure, by imageUploaded before the
     * post, and by onFinished after the HTTP request ends.
     */
    private boolean isUploading;
    /**
     * Index of the file being uploaded, as last passed to imageUploadStarted, reused by
     * imageUploading for its "n/total" text.
     */
    private int mCurrent;

    @Override
    public void onCreate() {
        HikLog.infoLog("feedback", "UploadFeedbackService onCreate");
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        HikLog.infoLog("feedback", "UploadFeedbackService onStartCommand " + isUploading);
        // The builders are rebuilt on every start command, even during a running upload; callbacks
        // read the fields at call time, so they then update the newly built builder.
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // From Android 8.0 a notification needs a channel, created here with high importance;
        // older versions use the compat builder with no channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // 通知渠道的id
            String id = "HuiYan";
            // 用户可以看到的通知渠道的名字.
            CharSequence name = "HuiYan";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            mNotificationChannel = new NotificationChannel(id, name, importance);
            // 最后在notificationmanager中创建该通知渠道
            mNotificationManager.createNotificationChannel(mNotificationChannel);
            mNotificationBuilder = new Notification.Builder(this, id);
            mNotificationBuilder.setSmallIcon(R.mipmap.ic_launcher);
            mNotificationBuilder.setContentTitle(PackageUtils.getAppName(this.getApplicationContext()));
            mNotificationBuilder.setNumber(0);
            mNotificationBuilder.setAutoCancel(true);
        } else {
            mNotificationCompatBuilder = new NotificationCompat.Builder(this.getApplicationContext());
            mNotificationCompatBuilder.setSmallIcon(R.mipmap.ic_launcher);
            mNotificationCompatBuilder.setContentTitle(PackageUtils.getAppName(this.getApplicationContext()));
            mNotificationCompatBuilder.setNumber(0);
            mNotificationCompatBuilder.setAutoCancel(true);
        }

        // A repeated start while a run is in progress only refreshes the builders and does not
        // begin a second upload.
        if (!isUploading) {
            isUploading = true;
            // xUtils must be initialised with the application before x.http() is used in
            // submitSuggest.
            x.Ext.init(this.getApplication());
            x.Ext.setDebug(false);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Passing null removes any network the process was bound to, so the requests go
                // out over the system default network.
                ConnectivityManager.setProcessDefaultNetwork(null);
            }

            // When nothing is stored under this key, this start makes no upload and no request.
            suggestionModel = (SuggestionModel) PreferencesUtils.getObjFromSp(this, "suggestion_model");
            if (suggestionModel != null) {
                if (suggestionModel.getMediaList() != null && suggestionModel.getMediaList().size() > 0) {
                    // Only the paths are passed on, in list order; compressImages hands them with
                    // imageUploadUtil as the listener, and the upload results come back through
                    // imageUploadStarted, imageUploading and imageUploaded.
                    List<String> allUploadList = new ArrayList<>();
                    for (LocalMedia media : suggestionModel.getMediaList()) {
                        allUploadList.add(media.getPath());
                    }
                    ImageUploadUtil imageUploadUtil = ImageUploadUtil.getInstance();
                    imageUploadUtil.setImageUploadedListener(this);
                    compressImages(allUploadList, imageUploadUtil);
                } else {
                    // With no media the feedback goes straight to the endpoint, and both URL lists
                    // are left out of the request.
                    submitSuggest(suggestionModel.getMessage(), suggestionModel.getContact(), null, null);
                }
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 启动线程池执行压缩图片操作
     *
     * @param listener Listener of image compressed
     */
    private void compressImages(final List<String> filePath, final ImageCompressedListener listener) {
        // A null or empty list skips the pool and calls listener.imageCompressed(null) at once on
        // the calling thread.
        if (filePath == null || filePath.size() == 0) {
            if (listener != null) {
                listener.imageCompressed(null);
            }
            return;
        }
        // A shut-down pool rejects new tasks, so a fresh single-thread pool replaces it.
        if (mExecutorService == null || mExecutorService.isShutdown()) {
            mExecutorService = Executors.newFixedThreadPool(1);
        }
        // ImageCompressUtil runs on the worker thread and is given the listener to call when
        // compression is done.
        mExecutorService.execute(new ImageCompressUtil(filePath, listener));
    }

    /**
     * No binding is offered; callers use start intents, and results reach them only through the
     * broadcasts sent below.
     */
    public IBinder onBind(Intent arg0) {
        return null;
    }

    /**
     * 下面是上传用户反馈信息
     */
    private void submitSuggest(String message, String contact, List<String> imgList, List<String> videoList) {
        // Form parameters are posted to the platform base URL plus the feedback report path.
        RequestParams params = new RequestParams(GlobalConfiguration.sPlatform1Url + "/app/feedback/report.go");

        // The custom socket factory is set only when SSLUtil returns one; otherwise xUtils keeps
        // its default.
        SSLSocketFactory sslSocketFactory = SSLUtil.getSSLSocketFactory(this);
        if (sslSocketFactory != null) {
            params.setSslSocketFactory(sslSocketFactory);
        }

        params.addBodyParameter("feedbackmsg", message);
        params.addBodyParameter("phonenum", contact);
        // Each list is sent as a JSON string from FileUtil and left out completely when null or
        // empty.
        if (imgList != null && imgList.size() > 0) {
            params.addBodyParameter("imgList", FileUtil.getListJsonString(imgList));
        }
        if (videoList != null && videoList.size() > 0) {
            params.addBodyParameter("videoList", FileUtil.getListJsonString(videoList));
        }
        HikLog.infoLog("httpUtils", GlobalConfiguration.sPlatform1Url + "/app/feedback/report.go");
        // xutils 3.8.5 declares JSONException on toJSONString; only the log line needs it.
        try {
            HikLog.infoLog("httpUtils", params.toJSONString());
        } catch (Exception e) {
            HikLog.infoLog("httpUtils", e.getMessage());
        }
        // Whatever the outcome, onFinished runs after the request ends and clears isUploading.
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // An empty body counts as failure but only changes the notification text; unlike
                // showNotificationWithFailure it sends no broadcast and sets no new progress or
                // tap target.
                if (TextUtils.isEmpty(result)) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        mNotificationBuilder.setTicker(getString(R.string.feedback_submit_failed));
                        mNotificationBuilder.setContentText(getString(R.string.feedback_submit_failed));
                        mNotificationManager.notify(NotificationID, mNotificationBuilder.build());
                    } else {
                        mNotificationCompatBuilder.setTicker(getString(R.string.feedback_submit_failed));
                        mNotificationCompatBuilder.setContentText(getString(R.string.feedback_submit_failed));
                        mNotificationManager.notify(NotificationID, mNotificationCompatBuilder.build());
                    }
                } else {
                    try {
                        HikLog.infoLog("httpUtils", "onSuccess " + result);
                        // The reply must carry a "result" object whose "code" is the string "200";
                        // for example {"result":{"code":"200"}} succeeds, while a reply without
                        // "result" throws and is handled as failure by the catch below.
                        String code = JSONObject.parseObject(result)
                                .getJSONObject("result")
                                .getString("code");
                        if ("200".equals(code)) {
                            HikLog.infoLog("httpUtils", "feedback success");
                            // The stored entry is removed first, so a later start of the service
                            // finds nothing to send again.
                            PreferencesUtils.removeKey(UploadFeedbackService.this, "suggestion_model",
                                    "suggestion_model");
                            // 根据 自动删除开关 来删除源文件
                            if (PreferencesUtils.getBoolean(UploadFeedbackService.this, "auto_delete", false)) {
                                for (int i = 0; i < suggestionModel.getOriginMediaList().size(); i++) {
                                    FileUtil.deleteFile(suggestionModel.getOriginMediaList().get(i).getPath());
                                    // 从运镜集合里去除
                                    DBUtil.deleteMediaFile(suggestionModel.getOriginMediaList().get(i).getPath());
                                }
                            }
                            // 删除生成文件
                            for (int i = 0; suggestionModel.getMediaList() != null && i < suggestionModel.getMediaList().size(); i++) {
                                FileUtil.deleteFile(suggestionModel.getMediaList().get(i).getPath());
                                // 从运镜集合里去除
                                DBUtil.deleteMediaFile(suggestionModel.getMediaList().get(i).getPath());
                            }
                            // Progress 100 with the success text; because the text equals the
                            // success string, tapping the notification opens only MainActivity.
                            showNotificationWithNavigate(getString(R.string.feedback_submit_success), getString(R.string.feedback_submit_success), 100);

                            Intent intent = new Intent();
                            intent.setAction("feedback_upload_success");
                            // Receivers registered for this action string learn that the feedback
                            // was accepted.
                            sendBroadcast(intent);
                        } else {
                            HikLog.infoLog("httpUtils", result);
                            showNotificationWithFailure();
                        }
                    } catch (Exception e) {
                        HikLog.errorLog("httpUtils", e.getMessage());
                        showNotificationWithFailure();
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                HikLog.errorLog("httpUtils", "onError" + ex.getMessage());
                showNotificationWithFailure();
            }

            @Override
            public void onCancelled(CancelledException cex) {
                HikLog.errorLog("httpUtils", "onCancelled");
                showNotificationWithFailure();
            }

            @Override
            public void onFinished() {
                HikLog.errorLog("httpUtils", "onFinished");
                // After this, the guard in onStartCommand lets the next start upload again.
                isUploading = false;
            }
        });
    }

    @Override
    public void onDestroy() {
        // The pool is null if no media run ever reached compressImages.
        if (mExecutorService != null) {
            mExecutorService.shutdown();
        }
        super.onDestroy();
        this.stopSelf();
    }

    @Override
    public void imageUploadStarted(int count) {
        // For example, count 2 with four media shows "2/4" here and in every later percent update
        // until the next file starts.
        mCurrent = count;
        String notify = getString(R.string.dialog_uploading_files) + " " + count + "/" + suggestionModel.getMediaList().size();
        // Progress is reset to 0 at the start of each file.
        showNotificationWithNavigate(notify, notify, 0);

        Intent intent = new Intent();
        intent.setAction("upload_started");
        // The file index travels in the broadcast so listeners can show the same "n/total" state.
        intent.putExtra("upload_started_count", count);
        sendBroadcast(intent);
    }

    @Override
    public void imageUploading(int percent) {
        String notify = getString(R.string.dialog_uploading_files) + " " + mCurrent + "/" + suggestionModel.getMediaList().size() + " " + getString(R.string.progress_number_with_percent, percent);
        // An empty ticker leaves the last ticker in place, so the frequent percent updates only
        // change the text and the bar.
        showNotificationWithNavigate("", notify, percent);

        Intent intent = new Intent();
        intent.setAction("feedback_uploading");
        intent.putExtra("feedback_uploading_progress", percent);
        intent.putExtra("feedback_uploading_count", mCurrent);
        sendBroadcast(intent);
    }

    @Override
    public void imageUploaded(List<String> imgUrls, List<String> videoUrls) {
        // Returns early until the image and video URLs together reach the media count; with four
        // media, three images plus one video are needed before the feedback is posted.
        if ((imgUrls.size() + videoUrls.size()) < suggestionModel.getMediaList().size()) {
            return;
        }
        isUploading = false;
        submitSuggest(suggestionModel.getMessage(), suggestionModel.getContact(), imgUrls, videoUrls);
    }

    @Override
    public void imageUploadFailed() {
        // Upload failure and cancellation share the same failure notice and broadcast.
        showNotificationWithFailure();
    }

    @Override
    public void imageUploadCanceled() {
        showNotificationWithFailure();
    }

    /**
     * Sets the ticker only when it is non-empty, sets progress on a 0 to 100 scale, and chooses
     * the tap target by comparing contextStr with the success string, ignoring case. On success
     * the tap opens MainActivity alone. For any other text it opens FeedbackActivity above
     * MainActivity, so going back returns to the main screen.
     */
    private void showNotificationWithNavigate(String tickerStr, String contextStr, int progress) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (!TextUtils.isEmpty(tickerStr)) {
                mNotificationBuilder.setTicker(tickerStr);
            }
            mNotificationBuilder.setProgress(100, progress, false);
            mNotificationBuilder.setContentText(contextStr);

            PendingIntent startAppPendingIntent;
            Intent mainIntent = new Intent(this, MainActivity.class);
            // CLEAR_TOP with SINGLE_TOP brings an existing MainActivity forward and drops the
            // activities above it instead of stacking a new copy.
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            Intent feedbackIntent = new Intent(this, FeedbackActivity.class);
            if (getString(R.string.feedback_submit_success).equalsIgnoreCase(contextStr)) {
                // Request code 0 with FLAG_UPDATE_CURRENT keeps one PendingIntent and replaces its
                // intents on each update, so the tap target always matches the latest text.
                startAppPendingIntent = PendingIntent.getActivities(MyApplication.getAppContext(), 0,
                        new Intent[]{mainIntent}, PendingIntent.FLAG_UPDATE_CURRENT);
            } else {
                startAppPendingIntent = PendingIntent.getActivities(MyApplication.getAppContext(), 0,
                        new Intent[]{mainIntent, feedbackIntent}, PendingIntent.FLAG_UPDATE_CURRENT);
            }

            mNotificationBuilder.setContentIntent(startAppPendingIntent);
            mNotificationManager.notify(NotificationID, mNotificationBuilder.build());
        } else {
            if (!TextUtils.isEmpty(tickerStr)) {
                mNotificationCompatBuilder.setTicker(tickerStr);
            }
            mNotificationCompatBuilder.setProgress(100, progress, false);
            mNotificationCompatBuilder.setContentText(contextStr);

            // Same intent stack as the branch above, built for the compat builder on versions
            // before Android 8.0.
            Intent mainIntent = new Intent(this, MainActivity.class);
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            Intent feedbackIntent = new Intent(this, FeedbackActivity.class);

            PendingIntent startAppPendingIntent;

            if (getString(R.string.feedback_submit_success).equalsIgnoreCase(contextStr)) {
                startAppPendingIntent = PendingIntent.getActivities(MyApplication.getAppContext(), 0,
                        new Intent[]{mainIntent}, PendingIntent.FLAG_UPDATE_CURRENT);
            } else {
                startAppPendingIntent = PendingIntent.getActivities(MyApplication.getAppContext(), 0,
                        new Intent[]{mainIntent, feedbackIntent}, PendingIntent.FLAG_UPDATE_CURRENT);
            }
            mNotificationCompatBuilder.setContentIntent(startAppPendingIntent);
            mNotificationManager.notify(NotificationID, mNotificationCompatBuilder.build());
        }
        GlobalConfiguration.sStartMain = true;
    }

    /**
     * 显示上传失败的通知
     */
    private void showNotificationWithFailure() {
        // Clearing the flag here lets a new start command try the whole upload again.
        isUploading = false;
        showNotificationWithNavigate(getString(R.string.feedback_submit_failed),
                getString(R.string.feedback_submit_failed), 0);

        Intent intent = new Intent();
        // Receivers registered for this action string are told that the upload or submission
        // failed.
        intent.setAction("feedback_upload_failed");
        sendBroadcast(intent);
    }
}
