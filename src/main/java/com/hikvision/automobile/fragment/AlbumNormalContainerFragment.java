/*
 * Hosts one child fragment at a time in fl_container (loading, empty, no-card, error or the normal
 * video list) and swaps them as the device's normal video list is fetched, deleted or changed by
 * SD card events. Each device call goes one of two ways, chosen by CalverelApi.isNewProtocol():
 * FileApi requests with callbacks, or AmbaUtil requests whose replies arrive as message ids 1288,
 * 2304 and 7 and are replayed through mHandler. Loading runs prepareGetFileList, the storage
 * permission check and getFileList, then getNormalVideoFileListAfter, which picks the child to
 * show. Deletion sends the chosen paths in chunks of five, sends each next chunk only after the
 * previous one succeeds, and reloads from index 0 once the last chunk succeeds.
 */
package com.hikvision.automobile.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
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

public class AlbumNormalContainerFragment extends BaseFragment implements AmbaListener, WeakReferenceHandler.IHandler, NotificationListener {
    public static final String TAG = "AlbumNormalContainerFragment";
    /**
     * Old-protocol replies reach receiverMessage and are posted through this handler, so
     * handleMessage runs them later from its queue instead of on the caller's thread.
     */
    private final WeakReferenceHandler<AlbumNormalContainerFragment> mHandler = new WeakReferenceHandler<>(this);
    /**
     * Index stored by prepareGetFileList; the permission callback reads it, so it must be set
     * before checkStoragePermission runs.
     */
    private int mIndex;
    /**
     * Last fetched list; set to null by the empty, no-card and error screens so that getFileList
     * fetches again.
     */
    private DeviceFileModel model;
    /**
     * Child currently placed in fl_container; each show method replaces it, and
     * isAlbumNormalFragmentAlive checks its type.
     */
    private Fragment mFragment;
    /**
     * True while a list is shown; together with a non-null model it lets getFileList skip the
     * request.
     */
    private boolean isFileLoaded = false;
    private List<String> mUrlList = new ArrayList<>();
    /**
     * Number of the next five-path chunk to send, starting at 1; 0 means the final chunk has been
     * sent, so the next success ends the deletion.
     */
    private int mDeleteCurrentPart;
    /**
     * Id returned by addNotificationListener, kept so that onDestroyView can remove the same
     * listener.
     */
    private int mNotificationListenerIndex;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, R.layout.fragment_album_container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registration here is paired with removal in onDestroyView, and both use the same
        // protocol check.
        if (CalverelApi.getInstance().isNewProtocol()) {
            mNotificationListenerIndex = CalverelApi.getInstance().addNotificationListener(this);
        } else {
            addSubscribeList();
        }
        // Shows only the spinner; the first fetch starts when some caller invokes
        // prepareGetFileList.
        showLoadingFragmentWithoutRequest();
    }

    @Override
    public void initView(View view) {
        // do nothing
    }

    @Override
    public void findView(View view) {

    }

    private void addSubscribeList() {
        // Ids this fragment handles from AmbaUtil: 1288 is the file list reply, 2304 the delete
        // reply, and 7 the notifications that handleMessage reads as card events.
        List<Integer> sSubscribeList = new ArrayList<>();
        sSubscribeList.add(1288);
        sSubscribeList.add(2304);
        sSubscribeList.add(7);
        AmbaUtil.getInstance().registerAmbaListener(TAG, sSubscribeList, this);
    }

    /**
     * Entry point for loading: the index is kept, then the storage permission check calls
     * checkStoragePermissionAfter to fetch, or checkStoragePermissionDenied to show the empty
     * screen.
     */
    public void prepareGetFileList(int index) {
        mIndex = index;
        checkStoragePermission();
    }

    @Override
    protected void checkStoragePermissionAfter() {
        super.checkStoragePermissionAfter();
        getFileList(mIndex);
    }

    @Override
    protected void checkStoragePermissionDenied() {
        super.checkStoragePermissionDenied();
        showEmptyFragment();
    }

    /**
     * Lets outside code clear the flag to force the next getFileList to fetch, or set it to skip
     * the fetch.
     */
    public void setFileLoaded(boolean fileLoaded) {
        isFileLoaded = fileLoaded;
    }

    private void getFileList(int index) {
        // Skips the request when a list is already showing and only restores the select button.
        // showLoadingFragment clears isFileLoaded, and the no-card, empty and error paths null the
        // model, so both of those force a new fetch.
        if (isFileLoaded && model != null) {
            if (isAlbumVideoActivityAlive()) {
                ((AlbumVideoActivity)mActivity).showBtnSelect();
            }
            return;
        }
        // When AlbumVideoActivity is not alive, nothing is requested and the current child stays
        // as it is.
        if (isAlbumVideoActivityAlive()) {
            if ("normal".equalsIgnoreCase(GlobalConfiguration.sSDStatus)) {
                if (CalverelApi.getInstance().isNewProtocol()) {
                    getNormalVideoFileList(index);
                } else {
                    // The old-protocol reply comes back as message 1288 and is handled in
                    // handleMessage.
                    AmbaUtil.getInstance().sendRequest(1288, String.valueOf(index), null);
                }
            } else {
                showNoCardFragment();
            }
        }
    }

    private void getNormalVideoFileList(int index) {
        // Asks for channel 1 normal videos over a wide start/stop range, with a page size of 20
        // and the given index; showLoadingFragment always passes 0.
        GetVideoFileListDTO getVideoFileListDTO = new GetVideoFileListDTO();
        getVideoFileListDTO.setChanNo(1);
        getVideoFileListDTO.setIndex(index);
        getVideoFileListDTO.setType(VideoType.NORMAL_VIDEO);
        getVideoFileListDTO.setStartTime("1970-01-01 00:00:00");
        getVideoFileListDTO.setStopTime("2037-12-30 00:00:00");
        getVideoFileListDTO.setPageSize(20);
        getVideoFileListDTO.setOrder(0);

        int msgNo = FileApi.getVideoFileList(getVideoFileListDTO, new CalverelResponseListener<GetMediaFileListBO>() {
            @Override
            public void onCalverelResponseSuccess(GetMediaFileListBO getMediaFileListBO) {
                // The cast to Integer makes List.remove(Object) drop the matching message number
                // instead of removing by position.
                mCalverelRequestList.remove((Integer) getMediaFileListBO.getMsgNo());
                // A new model is built on every success and replaces the old one, even if the
                // fragment is no longer alive; the alive check comes later, in
                // getNormalVideoFileListAfter.
                model = new DeviceFileModel();
                List<MediaFileModel> fileLists = new ArrayList<>();
                model.setTotal(getMediaFileListBO.getTotalNum());
                model.setCurrIndex(getMediaFileListBO.getIndex());

                if (getMediaFileListBO.getFileList() != null) {
                    for (int i = 0; i < getMediaFileListBO.getFileList().size(); i++) {
                        FileModel fileModel = getMediaFileListBO.getFileList().get(i);
                        MediaFileModel mediaFileModel = new MediaFileModel();
                        mediaFileModel.setPath(fileModel.getFilePath());
                        mediaFileModel.setThumbPath(fileModel.getThumbPath());
                        mediaFileModel.setGpsPath(fileModel.getGPSPath());
                        mediaFileModel.setFileName(FileUtil.getFileNameWithType(fileModel.getFilePath()));
                        mediaFileModel.setStartTime(fileModel.getStartTime());
                        mediaFileModel.setTime(FileUtil.parseYMDToTime(fileModel.getStartTime()));
                        mediaFileModel.setDuration(fileModel.getDuration());
                        mediaFileModel.setFileSize(fileModel.getFileSize());
                        // Only time-lapse entries get file type 9; every other entry keeps the
                        // MediaFileModel default.
                        if (VideoType.TIME_LAPSE_VIDEO.equals(fileModel.getVideoType())) {
                            mediaFileModel.setFileType(9);
                        }
                        fileLists.add(mediaFileModel);
                    }
                }
                model.setFileList(fileLists);
                getNormalVideoFileListAfter();
            }

            @Override
            public void onCalverelResponseFailure(BaseBO baseBO) {
                mCalverelRequestList.remove((Integer) baseBO.getMsgNo());
                // Once the fragment is detached, the request is still taken off the list, but
                // nothing is shown.
                if (!isAlive()) {
                    return;
                }
                showToastFailure(mActivity, baseBO.getErrorMsg());
                showErrorFragment();
            }
        });
        // Recorded after the call returns, so the callbacks above can remove the same number once
        // the reply arrives.
        mCalverelRequestList.add(msgNo);
    }

    /**
     * Shared by both protocols after model is set; a zero total shows the empty screen, a live
     * list fragment gets the new files appended through addNormalFiles, and anything else is
     * replaced by a new list fragment.
     */
    private void getNormalVideoFileListAfter() {
        if (!isAlive()) {
            return;
        }
        if (model.getTotal() == 0) {
            showEmptyFragment();
        } else if (isAlbumNormalFragmentAlive()) {
            isFileLoaded = true;
            ((AlbumNormalFragment)mFragment).addNormalFiles(model);
        } else {
            showNormalFragment(model);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (CalverelApi.getInstance().isNewProtocol()) {
            CalverelApi.getInstance().removeNotificationListener(mNotificationListenerIndex);
        } else {
            AmbaUtil.getInstance().removeAmbaListener(TAG);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent input) {
        super.onActivityResult(requestCode, resultCode, input);
        // A successful return from playback reloads the list from index 0.
        if (requestCode == HikPlayActivity.REQUEST_CODE_PLAY){
            if (resultCode == Activity.RESULT_OK){
                showLoadingFragment();
            }
        }
    }

    /**
     * The progress dialog gets 60 * 500, which evaluates to 30000, as its second argument; the
     * part counter restarts at 1 so the first chunk covers paths 0 to 4.
     */
    public void deleteMediaFiles(List<String> urlList) {
        mUrlList = urlList;
        showCustomProgressDialog(getString(R.string.file_deleting), 60 * 500, false, getString(R.string.delete_failed));
        mDeleteCurrentPart = 1;
        deleteFileInMultiPart();
    }

    /**
     * Example with 12 paths: part 1 sends 0 to 4 (5 < 12) and becomes 2; part 2 sends 5 to 9 and
     * becomes 3; part 3 sends 10 and 11 (15 >= 12) and becomes 0. With 10 paths, part 2 already
     * hits 10 >= 10 and is the last. An empty list sends one empty request and sets the part to 0.
     */
    private void deleteFileInMultiPart() {
        List<String> sendUrlList = new ArrayList<>();
        if (mDeleteCurrentPart * 5 >= mUrlList.size()) {
            for (int i = (mDeleteCurrentPart - 1) * 5;
                 i < mUrlList.size(); i++) {
                sendUrlList.add(mUrlList.get(i));
            }
            if (CalverelApi.getInstance().isNewProtocol()) {
                deleteDeviceFile(sendUrlList);
            } else {
                AmbaUtil.getInstance().sendRequestForDeleteFile(sendUrlList);
            }
            // Set to 0 when the request is sent, not when it succeeds, so the next success reply
            // is read as the end of the deletion.
            mDeleteCurrentPart = 0;
        } else {
            for (int i = (mDeleteCurrentPart - 1) * 5;
                 i < mDeleteCurrentPart * 5; i++) {
                sendUrlList.add(mUrlList.get(i));
            }
            if (CalverelApi.getInstance().isNewProtocol()) {
                deleteDeviceFile(sendUrlList);
            } else {
                AmbaUtil.getInstance().sendRequestForDeleteFile(sendUrlList);
            }
            mDeleteCurrentPart++;
        }
    }

    private void deleteDeviceFile(List<String> urlList) {
        DeleteFileDTO deleteFileDTO = new DeleteFileDTO();
        deleteFileDTO.setFileList(urlList);
        // A failure only shows the device's error message; no further chunk is sent because only
        // deleteFileSuccess advances.
        FileApi.deleteFile(deleteFileDTO, new CalverelResponseListener<BaseBO>() {
            @Override
            public void onCalverelResponseSuccess(BaseBO baseBO) {
                deleteFileSuccess();
            }

            @Override
            public void onCalverelResponseFailure(BaseBO baseBO) {
                showToastFailure(mActivity, baseBO.getErrorMsg());
            }
        });
    }

    /**
     * New-protocol counterpart of case 2304 in handleMessage: it either finishes (closing the
     * dialog, leaving edit mode and reloading if visible) or sends the next chunk.
     */
    private void deleteFileSuccess() {
        if (mDeleteCurrentPart == 0) { // 删除完成
            dismissCustomDialog();
            if (isAlbumVideoActivityAlive()) {
                ((AlbumVideoActivity)mActivity).quitEditMode();
            }
            // The success toast and the reload happen only while this fragment is marked visible
            // to the user.
            if (getUserVisibleHint()) {
                showToastSuccess(mActivity, getString(R.string.delete_video_success));
                showLoadingFragment();
            }
        } else {
            deleteFileInMultiPart();
        }
    }

    /**
     * 显示loading
     */
    private void showLoadingFragmentWithoutRequest() {
        isFileLoaded = false;
        mFragment = new AlbumLoadingFragment();
        // commitAllowingStateLoss lets the swap happen even after the state is saved, for example
        // when a reply arrives while the activity is stopped; such a swap may be lost if the state
        // is restored.
        getChildFragmentManager().beginTransaction()
                .replace(R.id.fl_container, mFragment, mFragment.getClass().getSimpleName())
                .commitAllowingStateLoss();
    }

    /**
     * 显示loading
     */
    private void showLoadingFragment() {
        isFileLoaded = false;
        mFragment = new AlbumLoadingFragment();
        getChildFragmentManager().beginTransaction()
                .replace(R.id.fl_container, mFragment, mFragment.getClass().getSimpleName())
                .commitAllowingStateLoss();
        // Unlike showLoadingFragmentWithoutRequest, this also starts a fetch from index 0; because
        // isFileLoaded was just cleared, getFileList will not skip it.
        prepareGetFileList(0);
    }

    /**
     * 显示空列表
     */
    private void showEmptyFragment() {
        model = null;
        // Empty, no-card and error screens all leave edit mode and hide the select button, since
        // there is nothing to select.
        if (isAlbumVideoActivityAlive()) {
            ((AlbumVideoActivity)mActivity).quitEditMode();
            ((AlbumVideoActivity)mActivity).hideBtnSelect();
        }
        Bundle bundle = new Bundle();
        bundle.putInt("param_type", AlbumEmptyFragment.PARAM_TYPE_NORMAL);
        mFragment = new AlbumEmptyFragment();
        mFragment.setArguments(bundle);
        getChildFragmentManager().beginTransaction()
                .replace(R.id.fl_container, mFragment, mFragment.getClass().getSimpleName())
                .commitAllowingStateLoss();
    }

    /**
     * 显示无内存卡
     */
    private void showNoCardFragment() {
        model = null;
        if (isAlbumVideoActivityAlive()) {
            ((AlbumVideoActivity)mActivity).quitEditMode();
            ((AlbumVideoActivity)mActivity).hideBtnSelect();
        }
        Bundle bundle = new Bundle();
        bundle.putInt("param_type", AlbumNoCardFragment.PARAM_TYPE_VIDEO);
        mFragment = new AlbumNoCardFragment();
        mFragment.setArguments(bundle);
        getChildFragmentManager().beginTransaction()
                .replace(R.id.fl_container, mFragment, mFragment.getClass().getSimpleName())
                .commitAllowingStateLoss();
    }

    /**
     * 显示错误界面
     */
    private void showErrorFragment() {
        model = null;
        if (isAlbumVideoActivityAlive()) {
            ((AlbumVideoActivity)mActivity).quitEditMode();
            ((AlbumVideoActivity)mActivity).hideBtnSelect();
        }
        Bundle bundle = new Bundle();
        bundle.putInt("param_type", AlbumErrorFragment.PARAM_TYPE_NORMAL);
        mFragment = new AlbumErrorFragment();
        mFragment.setArguments(bundle);
        getChildFragmentManager().beginTransaction()
                .replace(R.id.fl_container, mFragment, mFragment.getClass().getSimpleName())
                .commitAllowingStateLoss();
    }

    /**
     * 显示普通列表
     *
     * @param model
     */
    private void showNormalFragment(DeviceFileModel model) {
        // Set before the swap so that a later getFileList with the same model only restores the
        // select button.
        isFileLoaded = true;
        if (isAlbumVideoActivityAlive()) {
            ((AlbumVideoActivity)mActivity).showBtnSelect();
        }
        mFragment = new AlbumNormalFragment();
        Bundle bundle = new Bundle();
        // The whole model goes to the new list fragment as a Serializable argument.
        bundle.putSerializable("param_normal_list", model);
        mFragment.setArguments(bundle);
        getChildFragmentManager().beginTransaction()
                .replace(R.id.fl_container, mFragment, mFragment.getClass().getSimpleName())
                .commitAllowingStateLoss();
    }

    /**
     * Exposes the current child so callers can check its type or act on it.
     */
    public Fragment getChildFragment() {
        return mFragment;
    }

    @Override
    public void receiverMessage(int msgId, String message) {
        Message msg = Message.obtain();
        msg.what = msgId;
        msg.obj = message;
        mHandler.sendMessage(msg);
    }

    @Override
    public void handleMessage(Message msg) {
        int msgId = msg.what;
        // A null payload becomes an empty string, so preHandleMessage and the parsers never get
        // null.
        String message = msg.obj == null ? "" : msg.obj.toString();
        // When preHandleMessage rejects the reply, only a list reply (1288) changes the screen, to
        // the error screen; rejected delete or notification replies are dropped.
        if (!preHandleMessage(message)) {
            if (1288 == msgId) {
                showErrorFragment();
            }
            return;
        }
        switch (msgId) {
            case 2304:
                // Same chunk logic as deleteFileSuccess, used for old-protocol delete replies.
                if (mDeleteCurrentPart == 0) { // 删除完成
                    dismissCustomDialog();
                    if (isAlbumVideoActivityAlive()) {
                        ((AlbumVideoActivity)mActivity).quitEditMode();
                    }
                    if (getUserVisibleHint()) {
                        showToastSuccess(mActivity, getString(R.string.delete_video_success));
                        showLoadingFragment();
                    }
                } else {
                    deleteFileInMultiPart();
                }
                break;
            case 1288:
                // Parses the reply text with AmbaUtil's normal-type filter, then goes through the
                // same screen choice as the new protocol.
                model = AmbaUtil.getInstance().getDeviceFileList(message, AmbaUtil.getInstance().getNormalType());
                getNormalVideoFileListAfter();
                break;
            case 7:
                NotificationJson json = AmbaUtil.getNotificationJSON(message);
                // A removed or faulty card shows the no-card screen, an inserted card reloads, a
                // successful format shows the empty list directly without a request, and a format
                // error leaves the screen unchanged.
                if ("SD_rm".equalsIgnoreCase(json.getType())) {
                    showNoCardFragment();
                } else if (AmbaUtil.isCardError(json.getType())) {
                    showNoCardFragment();
                } else if ("SD_insert".equalsIgnoreCase(json.getType())) {
                    showLoadingFragment();
                } else if ("format_success".equalsIgnoreCase(json.getType())) {
                    showEmptyFragment();
                } else if ("format_error".equalsIgnoreCase(json.getType())) {
                    // 不处理
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onNotificationArrive(NotificationModel notificationModel) {
        if ("SDRemove".equalsIgnoreCase(notificationModel.getType())) {
            showNoCardFragment();
        } else if ("SDInsert".equalsIgnoreCase(notificationModel.getType())) {
            showLoadingFragment();
        } else if ("SDErr".equalsIgnoreCase(notificationModel.getType())) {
            showNoCardFragment();
        } else if ("sdFormat".equalsIgnoreCase(notificationModel.getType())) {
            showLoadingFragment();
        }
    }

    private boolean isAlbumNormalFragmentAlive() {
        // Guards the cast in getNormalVideoFileListAfter, so files are only appended to a list
        // fragment that is still in place.
        return isChildFragmentAlive(mFragment, AlbumNormalFragment.class);
    }

    private boolean isAlbumVideoActivityAlive() {
        // Guards every cast of mActivity to AlbumVideoActivity in this fragment.
        return isParentActivityAlive(mActivity, AlbumVideoActivity.class);
    }
}
