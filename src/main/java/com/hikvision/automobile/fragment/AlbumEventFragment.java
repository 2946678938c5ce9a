/*
 * Shows event videos in a sticky-header grid, page by page, and supports pull-down refresh and
 * pull-up load-more. Pages arrive through addEventFiles, first from the fragment arguments, and
 * are merged into one shared list, sorted and grouped into day sections. In the device album,
 * pull-down and pull-up ask the parent container to fetch from an offset that steps by 20, and
 * each page is mirrored into a database table of type 2. When playback uses the private protocol,
 * a callback chain downloads missing thumbnails one at a time, and a generation counter silences
 * chains that have been replaced.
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
import com.hikvision.automobile.activity.AlbumVideoActivity;
import com.hikvision.automobile.activity.AlbumVideoLocalActivity;
import com.hikvision.automobile.activity.HikPlayActivity;
import com.hikvision.automobile.adapter.AlbumVideoAdapter;
import com.hikvision.automobile.base.BaseFragment;
import com.hikvision.automobile.constant.Config;
import com.hikvision.automobile.constant.GlobalConfiguration;
import com.hikvision.automobile.model.DeviceFileModel;
import com.hikvision.automobile.model.MediaFileDBModel;
import com.hikvision.automobile.model.MediaFileModel;
import com.hikvision.automobile.support.AlbumVideoLocalFragment;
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

/**
 * Event based video file display. Supports pull-down to refresh and pull-up to load more.
 */
public class AlbumEventFragment extends BaseFragment {

	public static final String TAG = "AlbumEventFragment";
	public static final String PARAM_EVENT_LIST = "param_event_list";
	private StickyGridHeadersGridView gvFile;
	private PullToRefreshLayout rlFile;
	private AlbumVideoAdapter mVideoAdapter;
	/**
	 * The adapter holds this same instance, so the list is only cleared and refilled in place,
	 * never reassigned. getFileList also exposes it to callers.
	 */
	private List<MediaFileModel> mFileList = new ArrayList<MediaFileModel>();
	/**
	 * Offset of the newest requested page; it moves in steps of 20 and goes back to 0 on refresh.
	 */
	private int mIndexFile;
	private int mTotal;
	private boolean mHasMoreFile = false;

	/**
	 * Next section number to hand out. It and mSectionMap are never reset here, so a day keeps the
	 * same section number across pages and refreshes.
	 */
	private int mSection = 1;
	private Map<String, Integer> mSectionMap = new HashMap<>();

	private PrivateProtocolThread mPrivateProtocolThread = null;
	/**
	 * mThumbBytes gathers the chunks of the current thumbnail, and mThumbIndex is the chain's
	 * position in mFileList. Raising mThumbGeneration makes every callback from an older chain
	 * return early.
	 */
	private byte[] mThumbBytes = null;
	private int mThumbIndex = 0;
	private int mThumbGeneration = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Delegate
		return super.onCreateView(inflater, container, R.layout.fragment_album_video);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Resets the list and the offset before a new adapter is bound to the same list.
		mFileList.clear();
		mIndexFile = 0;
		mVideoAdapter = new AlbumVideoAdapter(mActivity, mFileList);
		gvFile.setAdapter(mVideoAdapter);

