/*
 * Pages a list of image paths or URLs in a ViewPager, with one zoomable PhotoView per page. Local
 * and normal types load in instantiateItem through Glide from a File or a URL. Private and remote
 * types only register the page view in mPrivateImageViewArray by position, and the host later
 * calls downloadImage or loadRemoteImage for that position to fill it. Those methods wait on
 * background threads until the page view exists, post the Glide load to the main looper and then
 * close the activity's custom dialog. downloadImage reuses a cached or downloaded copy when one
 * exists; otherwise it streams the file through PrivateProtocolThread into mImageBytes and writes
 * it to the cache before showing it.
 */
package com.hikvision.automobile.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.hikvision.automobile.MyApplication;
import com.hikvision.automobile.R;
import com.hikvision.automobile.base.BaseActivity;
import com.hikvision.automobile.constant.Config;
import com.hikvision.automobile.utils.FileUtil;
import com.hikvision.automobile.utils.HikLog;
import com.hikvision.automobile.utils.StringUtil;
import com.hikvision.playerlibrary.PrivateProtocolThread;

import java.io.File;
import java.util.List;

import uk.co.senab.photoview.PhotoView;

public class ImageViewPagerAdapter extends PagerAdapter {

    private List<String> mList;
    private final String TAG = "ImageViewPagerAdapter";
    /**
     * Set only by the two-argument constructor. The one-argument constructor leaves it 0, which
     * matches no type, so every page is added empty.
     */
    private int mLoadType;
    public static final int LOAD_TYPE_LOCAL = 1;
    public static final int LOAD_TYPE_NORMAL = 2;
    public static final int LOAD_TYPE_PRIVATE = 3;
    public static final int LOAD_TYPE_REMOTE = 4;
    /**
     * Page views of private and remote pages, keyed by position. They are added in instantiateItem
     * and removed in destroyItem, and the loader threads read them off the main thread while
     * polling.
     */
    private SparseArray<ImageView> mPrivateImageViewArray = new SparseArray<>();
    /**
     * Chunks of the current private-protocol fetch. onDataReceived appends to it, and it is reset
     * to null after the fetch finishes or fails.
     */
    private byte[] mImageBytes = null;
    /**
     * Cache or download copy found by the latest downloadImage call; empty means the file must be
     * fetched.
     */
    private String mImageLocalPath = "";
    /**
     * Shared across calls: it holds the view looked up by the most recent downloadImage call, and
     * onDataFinished reads it only when a fetch ends.
     */
    private ImageView mCurrentPhotoView;
    private PrivateProtocolThread mPrivateProtocolThread;

    public ImageViewPagerAdapter(List<String> list) {
        mList = list;
    }

    public ImageViewPagerAdapter(List<String> list, int loadType) {
        mList = list;
        mLoadType = loadType;
    }

