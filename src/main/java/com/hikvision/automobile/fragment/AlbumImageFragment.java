/*
 * Shows device or local image files in a date-sectioned grid and pages them in 20 at a time
 * through the host activity. Pages arrive in addImageFiles, first from the fragment arguments and
 * then from the host after a pull gesture. Each page is appended to mFileList, the whole list is
 * re-sorted and given section numbers, and for the two device hosts the page is written to the
 * database under type 1 or 6. mFileList is the list handed to the adapter, so every change is
 * followed by notifyDataSetChanged. For AlbumImageActivity with playback protocol 1, thumbnails
 * are then fetched one item after another by a callback-driven chain.
 */
package com.hikvision.automobile.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.hikvision.automobile.MyApplication;
import com.hikvision.automobile.R;
import com.hikvision.automobile.activity.AlbumImageActivity;
import com.hikvision.automobile.activity.AlbumImageLocalActivity;
import com.hikvision.automobile.activity.AlbumImageRemoteActivity;
import com.hikvision.automobile.activity.ImageViewActivity;
import com.hikvision.automobile.adapter.AlbumImageAdapter;
import com.hikvision.automobile.base.BaseFragment;
import com.hikvision.automobile.constant.Config;
import com.hikvision.automobile.constant.GlobalConfiguration;
import com.hikvision.automobile.model.DeviceFileModel;
import com.hikvision.automobile.model.MediaFileDBModel;
import com.hikvision.automobile.model.MediaFileModel;
import com.hikvision.automobile.support.AlbumImageLocalFragment;
import com.hikvision.automobile.utils.AmbaUtil;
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

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.DbManager;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;

public class AlbumImageFragment extends BaseFragment{
    public static final String TAG = AlbumImageFragment.class.getSimpleName();
    public static final String PARAM_IMAGE_LIST = "param_image_list";
    protected StickyGridHeadersGridView gvFile;
    /**
     * The list handed to the adapter at creation. It is never reassigned, only cleared, appended
     * and sorted in place.
     */
    protected List<MediaFileModel> mFileList = new ArrayList<>();
    /**
     * Offset of the last requested page. It is reset to 0 on pull-down and grows by 20 on each
     * pull-up.
     */
    protected int mIndexFile;
    private AlbumImageAdapter mImageAdapter;
    private int mTotal;
    protected boolean mHasMoreFile = false;
    protected PullToRefreshLayout rlFile;
    /**
     * Next section number to hand out, starting at 1. Together with mSectionMap (date key to
     * section) it is never reset, so a date keeps its section number across refreshes.
     */
    private int mSection = 1;
    private Map<String, Integer> mSectionMap = new HashMap<>();

    private PrivateProtocolThread mPrivateProtocolThread = null;
    private byte[] mThumbBytes = null;
    private int mThumbIndex = 0;
    /**
     * Bumped once per thumbnail-loading page. Each download's callbacks compare it with the value
     * they captured, so callbacks from an older chain do nothing.
     */
    private int mThumbGeneration = 0;