		// Set event list when created
		addEventFiles((DeviceFileModel) getArguments().getSerializable(PARAM_EVENT_LIST));
	}

	@Override
	public void findView(View view) {
		gvFile = (StickyGridHeadersGridView) view.findViewById(R.id.file_grid_view);
		rlFile = (PullToRefreshLayout) view.findViewById(R.id.file_refresh_layout);
		rlFile.setOnRefreshListener(new RefreshListener() {

			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				// In the device album a refresh empties the grid and asks the parent for page 0.
				// In the local album the activity reloads instead.
				if (isAlbumVideoActivityAlive()) {
					mIndexFile = 0;
					mFileList.clear();
					mVideoAdapter.notifyDataSetChanged();
					// The running thumbnail chain stops; it must not read the emptied list.
					mThumbGeneration++;
					if (isParentFragmentAlive(getParentFragment(), AlbumEventContainerFragment.class)) {
						((AlbumEventContainerFragment) getParentFragment()).setFileLoaded(false);
						((AlbumEventContainerFragment) getParentFragment()).prepareGetFileList(mIndexFile);
					}
				} else if (isParentActivityAlive(mActivity, AlbumVideoLocalActivity.class)
						|| deepFindFragment(mActivity.getSupportFragmentManager(), AlbumVideoLocalFragment.class) != null) {
					((AlbumVideoLocalActivity) mActivity).prepareLoadLocalFiles();
				}
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				if (mActivity instanceof AlbumVideoActivity) {
					// For example, with mTotal 45 and the offset at 20, 45 > 40 moves the offset
					// to 40. At 40, 45 > 60 fails, so the spinners are stopped and nothing is
					// fetched.
					if (mTotal > mIndexFile + 20) {
						mIndexFile += 20;
						if (isParentFragmentAlive(getParentFragment(), AlbumEventContainerFragment.class)) {
							((AlbumEventContainerFragment) getParentFragment()).setFileLoaded(false);
							((AlbumEventContainerFragment) getParentFragment()).prepareGetFileList(mIndexFile);
						}
					} else {
						rlFile.refreshFinish(0);
						rlFile.loadmoreFinish(0);
					}
				}
			}
		});
	}

	/**
	 * Searches depth-first through each fragment manager and its child managers and returns the
	 * first fragment of the given class, or null. A null entry fails isInstance and is skipped for
	 * recursion.
	 */
	private static <T extends Fragment> T deepFindFragment(FragmentManager fm, Class<T> clazz) {
		List<Fragment> fragments = fm.getFragments();
		for (Fragment fragment : fragments) {
			if (clazz.isInstance(fragment)) {
				return clazz.cast(fragment);
			}
			if (fragment != null) {
				T result = deepFindFragment(fragment.getChildFragmentManager(), clazz);
				if (result != null)
					return result;
			}
		}
		return null;
	}

	@Override
	public void initView(View view) {
		gvFile.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// In edit mode a tap toggles selection instead of starting playback.
				if (mVideoAdapter.getEditMode()) {
					mVideoAdapter.setItemSelected(position);
				} else {
					Intent intent = new Intent(mActivity, HikPlayActivity.class);
					// The position is checked against the list size before it is used as an index.
					if (mFileList != null && mFileList.size() > position) {
						intent.putExtra("param_file_path", mFileList.get(position).getPath());
						// File type 9 is sent to the player as a time-lapse flag.
						intent.putExtra("param:isInTimeLapse", mFileList.get(position).getFileType() == 9);
						// In the device album, playback starts from the parent fragment so the
						// result returns there. Otherwise the activity starts it, with a different
						// param_type.
						if (mActivity instanceof AlbumVideoActivity) {
							intent.putExtra("param_type", 2);
							getParentFragment().startActivityForResult(intent, HikPlayActivity.REQUEST_CODE_PLAY);
						} else {
							intent.putExtra("param_type", 5);
							mActivity.startActivityForResult(intent, HikPlayActivity.REQUEST_CODE_PLAY);
						}
					}
				}
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();

		if (isAlbumVideoActivityAlive()) {
			mVideoAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	/**
	 * Refresh with new fetched event file.
	 *
	 * @param deviceFileModel the fetched event files
	 */
	public void addEventFiles(DeviceFileModel deviceFileModel) {
		if (deviceFileModel == null) {
			return;
		}
		// An index of 0 marks the first page, so the old items are dropped, and in the device
		// album so are the stored type 2 rows.
		if (deviceFileModel.getCurrIndex() == 0) {
			mFileList.clear();
			if (isParentActivityAlive(mActivity, AlbumVideoActivity.class)) {
				clearTable(2);
			}
		}
		mTotal = deviceFileModel.getTotal();
		// With a total of 45 and the offset at 20 this is true. At offset 40 it is false, and
		// pull-up is turned off.
		mHasMoreFile = deviceFileModel.getTotal() > mIndexFile + 20;

		if (!isParentActivityAlive(mActivity, AlbumVideoLocalActivity.class)
				&& deepFindFragment(mActivity.getSupportFragmentManager(), AlbumVideoLocalFragment.class) == null) {
			gvFile.setCanPullDown(true);
			gvFile.setCanPullUp(mHasMoreFile);
			// On the last page a time -1 placeholder ends the list, and the grid gets a negative
			// bottom margin of 9/16 of one column width. With a 1080 px screen and 66 px padding,
			// the column is (1080-66)/2 = 507 px and the margin is -285 px.
			if (!mHasMoreFile) {
				// Placeholder item marking the end of the list
				MediaFileModel model = new MediaFileModel();
				model.setTime(-1L);
				mFileList.add(model);

				int padding = TranslateUtil.dip2px(mActivity, 22.0F);
				int itemWidth = (ScreenUtil.getScreenWidth(mActivity) - padding) / 2;
				int lastDescOffset = itemWidth * 9/16;
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
				params.setMargins(0, 0, 0, 0 - lastDescOffset);
				gvFile.setLayoutParams(params);
			} else {
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
				params.setMargins(0, 0, 0, 0);
				gvFile.setLayoutParams(params);
			}
		} else {
			// In a local album both pull gestures stay off.
			gvFile.setCanPullDown(false);
			gvFile.setCanPullUp(false);
		}

		// Update GridView
		List<MediaFileModel> list = deviceFileModel.getFileList();
		mFileList.addAll(list);
		// The whole list is sorted again after each page, so new items can land among older ones.
		sortList(mFileList);
		mVideoAdapter.notifyDataSetChanged();

		// Download thumbnails when playback uses the private protocol. Each page starts a new chain
		// from the first item; the older chain stops.
		if (1 == GlobalConfiguration.sPlaybackProtocol) {
			mThumbGeneration++;
			mThumbIndex = 0;
			mThumbBytes = null;
			downloadThumbnails();
		}

		// saveTable stops the spinners itself after writing, so only the other branch stops them
		// here.
		if (isParentActivityAlive(mActivity, AlbumVideoActivity.class)) {
			saveTable(list, 2);
		} else {
			rlFile.refreshFinish(0);
			rlFile.loadmoreFinish(0);
		}
	}

	/**
	 * Deletes every row of the given type. A failure is only logged, so the old rows may stay.
	 */
	private void clearTable(int fileType) {
		DbManager db = DBUtil.getDbManager();
		try {
			// Delete all files of the given type
			db.delete(MediaFileDBModel.class, WhereBuilder.b("type", "=", String.valueOf(fileType)));
		} catch (DbException e) {
			HikLog.errorLog(TAG, "DbException :" + e.getMessage());
		}
	}

	/**
	 * Stores only the page just received, one row per file, so the end placeholder added to
	 * mFileList is never saved. A failed save is logged and the loop goes on.
	 */
	private void saveTable(List<MediaFileModel> list, int type) {
		DbManager db = DBUtil.getDbManager();
		for (int i = 0; i < list.size(); i++) {
			MediaFileDBModel dbModel = new MediaFileDBModel();
			dbModel.setFilePath(list.get(i).getPath());
			dbModel.setThumbPath(list.get(i).getThumbPath());
			dbModel.setGpsPath(list.get(i).getGpsPath());
			dbModel.setStartTime(list.get(i).getStartTime());
			dbModel.setDuration(list.get(i).getDuration());
			dbModel.setFileSize(list.get(i).getFileSize());
			dbModel.setType(type);
			try {
				db.save(dbModel);
			} catch (DbException e) {
				HikLog.errorLog(TAG, "DbException :" + e.getMessage());
			}
		}

		rlFile.refreshFinish(0);
		rlFile.loadmoreFinish(0);
	}

	private void sortList(List<MediaFileModel> list) {
		YMComparator ymComparator = new YMComparator();
		Collections.sort(list, ymComparator);
		for (MediaFileModel model : list) {
			// A time of 0 is grouped under the unknown label. Other times are grouped by their
			// formatted day.
			String time = model.getTime() == 0 ? getString(R.string.unknown) : FileUtil.parseTimeToYMD(
					model.getTime(), getString(R.string.date_format_en));
			// Numbers are given in order of first appearance after sorting. If a first page sorts
			// into days A, A, B they get sections 1, 1, 2. A later page with days A and C gives A
			// 1 again and C 3.
			if (!mSectionMap.containsKey(time)) {
				model.setSection(mSection);
				mSectionMap.put(time, mSection);
				mSection++;
			} else {
				model.setSection(mSectionMap.get(time));
			}
		}
	}

	/**
	 * Enter edit mode.
	 */
	public void enterEditMode() {
		gvFile.setCanPullDown(false);
		gvFile.setCanPullUp(false);
		mVideoAdapter.setEditMode(true);
	}

	/**
	 * Quit edit mode.
	 */
	public void quitEditMode() {
		// Restores the same pull rules that addEventFiles applies, with pull-up following
		// mHasMoreFile.
		if (!isParentActivityAlive(mActivity, AlbumVideoLocalActivity.class)
				&& deepFindFragment(mActivity.getSupportFragmentManager(), AlbumVideoLocalFragment.class) == null) {
			gvFile.setCanPullDown(true);
			gvFile.setCanPullUp(mHasMoreFile);
		} else {
			gvFile.setCanPullDown(false);
			gvFile.setCanPullUp(false);
		}

		mVideoAdapter.setEditMode(false);
	}

	public void selectAll() {
		mVideoAdapter.setSelectAll(true);
	}

	public void unSelectAll() {
		mVideoAdapter.setSelectAll(false);
	}

	public List<MediaFileModel> getFileList() {
		return mFileList;
	}

	private boolean isAlbumVideoActivityAlive() {
		return isParentActivityAlive(mActivity, AlbumVideoActivity.class);
	}

	/**
	 * mThumbIndex walks mFileList through the callbacks below. A file with no thumb path, or one
	 * already cached, moves straight to the next index. An empty list (a local album has no end
	 * placeholder) starts no chain.
	 */
	private void downloadThumbnails() {
		// Needed because the chain indexes the list right away.
		if (mFileList.isEmpty()) {
			return;
		}
		// mThumbIndex must be inside the list; each page starts the chain at 0.
		String thumbPath = mFileList.get(mThumbIndex).getThumbPath();
		// Entries with no thumb path, such as the placeholder, are skipped.
		if (TextUtils.isEmpty(thumbPath)) {
			downloadThumbnailsFinished();
			return;
		}
		String fileName = FileUtil.getFileNameWithType(thumbPath);
		final String thumbLocalPath = Config.CACHE_PATH + File.separator + fileName;

		if (FileUtil.fileExists(thumbLocalPath)) {
			downloadThumbnailsFinished();
			return;
		}

		// The generation is captured so callbacks can tell whether their chain is still current.
		final int generation = mThumbGeneration;
		mPrivateProtocolThread = new PrivateProtocolThread(new PrivateProtocolThread.ISocketDataListener() {
			@Override
			public void onDataStarted(int fileSize) {
				// ignore
			}

			@Override
			public void onDataReceived(byte[] datas) {
				if (generation != mThumbGeneration) {
					return;
				}
				if (mThumbBytes == null) {
					mThumbBytes = datas;
				} else {
					// Chunks are appended in arrival order to build the whole file.
					mThumbBytes = FileUtil.addBytes(mThumbBytes, datas);
				}
			}

			@Override
			public void onDataFinished() {
				if (generation != mThumbGeneration) {
					return;
				}
				// The file is written only if data arrived. A write error is logged and the chain
				// still moves on.
				if (mThumbBytes != null && mThumbBytes.length > 0) {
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
			public void onDataFailed(int errorCode) {
				if (generation != mThumbGeneration) {
					return;
				}
				// A failed download discards any partial bytes and goes on to the next entry.
				mThumbBytes = null;
				downloadThumbnailsFinished();
			}
		}, thumbPath);

		// Each download runs as a task on the application's single-thread executor.
		MyApplication.getInstance().getSingleThreadExecutor().execute(mPrivateProtocolThread);
	}

	private void downloadThumbnailsFinished() {
		// After the last index the dialog is closed and the grid redrawn so the cached thumbnails
		// show. Skipped or cached entries call back synchronously, so a long run of them nests
		// calls.
		if (mThumbIndex == mFileList.size() - 1) {
			dismissCustomDialog();
			mVideoAdapter.notifyDataSetChanged();
			mThumbIndex = 0;
		} else {
			mThumbIndex++;
			downloadThumbnails();
		}
	}

}
