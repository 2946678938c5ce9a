/*
 * Runs the event-video album page as a container that swaps one child fragment in fl_container
 * between loading, empty, no-card, error and list views. It fetches the device's event-video list
 * either through the Calverel FileApi (new protocol) or through AmbaUtil requests answered by
 * handler messages (old protocol). showLoadingFragment starts every reload: it shows the loading
 * view and calls prepareGetFileList(0), which checks storage permission before getFileList runs.
 * Each result lands in model, and getEventVideoFileListAfter chooses the empty view, appends the
 * page to a list already on screen, or shows a new list. Deletion sends paths in batches of five,
 * each acknowledged batch triggering the next, and SD-card notifications from either protocol
 * switch to the matching view.
 */
package com.hikvision.automobile.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calverel.library.CalverelApi;
import com.calverel.library.api.FileApi;
import com.calverel.library.enums.VideoType;
import com.calverel.library.listener.CalverelResponseListener;
import com.calverel.library.listener.NotificationListener;
import com.calverel.library.model.FileModel;
import com.calverel.library.model.NotificationModel;
import com.calverel.library.model.bo.BaseBO;
import com.calverel.library.model.bo.GetMediaFileListBO;
import com.calverel.library.model.dto.DeleteFileDTO;
import com.calverel.library.model.dto.GetVideoFileListDTO;
import com.hikvision.automobile.R;
import com.hikvision.automobile.activity.AlbumVideoActivity;
import com.hikvision.automobile.activity.HikPlayActivity;
import com.hikvision.automobile.base.BaseFragment;
import com.hikvision.automobile.constant.GlobalConfiguration;
import com.hikvision.automobile.listener.AmbaListener;
import com.hikvision.automobile.model.DeviceFileModel;
import com.hikvision.automobile.model.MediaFileModel;
import com.hikvision.automobile.model.NotificationJson;
import com.hikvision.automobile.utils.AmbaUtil;
import com.hikvision.automobile.utils.FileUtil;
import com.hikvision.automobile.utils.WeakReferenceHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Both listener interfaces are registered in onViewCreated according to the protocol and removed
 * in onDestroyView; handler messages come back through IHandler.handleMessage.
 */
