/*
 * Shows a paged grid of device video files grouped into date sections, stores each received page
 * in the local database under type 3, and fetches missing thumbnails one item at a time. Pages
 * enter through addNormalFiles: first from the fragment argument in onViewCreated, and by
 * pull-to-refresh or load-more, which ask the parent AlbumNormalContainerFragment for the page at
 * offset mIndexFile. downloadThumbnails and downloadThumbnailsFinished call each other to walk
 * mThumbIndex through mFileList, each download running on the application's single-thread
 * executor. mThumbGeneration is raised whenever the list is reset, so callbacks from an older
 * chain return without touching shared state.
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
import com.hikvision.automobile.activity.AlbumVideoActivity;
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
import com.hikvision.automobile.utils.ScreenUtil;
import com.hikvision.automobile.utils.TranslateUtil;
import com.hikvision.automobile.utils.YMComparator;
import com.hikvision.playerlibrary.PrivateProtocolThread;
import com.tonicartos.widget.stickygridheaders.PullToRefreshLayout;
import com.tonicartos.widget.stickygridheaders.RefreshListener;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.DbManager;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;

public class AlbumNormalFragment extends BaseFragment {

    public static final String TAG = "AlbumNormalFragment";
    /**
     * Argument key under which onViewCreated reads the DeviceFileModel for the first page.
     */
    public static final String PARAM_NORMAL_LIST = "param_normal_list";// 普通视频列表

    private StickyGridHeadersGridView gvFile;
    private AlbumVideoAdapter mVideoAdapter;
    private PullToRefreshLayout rlFile;

    private List<MediaFileModel> mFileList = new ArrayList<>();
    /**
     * Total count reported by the device, compared with mIndexFile to decide whether another page
     * of 20 exists.
     */
    private int mTotal;// 文件总数
    /**
     * Offset of the last page requested; it starts at 0 and grows in steps of 20.
     */
    private int mIndexFile;// 文件列表的索引
    private boolean mHasMoreFile = false;// 是否有更多的文件
    /**
     * Next section number to hand out; neither it nor mSectionMap is reset in this class, so a
     * date keeps its section number across refreshes.
     */
    private int mSection = 1;
    /**
     * Maps a date tag (or the unknown-date string) to its section number.
     */
    private Map<String, Integer> mSectionMap = new HashMap<>();

    private PrivateProtocolThread mPrivateProtocolThread = null;
    /**
     * Chunks of the thumbnail currently downloading, concatenated until the transfer finishes.
     */
    private byte[] mThumbBytes = null;
    /**
     * Position in mFileList of the item whose thumbnail is being fetched.
     */
    private int mThumbIndex = 0;
    /**
     * Chain counter; every callback compares its captured value with this and does nothing if they
     * differ.
     */
    private int mThumbGeneration = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, R.layout.fragment_album_video);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // 初始化数据
        mFileList.clear();
        mIndexFile = 0;// 初始化文件索引
        // 控件绑定数据
        mVideoAdapter = new AlbumVideoAdapter(mActivity, mFileList);
        gvFile.setAdapter(mVideoAdapter);
        // 获取数据
        DeviceFileModel deviceFileModel = (DeviceFileModel) getArguments().getSerializable(PARAM_NORMAL_LIST);
        addNormalFiles(deviceFileModel);
    }

    @Override
    public void findView(View view) {
        gvFile = (StickyGridHeadersGridView) view.findViewById(R.id.file_grid_view);
        rlFile = (PullToRefreshLayout) view.findViewById(R.id.file_refresh_layout);
        rlFile.setOnRefreshListener(new RefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                if (isAlbumVideoActivityAlive()) {
                    // 重新获取文件列表
                    mIndexFile = 0;
                    mFileList.clear();
                    mVideoAdapter.notifyDataSetChanged();
                    // The running thumbnail chain stops; it must not read the emptied list.
                    mThumbGeneration++;
                    if (isParentFragmentAlive(getParentFragment(), AlbumNormalContainerFragment.class)) {
                        ((AlbumNormalContainerFragment) AlbumNormalFragment.this.getParentFragment()).setFileLoaded(false);
                        ((AlbumNormalContainerFragment) AlbumNormalFragment.this.getParentFragment()).prepareGetFileList(mIndexFile);
                    }
                }
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                if (isAlbumVideoActivityAlive()) {
                    // 此处获取全部文件后，结束刷新即可
                    if (mTotal > mIndexFile + 20) {
                        mIndexFile += 20;
                        if (isParentFragmentAlive(getParentFragment(), AlbumNormalContainerFragment.class)) {
                            ((AlbumNormalContainerFragment) AlbumNormalFragment.this.getParentFragment()).setFileLoaded(false);
                            ((AlbumNormalContainerFragment) AlbumNormalFragment.this.getParentFragment()).prepareGetFileList(mIndexFile);
                        }
                    } else {
                        rlFile.refreshFinish(0);
                        rlFile.loadmoreFinish(0);
                    }
                }
            }
        });
    }

    @Override
    public void initView(View view) {
        // 设置网格视图监听器
        gvFile.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In edit mode a tap toggles selection instead of opening playback.
                if (mVideoAdapter.getEditMode()) {// 编辑状态下点击视频项将选中或取消选中
                    mVideoAdapter.setItemSelected(position);
                } else {
                    // 进入播放界面
                    Intent intent = new Intent(mActivity,HikPlayActivity.class);
                    // The bounds check keeps a stale position from reading past the end of the
                    // list.
                    if(mFileList != null && mFileList.size() > position){
                        intent.putExtra("param_file_path",mFileList.get(position).getPath());
                        intent.putExtra("param_type", 3);
                        intent.putExtra("param:isInTimeLapse",mFileList.get(position).getFileType() == 9);
                        // Started through the parent fragment so the result with REQUEST_CODE_PLAY is
                        // delivered to it.
                        AlbumNormalFragment.this.getParentFragment().startActivityForResult(intent, HikPlayActivity.REQUEST_CODE_PLAY);
                    }
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws on return so the grid picks up thumbnails or list changes made while paused.
        if (isAlbumVideoActivityAlive()) {// 页面刷新
            mVideoAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * 更新普通文件列表
     *
     * @param deviceFileModel 文件列表
     */
    public void addNormalFiles(DeviceFileModel deviceFileModel) {
        if(deviceFileModel == null){
            return;
        }
        // Current index 0 marks a first page, so earlier pages and all stored type-3 rows are
        // dropped before adding.
        if (deviceFileModel.getCurrIndex() == 0) {
            mFileList.clear();
            clearTable(3);
        }
        mTotal = deviceFileModel.getTotal();
        // Uses mIndexFile, not the page's own index. Example: total 30 with mIndexFile 0 gives 30
        // > 20, so pull-up stays on; after one load-more, 30 > 40 fails and it turns off.
        mHasMoreFile = deviceFileModel.getTotal() > mIndexFile + 20;
        gvFile.setCanPullUp(mHasMoreFile);
        // On the last page an extra item with time -1 is appended, and the grid gets a negative
        // bottom margin of one cell height. Example: a 1080 px screen with 22 dp = 66 px gives
        // width (1080 - 66) / 2 = 507 and height 507 * 9 / 16 = 285, so the margin is -285.
        if (!mHasMoreFile) {
            MediaFileModel pushItem = new MediaFileModel();
            pushItem.setTime(-1L);
            mFileList.add(pushItem);

            int padding = TranslateUtil.dip2px(mActivity, 22.0F);
            int width = (ScreenUtil.getScreenWidth(mActivity) - padding) / 2;// 每行两列
            int height = width * 9 / 16;
            android.widget.RelativeLayout.LayoutParams params = new android.widget.RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params.setMargins(0, 0, 0, 0 - height);
            gvFile.setLayoutParams(params);
        } else {
            android.widget.RelativeLayout.LayoutParams params = new android.widget.RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params.setMargins(0, 0, 0, 0);
            gvFile.setLayoutParams(params);
        }

        List<MediaFileModel> fileList = deviceFileModel.getFileList();
        // Only this page's items are appended; earlier pages stay unless the list was cleared
        // above.
        mFileList.addAll(fileList);
        // The whole accumulated list is re-sorted and re-sectioned, not just the new page.
        sortList(mFileList);

        // 刷新UI
        mVideoAdapter.notifyDataSetChanged();

        // Thumbnails are fetched only for playback protocol 1. Each page starts a new chain from the
        // first item; the older chain stops.
        if(1 == GlobalConfiguration.sPlaybackProtocol){
            // Raising the counter makes callbacks of a thumbnail chain still running for the
            // previous list stop, before the new chain starts at index 0.
            mThumbGeneration++;
            mThumbIndex = 0;
            mThumbBytes = null;
            downloadThumbnails();
        }
        rlFile.refreshFinish(0);
        rlFile.loadmoreFinish(0);
        // Only the page's own items are stored, so the appended time -1 item never reaches the
        // database.
        saveTable(fileList,3);
    }

    /**
     * @param type 文件类型
     *             清空某类文件
     */
    private void clearTable(int type) {
        DbManager db = DBUtil.getDbManager();
        try {
            // Removes every row whose type column equals the given type; a failure is only logged,
            // so the caller continues.
            db.delete(MediaFileDBModel.class, WhereBuilder.b("type", "=", String.valueOf(type)));
        } catch (DbException e) {
            HikLog.errorLog(TAG,"DbException :" + e.getMessage());
        }
    }

    /**
     * @param mediaFileModels 某类文件的列表
     * @param type            文件类型
     *                        存入数据库
     */
    private void saveTable(List<MediaFileModel> mediaFileModels, int type) {
        DbManager db = DBUtil.getDbManager();
        // Each row is saved on its own, so a failed save is logged and the remaining rows are
        // still written.
        for (int i = 0; i < mediaFileModels.size(); i++) {
            MediaFileDBModel mediaFileDBModel = new MediaFileDBModel();
            mediaFileDBModel.setFilePath(mediaFileModels.get(i).getPath());
            mediaFileDBModel.setThumbPath(mediaFileModels.get(i).getThumbPath());
            mediaFileDBModel.setGpsPath(mediaFileModels.get(i).getGpsPath());
            mediaFileDBModel.setStartTime(mediaFileModels.get(i).getStartTime());
            mediaFileDBModel.setDuration(mediaFileModels.get(i).getDuration());
            mediaFileDBModel.setFileSize(mediaFileModels.get(i).getFileSize());
            mediaFileDBModel.setType(type);
            try {
                db.save(mediaFileDBModel);
            } catch (DbException e) {
                HikLog.errorLog(TAG,"DbException :" + e.getMessage());
            }
        }
    }

    /**
     * @param list 对文件列表分组标号
     *             保存了标号
     */
    private void sortList(List<MediaFileModel> list) {
        // Sections are assigned after sorting, in list order. A time of 0 is grouped under the
        // unknown-date string; any other time is formatted as a date.
        Collections.sort(list, new YMComparator());
        for (MediaFileModel mediaFileModel : list) {
            String tag;
            if (mediaFileModel.getTime() == 0) {
                tag = getString(R.string.unknown);
            } else {
                tag = FileUtil.parseTimeToYMD(mediaFileModel.getTime(), getString(R.string.date_format_en));
            }

            // Example: with mSection 1 and items dated A, A, B in order, both A items get 1, B
            // gets 2, and mSection ends at 3.
            if (!mSectionMap.containsKey(tag)) {
                mediaFileModel.setSection(mSection);
                mSectionMap.put(tag, mSection);
                mSection++;
            } else {
                mediaFileModel.setSection(mSectionMap.get(tag));
            }
        }
    }

    /**
     * 进入编辑模式，禁止刷新
     */
    public void enterEditMode() {
        // Both pull directions are blocked while selecting, so a refresh cannot clear the list
        // mid-edit.
        gvFile.setCanPullDown(false);
        gvFile.setCanPullUp(false);
        mVideoAdapter.setEditMode(true);
    }

    /**
     * 退出编辑模式，允许刷新
     */
    public void quitEditMode() {
        gvFile.setCanPullDown(true);
        // Pull-up is restored only if more pages exist; pull-down is always re-enabled.
        gvFile.setCanPullUp(mHasMoreFile);
        mVideoAdapter.setEditMode(false);
    }

    /**
     * 全选
     */
    public void selectAll() {
        mVideoAdapter.setSelectAll(true);
    }

    /**
     * 全不选
     */
    public void unSelectAll() {
        mVideoAdapter.setSelectAll(false);
    }

    /**
     * 获得列表
     *
     * @return List<MediaFileModel> 列表
     */
    public List<MediaFileModel> getFileList() {
        // Returns the same list object the adapter displays, so a caller that changes it changes
        // the grid's data.
        return mFileList;
    }

    private boolean isAlbumVideoActivityAlive() {
        return isParentActivityAlive(mActivity, AlbumVideoActivity.class);
    }

    /**
     * 下载缩略图
     */
    private void downloadThumbnails() {
        // Items with no thumbnail path, or whose file already exists in the cache, are skipped
        // straight to the next index without a network request.
        String thumbPath = mFileList.get(mThumbIndex).getThumbPath();
        if (TextUtils.isEmpty(thumbPath)) {
            downloadThumbnailsFinished();
        } else {
            String fileName = FileUtil.getFileNameWithType(thumbPath);
            // The cache file is named after the thumbnail path's file name, so a thumbnail already
            // downloaded is not fetched again.
            final String filePath = Config.CACHE_PATH + File.separator + fileName;
            if (FileUtil.fileExists(filePath)) {
                downloadThumbnailsFinished();
            } else {
                // Captured so this request's callbacks can tell whether the list was reset after
                // they started.
                final int generation = mThumbGeneration;
                mPrivateProtocolThread = new PrivateProtocolThread(new PrivateProtocolThread.ISocketDataListener() {
                    @Override
                    public void onDataFinished() {
                        if (generation != mThumbGeneration) {
                            return;
                        }
                        // The file is written only if some bytes arrived; a write error is logged.
                        // In every case the chain moves on to the next item.
                        if (mThumbBytes != null && mThumbBytes.length > 0) {
                            HikLog.infoLog("private", "mThumbBytes length = " + mThumbBytes.length);
                            try {
                                FileUtil.writeBytesToFile(mThumbBytes, filePath);
                            } catch (Exception e) {
                                HikLog.errorLog(TAG, e.getMessage());
                            }
                        }
                        mThumbBytes = null;
                        downloadThumbnailsFinished();
                    }

                    @Override
                    public void onDataFailed(int errorCode) {
                        if (generation != mThumbGeneration) {
                            return;
                        }
                        // A failed transfer drops any partial bytes and moves on, so one bad
                        // thumbnail does not stop the chain.
                        mThumbBytes = null;
                        downloadThumbnailsFinished();
                    }

                    @Override
                    public void onDataReceived(byte[] bytes) {
                        if (generation != mThumbGeneration) {
                            return;
                        }
                        // The first chunk is kept as is; later chunks are appended to it.
                        if (mThumbBytes == null) {
                            mThumbBytes = bytes;
                        } else {
                            mThumbBytes = FileUtil.addBytes(mThumbBytes, bytes);
                        }
                    }

                    @Override
                    public void onDataStarted(int i) {

                    }
                }, thumbPath);

                // The single-thread executor runs these transfers one after another, away from the
                // calling thread.
                MyApplication.getInstance().getSingleThreadExecutor().execute(mPrivateProtocolThread);
            }
        }
    }

    private void downloadThumbnailsFinished() {
        // At the last index the chain ends: the dialog is closed, the grid is redrawn with the new
        // thumbnails, and the index is reset. Example: with 3 items, index 2 ends it; indexes 0
        // and 1 advance and recurse.
        if (mThumbIndex == mFileList.size() - 1) {
            dismissCustomDialog();
            // 刷新UI
            mVideoAdapter.notifyDataSetChanged();
            mThumbIndex = 0;
        } else {
            mThumbIndex++;
            downloadThumbnails();
        }
    }
}
