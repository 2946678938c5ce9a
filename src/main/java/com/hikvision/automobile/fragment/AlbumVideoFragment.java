/*
 * Shows a host activity's video list as a grid grouped into date sections and opens
 * HikPlayActivity on a tap. Pages arrive as DeviceFileModel: the first comes from the arguments,
 * and later ones come through addVideoFiles after requestPage asks the host. Each page is appended
 * to mFileList, the whole list is re-sorted and given section numbers, and for non-local albums
 * the page is written to the database. On a device album using playback protocol 1, thumbnails are
 * then fetched one at a time on the app's single-thread executor, and the grid is redrawn when the
 * run ends. The album kind is worked out from mActivity's class on every check, not stored.
 */
package com.hikvision.automobile.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.hikvision.automobile.MyApplication;
import com.hikvision.automobile.R;
import com.hikvision.automobile.activity.AlbumVideoDeviceActivity;
import com.hikvision.automobile.activity.AlbumVideoLocalActivity;
import com.hikvision.automobile.activity.AlbumVideoRemoteActivity;
import com.hikvision.automobile.activity.HikPlayActivity;
import com.hikvision.automobile.adapter.AlbumVideoAdapter;
import com.hikvision.automobile.base.BaseFragment;
import com.hikvision.automobile.constant.Config;
import com.hikvision.automobile.constant.GlobalConfiguration;
import com.hikvision.automobile.model.DeviceFileModel;
import com.hikvision.automobile.model.MediaFileDBModel;
import com.hikvision.automobile.model.MediaFileModel;
import com.hikvision.automobile.utils.DBUtil;
import com.hikvision.automobile.utils.FileUtil;
import com.hikvision.automobile.utils.HikLog;
import com.hikvision.automobile.utils.PhoneUtil;
import com.hikvision.automobile.utils.ScreenUtil;
import com.hikvision.automobile.utils.TranslateUtil;
import com.hikvision.automobile.utils.YMComparator;
import com.hikvision.playerlibrary.PrivateProtocolThread;
import com.tonicartos.widget.stickygridheaders.PullToRefreshLayout;
import com.tonicartos.widget.stickygridheaders.RefreshListener;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

import org.xutils.DbManager;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Video album grid with sticky date headers, shared by the device (event 2 / normal 3), remote
 * (event 7 / normal 8) and local (5) album screens. Device and remote lists come in pages of 20
 * from the host activity and are mirrored into the media table under their type, which is what
 * HikPlayActivity reads back.
 */
public class AlbumVideoFragment extends BaseFragment {
    public static final String TAG = AlbumVideoFragment.class.getSimpleName();
    public static final String PARAM_VIDEO_LIST = "param_video_list";
    public static final String PARAM_VIDEO_TYPE = "param_video_type";
    private static final int TYPE_LOCAL = 5;

    private StickyGridHeadersGridView gvFile;
    private PullToRefreshLayout rlFile;
    private AlbumVideoAdapter mVideoAdapter;
    private List<MediaFileModel> mFileList = new ArrayList<>();
    /**
     * File count on the device, from the latest page; compared with mIndexFile + 20 to decide
     * whether another page exists.
     */
    private int mTotal;
    /**
     * Start index of the latest requested page: reset to 0 on refresh and advanced by 20 on load
     * more.
     */
    private int mIndexFile;
    private boolean mHasMoreFile = false;
    private int mVideoType = TYPE_LOCAL;
    /**
     * The next section number to hand out. It is never reset, and mSectionMap keeps its keys, so a
     * date keeps its section number across refreshes.
     */
    private int mSection = 1;
    private Map<String, Integer> mSectionMap = new HashMap<>();