public class AlbumEventContainerFragment extends BaseFragment implements AmbaListener,
        WeakReferenceHandler.IHandler, NotificationListener {

    public static final String TAG = "AlbumEventContainerFragment";

    /**
     * Page index requested by prepareGetFileList, kept across the permission check so
     * checkStoragePermissionAfter can fetch that same page.
     */
    private int mIndex;

    /**
     * One-based number of the next five-path batch to send; 0 means the batch just sent was the
     * last one, which the delete success paths use to finish.
     */
    private int mDeleteCurrentPart;
    /**
     * Paths to delete, replaced on each deleteMediaFiles call and read by index while batches are
     * built.
     */
    private List<String> mUrlList;
    private final WeakReferenceHandler<AlbumEventContainerFragment> mHandler = new WeakReferenceHandler<>(this);
    /**
     * Child currently in fl_container; every show method replaces it, and
     * isAlbumEventFragmentAlive checks it to decide between appending and replacing.
     */
    private Fragment mFragment;

    /**
     * Last fetched page; set to null by the empty, no-card and error views so the next getFileList
     * call fetches again.
     */
    private DeviceFileModel model;

    //文件列表已加载时不再重新获取
    private boolean isFileLoaded = false;

    /**
     * Index returned by addNotificationListener, needed to remove the same listener in
     * onDestroyView.
     */
    private int mNotificationListenerIndex;

    public AlbumEventContainerFragment() {
        mUrlList = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, R.layout.fragment_album_container);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The protocol check here must match the one in onDestroyView so the listener that was
        // added is the one removed.
        if (CalverelApi.getInstance().isNewProtocol()) {
            mNotificationListenerIndex = CalverelApi.getInstance().addNotificationListener(this);
        } else {
            addSubscribeList();
        }
        showLoadingFragment();
    }

    /**
     * 添加通知监听
     */
    private void addSubscribeList() {
        // Message types handled in handleMessage: 1289 is the file-list reply, 2304 the delete
        // reply and 7 the SD status notification.
        final List<Integer> mSubList = new ArrayList<>();
        mSubList.add(1289);
        mSubList.add(2304);
        mSubList.add(7);
        AmbaUtil.getInstance().registerAmbaListener(TAG, mSubList, this);
    }

    /**
     * Also called by showLoadingFragment with 0, so every reload starts from the first page.
     */
    public void prepareGetFileList(int index) {
        this.mIndex = index;
        checkStoragePermission();
    }

    @Override
    protected void checkStoragePermissionAfter() {
        super.checkStoragePermissionAfter();
        // The fetch runs only once permission is granted; denial shows the empty view instead.
        getFileList(mIndex);
    }

    @Override
    protected void checkStoragePermissionDenied() {
        super.checkStoragePermissionDenied();
        showEmptyFragment();
    }

    public void setFileLoaded(boolean fileLoaded) {
        this.isFileLoaded = fileLoaded;
    }

    private void getFileList(int index) {
        // A page already on screen is kept; showLoadingFragment clears isFileLoaded, and the
        // no-card, empty and error views clear model, to force a new fetch.
        if (isFileLoaded && model != null) {
            if (isAlbumVideoActivityAlive()) {
                ((AlbumVideoActivity) mActivity).showBtnSelect();
            }
            return;
        }
        if (isAlbumVideoActivityAlive()) {
            // Only an SD status equal to "normal", ignoring case, fetches; any other status shows
            // the no-card view. If the activity is not alive, nothing is sent and the current view
            // stays.
            if ("normal".equalsIgnoreCase(GlobalConfiguration.sSDStatus)) {
                if (CalverelApi.getInstance().isNewProtocol()) {
                    getEventVideoFileList(index);
                } else {
                    // The old-protocol reply arrives later as message type 1289 in handleMessage.
                    AmbaUtil.getInstance().sendRequest(1289, String.valueOf(index), null);
                }
            } else {
                showNoCardFragment();
            }
        }
    }

    private void getEventVideoFileList(int index) {
        GetVideoFileListDTO dto = new GetVideoFileListDTO();
        dto.setChanNo(1);
        dto.setIndex(index);
        dto.setType(VideoType.EVENT_VIDEO);
        // A very wide time window so the query is bounded only by the index and the page size of
        // 20.
        dto.setStartTime("1970-01-01 00:00:00");
        dto.setStopTime("2037-12-30 00:00:00");
        dto.setPageSize(20);
        dto.setOrder(0);
        // The returned message number is tracked in mCalverelRequestList and removed again in both
        // the success and the failure callback.
        int msgNo = FileApi.getVideoFileList(dto, new CalverelResponseListener<GetMediaFileListBO>() {
            @Override
            public void onCalverelResponseSuccess(GetMediaFileListBO result) {
                // Casting to Object makes List.remove delete the message-number value rather than
                // the element at that position.
                mCalverelRequestList.remove((Object) result.getMsgNo());
                model = new DeviceFileModel();
                List<MediaFileModel> dataList = new ArrayList<>();
                model.setTotal(result.getTotalNum());
                model.setCurrIndex(result.getIndex());
                if (result.getFileList() != null) {
                    for (int i = 0; i < result.getFileList().size(); i++) {
                        FileModel fileModel = result.getFileList().get(i);
                        MediaFileModel mediaFileModel = new MediaFileModel();
                        mediaFileModel.setPath(fileModel.getFilePath());
                        mediaFileModel.setThumbPath(fileModel.getThumbPath());
                        mediaFileModel.setGpsPath(fileModel.getGPSPath());
                        mediaFileModel.setFileName(FileUtil.getFileNameWithType(fileModel.getFilePath()));
                        mediaFileModel.setStartTime(fileModel.getStartTime());
                        mediaFileModel.setTime(FileUtil.parseYMDToTime(fileModel.getStartTime()));
                        mediaFileModel.setDuration(fileModel.getDuration());
                        mediaFileModel.setFileSize(fileModel.getFileSize());
                        // Time-lapse files get file type 9; other files keep MediaFileModel's
                        // default type.
                        if (VideoType.TIME_LAPSE_VIDEO.equals(fileModel.getVideoType())) {
                            mediaFileModel.setFileType(9);
                        }
                        dataList.add(mediaFileModel);
                    }
                }
                model.setFileList(dataList);
                // The previous model is replaced whole before the view is chosen;
                // getEventVideoFileListAfter checks isAlive itself.
                getEventVideoFileListAfter();
            }

            @Override
            public void onCalverelResponseFailure(BaseBO baseBO) {
                mCalverelRequestList.remove((Object) baseBO.getMsgNo());
                if (!isAlive())
                    return;
                showToastFailure(mActivity, baseBO.getErrorMsg());
                showErrorFragment();
            }
        });
        mCalverelRequestList.add(msgNo);
    }

    private void getEventVideoFileListAfter() {
        if (!isAlive())
            return;

        // A total of 0 shows the empty view. Otherwise, when an AlbumEventFragment is already
        // shown, the page is appended through addEventFiles; from any other view a new list
        // fragment is built from model.
        if (model.getTotal() == 0) {
            showEmptyFragment();
        } else {
            if (isAlbumEventFragmentAlive()) {
                isFileLoaded = true;
                ((AlbumEventFragment) mFragment).addEventFiles(model);
            } else {
                showNormalFragment(model);
            }
        }
    }

    @Override
    public void findView(View view) {

    }

    @Override
    public void initView(View view) {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Mirrors the registration branch in onViewCreated.
        if (CalverelApi.getInstance().isNewProtocol()) {
            CalverelApi.getInstance().removeNotificationListener(mNotificationListenerIndex);
        } else {
            AmbaUtil.getInstance().removeAmbaListener(TAG);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // REQUEST_CODE_PLAY with RESULT_OK reloads the list from the first page.
        if (requestCode == HikPlayActivity.REQUEST_CODE_PLAY && Activity.RESULT_OK == resultCode) {
            showLoadingFragment();
        }
    }

    /* ================================ delete file relative ================================ */
    public void deleteMediaFiles(List<String> deleteList) {
        //处理要删除的文件相关
        mUrlList = deleteList;
        // Progress dialog with a 30000 ms limit and the delete_failed text; the batches below run
        // while it is shown.
        showCustomProgressDialog(getString(R.string.file_deleting), 30000,
                false, getString(R.string.delete_failed));
        // Batches start at 1 so the first slice begins at index 0.
        mDeleteCurrentPart = 1;
        deleteFileInMultiPart();
    }

    private void deleteFileInMultiPart() {
        List<String> urlList = new ArrayList<>();
        // Example with 12 paths: part 1 sends indices 0–4 and becomes 2, part 2 sends 5–9 and
        // becomes 3, and part 3 (15 ≥ 12) sends 10–11 as the last batch. With exactly 10 paths,
        // part 2 is the last batch. An empty list sends one empty batch as the last.
        if (mDeleteCurrentPart * 5 >= mUrlList.size()) {//最后一部分
            //组装删除列表
            for (int i = (mDeleteCurrentPart - 1) * 5; i < mUrlList.size(); i++) {
                urlList.add(mUrlList.get(i));
            }
            if (CalverelApi.getInstance().isNewProtocol()) {
                deleteDeviceFile(urlList);
            } else {
                AmbaUtil.getInstance().sendRequestForDeleteFile(urlList);
            }
            // Reset right after the last batch is sent, so its reply is treated as the end of the
            // deletion.
            mDeleteCurrentPart = 0;
        } else {  //多次删除
            //组装删除列表
            for (int i = (mDeleteCurrentPart - 1) * 5; i < mDeleteCurrentPart * 5 ; i++) {
                urlList.add(mUrlList.get(i));
            }
            if (CalverelApi.getInstance().isNewProtocol()) {
                deleteDeviceFile(urlList);
            } else {
                AmbaUtil.getInstance().sendRequestForDeleteFile(urlList);
            }
            // Advanced only after sending; the next batch goes out only when this one is
            // acknowledged.
            mDeleteCurrentPart++;
        }
    }

    /**
     * New-protocol delete of one batch. On failure only a toast is shown; no further batch is sent
     * and the dialog is not dismissed here.
     */
    private void deleteDeviceFile(List<String> urlList) {
        DeleteFileDTO dto = new DeleteFileDTO();
        dto.setFileList(urlList);
        FileApi.deleteFile(dto, new CalverelResponseListener<BaseBO>() {
            @Override
            public void onCalverelResponseSuccess(BaseBO result) {
                deleteFileSuccess();
            }

            @Override
            public void onCalverelResponseFailure(BaseBO baseBO) {
                showToastFailure(mActivity, baseBO.getErrorMsg());
            }
        });
    }

    private void deleteFileSuccess() {
        // 0 means the acknowledged batch was the last; otherwise the next batch is sent.
        if (mDeleteCurrentPart == 0) {
            //重新获取设备文件（fragment显示loading），并提示删除结果。
            dismissCustomDialog();
            if (isAlbumVideoActivityAlive()) {
                ((AlbumVideoActivity) mActivity).quitEditMode();
            }
            // The success toast and the reload happen only while this page is visible to the user.
            if (getUserVisibleHint()) {
                showToastSuccess(mActivity, getString(R.string.delete_video_success));
                showLoadingFragment();
            }
        } else {
            deleteFileInMultiPart();
        }
    }

    /* ================================ show fragment relative ================================ */
    private void showLoadingFragment() {
        // Cleared before fetching so getFileList does not return early with the old page.
        isFileLoaded = false;
        mFragment = new AlbumLoadingFragment();
        // commitAllowingStateLoss lets the swap run from asynchronous callbacks even after the
        // fragment state has been saved.
        getChildFragmentManager().beginTransaction().replace(R.id.fl_container, mFragment, mFragment.getClass().getSimpleName()).commitAllowingStateLoss();
        prepareGetFileList(0);
    }

    private void showEmptyFragment() {
        // Clearing model here makes the next getFileList call fetch instead of reusing the old
        // page.
        model = null;
        if (isAlbumVideoActivityAlive()) {
            ((AlbumVideoActivity) mActivity).quitEditMode();
            ((AlbumVideoActivity) mActivity).hideBtnSelect();
        }
        Bundle bundle = new Bundle();
        bundle.putInt("param_type", AlbumEmptyFragment.PARAM_TYPE_EVENT);
        mFragment = new AlbumEmptyFragment();
        mFragment.setArguments(bundle);
        getChildFragmentManager().beginTransaction().replace(R.id.fl_container, mFragment, mFragment.getClass().getSimpleName()).commitAllowingStateLoss();
    }

    private void showNoCardFragment() {
        model = null;
        if (isAlbumVideoActivityAlive()) {
            ((AlbumVideoActivity) mActivity).quitEditMode();
            ((AlbumVideoActivity) mActivity).hideBtnSelect();
        }
        Bundle bundle = new Bundle();
        bundle.putInt("param_type", AlbumNoCardFragment.PARAM_TYPE_VIDEO);
        mFragment = new AlbumNoCardFragment();
        mFragment.setArguments(bundle);
        getChildFragmentManager().beginTransaction().replace(R.id.fl_container, mFragment, mFragment.getClass().getSimpleName()).commitAllowingStateLoss();
    }

    private void showErrorFragment() {
        model = null;
        if (isAlbumVideoActivityAlive()) {
            ((AlbumVideoActivity) mActivity).quitEditMode();
            ((AlbumVideoActivity) mActivity).hideBtnSelect();
        }
        Bundle bundle = new Bundle();
        bundle.putInt("param_type", AlbumErrorFragment.PARAM_TYPE_EVENT);
        mFragment = new AlbumErrorFragment();
        mFragment.setArguments(bundle);
        getChildFragmentManager().beginTransaction().replace(R.id.fl_container, mFragment, mFragment.getClass().getSimpleName()).commitAllowingStateLoss();
    }

    private void showNormalFragment(DeviceFileModel model) {
        // Marks the list as loaded, so later getFileList calls only show the select button until a
        // reload clears the flag.
        isFileLoaded = true;
        if (isAlbumVideoActivityAlive()) {
            ((AlbumVideoActivity) mActivity).showBtnSelect();
        }
        mFragment = new AlbumEventFragment();
        Bundle bundle = new Bundle();
        // The page goes to the list fragment as a Serializable argument under "param_event_list".
        bundle.putSerializable("param_event_list", model);
        mFragment.setArguments(bundle);
        getChildFragmentManager().beginTransaction().replace(R.id.fl_container, mFragment, mFragment.getClass().getSimpleName()).commitAllowingStateLoss();
    }

    public Fragment getChildFragment() {
        return mFragment;
    }

    @Override
    public void receiverMessage(int type, String message) {
        // Wraps each AMBA callback in a Message so handleMessage runs on mHandler's looper rather
        // than on the caller's thread.
        Message msg = Message.obtain();
        msg.what = type;
        msg.obj = message;
        mHandler.sendMessage(msg);
    }

    @Override
    public void handleMessage(Message msg) {
        final int type = msg.what;
        // A null payload becomes an empty string before it is checked by preHandleMessage.
        final String message = msg.obj == null ? "" : msg.obj.toString();
        boolean isSuccess = preHandleMessage(message);
        // When preHandleMessage reports failure, only the list reply (1289) changes the view, to
        // the error page; failed delete or SD messages are ignored.
        if (!isSuccess) {
            switch (type) {
                case 1289:
                    showErrorFragment();
                    break;
            }
            return;
        }

        switch (type) {
            case 1289:
                // The old-protocol list is parsed with the event type and then follows the same
                // path as the new-protocol result.
                model = AmbaUtil.getInstance().getDeviceFileList(message, AmbaUtil.getInstance().getEventType());
                getEventVideoFileListAfter();
                break;
            case 2304:
                // Same batch logic as deleteFileSuccess, for old-protocol delete replies.
                if (0 == mDeleteCurrentPart) {
                    //重新获取设备文件（fragment显示loading），并提示删除结果。
                    dismissCustomDialog();
                    if (isAlbumVideoActivityAlive()) {
                        ((AlbumVideoActivity) mActivity).quitEditMode();
                    }
                    if (getUserVisibleHint()) {
                        showToastSuccess(mActivity, getString(R.string.delete_video_success));
                        showLoadingFragment();
                    }
                } else {
                    deleteFileInMultiPart();
                }
                break;
            case 7:  //sd卡状态改变
                NotificationJson json = AmbaUtil.getNotificationJSON(message);
                // Removal or a card error shows no-card, insertion reloads, and a finished format
                // shows the empty view; other types are ignored.
                if ("SD_rm".equalsIgnoreCase(json.getType())) { //拔出
                    showNoCardFragment();
                } else if (AmbaUtil.isCardError(json.getType())) { //读卡异常
                    showNoCardFragment();
                } else if ("SD_insert".equalsIgnoreCase(json.getType())) { //插入SD
                    showLoadingFragment();
                } else if ("format_success".equalsIgnoreCase(json.getType())) { //格式化结束
                    showEmptyFragment();
                }
                break;
        }
    }

    @Override
    public void onNotificationArrive(NotificationModel model) {
        // New-protocol SD events; unlike the old protocol, a format reloads through the loading
        // view instead of showing the empty view directly.
        if ("SDRemove".equalsIgnoreCase(model.getType())) { //拔出
            showNoCardFragment();
        } else if ("SDInsert".equalsIgnoreCase(model.getType())) { //插入SD
            showLoadingFragment();
        } else if ("SDErr".equalsIgnoreCase(model.getType())) { //读卡异常
            showNoCardFragment();
        } else if ("sdFormat".equalsIgnoreCase(model.getType())) { // 存储设备格式化
            showLoadingFragment();
        }
    }

    /*================================ Fragment active relative ================================*/
    private boolean isAlbumEventFragmentAlive() {
        // True only when mFragment is an AlbumEventFragment that the base class considers alive;
        // it then receives appended pages.
        return isChildFragmentAlive(mFragment, AlbumEventFragment.class);
    }

    private boolean isAlbumVideoActivityAlive() {
        // Guards every cast of mActivity to AlbumVideoActivity.
        return isParentActivityAlive(mActivity, AlbumVideoActivity.class);
    }
}