    @Override
    public View instantiateItem(ViewGroup container, final int position) {
        PhotoView photoView;
        // An empty or null entry still gets a blank page, so pages stay aligned with getCount.
        final String fileUrl = mList.get(position);
        HikLog.infoLog(TAG, fileUrl);
        photoView = new PhotoView(container.getContext());
        if (!TextUtils.isEmpty(fileUrl)) {
            photoView = new PhotoView(container.getContext());
            RequestOptions options = new RequestOptions();
            // Transparent while loading, the placeholder image when the model is null, and no
            // resize transformation applied by Glide.
            options.placeholder(R.color.transparent)                                    //加载成功之前占位图
                    .fallback(R.drawable.placeholder_image).dontTransform();
            switch (mLoadType) {
                case LOAD_TYPE_LOCAL:
                    Glide.with(container.getContext()).load(new File(fileUrl)).apply(options).into(photoView);
                    break;
                case LOAD_TYPE_NORMAL:
                    Glide.with(container.getContext()).load(fileUrl).apply(options).into(photoView);
                    break;
                case LOAD_TYPE_PRIVATE:
                    // No load here: the view waits in the array for downloadImage or
                    // loadRemoteImage with the same position.
                    mPrivateImageViewArray.put(position, photoView);
                    break;
                case LOAD_TYPE_REMOTE:
                    mPrivateImageViewArray.put(position, photoView);
                    break;
                default:
                    break;
            }
        }
        // Added at full size. The view itself is returned as the page key, which isViewFromObject
        // compares by identity.
        container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return photoView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Once removed, a loader waiting on this position keeps polling until the page is
        // instantiated again or the screen is gone.
        mPrivateImageViewArray.remove(position);
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * Shows a private-protocol image at position. The cache path is tried before the download
     * path, and the image is fetched over the socket only when neither file exists. Both paths end
     * with the same file name taken from fileUrl, so a later call for the same file is served from
     * the cache that a fetch wrote.
     */
    public void downloadImage(final Context context, final int position, final String fileUrl) {
        String fileName = FileUtil.getFileNameWithType(fileUrl);
        // Reset first so that a path found by an earlier call is not reused for this file.
        mImageLocalPath = "";
        final String imageCachePath = Config.CACHE_PATH + fileName;
        final String downloadPath = Config.IMG_DOWNLOAD_PATH + fileName;
        if (FileUtil.fileExists(imageCachePath)) {
            mImageLocalPath = imageCachePath;
        } else if (FileUtil.fileExists(downloadPath)) {
            mImageLocalPath = downloadPath;
        }
        RequestOptions options = new RequestOptions();
        options.placeholder(R.color.transparent)                                    //加载成功之前占位图
                .fallback(R.drawable.placeholder_image).dontTransform();
        // May be null if the page is not instantiated yet. The loop below polls every 100 ms until
        // it is or the screen is gone; the fetch looks it up once more when its data starts.
        mCurrentPhotoView = mPrivateImageViewArray.get(position);
        if (!TextUtils.isEmpty(mImageLocalPath)) {
            // Copied into a final local because the thread runs later, and another call may change
            // the field in the meantime.
            final String imageLocalPath = mImageLocalPath;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // wait until the page view for this position has been instantiated
                    ImageView photoView = mPrivateImageViewArray.get(position);
                    while (photoView == null) {
                        // Only a BaseActivity can end the wait early; for any other context the
                        // loop runs until the page view exists.
                        if (context instanceof BaseActivity && !((BaseActivity) context).isAlive()) {
                            return;
                        }
                        photoView = mPrivateImageViewArray.get(position);
                        HikLog.infoLog("private", "null sleep");
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    final ImageView targetView = photoView;
                    // Glide's into must run on the main thread, so the load is posted to the main
                    // looper.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (context == null) {
                                return;
                            }
                            Glide.with(context).load(new File(imageLocalPath)).apply(options).into(targetView);
                            if (context instanceof BaseActivity) {
                                ((BaseActivity) context).dismissCustomDialog();
                            }
                        }
                    });
                }
            }).start();
        } else {
            // Fetch path: the listener buffers the chunks, writes them to imageCachePath and then
            // loads that file, so the image shown comes from the cache file.
            mPrivateProtocolThread = new PrivateProtocolThread(new PrivateProtocolThread.ISocketDataListener() {
                @Override
                public void onDataStarted(int responseCode) {
                    // Runs on the main thread, which instantiates the pages, so waiting here could
                    // never see the page appear: it is looked up once. Without it onDataFinished
                    // only writes the cache, which the next call for this position shows.
                    if (mCurrentPhotoView == null) {
                        mCurrentPhotoView = mPrivateImageViewArray.get(position);
                        HikLog.infoLog("private", "null sleep");
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    HikLog.infoLog("private", "onDataStarted " + fileUrl);
                }

                @Override
                public void onDataReceived(byte[] data) {
                    // The first chunk is kept as is. Each later chunk is passed with the buffer to
                    // FileUtil.addBytes, and the result replaces the buffer.
                    if (mImageBytes == null) {
                        mImageBytes = data;
                    } else {
                        mImageBytes = FileUtil.addBytes(mImageBytes, data);
                    }
                }

                @Override
                public void onDataFailed(int responseCode) {
                    HikLog.infoLog("private", "onDataFailed");
                    // Drops partial data so that the next fetch starts from an empty buffer.
                    mImageBytes = null;
                    if (context == null) {
                        return;
                    }
                    if (context instanceof BaseActivity) {
                        ((BaseActivity) context).dismissCustomDialog();
                    }
                }

                @Override
                public void onDataFinished() {
                    if (context == null) {
                        return;
                    }
                    // Nothing is written when no bytes arrived, but the cache path is still handed
                    // to Glide below.
                    if (mImageBytes != null && mImageBytes.length > 0) {
                        HikLog.infoLog("private", "onDataFinished mImageBytes length = " + mImageBytes.length);
                        try {
                            FileUtil.writeBytesToFile(mImageBytes, imageCachePath);
                        } catch (Exception e) {
                            HikLog.errorLog(TAG, e.getMessage());
                            // Any write error aborts and removes the partial file so it is not
                            // taken as a cache later. An out-of-space error also shows a toast.
                            new File(imageCachePath).delete();
                            mImageBytes = null;
                            if (context instanceof BaseActivity) {
                                ((BaseActivity) context).dismissCustomDialog();
                                if (StringUtil.isNoSpaceException(e.getMessage())) {
                                    ((BaseActivity) context).showToastFailure(context,
                                            context.getString(R.string.download_failure_with_no_space));
                                }
                            }
                            return;
                        }
                    }
                    // Cleared before showing so that the next fetch starts empty.
                    mImageBytes = null;
                    // With no view, the file stays only in the cache.
                    if (mCurrentPhotoView == null) {
                        HikLog.infoLog("private", "null mCurrentPhotoView");
                    } else {
                        HikLog.infoLog("private", "not null mCurrentPhotoView");
                        Glide.with(context).load(new File(imageCachePath)).apply(options).into(mCurrentPhotoView);
                    }
                    if (context instanceof BaseActivity) {
                        ((BaseActivity) context).dismissCustomDialog();
                    }
                }
            }, fileUrl);
            // Each call replaces the kept reference and hands the new fetch to the application's
            // single-thread executor.
            MyApplication.getInstance().getSingleThreadExecutor().execute(mPrivateProtocolThread);
        }
    }

    /**
     * Shows a remote image at position by handing fileUrl straight to Glide once the page view
     * exists; this adapter caches nothing itself. The view is read once on the calling thread, and
     * the background thread polls every 100 ms only if the view was missing.
     */
    public void loadRemoteImage(final Context context, final int position, final String fileUrl) {
        RequestOptions options = new RequestOptions();
        options.placeholder(R.color.transparent)                                    //加载成功之前占位图
                .fallback(R.drawable.placeholder_image).dontTransform();
        final ImageView initialView = mPrivateImageViewArray.get(position);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // wait until the page view for this position has been instantiated
                ImageView photoView = initialView;
                while (photoView == null) {
                    // As in downloadImage, only a dead BaseActivity stops the wait before the view
                    // appears.
                    if (context instanceof BaseActivity && !((BaseActivity) context).isAlive()) {
                        return;
                    }
                    photoView = mPrivateImageViewArray.get(position);
                    HikLog.infoLog("private", "null sleep");
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                final ImageView targetView = photoView;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (context == null) {
                            return;
                        }
                        Glide.with(context).load(fileUrl).apply(options).into(targetView);
                        if (context instanceof BaseActivity) {
                            ((BaseActivity) context).dismissCustomDialog();
                        }
                    }
                });
            }
        }).start();
    }
}