    public AlbumImageFragment(){}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, R.layout.fragment_album_image);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Start from an empty list and offset 0 so that a re-created view does not keep items from
        // an earlier one.
        mFileList.clear();
        mIndexFile = 0;
        mImageAdapter = new AlbumImageAdapter(mActivity, mFileList);
        gvFile.setAdapter(mImageAdapter);

        Bundle args = getArguments();
        DeviceFileModel deviceImageFileList = (DeviceFileModel) args.getSerializable(PARAM_IMAGE_LIST);
        // A missing argument list makes addImageFiles return at once, which leaves the grid empty.
        addImageFiles(deviceImageFileList);
    }

    @Override
    public void findView(View view) {
        gvFile = (StickyGridHeadersGridView)view.findViewById(R.id.file_grid_view);
        rlFile = (PullToRefreshLayout)view.findViewById(R.id.file_refresh_layout);

        rlFile.setOnRefreshListener(new RefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // 下拉刷新操作
                if (isParentActivityAlive(mActivity, AlbumImageActivity.class)){
                    // Empty the grid at once, then ask the host for the page at offset 0.
                    // addImageFiles also clears the list and the cached rows when a page reports
                    // current index 0.
                    mIndexFile = 0;
                    mFileList.clear();
                    mImageAdapter.notifyDataSetChanged();
                    ((AlbumImageActivity) mActivity).prepareGetFileList(mIndexFile);
                }else if(isParentActivityAlive(mActivity, AlbumImageRemoteActivity.class)){
                    mIndexFile = 0;
                    mFileList.clear();
                    mImageAdapter.notifyDataSetChanged();
                    ((AlbumImageRemoteActivity)mActivity).prepareGetFileList(mIndexFile);
                }
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // 加载更多操作
                if (isParentActivityAlive(mActivity, AlbumImageActivity.class)){
                    // Pull-up only fetches while a later page exists. With mTotal 45 and offset
                    // 20, 45 > 40 moves the offset to 40. The next pull tests 45 > 60, fails, and
                    // only stops the spinners.
                    if (mTotal > mIndexFile + 20) {
                        mIndexFile += 20;
                        ((AlbumImageActivity) mActivity).prepareGetFileList(mIndexFile);
                    } else {
                        // Both spinners are stopped because no page will arrive to stop them.
                        rlFile.refreshFinish(0);
                        rlFile.loadmoreFinish(0);
                    }
                }else if(isParentActivityAlive(mActivity, AlbumImageRemoteActivity.class)){
                    if (mTotal > mIndexFile + 20) {
                        mIndexFile += 20;
                        ((AlbumImageRemoteActivity)mActivity).prepareGetFileList(mIndexFile);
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
        gvFile.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(mImageAdapter.getEditMode()){
                    // 编辑模式
                    mImageAdapter.setItemSelected(position);
                }else {
                    Intent intent = new Intent(mActivity, ImageViewActivity.class);
                    // Taps past the end of the list open nothing.
                    if(mFileList != null && mFileList.size() > position){
                        intent.putExtra("param_file_path", mFileList.get(position).getPath());
                        // The param_type codes 1, 4 and 6 follow the host. Types 1 and 6 are also
                        // the database types used by clearTable and saveTable. If no host matches
                        // and no AlbumImageLocalFragment is found, the extra is left out.
                        if (mActivity instanceof AlbumImageActivity){
                            intent.putExtra("param_type", 1);
                        }else if(mActivity instanceof AlbumImageLocalActivity){
                            intent.putExtra("param_type", 4);
                        }else if(mActivity instanceof AlbumImageRemoteActivity){
                            intent.putExtra("param_type", 6);
                        }else {
                            // 在其它页面中嵌套的本地相册
                            AlbumImageLocalFragment albumImageLocalFragment = deepFindFragment(mActivity.getSupportFragmentManager(),
                                    AlbumImageLocalFragment.class);
                            if(albumImageLocalFragment != null){
                                intent.putExtra("param_type", 4);
                            }
                        }
                        // The viewer is not started when PhoneUtil reports a fast repeated click.
                        if(!PhoneUtil.isFastClick()){
                            mActivity.startActivityForResult(intent, ImageViewActivity.REQUEST_CODE_IMAGE_VIEW);
                        }
                    }
                }
            }
        });
    }


    // 在 fm 及其所有子 FragmentManager 中查找第一个指定类型的 Fragment
    private static <T extends Fragment> T deepFindFragment(FragmentManager fm, Class<T> clz) {
        // Depth-first search: each fragment is tested before its own children are searched, null
        // entries are skipped, and the first match in that order is returned.
        for (Fragment childFragment : fm.getFragments()) {
            if (clz.isInstance(childFragment)) {
                return (T) childFragment;
            } else if (childFragment != null) {
                T inChildResult = deepFindFragment(childFragment.getChildFragmentManager(), clz);    //Recursive call
                if (inChildResult != null) return inChildResult;
            }
        }
        return null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the two device-backed hosts redraw on resume. Local hosts keep their current views.
        if(mActivity instanceof AlbumImageActivity){
            mImageAdapter.notifyDataSetChanged();
        }else if(mActivity instanceof AlbumImageRemoteActivity){
            mImageAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        AmbaUtil.getInstance().removeAmbaListener(TAG);
    }

    public void addImageFiles(DeviceFileModel deviceImageFileList){
        if(null == deviceImageFileList){
            return;
        }
        // A page with current index 0 is a fresh load. It empties the list and deletes this host's
        // cached rows before the new page is added.
        if(deviceImageFileList.getCurrIndex() == 0){
            mFileList.clear();
            if(isParentActivityAlive(mActivity, AlbumImageActivity.class)){
                clearTable(1);
            }else if(isParentActivityAlive(mActivity, AlbumImageRemoteActivity.class)){
                clearTable(6);
            }
        }
        mTotal = deviceImageFileList.getTotal();
        //如果总数大于当前索引+20说明还有更多没有加载出来
        mHasMoreFile = deviceImageFileList.getTotal() > mIndexFile + 20;
        // Pull gestures exist only outside the local album, whether hosted directly or nested in
        // AlbumImageLocalFragment.
        if(!isParentActivityAlive(mActivity, AlbumImageLocalActivity.class)
                && !(getParentFragment() instanceof AlbumImageLocalFragment)){
            gvFile.setCanPullDown(true);
            gvFile.setCanPullUp(mHasMoreFile);
            //如果没有更多了，就放一个空的item用来撑开listview配合放在listview下面的View当做一个footview使用
            if(!mHasMoreFile){
                // Time -1 marks the footer entry. sortList gives it the "no more data" section
                // key.
                MediaFileModel mediaFileModel = new MediaFileModel();
                mediaFileModel.setTime(-1L);
                mFileList.add(mediaFileModel);

                int substractScreenWidth = TranslateUtil.dip2px(mActivity, 34);
                // Example: if dip2px turns 34 into 68 and 22 into 44, a 360-pixel-wide screen
                // gives an item width of (360 - 68) / 4 = 73 and a bottom margin of -73 + 44 =
                // -29.
                int itemWidth = (ScreenUtil.getScreenWidth(mActivity) - substractScreenWidth) / 4;
                RelativeLayout.LayoutParams lpVideoFooter = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                //用设定列数和列间距计算出来的当前屏幕下expand Item的高度，作为负数传入这个footView使之高度减去这么一个高度,这样看起来就是个footView
                lpVideoFooter.setMargins(0, 0, 0, 0 - itemWidth + TranslateUtil.dip2px(mActivity, 22));
                gvFile.setLayoutParams(lpVideoFooter);
            }else{
                RelativeLayout.LayoutParams lpVideoFooter = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                // Clears any negative margin left by an earlier last page.
                lpVideoFooter.setMargins(0, 0, 0, 0);
                gvFile.setLayoutParams(lpVideoFooter);
            }

        }else {
            gvFile.setCanPullDown(false);
            gvFile.setCanPullUp(false);
        }
        List<MediaFileModel> fileList = deviceImageFileList.getFileList();
        // Only the new page is appended, but the whole list is re-sorted so that sections stay in
        // order across pages.
        mFileList.addAll(fileList);
        sortList(mFileList);
        mImageAdapter.notifyDataSetChanged();
        if(isParentActivityAlive(mActivity, AlbumImageActivity.class)){
            if (1 == GlobalConfiguration.sPlaybackProtocol){
                showLoading(getString(R.string.refreshing));
                // The download chain runs on an executor, so saveTable below runs without waiting
                // for it. Each page starts a new chain from the first item; the older chain stops.
                mThumbGeneration++;
                mThumbIndex = 0;
                mThumbBytes = null;
                downloadThumbnails();
            }
            // Only this page's files are saved, so over several pages the table gains one page at
            // a time.
            saveTable(fileList, 1);
        }else if(isParentActivityAlive(mActivity, AlbumImageRemoteActivity.class)){
            saveTable(fileList, 6);
        }else {
            // With no database write, the spinners are stopped here instead of in saveTable.
            rlFile.refreshFinish(0);
            rlFile.loadmoreFinish(0);
        }
    }

    private void clearTable(int type){
        DbManager dbUtils = DBUtil.getDbManager();
        try {
            // Removes every cached row of the given type. A failure is only logged and loading
            // continues.
            dbUtils.delete(MediaFileDBModel.class, WhereBuilder.b("type", "=", String.valueOf(type)));
        } catch (DbException e) {
            HikLog.errorLog(TAG, "DbException :" + e.getMessage());
        }
    }


    private void saveTable(List<MediaFileModel> list, int type){
        DbManager dbUtils = DBUtil.getDbManager();
        // Each file is saved on its own, so a failed row is logged and the rest are still saved.
        // The spinners stop once the loop ends.
        for(int i = 0; i < list.size(); i++){
            MediaFileDBModel mediaFileDBModel = new MediaFileDBModel();
            mediaFileDBModel.setFilePath(list.get(i).getPath());
            mediaFileDBModel.setThumbPath(list.get(i).getThumbPath());
            mediaFileDBModel.setGpsPath(list.get(i).getGpsPath());
            mediaFileDBModel.setStartTime(list.get(i).getStartTime());
            mediaFileDBModel.setType(type);
            mediaFileDBModel.setFileName(list.get(i).getFileName());
            try {
                dbUtils.save(mediaFileDBModel);
            } catch (DbException e) {
                HikLog.errorLog("dbUtils", "DbException :" + e.getMessage());
            }
        }
        rlFile.refreshFinish(0);
        rlFile.loadmoreFinish(0);
    }

    private void sortList(List<MediaFileModel> caches){
        // Each item's section key is its formatted day, or a fixed label for time -1 (footer) or 0
        // (unknown). The first key seen takes the next number. For example, two photos from one
        // day and one with time 0 get sections 1, 1, 2, and a later page with the same day reuses
        // 1.
        Collections.sort(caches, new YMComparator());
        for(MediaFileModel media : caches){
            String key;
            if(media.getTime() == -1){
                key=getString(R.string.load_no_more_data);
            } else if(media.getTime() == 0){
                key=getString(R.string.unknown);
            } else{
                key = FileUtil.parseTimeToYMD(media.getTime(), getString(R.string.date_format_en));
            }
            //不包含需要加入
            if(!mSectionMap.containsKey(key)){
                media.setSection(mSection);
                mSectionMap.put(key, mSection);
                mSection++;
            }else {
                media.setSection(mSectionMap.get(key));
            }
        }
    }

    public void enterEditMode(){
        // Pulling is blocked while selecting so that a refresh cannot clear the list under the
        // selection.
        gvFile.setCanPullDown(false);
        gvFile.setCanPullUp(false);
        mImageAdapter.setEditMode(true);
    }

    public void quitEditMode(){
        // 本地相册不支持下拉刷新和加载更多
        if(mActivity instanceof AlbumImageLocalActivity
                || getParentFragment() instanceof AlbumImageLocalFragment){
            gvFile.setCanPullDown(false);
            gvFile.setCanPullUp(false);
        }else {
            gvFile.setCanPullDown(true);
            // Pull-up comes back only if the last page reported more files.
            gvFile.setCanPullUp(mHasMoreFile);
        }
        mImageAdapter.setEditMode(false);
    }

    public void notifyDataSetChanged(){
        mImageAdapter.notifyDataSetChanged();
    }

    public void selectAll(){
        mImageAdapter.setSelectAll(true);
    }

    public void unSelectAll(){
        mImageAdapter.setSelectAll(false);
    }

    public List<MediaFileModel> getFileList(){
        // Returns the live list, so callers see later changes and their own changes reach the
        // adapter.
        return mFileList;
    }


    private void downloadThumbnails(){
        HikLog.infoLog("private", "downloadThumbnails mThumbIndex = " + mThumbIndex);
        // End guard: the chain stops when the index has passed the list.
        if (mThumbIndex >= mFileList.size()){
            HikLog.errorLog("private", mThumbIndex + " >= " + mFileList.size());
            return;
        }
        String thumbPath = mFileList.get(mThumbIndex).getThumbPath();
        // Items without a thumbnail path, such as the footer entry, are skipped by moving straight
        // to the next item.
        if (TextUtils.isEmpty(thumbPath)){
            downloadThumbnailsFinished();
            return;
        }
        String fileNameWithType = FileUtil.getFileNameWithType(thumbPath);
        // The cached thumbnail is named after the remote path's file name with its type, inside
        // Config.CACHE_PATH.
        final String thumbLocalPath = Config.CACHE_PATH + File.separator + fileNameWithType;
        if(FileUtil.fileExists(thumbLocalPath)){
            // 如果缩略图已存在，则跳过
            downloadThumbnailsFinished();
            return;
        }
        // Captured so that this download's callbacks can tell whether a newer page has restarted
        // the chain.
        final int generation = mThumbGeneration;
        mPrivateProtocolThread = new PrivateProtocolThread(new PrivateProtocolThread.ISocketDataListener() {
            @Override
            public void onDataReceived(byte[] data) {
                if (generation != mThumbGeneration) {
                    return;
                }
                // Incoming chunks are appended in arrival order into one buffer, which is written
                // out when the transfer finishes.
                if (null == mThumbBytes){
                    mThumbBytes = data;
                } else {
                    mThumbBytes = FileUtil.addBytes(mThumbBytes, data);
                }
            }

            @Override
            public void onDataFailed(int error) {
                if (generation != mThumbGeneration) {
                    return;
                }
                // A failed thumbnail is skipped and the chain moves on to the next item.
                downloadThumbnailsFinished();
                mThumbBytes = null;
            }

            @Override
            public void onDataFinished() {
                if (generation != mThumbGeneration) {
                    return;
                }
                // Only a non-empty buffer is written. A write error is logged, and the chain still
                // continues.
                if (null != mThumbBytes && mThumbBytes.length > 0){
                    HikLog.infoLog("private", "mThumbBytes length = " + mThumbBytes.length);
                    try {
                        FileUtil.writeBytesToFile(mThumbBytes, thumbLocalPath);
                    } catch (Exception e) {
                        HikLog.errorLog(TAG, e.getMessage());
                    }
                }
                mThumbBytes = null;
                downloadThumbnailsFinished();
            }

            @Override
            public void onDataStarted(int len) {
            }
        }, thumbPath);
        // Runs one download on the application's executor. The next item is started from this
        // download's finish or fail callback.
        MyApplication.getInstance().getSingleThreadExecutor().execute(mPrivateProtocolThread);
    }

    private void downloadThumbnailsFinished(){
        // At the last index the chain ends: the loading view is dismissed, the grid is redrawn,
        // and the index is reset. Otherwise it moves to the next item. With 3 items, indices 0 and
        // 1 move on, and index 2 equals 3 - 1 and ends the chain.
        if (mThumbIndex == mFileList.size() - 1){
            dismissLoading();
            HikLog.infoLog("private", "thumb download finished notifyDataSetChanged");
            mImageAdapter.notifyDataSetChanged();
            // 缩略图加载完成
            mThumbIndex = 0;
        } else {
            mThumbIndex++;
            HikLog.infoLog("private", "thumb download next mThumbIndex = " + mThumbIndex);
            downloadThumbnails();
        }
    }
}