    private PrivateProtocolThread mPrivateProtocolThread = null;
    private byte[] mThumbBytes = null;
    private int mThumbIndex = 0;
    private final List<String> mThumbPaths = new ArrayList<>();
    /**
     * Bumped at the start of each thumbnail run. A transfer's callbacks compare it with the value
     * they captured, so a stale transfer can neither touch mThumbBytes nor advance mThumbIndex.
     */
    private int mThumbGeneration = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, R.layout.fragment_album_video);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter wraps this same list object, so later changes to mFileList appear after
        // notifyDataSetChanged.
        mFileList.clear();
        mIndexFile = 0;
        mVideoAdapter = new AlbumVideoAdapter(mActivity, mFileList);
        gvFile.setAdapter(mVideoAdapter);

        Bundle args = getArguments();
        if (isDeviceAlbum() || isRemoteAlbum()) {
            // If the argument is missing, the type defaults to 3 for device and 8 for remote; a
            // local album keeps 5.
            mVideoType = args.getInt(PARAM_VIDEO_TYPE, isDeviceAlbum() ? 3 : 8);
        }
        addVideoFiles((DeviceFileModel) args.getSerializable(PARAM_VIDEO_LIST));
    }

    @Override
    public void findView(View view) {
        gvFile = (StickyGridHeadersGridView) view.findViewById(R.id.file_grid_view);
        rlFile = (PullToRefreshLayout) view.findViewById(R.id.file_refresh_layout);
        rlFile.setOnRefreshListener(new RefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                if (isDeviceAlbum() || isRemoteAlbum()) {
                    // Empties the grid at once and asks the host for page 0. addVideoFiles is what
                    // adds the answer and stops the indicator.
                    mIndexFile = 0;
                    mFileList.clear();
                    mVideoAdapter.notifyDataSetChanged();
                    requestPage(mIndexFile);
                } else {
                    // A local album has nothing to reload, so the indicator is simply stopped.
                    finishRefresh();
                }
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // Asks for more only while files remain past the current page. For example, with
                // 45 files, index 20 gives 45 > 40, so index 40 is requested; at 40, 45 > 60 fails
                // and loading stops.
                if ((isDeviceAlbum() || isRemoteAlbum()) && mTotal > mIndexFile + 20) {
                    mIndexFile += 20;
                    requestPage(mIndexFile);
                } else {
                    finishRefresh();
                }
            }
        });
    }

    @Override
    public void initView(View view) {
        gvFile.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mVideoAdapter.getEditMode()) {
                    mVideoAdapter.setItemSelected(position);
                } else if (mFileList.size() > position && !TextUtils.isEmpty(mFileList.get(position).getPath())) {
                    Intent intent = new Intent(mActivity, HikPlayActivity.class);
                    intent.putExtra(HikPlayActivity.PARAM_FILE_PATH, mFileList.get(position).getPath());
                    intent.putExtra(HikPlayActivity.PARAM_TYPE, mVideoType);
                    // A file type of 9 is passed to the player as the time-lapse flag.
                    intent.putExtra("param:isInTimeLapse", mFileList.get(position).getFileType() == 9);
                    if (isDeviceAlbum()) {
                        intent.putExtra(HikPlayActivity.PARAM_RESOLUTION, ((AlbumVideoDeviceActivity) mActivity).getResolution());
                    } else if (isRemoteAlbum()) {
                        intent.putExtra(HikPlayActivity.PARAM_RESOLUTION, ((AlbumVideoRemoteActivity) mActivity).getResolution());
                    }
                    // Fast repeated taps are dropped so the player is not launched twice.
                    if (!PhoneUtil.isFastClick()) {
                        mActivity.startActivityForResult(intent, HikPlayActivity.REQUEST_CODE_PLAY);
                    }
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returning from the player: downloaded marks may have changed.
        if (mVideoAdapter != null) {
            mVideoAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Adds one page of files; index 0 starts a fresh listing.
     */
    public void addVideoFiles(DeviceFileModel deviceFileModel) {
        if (null == deviceFileModel) {
            return;
        }
        // Index 0 starts a new listing: old entries, and for device or remote albums the stored
        // rows of this type, go before the page is added.
        if (deviceFileModel.getCurrIndex() == 0) {
            mFileList.clear();
            if (!isLocalAlbum()) {
                clearTable(mVideoType);
            }
        }
        mTotal = deviceFileModel.getTotal();
        // Uses mIndexFile, not the page's currIndex. For example, with 20 files at index 0, 20 >
        // 20 is false, so there are no more pages and pull-up is off.
        mHasMoreFile = deviceFileModel.getTotal() > mIndexFile + 20;
        if (!isLocalAlbum()) {
            gvFile.setCanPullDown(true);
            gvFile.setCanPullUp(mHasMoreFile);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            if (!mHasMoreFile) {
                // The last page gets a placeholder (time -1) filed under "no more data", and the
                // grid is pulled down by one cell height so it reads as a footer.
                MediaFileModel footer = new MediaFileModel();
                footer.setTime(-1L);
                mFileList.add(footer);
                int padding = TranslateUtil.dip2px(mActivity, 22.0F);
                // Integer arithmetic is evaluated left to right. With a 1080 px screen and 66 px
                // padding: 1014 / 2 = 507, × 9 = 4563, / 16 = 285, giving a bottom margin of -285.
                int height = (ScreenUtil.getScreenWidth(mActivity) - padding) / 2 * 9 / 16;
                params.setMargins(0, 0, 0, 0 - height);
            }
            gvFile.setLayoutParams(params);
        } else {
            gvFile.setCanPullDown(false);
            gvFile.setCanPullUp(false);
        }
        List<MediaFileModel> fileList = deviceFileModel.getFileList();
        if (fileList != null) {
            mFileList.addAll(fileList);
        }
        // Re-sorts the whole list, footer included, on every page so sections stay in order.
        sortList(mFileList);
        mVideoAdapter.notifyDataSetChanged();

        // Restarts the thumbnail run over the full list each time a page arrives.
        if (isDeviceAlbum() && 1 == GlobalConfiguration.sPlaybackProtocol) {
            startThumbnailDownloads();
        }
        // Only the new page is saved; earlier pages were saved when they arrived, and index 0
        // emptied the table first.
        if (!isLocalAlbum() && fileList != null) {
            saveTable(fileList, mVideoType);
        }
        finishRefresh();
    }

    /**
     * Pulling is turned off while items are being selected.
     */
    public void enterEditMode() {
        gvFile.setCanPullDown(false);
        gvFile.setCanPullUp(false);
        mVideoAdapter.setEditMode(true);
    }

    /**
     * Restores the pull state that addVideoFiles last set: none for local, otherwise pull-down
     * plus pull-up only if more pages exist.
     */
    public void quitEditMode() {
        if (isLocalAlbum()) {
            gvFile.setCanPullDown(false);
            gvFile.setCanPullUp(false);
        } else {
            gvFile.setCanPullDown(true);
            gvFile.setCanPullUp(mHasMoreFile);
        }
        mVideoAdapter.setEditMode(false);
    }

    public void notifyDataSetChanged() {
        mVideoAdapter.notifyDataSetChanged();
    }

    public void selectAll() {
        mVideoAdapter.setSelectAll(true);
    }

    public void unSelectAll() {
        mVideoAdapter.setSelectAll(false);
    }

    /**
     * Returns the live list, including any footer placeholder. Callers that change it must call
     * notifyDataSetChanged.
     */
    public List<MediaFileModel> getFileList() {
        return mFileList;
    }

    /**
     * Only device and remote hosts are asked; for a local album this does nothing.
     */
    private void requestPage(int index) {
        if (isDeviceAlbum()) {
            ((AlbumVideoDeviceActivity) mActivity).prepareGetFileList(index);
        } else if (isRemoteAlbum()) {
            ((AlbumVideoRemoteActivity) mActivity).prepareGetFileList(index);
        }
    }

    private void finishRefresh() {
        rlFile.refreshFinish(0);
        rlFile.loadmoreFinish(0);
    }

    private boolean isDeviceAlbum() {
        return isParentActivityAlive(mActivity, AlbumVideoDeviceActivity.class);
    }

    private boolean isRemoteAlbum() {
        return isParentActivityAlive(mActivity, AlbumVideoRemoteActivity.class);
    }

    /**
     * A host that is neither the device nor the remote activity also counts as local.
     */
    private boolean isLocalAlbum() {
        return mActivity instanceof AlbumVideoLocalActivity || (!isDeviceAlbum() && !isRemoteAlbum());
    }

    /**
     * Deletes every stored row of this type. A failure is only logged, and the listing goes on.
     */
    private void clearTable(int type) {
        DbManager db = DBUtil.getDbManager();
        try {
            db.delete(MediaFileDBModel.class, WhereBuilder.b("type", "=", String.valueOf(type)));
        } catch (DbException e) {
            HikLog.errorLog(TAG, "DbException :" + e.getMessage());
        }
    }

    /**
     * Writes one row per file. Each save catches its own error, so one failed row does not stop
     * the rest.
     */
    private void saveTable(List<MediaFileModel> list, int type) {
        DbManager db = DBUtil.getDbManager();
        for (MediaFileModel model : list) {
            MediaFileDBModel row = new MediaFileDBModel();
            row.setFilePath(model.getPath());
            row.setThumbPath(model.getThumbPath());
            row.setGpsPath(model.getGpsPath());
            row.setStartTime(model.getStartTime());
            row.setDuration(model.getDuration());
            row.setFileSize(model.getFileSize());
            row.setFileName(model.getFileName());
            row.setType(type);
            try {
                db.save(row);
            } catch (DbException e) {
                HikLog.errorLog(TAG, "DbException :" + e.getMessage());
            }
        }
    }

    /**
     * Sections come from a date key per item: time -1 maps to the no-more-data text, 0 to unknown,
     * anything else to the formatted day. The first item with a new key takes mSection; for
     * example, sorted files on days A, A, B get sections 1, 1, 2.
     */
    private void sortList(List<MediaFileModel> list) {
        Collections.sort(list, new YMComparator());
        for (MediaFileModel media : list) {
            String key;
            if (media.getTime() == -1) {
                key = getString(R.string.load_no_more_data);
            } else if (media.getTime() == 0) {
                key = getString(R.string.unknown);
            } else {
                key = FileUtil.parseTimeToYMD(media.getTime(), getString(R.string.date_format_en));
            }
            if (!mSectionMap.containsKey(key)) {
                media.setSection(mSection);
                mSectionMap.put(key, mSection);
                mSection++;
            } else {
                media.setSection(mSectionMap.get(key));
            }
        }
    }

    /**
     * Takes a snapshot of the thumbnail paths so the run is not affected by later list changes,
     * then starts from the first one.
     */
    private synchronized void startThumbnailDownloads() {
        mThumbGeneration++;
        mThumbPaths.clear();
        for (MediaFileModel media : mFileList) {
            mThumbPaths.add(media.getThumbPath());
        }
        mThumbIndex = 0;
        mThumbBytes = null;
        downloadThumbnails();
    }

    /**
     * Fetches the device thumbnails into the cache folder one after another over the private
     * protocol; cached ones are skipped.
     */
    private synchronized void downloadThumbnails() {
        // Past the end means the run is over; the index is reset for the next run.
        if (mThumbIndex >= mThumbPaths.size()) {
            mThumbIndex = 0;
            return;
        }
        String thumbPath = mThumbPaths.get(mThumbIndex);
        // Items with an empty thumbnail path, such as the footer, are skipped by moving to the
        // next one.
        if (TextUtils.isEmpty(thumbPath)) {
            downloadThumbnailsFinished();
            return;
        }
        final String thumbLocalPath = Config.CACHE_PATH + File.separator + FileUtil.getFileNameWithType(thumbPath);
        if (FileUtil.fileExists(thumbLocalPath)) {
            downloadThumbnailsFinished();
            return;
        }
        // Captured so the callbacks below can recognise a run that has since been replaced.
        final int generation = mThumbGeneration;
        mPrivateProtocolThread = new PrivateProtocolThread(new PrivateProtocolThread.ISocketDataListener() {
            @Override
            public void onDataReceived(byte[] data) {
                synchronized (AlbumVideoFragment.this) {
                    if (generation != mThumbGeneration) {
                        return;
                    }
                    // The thumbnail arrives in chunks, and each one is appended to the buffer.
                    mThumbBytes = mThumbBytes == null ? data : FileUtil.addBytes(mThumbBytes, data);
                }
            }

            @Override
            public void onDataFailed(int error) {
                synchronized (AlbumVideoFragment.this) {
                    if (generation != mThumbGeneration) {
                        return;
                    }
                    // On failure the partial data is dropped, nothing is written, and the run
                    // moves on.
                    mThumbBytes = null;
                    downloadThumbnailsFinished();
                }
            }

            @Override
            public void onDataFinished() {
                synchronized (AlbumVideoFragment.this) {
                    if (generation != mThumbGeneration) {
                        return;
                    }
                    // Only a non-empty buffer is written to the cache. A write error is logged,
                    // and the run still advances.
                    if (mThumbBytes != null && mThumbBytes.length > 0) {
                        try {
                            FileUtil.writeBytesToFile(mThumbBytes, thumbLocalPath);
                        } catch (Exception e) {
                            HikLog.errorLog(TAG, e.getMessage());
                        }
                    }
                    mThumbBytes = null;
                    downloadThumbnailsFinished();
                }
            }

            @Override
            public void onDataStarted(int len) {
            }
        }, thumbPath);
        // Transfers run on the app's single-thread executor, one thumbnail at a time.
        MyApplication.getInstance().getSingleThreadExecutor().execute(mPrivateProtocolThread);
    }

    private synchronized void downloadThumbnailsFinished() {
        // The last path has been handled, so the grid is redrawn on the UI thread to show the new
        // cache files, provided the fragment is still alive.
        if (mThumbIndex >= mThumbPaths.size() - 1) {
            mThumbIndex = 0;
            if (isAlive()) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mVideoAdapter.notifyDataSetChanged();
                    }
                });
            }
        } else {
            mThumbIndex++;
            downloadThumbnails();
        }
    }
}
