/*
 * Plays a list of recorded videos, one pager page per file, and can show the GPS track of the
 * current file on a Baidu or Google map under the player. The list is loaded from the local media
 * database for the launch type, and mPosition, mItem and mFileUrl are kept in step whenever the
 * page changes or a file is deleted. Download, share, clip and feedback first make sure the file
 * is local, through a foreground download dialog whose outcome comes back as broadcasts; types 7
 * and 8 first fetch a download URL over HTTP. GPS bytes are read from a local file or fetched over
 * HTTP or a private socket protocol, parsed into points and drawn once, and a one-second timer
 * moves the car marker to the played second. Network switches go through NetworkUtil callbacks:
 * onWifiAvailable resumes pending HTTP work and onCellularAvailable draws the map.
 */
package com.hikvision.automobile.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.RectF;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.calverel.library.CalverelApi;
import com.calverel.library.api.FileApi;
import com.calverel.library.listener.CalverelResponseListener;
import com.calverel.library.model.bo.BaseBO;
import com.calverel.library.model.bo.GetDeviceCapabilitiesBO;
import com.calverel.library.model.dto.DeleteFileDTO;
import com.calverel.library.util.ParseUtil;
import com.hikvision.automobile.MyApplication;
import com.hikvision.automobile.R;
import com.hikvision.automobile.adapter.CommonFragmentStatePagerAdapter;
import com.hikvision.automobile.base.BaseActivity;
import com.hikvision.automobile.constant.Config;
import com.hikvision.automobile.constant.GlobalConfiguration;
import com.hikvision.automobile.customview.NoScrollViewPager;
import com.hikvision.automobile.fragment.FileDownloadingDialogFragment;
import com.hikvision.automobile.fragment.HikDialogFragment;
import com.hikvision.automobile.fragment.HikPlayerFragment;
import com.hikvision.automobile.interfaces.INetworkChangeOnAvailable;
import com.hikvision.automobile.listener.AmbaListener;
import com.hikvision.automobile.listener.AutoLoginListener;
import com.hikvision.automobile.model.MediaFileDBModel;
import com.hikvision.automobile.model.MediaFileModel;
import com.hikvision.automobile.model.SuggestionModel;
import com.hikvision.automobile.model.httpbo.GetVideoUrlBO;
import com.hikvision.automobile.model.httpdto.GetVideoUrlDownloadDTO;
import com.hikvision.automobile.utils.AmbaUtil;
import com.hikvision.automobile.utils.AnalysicResult;
import com.hikvision.automobile.utils.DBUtil;
import com.hikvision.automobile.utils.DateTimeUtil;
import com.hikvision.automobile.utils.ErrorCodesUtil;
import com.hikvision.automobile.utils.FileUtil;
import com.hikvision.automobile.utils.FirmwareUtil;
import com.hikvision.automobile.utils.GoogleMapHelper;
import com.hikvision.automobile.utils.HikLog;
import com.hikvision.automobile.utils.NetworkUtil;
import com.hikvision.automobile.utils.PreferencesUtils;
import com.hikvision.automobile.utils.ScreenUtil;
import com.hikvision.automobile.utils.TranslateUtil;
import com.hikvision.automobile.utils.VehInfoUtil;
import com.hikvision.automobile.utils.WeakReferenceHandler;
import com.hikvision.automobile.utils.WifiManagerHelper;
import com.hikvision.automobile.utils.YMComparator;
import com.hikvision.playerlibrary.PrivateProtocolThread;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.x;

import uk.co.senab.photoview.utils.MyToast.MyToast;
import uk.co.senab.photoview.utils.MyToast.SnackbarToast;

import zhy.com.highlight.HighLight;
import zhy.com.highlight.interfaces.HighLightInterface;
import zhy.com.highlight.position.OnLeftPosCallback;
import zhy.com.highlight.shape.CircleLightShape;

/**
 * Implements click handling, Baidu geocoder results, network-change callbacks, toast clicks,
 * Google geocoder results, device event delivery and handler dispatch, so all of these callbacks
 * land on this one activity.
 */
public class HikPlayActivity extends BaseActivity implements View.OnClickListener, OnGetGeoCoderResultListener, INetworkChangeOnAvailable,
		SnackbarToast.IOnToastClickListener, GoogleMapHelper.OnGetGoogleGeoCoderResultListener, AmbaListener, WeakReferenceHandler.IHandler {

	public static final String TAG = "HikPlayActivity";

	/**
	 * Intent extras read in initData: the path of the file to open first, the media type used to
	 * filter the database, and the resolution passed on to players and downloads.
	 */
	public static final String PARAM_FILE_PATH = "param_file_path";
	public static final String PARAM_TYPE = "param_type";
	public static final String PARAM_RESOLUTION = "param_resolution";

	public static final int REQUEST_CODE_PLAY = 1;
	/**
	 * Values of mHttpAction; onWifiAvailable reads them to decide whether a video download or a
	 * GPS fetch was waiting for the HTTP network.
	 */
	private static final int HTTP_ACTION_DOWNLOAD = 2;
	private static final int HTTP_ACTION_DOWNLOAD_GPS = 3;

	/**
	 * Read from the launch intent and copied into every player fragment's arguments.
	 */
	public static final String PARAM_IS_IN_TIME_LAPSE = "param:isInTimeLapse";//是否在延时摄影状态
	private boolean isInTimeLapse;

	/**
	 * receiverMessage only wraps the event id and text into a Message and posts it here, so all UI
	 * work for device events happens in handleMessage on the handler's thread.
	 */
	private final WeakReferenceHandler<HikPlayActivity> mHandler = new WeakReferenceHandler<>(this);
	@Override
	public void receiverMessage(int event, String message) {
		Message msg = Message.obtain();
		msg.what = event;
		msg.obj = message;
		mHandler.sendMessage(msg);
	}

	/**
	 * An empty message shows a "null" failure toast; a non-zero rval from the reply shows the
	 * mapped device error and stops. Only event 2304, the one subscribed in addSubscribeList, is
	 * acted on, as the reply to a device-side delete.
	 */
	@Override
	public void handleMessage(Message msg) {
		int event = msg.what;
		String message = "";
		if(msg.obj != null) {
			message = msg.obj.toString();
		}

		if(TextUtils.isEmpty(message)) {
			showToastFailure(HikPlayActivity.this, "null");
		} else {
			int rval = AnalysicResult.getRval(message);
			if(rval != 0) {
				showToastFailure(HikPlayActivity.this, ErrorCodesUtil.getAmbaErrorMsg(rval, this));
				return;
			}

			if(event == 2304) {
				showToastSuccess(HikPlayActivity.this, getString(R.string.delete_video_success));
				showNextFileAfterDelete();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hik_play);
		// initData must run before initViews, since initViews reads mItem and mFileUrl that
		// initData sets.
		initData();
		initViews();

		rlMapLoading = (RelativeLayout) findViewById(R.id.rl_map_loading);
		rlMapEmpty = (RelativeLayout) findViewById(R.id.rl_map_empty);
		rlMapView = (RelativeLayout) findViewById(R.id.rl_map_view);
		rlGoogleMap = (RelativeLayout) findViewById(R.id.rl_google_map);
		// Only one map backend is set up: Baidu when sIsCN is set, Google otherwise; the other
		// backend's fields stay null for the life of the activity.
		if(GlobalConfiguration.sIsCN) {
			initMapView();
		} else {
			initGoogleMap();
		}

		vpPlayer = (NoScrollViewPager) findViewById(R.id.vp_player);
		// Swiping between files is allowed here; showMapView and zoomOut lock it again.
		vpPlayer.setNoScroll(false);

		// One player fragment per list entry, in the same order as mDataList, so a page index is
		// also an index into mDataList and mPlayerFragmentList.
		for(int i = 0; i < mDataList.size(); i++) {
			HikPlayerFragment playerFragment = new HikPlayerFragment();
			Bundle bundle = new Bundle();
			bundle.putString("param_url", mDataList.get(i).getPath());
			bundle.putString("param_thumb_url", mDataList.get(i).getThumbPath());
			bundle.putInt("param_duration", mDataList.get(i).getDuration());
			bundle.putInt("param_resolution", mResolution);
			bundle.putBoolean(PARAM_IS_IN_TIME_LAPSE, isInTimeLapse);
			playerFragment.setArguments(bundle);
			mPlayerFragmentList.add(playerFragment);
		}
		mFragmentAdapter = new CommonFragmentStatePagerAdapter(getSupportFragmentManager(), mPlayerFragmentList);
		vpPlayer.setAdapter(mFragmentAdapter);
		vpPlayer.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				isMapPrepared = false;
				rlMapEmpty.setVisibility(View.GONE);
				rlMapView.setVisibility(View.GONE);
				setEndValue();
				mPosition = position;
				mItem = mDataList.get(mPosition);
				mFileUrl = mDataList.get(position).getPath();

				// May swap mFileUrl for the local download path if the file was already
				// downloaded, and sets the download button to match.
				checkLocalFileExists();
				initTitleBarFile(mFileUrl, mDataList.get(position).getStartTime());
				setBackListener();

				// For types 7 and 8 the item is tagged with its type and handed to the fragment of
				// the selected page.
				if(7 == mType || 8 == mType) {
					mItem.setFileType(mType);
					((HikPlayerFragment) mPlayerFragmentList.get(mPosition)).setMediaFileModel(mItem);
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		// Jumping to the page of the opened file without animation. When that page is 0 the pager
		// is already there and the listener does not fire, so the per-page setup is repeated by
		// hand below.
		vpPlayer.setCurrentItem(mPosition, false);

		if(mPosition == 0) {
			checkLocalFileExists();
			if(7 == mType || 8 == mType) {
				mItem.setFileType(mType);
				((HikPlayerFragment) mPlayerFragmentList.get(mPosition)).setMediaFileModel(mItem);
			}
		}

		// Listens for the download dialog's result broadcasts for as long as the activity lives;
		// onDestroy unregisters.
		registerDownloadBroadcastReceiver();
	}

	/**
	 * Continues prepareDownload once storage permission is granted. Types 7 and 8 already hold a
	 * resolved URL from getVideoUrl, so the dialog starts at once; other types first bring up the
	 * HTTP network and onWifiAvailable starts the download because mHttpAction is set to
	 * HTTP_ACTION_DOWNLOAD.
	 */
	@Override
	protected void checkStoragePermissionAfter() {
		super.checkStoragePermissionAfter();
		if(7 == mType || 8 == mType) {
			startForegroundDownload();
		} else {
			mHttpAction = HTTP_ACTION_DOWNLOAD;
			NetworkUtil.bringUpHttpNetwork(HikPlayActivity.this, HikPlayActivity.this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The device event subscription exists only for the old protocol, and onPause removes it,
		// so events are received only while this activity is in front.
		if(!CalverelApi.getInstance().isNewProtocol()) {
			addSubscribeList();
		}
		if(!GlobalConfiguration.sIsCN && googleMapHelper != null) {
			googleMapHelper.onResume();
		}
		if(mMapView != null) {
			mMapView.onResume();
		}

		// The feedback guide is shown at most once, since showKnownTipViewOnResume stores
		// "feedback_guide_1"; the type and "feedback_plan" checks match the ones that make the
		// feedback button visible in initViews.
		if(!PreferencesUtils.getBoolean(this, "feedback_guide_1")) {
			if(3 != mType && 8 != mType) {
				if(PreferencesUtils.getBoolean(this, "feedback_plan", false)) {
					showKnownTipViewOnResume();
				}
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if(!CalverelApi.getInstance().isNewProtocol()) {
			AmbaUtil.getInstance().removeAmbaListener(TAG);
		}
		if(!GlobalConfiguration.sIsCN && googleMapHelper != null) {
			googleMapHelper.onPause();
		}
		if (mMapView != null){
			mMapView.onPause();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The flag keeps unregisterReceiver from being called for a receiver that was never
		// registered.
		if(isReceiverRegistered) {
			isReceiverRegistered = false;
			unregisterReceiver(mReceiver);
		}

		// Stops the marker timer so its task no longer reads fragments or map objects after
		// destruction.
		stopTimer();
		if (mMapView != null){
			mMapView.onDestroy();
		}
		if(mSearch != null) {
			mSearch.destroy();
		}
		if (googleMapHelper != null){
			googleMapHelper.clearMap();
		}
	}

	private RelativeLayout rlTitleBar;
	private ImageButton ibTrajectory;
	private ImageButton ibFeedback;

	private RelativeLayout llBottomOptions;
	private ImageButton ibDownload;
	private ImageButton ibDelete;
	private ImageButton ibShare;

	private NoScrollViewPager vpPlayer;

	/**
	 * Media entries for mType, sorted by YMComparator; mPosition indexes both this list and
	 * mPlayerFragmentList.
	 */
	private List<MediaFileModel> mDataList;
	private int mType;
	private int mPosition;
	private int mResolution;
	private AudioManager mAudioManager;
	/**
	 * 0 when clipping, 1 when sharing and -1 before either; isVideoClippable uses it to pick the
	 * failure text.
	 */
	private int mClipType = -1;
	private static final int DOWNLOAD_MODE_NORMAL = 0;
	private static final int DOWNLOAD_MODE_SHARE = 1;
	private static final int DOWNLOAD_MODE_FEEDBACK = 2;
	/**
	 * One of the DOWNLOAD_MODE values; the finished-download broadcast reads it to open the share
	 * popup or the feedback screen afterwards.
	 */
	private int mDownloadMode;

	/**
	 * The path of the file before checkLocalFileExists swapped in a local copy; for types 2 and 3
	 * the device-side delete uses this value.
	 */
	private String mOriginUrl = "";
	/**
	 * The path currently acted on: the list path, the local download path once one exists, or the
	 * URL returned by getVideoUrl.
	 */
	private String mFileUrl = "";

	private TextView tvLocation;

	private MapView mMapView;
	private RelativeLayout rlMapView;
	private RelativeLayout rlMapLoading;
	private RelativeLayout rlMapEmpty;
	private RelativeLayout rlGoogleMap;
	/**
	 * isMapAvailable is true once a track was drawn; isMapPrepared once a GPS fetch started for
	 * the current file; isMapShown while the user has the map panel open.
	 */
	private boolean isMapAvailable = false;
	private boolean isMapPrepared = false;
	private boolean isMapShown = false;
	private BaiduMap mBaiduMap;
	private Marker mCarMarker = null;
	private Overlay mCarOverlay = null;
	private GeoCoder mSearch = null;

	private TextView tvGoogleLocation = null;
	private GoogleMapHelper googleMapHelper = null;

	/**
	 * Timer and task that move the car marker; both are created in startTimer and both nulled in
	 * stopTimer.
	 */
	private Timer mBaiduMapTimer;
	private TimerTask mBaiduMapTimerTask;
	/**
	 * Hold one point per GPS record, zeros included, so the played second indexes them directly;
	 * the Valid lists drop 0,0 points for drawing, and the Car lists hold the part of the route
	 * already passed.
	 */
	private List<LatLng> mBaiduPoints = new ArrayList<>();
	private List<LatLng> mValidBaiduPoints = new ArrayList<>();
	private List<LatLng> mCarPoints = new ArrayList<>();
	private List<com.google.android.gms.maps.model.LatLng> mGooglePoints = new ArrayList<>();
	private List<com.google.android.gms.maps.model.LatLng> mValidGooglePoints = new ArrayList<>();
	private List<com.google.android.gms.maps.model.LatLng> mCarGooglePoints = new ArrayList<>();

	private CommonFragmentStatePagerAdapter mFragmentAdapter;
	private List<Fragment> mPlayerFragmentList = new ArrayList<>();

	/**
	 * Shared GPS buffer: filled by the private-protocol download, then loaded from file by
	 * prepareDrawMapView and read by onCellularAvailable to draw.
	 */
	private byte[] mGPSBytes;
	private MediaFileModel mItem;
	private int mHttpAction;
	/**
	 * Tells onCellularAvailable whether the cellular switch was made to draw the map
	 * (CELLULAR_ACTION_MAP) or only to restore the network after a download
	 * (CELLUlAR_ACTION_NORMAL).
	 */
	private int mCellularAction;
	private static final int CELLUlAR_ACTION_NORMAL = 5;
	private static final int CELLULAR_ACTION_MAP = 4;
	/**
	 * Set once the user confirms a delete; back navigation then returns RESULT_OK.
	 */
	private boolean isDeleteFile = false;

	private boolean isReceiverRegistered = false;
	/**
	 * Handles the download dialog's broadcasts. Every action first dismisses the dialog and,
	 * outside types 7 and 8, switches back to cellular with the normal action so
	 * onCellularAvailable draws nothing.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			HikLog.infoLog(TAG, "mReceiver " + action);
			if(downloadingDialogFragment != null && downloadingDialogFragment.isAdded()) {
				downloadingDialogFragment.dismiss();
			}
			if (7 != mType && 8 != mType) {
				mCellularAction = CELLUlAR_ACTION_NORMAL;
				NetworkUtil.bringUpCellularNetwork(HikPlayActivity.this, HikPlayActivity.this);
			}

			if("multi_download_finished".equalsIgnoreCase(action)) {
				int count = intent.getIntExtra("multi_download_finished_count", 0);
				// With zero files saved nothing else happens: mFileUrl keeps its old value and the
				// share or feedback step is skipped.
				if(count == 0) {
					showToastFailure(context, getString(R.string.download_failure_with_video_count_zero));
					return;
				} else {
					showToastSuccess(context, getString(R.string.download_success_with_video_count, count), HikPlayActivity.this);
				}

				//下载成功后，mFileUrl的路径为原视频下载路径
				if(7 == mType || 8 == mType) {
					// mFileUrl now points at the local copy, so later share, clip and feedback
					// calls take their local branch instead of downloading again.
					mFileUrl = Config.EXTERNAL_PATH + File.separator + mItem.getFileName();
				} else {
					mFileUrl = Config.EXTERNAL_PATH + File.separator + FileUtil.getFileNameWithType(mFileUrl);
				}

				disableDownloadButton();

				// mDownloadMode, set when the download was requested, picks what follows: share
				// popup, feedback screen with the local path, or nothing for a plain download.
				if(mDownloadMode == DOWNLOAD_MODE_SHARE) {
					showSharePopup(mFileUrl);
				} else if(mDownloadMode == DOWNLOAD_MODE_FEEDBACK) {
					Intent returnIntent = new Intent(HikPlayActivity.this, FeedbackActivity.class);
					ArrayList<String> localList = new ArrayList<String>();
					localList.add(mFileUrl);
					returnIntent.putStringArrayListExtra("param_path_list", localList);
					startActivity(returnIntent);
				}
			}

			if("multi_download_canceled".equalsIgnoreCase(action)) {
				int count = intent.getIntExtra("multi_download_finished_count", 0);
				if(count == 0) {
					showToastFailure(context, getString(R.string.download_failure_with_video_cancel));
				} else {
					showToastSuccess(context, getString(R.string.download_success_with_video_count, count), HikPlayActivity.this);
				}
			}

			// A zero count shows a reason-specific toast: "Forbidden" anywhere in the reason, or
			// the no-space marker; any other non-empty reason shows no toast.
			if("multi_download_failed".equalsIgnoreCase(action)) {
				int count = intent.getIntExtra("multi_download_finished_count", 0);
				if(count == 0) {
					String reason = intent.getStringExtra("download_failed_reason");
					if(!TextUtils.isEmpty(reason)) {
						if(reason.contains("Forbidden")) {
							showToastFailure(context, getString(R.string.download_failure_with_video_count_zero_not_exits));
						} else if(reason.equalsIgnoreCase("multi_download_no_space")) {
							showToastFailure(context, getString(R.string.download_failure_with_no_space));
						}
					} else {
						showToastFailure(context, getString(R.string.download_failure_with_video_count_zero));
					}
				} else {
					showToastSuccess(context, getString(R.string.download_success_with_video_count, count), HikPlayActivity.this);
				}
			}

			if("multi_download_no_space".equalsIgnoreCase(action)) {
				showToastFailure(context, getString(R.string.download_failure_with_no_space));
			}
		}
	};

	private void registerDownloadBroadcastReceiver() {
		// The flag is set before registering so onDestroy knows to unregister.
		isReceiverRegistered = true;

		IntentFilter filter = new IntentFilter();
		filter.addAction("multi_download_finished");
		filter.addAction("multi_download_failed");
		filter.addAction("multi_download_canceled");
		filter.addAction("multi_download_no_space");

		registerReceiver(mReceiver, filter);
	}

	/**
	 * Resumes whatever asked for the HTTP network, chosen by mHttpAction; types 7 and 8 never wait
	 * here.
	 */
	@Override
	public void onWifiAvailable() {
		if(7 != mType && 8 != mType) {
			if(mHttpAction == HTTP_ACTION_DOWNLOAD) {
				startForegroundDownload();
			} else if(mHttpAction == HTTP_ACTION_DOWNLOAD_GPS) {
				prepareGPSData();
			}
		}
	}

	/**
	 * Only the map path draws here: prepareDrawMapView sets CELLULAR_ACTION_MAP, while the
	 * download receiver sets the normal action, which leaves this a no-op.
	 */
	@Override
	public void onCellularAvailable() {
		if(7 != mType && 8 != mType && mCellularAction == CELLULAR_ACTION_MAP) {
			setPlayEnable(true);
			drawMapView(mGPSBytes);
		}
	}

	/**
	 * Download-success toasts carry this listener, so tapping one stops playback and opens the
	 * local album.
	 */
	@Override
	public void onToastClick(View view, MyToast toast) {
		setEndValue();
		Intent intent = new Intent(HikPlayActivity.this, AlbumVideoLocalActivity.class);
		startActivity(intent);
	}

	@Override
	public void disconnectShutdown() {
		super.disconnectShutdown();
		if(downloadingDialogFragment != null && downloadingDialogFragment.isAdded()) {
			downloadingDialogFragment.dismiss();
		}
		// For types 2, 3, 7 and 8 the screen is closed when the connection shuts down; other types
		// stay open.
		if(2 == mType || 3 == mType || 7 == mType || 8 == mType) {
			finish();
		}
	}

	@Override
	public void connectError() {
		super.connectError();
		if(downloadingDialogFragment != null && downloadingDialogFragment.isAdded()) {
			downloadingDialogFragment.dismiss();
		}
		setEndValue();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Volume keys change the music stream directly, with sound and system UI, and are consumed
		// so the default handling does not run.
		if(keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE,
					AudioManager.FLAG_PLAY_SOUND | AudioManager.FLAG_SHOW_UI);
			return true;
		} else if(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER,
					AudioManager.FLAG_PLAY_SOUND | AudioManager.FLAG_SHOW_UI);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Stores what to do after the download, then asks for storage permission; the flow continues
	 * in checkStoragePermissionAfter.
	 */
	private void prepareDownload(int downloadMode) {
		mDownloadMode = downloadMode;
		checkStoragePermission();
	}

	/**
	 * Starts the GPS load at most once per file; the flag is cleared on page change and after a
	 * delete. Types other than 2 and 3 read the item's GPS path directly, while types 2 and 3
	 * reuse a downloaded GPS file only when the video itself is local, otherwise fetch it by the
	 * configured protocol (0 is HTTP).
	 */
	public void prepareGPSData() {
		if(isMapPrepared) {
			return;
		}

		isMapPrepared = true;
		if(2 != mType && 3 != mType) {
			setPlayEnable(true);
			prepareDrawMapView(mItem.getGpsPath());
		} else {
			HikLog.infoLog("httpUtils", mItem.getGpsPath());
			String fileName = FileUtil.getFileNameWithType(mFileUrl);
			String downloadPath = FileUtil.getGPSPath(Config.EXTERNAL_PATH + File.separator + fileName);
			if(mFileUrl.startsWith(Config.EXTERNAL_PATH) && FileUtil.fileExists(downloadPath)) {
				prepareDrawMapView(downloadPath);
			} else {
				if(GlobalConfiguration.sPlaybackProtocol == 0) {
					downloadGPSByHttp(downloadPath);
				} else {
					downloadGPSByPrivate(downloadPath);
				}
			}
		}
	}

	/**
	 * Saves the GPS file to downloadPath without resuming a partial file. Success reads it back
	 * through prepareDrawMapView; an error shows the empty map and re-enables the play control
	 * that showMapView turned off.
	 */
	private void downloadGPSByHttp(final String downloadPath) {
		RequestParams requestParams = new RequestParams(mItem.getGpsPath());
		requestParams.setSaveFilePath(downloadPath);
		requestParams.setAutoResume(false);
		x.http().get(requestParams, new org.xutils.common.Callback.ProgressCallback<File>() {
			@Override
			public void onWaiting() {
				HikLog.infoLog("httpUtils", "gps onWaiting");
			}

			@Override
			public void onStarted() {
				HikLog.infoLog("httpUtils", "gps onStarted");
			}

			@Override
			public void onLoading(long total, long current, boolean isDownloading) {
				HikLog.infoLog("httpUtils", "gps onLoading");
			}

			@Override
			public void onSuccess(File result) {
				HikLog.infoLog("httpUtils", "gps onSuccess");
				prepareDrawMapView(downloadPath);
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				HikLog.infoLog("httpUtils", "gps onError " + ex.getMessage());
				showNoMap();
				setPlayEnable(true);
			}

			@Override
			public void onCancelled(org.xutils.common.Callback.CancelledException cex) {
				HikLog.infoLog("httpUtils", "gps onCancelled");
			}

			@Override
			public void onFinished() {
				HikLog.infoLog("httpUtils", "gps onFinished");
			}
		});
	}

	/**
	 * Receives the GPS file over the private protocol in chunks appended to mGPSBytes, writes the
	 * whole buffer to downloadPath when done, clears the buffer, then reloads it from that file
	 * through prepareDrawMapView. The transfer runs on the application's single-thread executor.
	 */
	private void downloadGPSByPrivate(final String downloadPath) {
		mGPSBytes = null;
		PrivateProtocolThread privateProtocolThread = new PrivateProtocolThread(new PrivateProtocolThread.ISocketDataListener() {
			@Override
			public void onDataStarted(int size) {
				HikLog.infoLog("private", "downloadGPSByPrivate onDataStarted");
			}

			@Override
			public void onDataReceived(byte[] data) {
				HikLog.infoLog("private", "downloadGPSByPrivate onDataReceived " + data.length);
				if(mGPSBytes == null) {
					mGPSBytes = data;
				} else {
					mGPSBytes = FileUtil.addBytes(mGPSBytes, data);
				}
			}

			@Override
			public void onDataFailed(int errorCode) {
				HikLog.infoLog("private", "downloadGPSByPrivate onDataFailed " + errorCode);
				showNoMap();
				setPlayEnable(true);
			}

			@Override
			public void onDataFinished() {
				HikLog.infoLog("private", "downloadGPSByPrivate onDataFinished");
				if(mGPSBytes != null && mGPSBytes.length > 0) {
					try {
						FileUtil.writeBytesToFile(mGPSBytes, downloadPath);
					} catch(Exception e) {
						HikLog.errorLog(TAG, e.getMessage());
					}
				}
				mGPSBytes = null;
				prepareDrawMapView(downloadPath);
			}
		}, mItem.getGpsPath(), mResolution);
		MyApplication.getInstance().getSingleThreadExecutor().execute(privateProtocolThread);
	}

	/**
	 * Loads the GPS file. Non-empty bytes trigger a switch to cellular with the map action, and
	 * onCellularAvailable then draws; empty or missing bytes show the empty panel at once, here
	 * regardless of isMapShown.
	 */
	public void prepareDrawMapView(String downloadPath) {
		mGPSBytes = FileUtil.file2byte(downloadPath);
		if(null != mGPSBytes && mGPSBytes.length > 0) {
			mCellularAction = CELLULAR_ACTION_MAP;
			NetworkUtil.bringUpCellularNetwork(HikPlayActivity.this, HikPlayActivity.this);
		} else {
			isMapAvailable = false;
			rlMapLoading.setVisibility(View.GONE);
			rlMapView.setVisibility(View.GONE);
			rlGoogleMap.setVisibility(View.GONE);
			rlMapEmpty.setVisibility(View.VISIBLE);
		}
	}

	private void drawMapView(byte[] gpsBytes) {
		// Clearing first keeps a redraw from mixing the previous file's points into the new track.
		clearMapPoints();
		if(gpsBytes == null || gpsBytes.length <= 0) {
			return;
		}

		// The first two bytes, as hex, pick the format: "5678" means fixed binary records,
		// anything else is read as text.
		byte[] headBytes = new byte[2];
		System.arraycopy(gpsBytes, 0, headBytes, 0, 2);
		String head = ParseUtil.bytesToHexString(headBytes);
		try {
			if("5678".equalsIgnoreCase(head)) {
				//二进制格式，每条记录48字节
				for(int i = 0; i * 48 < gpsBytes.length; i++) {
					int offset = i * 48;
					byte[] longitudeBytes = new byte[4];
					System.arraycopy(gpsBytes, offset + 16, longitudeBytes, 0, 4);
					double longitude = VehInfoUtil.getRealPosition(ParseUtil.byteArrayToInt(longitudeBytes, 0));
					byte[] latitudeBytes = new byte[4];
					System.arraycopy(gpsBytes, offset + 20, latitudeBytes, 0, 4);
					double latitude = VehInfoUtil.getRealPosition(ParseUtil.byteArrayToInt(latitudeBytes, 0));
					HikLog.infoLog("BaiduMap", i + " " + latitude + " " + longitude);
					if(GlobalConfiguration.sIsCN) {
						// A 0,0 point is stored unconverted so list positions still match record
						// numbers; other points are converted from GPS to Baidu coordinates before
						// storing.
						LatLng point = new LatLng(latitude, longitude);
						if(point.latitude == 0 && point.longitude == 0) {
							HikLog.debugLog("BaiduMap", "point == 0");
							mBaiduPoints.add(point);
						} else {
							CoordinateConverter converter = new CoordinateConverter();
							converter.from(CoordinateConverter.CoordType.GPS);
							converter.coord(point);
							mBaiduPoints.add(converter.convert());
						}
					} else {
						mGooglePoints.add(new com.google.android.gms.maps.model.LatLng(latitude, longitude));
					}
				}
			} else {
				//文本格式，每条记录含纬度和经度
				String content = new String(gpsBytes, Charset.forName("UTF-8")).trim();
				HikLog.debugLog("BaiduMap", content);
				// Records are split on "},{"; in each, the text after the first colon of the first
				// comma-separated field is the latitude and of the second field the longitude, so
				// a record "a:100,b:200" gives 100 and 200. Any parse failure ends in the catch
				// below.
				String[] records = content.split("\\},\\{");
				for(int i = 0; i < records.length; i++) {
					String[] fields = records[i].split(",");
					String latitudeField = fields[0];
					String longitudeField = fields[1];
					HikLog.debugLog("BaiduMap", latitudeField + " " + longitudeField);
					int latitudeValue = Integer.parseInt(latitudeField.substring(latitudeField.indexOf(":") + 1, latitudeField.length()));
					int longitudeValue = Integer.parseInt(longitudeField.substring(longitudeField.indexOf(":") + 1, longitudeField.length()));
					HikLog.debugLog("BaiduMap", latitudeValue + " " + longitudeValue);
					double latitude = VehInfoUtil.getRealPosition(latitudeValue);
					double longitude = VehInfoUtil.getRealPosition(longitudeValue);
					HikLog.debugLog("BaiduMap", latitude + " " + longitude);
					if(GlobalConfiguration.sIsCN) {
						LatLng point = new LatLng(latitude, longitude);
						if(point.latitude == 0 && point.longitude == 0) {
							HikLog.debugLog("BaiduMap", "point == 0");
							mBaiduPoints.add(point);
						} else {
							CoordinateConverter converter = new CoordinateConverter();
							converter.from(CoordinateConverter.CoordType.GPS);
							converter.coord(point);
							mBaiduPoints.add(converter.convert());
						}
					} else {
						mGooglePoints.add(new com.google.android.gms.maps.model.LatLng(latitude, longitude));
					}
				}
			}
		} catch(Exception e) {
			// Any parse error discards the whole track and shows the empty map.
			HikLog.debugLog("BaiduMap", e.getMessage());
			showNoMap();
			return;
		}

		if(GlobalConfiguration.sIsCN) {
			//百度地图
			if(mBaiduPoints.size() <= 0) {
				showNoMap();
				return;
			}
			for(LatLng point : mBaiduPoints) {
				if(point.latitude != 0 || point.longitude != 0) {
					mValidBaiduPoints.add(point);
				}
			}
			if(mValidBaiduPoints.size() <= 0) {
				showNoMap();
				return;
			}

			showBaiduMap();
			if(mValidBaiduPoints.size() > 1) {
				PolylineOptions polylineOptions = new PolylineOptions().width(10).dottedLine(false).color(0xff583129).points(mValidBaiduPoints);
				mBaiduMap.addOverlay(polylineOptions);
			}
			// The bounds are applied now and again once the map reports it has loaded.
			mBaiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
				@Override
				public void onMapLoaded() {
					setMapArea();
				}
			});
			setMapArea();

			LatLng startPoint = mValidBaiduPoints.get(0);
			BitmapDescriptor startBitmap = BitmapDescriptorFactory.fromResource(R.drawable.video_icon_start);
			MarkerOptions startOptions = new MarkerOptions().position(startPoint).icon(startBitmap);
			mBaiduMap.addOverlay(startOptions);

			LatLng endPoint = mValidBaiduPoints.get(mValidBaiduPoints.size() - 1);
			BitmapDescriptor endBitmap = BitmapDescriptorFactory.fromResource(R.drawable.video_icon_end);
			MarkerOptions endOptions = new MarkerOptions().position(endPoint).icon(endBitmap);
			mBaiduMap.addOverlay(endOptions);

			// The car marker starts at the first valid point; the timer task replaces it as
			// playback advances. The reverse geocode fills tvLocation through
			// onGetReverseGeoCodeResult.
			BitmapDescriptor carBitmap = BitmapDescriptorFactory.fromResource(R.drawable.video_icon_car);
			MarkerOptions carOptions = new MarkerOptions().position(startPoint).icon(carBitmap).anchor(0.5f, 0.5f);
			mCarMarker = (Marker) mBaiduMap.addOverlay(carOptions);
			mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(mValidBaiduPoints.get(0)));
		} else {
			//谷歌地图
			if(mGooglePoints.size() <= 0) {
				showNoMap();
				return;
			}
			for(com.google.android.gms.maps.model.LatLng point : mGooglePoints) {
				if(point.latitude != 0 || point.longitude != 0) {
					mValidGooglePoints.add(point);
				}
			}
			if(mValidGooglePoints.size() <= 0) {
				showNoMap();
				return;
			}

			showGoogleMap();
			if(googleMapHelper != null) {
				if(mValidGooglePoints.size() > 1) {
					googleMapHelper.showRoute(mValidGooglePoints);
				}
				googleMapHelper.setStartMarker(mValidGooglePoints.get(0));
				googleMapHelper.setEndMarker(mValidGooglePoints.get(mValidGooglePoints.size() - 1));
				googleMapHelper.setCarMarker(mValidGooglePoints.get(0));
				// The Google address lookup runs on a new thread; its result comes back through
				// onGetGoogleReverseGeoCodeResult, which posts to the UI thread.
				new Thread(new Runnable() {
					@Override
					public void run() {
						GoogleMapHelper.getGoogleAddress(HikPlayActivity.this, mValidGooglePoints.get(0).latitude,
								mValidGooglePoints.get(0).longitude);
					}
				}).start();
			}
		}
	}

	/**
	 * Marks the map unavailable and hides every map view; the empty panel appears only while the
	 * user has the map open.
	 */
	private void showNoMap() {
		isMapAvailable = false;
		rlMapLoading.setVisibility(View.GONE);
		rlMapView.setVisibility(View.GONE);
		rlGoogleMap.setVisibility(View.GONE);
		if(isMapShown) {
			rlMapEmpty.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Clears the previous file's overlays before the new track is added, and makes the map visible
	 * only if the panel is open.
	 */
	private void showBaiduMap() {
		isMapAvailable = true;
		rlMapLoading.setVisibility(View.GONE);
		rlMapEmpty.setVisibility(View.GONE);
		mBaiduMap.clear();
		if(isMapShown) {
			rlMapView.setVisibility(View.VISIBLE);
		}
	}

	private void showGoogleMap() {
		isMapAvailable = true;
		rlMapLoading.setVisibility(View.GONE);
		rlMapEmpty.setVisibility(View.GONE);
		googleMapHelper.clearMap();
		if(isMapShown) {
			rlGoogleMap.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Fits the camera to the bounding box of every valid point, using the map view's current width
	 * and height.
	 */
	private void setMapArea() {
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		for(LatLng point : mValidBaiduPoints) {
			builder = builder.include(point);
		}
		MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLngBounds(builder.build(), mMapView.getWidth(), mMapView.getHeight());
		mBaiduMap.animateMapStatus(mapStatusUpdate);
		mBaiduMap.setMapStatus(mapStatusUpdate);
	}

	/**
	 * The size check keeps a stale mPosition from indexing past the fragment list.
	 */
	private void setPlayEnable(boolean enable) {
		if(mPlayerFragmentList != null && mPlayerFragmentList.size() > mPosition) {
			HikPlayerFragment fragment = (HikPlayerFragment) mPlayerFragmentList.get(mPosition);
			if(fragment != null) {
				fragment.setPlayEnable(enable);
			}
		}
	}

	/**
	 * Creates the timer and task only when missing, so repeated calls never schedule twice. Every
	 * 1000 ms, starting at once, the played time from the current fragment is used as an index
	 * into the full point list: at time 5 the car moves to point 5 and the passed route is the
	 * non-zero points among 0 to 5. A time of -1 stops the timer.
	 */
	public void startTimer() {
		if(mBaiduMapTimer == null) {
			mBaiduMapTimer = new Timer();
		}

		if(mBaiduMapTimerTask == null) {
			mBaiduMapTimerTask = new TimerTask() {
				@Override
				public void run() {

					int time = ((HikPlayerFragment) mPlayerFragmentList.get(mPosition)).getPlayedTime();
					if(time == -1) {
						stopTimer();
						return;
					}

					if (GlobalConfiguration.sIsCN) {
						//百度地图
						if(time >= mBaiduPoints.size() || time < 0) {
							return;
						}

						LatLng point = mBaiduPoints.get(time);
						// A 0,0 record leaves the marker and passed route unchanged for that
						// second.
						if(point.latitude == 0 && point.longitude == 0) {
							HikLog.debugLog("BaiduMap", time + " point == 0");
						} else {
							// The old marker and passed-route overlay are removed before new ones
							// are added, so only one of each stays on the map.
							if(mCarMarker != null) {
								mCarMarker.remove();
							}
							if(mCarOverlay != null) {
								mCarOverlay.remove();
							}
							HikLog.debugLog("BaiduMap", time + " " + point.latitude + " " + point.longitude);
							BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.video_icon_car);
							MarkerOptions markerOptions = new MarkerOptions().position(point).icon(bitmap).anchor(0.5f, 0.5f);
							mCarMarker = (Marker) mBaiduMap.addOverlay(markerOptions);

							mCarPoints.clear();
							for(int i = 0; i <= time; i++) {
								if(mBaiduPoints.get(i).latitude != 0 || mBaiduPoints.get(i).longitude != 0) {
									mCarPoints.add(mBaiduPoints.get(i));
								}
							}

							if(mCarPoints.size() > 1) {
								PolylineOptions polylineOptions = new PolylineOptions().width(10).dottedLine(false).color(0xff2A7DED).points(mCarPoints);
								mCarOverlay = mBaiduMap.addOverlay(polylineOptions);
							}
							mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(point));
						}
					} else {
						//谷歌地图
						if(time >= mGooglePoints.size()) {
							return;
						}

						final com.google.android.gms.maps.model.LatLng point = mGooglePoints.get(time);
						if(point.latitude == 0 && point.longitude == 0) {

						} else {
							HikLog.debugLog("GoogleMap", point.latitude + " " + point.longitude);
							googleMapHelper.setCarMarker(point);
							mCarGooglePoints.clear();
							for(int i = 0; i <= time; i++) {
								if(mGooglePoints.get(i).latitude != 0 || mGooglePoints.get(i).longitude != 0) {
									mCarGooglePoints.add(mGooglePoints.get(i));
								}
							}
							if(mCarGooglePoints.size() > 1) {
								googleMapHelper.showPassRoute(mCarGooglePoints);
							}
							// Each tick starts a new thread for the address lookup of the car's
							// point.
							new Thread(new Runnable() {
								@Override
								public void run() {
									GoogleMapHelper.getGoogleAddress(HikPlayActivity.this, point.latitude, point.longitude);
								}
							}).start();
						}
					}
				}
			};
			mBaiduMapTimer.schedule(mBaiduMapTimerTask, 0, 1000);
		}
	}

	/**
	 * Both are cancelled and nulled, so the next startTimer call builds a fresh timer and task.
	 */
	public void stopTimer() {
		if(mBaiduMapTimer != null) {
			mBaiduMapTimer.cancel();
			mBaiduMapTimer = null;
		}

		if(mBaiduMapTimerTask != null) {
			mBaiduMapTimerTask.cancel();
			mBaiduMapTimerTask = null;
		}
	}

	/**
	 * Shows the "downloaded" icon and blocks the button; enableDownloadButton restores the normal
	 * selector.
	 */
	public void disableDownloadButton() {
		ibDownload.setEnabled(false);
		ibDownload.setAlpha(1f);
		ibDownload.setImageResource(R.drawable.public_btn_downloaded_d);
	}

	public void enableDownloadButton() {
		ibDownload.setEnabled(true);
		ibDownload.setAlpha(1f);
		ibDownload.setImageResource(R.drawable.selector_public_btn_download);
	}

	/**
	 * Marks the action as a clip. A file that is not under EXTERNAL_PATH is downloaded first, in
	 * share mode, so the finished download opens the share popup; a local file stops playback, is
	 * checked with isVideoClippable and, if readable, opens the clip screen with its path, start
	 * time and clip type.
	 */
	public void gotoEditActivity() {
		mClipType = 0;
		if(!mFileUrl.startsWith(Config.EXTERNAL_PATH)) {
			if(7 == mType || 8 == mType) {
				mDownloadMode = DOWNLOAD_MODE_SHARE;
				getVideoUrl();
			} else {
				prepareDownload(DOWNLOAD_MODE_SHARE);
			}
		} else {
			setEndValue();
			if(!isVideoClippable(mFileUrl)) {
				return;
			}

			Intent intent = new Intent(HikPlayActivity.this, HikPlayClipActivity.class);
			intent.putExtra("param_clip_path", mFileUrl);
			intent.putExtra("param_clip_start_time", mDataList.get(mPosition).getStartTime());
			intent.putExtra("param_clip_type", mClipType);
			startActivity(intent);
		}
	}

	/**
	 * Full-screen landscape playback: paging locked, title, map and bottom bar hidden, pager
	 * centered at wrap-content height.
	 */
	public void zoomOut() {
		vpPlayer.setNoScroll(true);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		rlTitleBar.setVisibility(View.GONE);
		rlMapView.setVisibility(View.GONE);
		rlMapEmpty.setVisibility(View.GONE);
		llBottomOptions.setVisibility(View.GONE);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		vpPlayer.setLayoutParams(layoutParams);
	}

	/**
	 * Back in portrait with the map panel still open, the map layout is re-applied because zoomOut
	 * hid the map views.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		if(ScreenUtil.isPortrait(HikPlayActivity.this) && isMapShown) {
			showMapView();
		}
	}

	/**
	 * Restores portrait and the title and bottom bars; the map layout comes back through
	 * onConfigurationChanged.
	 */
	public void zoomIn() {
		vpPlayer.setNoScroll(false);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		rlTitleBar.setVisibility(View.VISIBLE);
		llBottomOptions.setVisibility(View.VISIBLE);
	}

	/**
	 * The pager is sized to a 16:9 video plus a 54 dp bar: a 1080 px wide screen gives 607 px plus
	 * that bar, with the map panel below it.
	 */
	public void showMapView() {
		int width = ScreenUtil.getScreenWidth(HikPlayActivity.this);
		int height = width * 9 / 16;
		int bottom = TranslateUtil.dip2px(HikPlayActivity.this, 54);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height + bottom);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		vpPlayer.setLayoutParams(layoutParams);

		isMapShown = true;
		vpPlayer.setNoScroll(true);
		// Types 7 and 8 never have a track, so the empty panel is shown.
		if (8 == mType || 7 == mType) {
			showNoMap();
		} else {
			// First open for this file: loading is shown and play disabled until the track is
			// drawn or fails, and the GPS fetch starts once onWifiAvailable sees
			// HTTP_ACTION_DOWNLOAD_GPS.
			if(!isMapPrepared) {
				rlMapLoading.setVisibility(View.VISIBLE);
				setPlayEnable(false);
				mHttpAction = HTTP_ACTION_DOWNLOAD_GPS;
				NetworkUtil.bringUpHttpNetwork(HikPlayActivity.this, HikPlayActivity.this);
			} else {
				if (isMapAvailable) {
					rlMapEmpty.setVisibility(View.GONE);
					if (GlobalConfiguration.sIsCN){
						rlMapView.setVisibility(View.VISIBLE);
					}else {
						rlGoogleMap.setVisibility(View.VISIBLE);
					}

				} else {
					rlMapEmpty.setVisibility(View.VISIBLE);
					rlMapView.setVisibility(View.GONE);
					rlGoogleMap.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Returns the pager to a centered wrap-content layout, hides every map view and allows swiping
	 * again.
	 */
	public void hideMapView() {
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		vpPlayer.setLayoutParams(layoutParams);

		isMapShown = false;
		rlMapEmpty.setVisibility(View.GONE);
		rlMapView.setVisibility(View.GONE);
		rlGoogleMap.setVisibility(View.GONE);
		vpPlayer.setNoScroll(false);
	}

	private HighLight mHighLight;

	public void showKnownTipViewOnResume() {
		// The flag is stored before showing, so the guide appears only once even if it is never
		// dismissed.
		PreferencesUtils.putBoolean(HikPlayActivity.this, "feedback_guide_1", true);

		// The highlight is added in the layout callback, when the feedback button's position is
		// known, and stays until the "known" text is tapped.
		mHighLight = new HighLight(HikPlayActivity.this).autoRemove(false).intercept(true).setOnLayoutCallback(new HighLightInterface.OnLayoutCallback() {
			@Override
			public void onLayouted() {
				mHighLight
						.addHighLight(R.id.ib_feedback, R.layout.layout_highlight_known_1, new OnLeftPosCallback(0) {
							@Override
							public void getPos(float rightMargin, float bottomMargin, RectF rectF, HighLight.MarginInfo marginInfo) {
								marginInfo.topMargin = TranslateUtil.dip2px(HikPlayActivity.this, 20);
								marginInfo.leftMargin = 0;
							}
						}, new CircleLightShape());
				mHighLight.show();
				View childView = mHighLight.getHightLightView();
				if (childView != null){
					TextView tvKnow = (TextView) childView.findViewById(R.id.tv_known);
					tvKnow.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mHighLight.remove();
						}
					});
				}
			}
		});
	}

	@Override
	public void onBackPressed() {
		HikPlayerFragment fragment = (HikPlayerFragment) mPlayerFragmentList.get(mPosition);
		// In landscape, back leaves full screen through the fragment instead of closing; in
		// portrait it closes, with RESULT_OK if a file was deleted here.
		if(getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			fragment.zoomIn();
		} else {
			if(isDeleteFile) {
				setResult(RESULT_OK);
				finish();
			} else {
				finish();
			}
		}
	}

	/**
	 * Reads the launch extras, loads every database row whose type equals mType, skips rows
	 * without a path, sorts by YMComparator and selects the entry whose path matches the requested
	 * one ignoring case. An empty list or a database error finishes the activity; a path with no
	 * match leaves mPosition at 0.
	 */
	private void initData() {
		mDataList = new ArrayList<>();
		mFileUrl = getIntent().getStringExtra(PARAM_FILE_PATH);
		HikLog.infoLog(TAG, "mFileUrl = " + mFileUrl);
		mType = getIntent().getIntExtra(PARAM_TYPE, 0);
		mResolution = getIntent().getIntExtra(PARAM_RESOLUTION, 0);

		isInTimeLapse = getIntent().getBooleanExtra(PARAM_IS_IN_TIME_LAPSE, isInTimeLapse);

		DbManager dbManager = DBUtil.getDbManager();
		List<MediaFileDBModel> tableList;
		try {
			tableList = dbManager.selector(MediaFileDBModel.class).where("type", "=", String.valueOf(mType)).findAll();
		} catch(DbException e) {
			HikLog.errorLog(TAG, "DbException :" + e.getMessage());
			finish();
			return;
		}
		if(tableList == null) {
			HikLog.infoLog(TAG, "tableList = null");
			finish();
			return;
		}
		MediaFileModel model;
		for(int i = 0; i < tableList.size(); i++) {
			model = new MediaFileModel();
			if(!TextUtils.isEmpty(tableList.get(i).getFilePath())) {
				model.setPath(tableList.get(i).getFilePath());
				model.setThumbPath(tableList.get(i).getThumbPath());
				model.setGpsPath(tableList.get(i).getGpsPath());
				model.setStartTime(tableList.get(i).getStartTime());
				model.setTime(FileUtil.parseYMDToTime(tableList.get(i).getStartTime()));
				model.setDuration(tableList.get(i).getDuration());
				model.setFileName(tableList.get(i).getFileName());
				model.setFileSize(tableList.get(i).getFileSize());
				model.setFileType(tableList.get(i).getType());

				mDataList.add(model);
			}
		}

		Collections.sort(mDataList, new YMComparator());
		if(!(mDataList.size() > 0) || !(mPosition <= mDataList.size())) {
			finish();
			return;
		}
		for(int i = 0; i < mDataList.size(); i++) {
			if(mDataList.get(i).getPath().equalsIgnoreCase(mFileUrl)) {
				mPosition = i;
				break;
			}
		}
		mItem = mDataList.get(mPosition);
		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

	}

	/**
	 * Requests a download URL for the current item, with session, device serial and a channel
	 * parsed from the text before the first space of the path ("2 xyz" gives 2; a non-number gives
	 * 1). The end time is start plus duration seconds, so 12:00:00 with 60 s gives 12:01:00; type
	 * 8 asks for stream 1 and type 7 for stream 0.
	 */
	private void getVideoUrl() {
		GetVideoUrlDownloadDTO getVideoUrlDownloadDTO = new GetVideoUrlDownloadDTO();
		getVideoUrlDownloadDTO.setSessionId(PreferencesUtils.readSession(HikPlayActivity.this).getId().toString());
		getVideoUrlDownloadDTO.setDeviceCode(GlobalConfiguration.sCurrentSerialNum);
		try {
			getVideoUrlDownloadDTO.setChannelNo(Integer.parseInt(mItem.getPath().split(" ")[0]));
		} catch(Exception e) {
			getVideoUrlDownloadDTO.setChannelNo(1);
		}
		getVideoUrlDownloadDTO.setName(mItem.getFileName());
		getVideoUrlDownloadDTO.setSize(mItem.getFileSize());
		getVideoUrlDownloadDTO.setOffsetType(1);
		getVideoUrlDownloadDTO.setOffsetValue(0);
		getVideoUrlDownloadDTO.setStartTime(mItem.getStartTime());
		Date start = DateTimeUtil.getDateByYYYYMMDDHHMMSS(mItem.getStartTime());
		Date end = new Date(start.getTime() + mItem.getDuration() * 1000);
		getVideoUrlDownloadDTO.setEndTime(DateTimeUtil.getYYYYMMDDHHMMSSByDate(end));
		if(8 == mType) {
			getVideoUrlDownloadDTO.setStreamType(1);
		} else if(7 == mType) {
			getVideoUrlDownloadDTO.setStreamType(0);
		}

		RequestParams requestParams = getVideoUrlDownloadDTO.toRequestParams();
		try {
			HikLog.infoLog("httpUtils", "get video url uri: " + requestParams.getUri());
			HikLog.infoLog("httpUtils", "get video url request: " + requestParams.toJSONString());
		} catch(Exception e) {
			HikLog.infoLog("httpUtils", e.getMessage());
		}

		x.http().post(requestParams, new org.xutils.common.Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				HikLog.infoLog("httpUtils", "get video url result: " + result);
				GetVideoUrlBO getVideoUrlBO = new GetVideoUrlBO();
				getVideoUrlBO.resolve(result);
				// On success mFileUrl becomes the returned URL and the stored mDownloadMode
				// carries on through prepareDownload.
				if(getVideoUrlBO.isSuccess()) {
					mFileUrl = getVideoUrlBO.getUrl();
					prepareDownload(mDownloadMode);
				} else {
					// A not-logged-in code triggers an automatic login and, on success, the same
					// request again; a failed login ends silently.
					if(ErrorCodesUtil.isUserNotLogin(getVideoUrlBO.getCode())) {
						autoLogin(new AutoLoginListener() {
							@Override
							public void onAutoLoginSuccess() {
								getVideoUrl();
							}

							@Override
							public void onAutoLoginFailure() {

							}
						});
					} else {
						showToastFailure(HikPlayActivity.this, ErrorCodesUtil.getHttpErrorMsg(getVideoUrlBO.getCode()));
					}
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				HikLog.errorLog("httpUtils", "get video url error " + ex.getMessage());
				showToastFailure(HikPlayActivity.this, ErrorCodesUtil.getHttpErrorMsg("network.error"));
			}

			@Override
			public void onCancelled(org.xutils.common.Callback.CancelledException cex) {

			}

			@Override
			public void onFinished() {

			}
		});
	}

	private void initViews() {
		// mItem is null when initData found no entries, so the title gets a null start time then.
		initTitleBarFile(mFileUrl, mItem == null ? null : mItem.getStartTime());
		setBackListener();

		rlTitleBar = (RelativeLayout) findViewById(R.id.rl_title_bar);

		ibTrajectory = (ImageButton) findViewById(R.id.ib_trajectory);
		ibTrajectory.setOnClickListener(this);
		ibFeedback = (ImageButton) findViewById(R.id.ib_feedback);
		ibFeedback.setOnClickListener(this);
		// The feedback button appears only outside types 3 and 8 and when the "feedback_plan"
		// preference is set.
		if(3 != mType && 8 != mType && PreferencesUtils.getBoolean(this, "feedback_plan", false)) {
			ibFeedback.setVisibility(View.VISIBLE);
		} else {
			ibFeedback.setVisibility(View.GONE);
		}

		llBottomOptions = (RelativeLayout) findViewById(R.id.rl_bottom_options);
		ibDownload = (ImageButton) findViewById(R.id.ib_download);
		ibDownload.setOnClickListener(this);
		ibDelete = (ImageButton) findViewById(R.id.ib_delete);
		ibDelete.setOnClickListener(this);
		ibShare = (ImageButton) findViewById(R.id.ib_share);
		ibShare.setOnClickListener(this);

		// Delete is always enabled for type 5; other types need the new protocol and a stored
		// device capability that allows deleting files.
		if(5 == mType) {
			ibDelete.setEnabled(true);
		} else {
			if(CalverelApi.getInstance().isNewProtocol()) {
				GetDeviceCapabilitiesBO deviceCapabilitiesBO = (GetDeviceCapabilitiesBO) PreferencesUtils.getObjFromSp(this,
						FirmwareUtil.getInstance(this).getFirmInfo(), "device_capabilities");
				if(deviceCapabilitiesBO != null && deviceCapabilitiesBO.hasDeleteFile()) {
					ibDelete.setEnabled(true);
				} else {
					ibDelete.setEnabled(false);
				}
			} else {
				ibDelete.setEnabled(false);
			}
		}
	}

	/**
	 * Called again after each initTitleBarFile; back returns RESULT_OK once a file has been
	 * deleted.
	 */
	private void setBackListener() {
		findViewById(R.id.ib_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isDeleteFile) {
					setResult(RESULT_OK);
					finish();
				} else {
					finish();
				}
			}
		});
	}

	/**
	 * The geocoder reports to this activity, whose reverse-geocode handler writes the address into
	 * tvLocation.
	 */
	private void initMapView() {
		tvLocation = (TextView) findViewById(R.id.tv_location);

		mMapView = (MapView) findViewById(R.id.map_view);
		mBaiduMap = mMapView.getMap();
		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(this);
	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
		// A null result, a missing address or any error code shows "unknown".
		if(reverseGeoCodeResult == null || reverseGeoCodeResult.getAddress() == null || reverseGeoCodeResult.error != SearchResult.ERRORNO.NO_ERROR) {
			tvLocation.setText(getString(R.string.unknown));
		} else {
			tvLocation.setText(reverseGeoCodeResult.getAddress());
		}
	}

	private void initGoogleMap() {
		tvGoogleLocation = (TextView) findViewById(R.id.tv_google_location);
		googleMapHelper = new GoogleMapHelper();
		googleMapHelper.initMap(HikPlayActivity.this, R.id.map);
	}

	/**
	 * Lookups are started on worker threads, so the label update is posted to the UI thread.
	 */
	@Override
	public void onGetGoogleReverseGeoCodeResult(final String address) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(TextUtils.isEmpty(address)) {
					tvGoogleLocation.setText(getString(R.string.unknown));
				} else {
					tvGoogleLocation.setText(address);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.ib_trajectory) {
			if(isMapShown) {
				hideMapView();
			} else {
				showMapView();
			}
		} else if(id == R.id.ib_feedback) {
			gotoFeedbackActivity();
		} else if(id == R.id.ib_play_back) {
			zoomIn();
		} else if(id == R.id.ib_download) {
			// Types 7 and 8 fetch a download URL first; getVideoUrl then calls prepareDownload
			// with the stored normal mode.
			if(7 != mType && 8 != mType) {
				prepareDownload(DOWNLOAD_MODE_NORMAL);
			} else {
				mDownloadMode = DOWNLOAD_MODE_NORMAL;
				getVideoUrl();
			}
		} else if(id == R.id.ib_delete) {
			showDeleteDialog();
		} else if(id == R.id.ib_share) {
			gotoShareActivity();
		}
	}

	private void gotoFeedbackActivity() {
		// A saved suggestion model blocks a new feedback; the dialog offers opening the feedback
		// screen instead.
		SuggestionModel suggestionModel = (SuggestionModel) PreferencesUtils.getObjFromSp(HikPlayActivity.this, "suggestion_model");
		if (suggestionModel != null){
			showDoubleDialog(getString(R.string.dialog_title_sure), getString(R.string.dialog_content_cannot_feedback), getString(R.string.dialog_button_check),
					getString(R.string.cancel), new HikDialogFragment.OnClickListener() {
				@Override
				public void onClick(HikDialogFragment fragment, int whichButton) {
					if(whichButton == ID_BTN_POSITIVE) {
						Intent intent = new Intent(HikPlayActivity.this,FeedbackActivity.class);
						startActivity(intent);
						fragment.dismiss();
					} else if(whichButton == ID_BTN_NEGATIVE) {
						fragment.dismiss();
					}
				}
			});
			return;
		}

		// A file not under EXTERNAL_PATH is downloaded first in feedback mode (type 7 after
		// fetching its URL), and the finished download opens feedback with the local path; a local
		// file opens feedback directly.
		if(!mFileUrl.startsWith(Config.EXTERNAL_PATH)) {
			if(7 == mType) {
				mDownloadMode = DOWNLOAD_MODE_FEEDBACK;
				getVideoUrl();
			} else {
				prepareDownload(DOWNLOAD_MODE_FEEDBACK);
			}
		} else {
			setEndValue();
			Intent intent = new Intent(HikPlayActivity.this, FeedbackActivity.class);
			ArrayList<String> localList = new ArrayList<String>();
			localList.add(mFileUrl);
			intent.putStringArrayListExtra("param_path_list", localList);
			startActivity(intent);
		}
	}

	/**
	 * Types 2 and 3 delete on the device using mOriginUrl: the new protocol through
	 * deleteDeviceFile, the old one by a request whose reply comes back as event 2304 in
	 * handleMessage. Other types delete the local video, thumbnail, GPS file, clip thumbnails and
	 * database row, then move on at once.
	 */
	private void showDeleteDialog() {
		showDoubleDialog(getString(R.string.dialog_title_sure), getString(R.string.dialog_content_delete_video),
				getString(R.string.delete), getString(R.string.cancel), new HikDialogFragment.OnClickListener() {
			@Override
			public void onClick(HikDialogFragment fragment, int whichButton) {
				if(whichButton == ID_BTN_POSITIVE) {
					isDeleteFile = true;
					if(2 == mType || 3 == mType) {
						List<String> pathList = new ArrayList<>();
						pathList.add(mOriginUrl);
						if(CalverelApi.getInstance().isNewProtocol()) {
							deleteDeviceFile(pathList);
						} else {
							AmbaUtil.getInstance().sendRequestForDeleteFile(pathList);
						}
					} else {
						FileUtil.deleteFile(mItem.getPath());
						FileUtil.deleteFile(mItem.getThumbPath());
						FileUtil.deleteFile(mItem.getGpsPath());
						FileUtil.deleteFolderFile(FileUtil.getClipThumbPath(mItem.getPath()));
						DBUtil.deleteMediaFile(mItem.getPath());

						showToastSuccess(HikPlayActivity.this, getString(R.string.delete_video_success));
						showNextFileAfterDelete();
					}
					fragment.dismiss();
				} else if(whichButton == ID_BTN_NEGATIVE) {
					fragment.dismiss();
				}
			}
		});
	}

	/**
	 * Sends one delete request for the listed device paths; success advances to the next file,
	 * failure shows the returned error text.
	 */
	private void deleteDeviceFile(List<String> pathList) {
		DeleteFileDTO deleteFileDTO = new DeleteFileDTO();
		deleteFileDTO.setFileList(pathList);
		FileApi.deleteFile(deleteFileDTO, new CalverelResponseListener<BaseBO>() {
			@Override
			public void onCalverelResponseSuccess(BaseBO BO) {
				showToastSuccess(HikPlayActivity.this, getString(R.string.delete_video_success));
				showNextFileAfterDelete();
			}

			@Override
			public void onCalverelResponseFailure(BaseBO BO) {
				showToastFailure(HikPlayActivity.this, BO.getErrorMsg());
			}
		});
	}

	/**
	 * Removes the current entry and rebuilds every fragment with a new adapter. When the last
	 * entry was removed the position steps back: deleting index 4 of 5 leaves 4 entries, so
	 * mPosition becomes 3; deleting index 2 keeps 2, which now shows the former index 3. An empty
	 * list closes the screen, with RESULT_OK for types 2 and 3.
	 */
	private void showNextFileAfterDelete() {
		isMapPrepared = false;
		mDataList.remove(mPosition);
		if (mDataList.size() == 0) {
			if(2 == mType || 3 == mType) {
				setResult(RESULT_OK);
				finish();
			} else {
				finish();
			}
		} else {
			mPlayerFragmentList.clear();
			if (mPosition == mDataList.size()){
				mPosition -= 1;
			}

			mItem = mDataList.get(mPosition);
			mFileUrl = mItem.getPath();
			HikLog.infoLog(TAG, "after delete " + mFileUrl);

			for (int i = 0; i < mDataList.size(); i++) {
				HikPlayerFragment playerFragment = new HikPlayerFragment();
				Bundle bundle = new Bundle();
				bundle.putString("param_url", mDataList.get(i).getPath());
				bundle.putString("param_thumb_url", mDataList.get(i).getThumbPath());
				bundle.putInt("param_duration", mDataList.get(i).getDuration());
				bundle.putInt("param_resolution", mResolution);
				// Only the page that becomes current is told to open with the map, and only if the
				// map panel was open.
				bundle.putBoolean("param_show_map", i == mPosition && isMapShown);
				bundle.putBoolean(PARAM_IS_IN_TIME_LAPSE, isInTimeLapse);
				playerFragment.setArguments(bundle);
				mPlayerFragmentList.add(playerFragment);
			}

			mFragmentAdapter = new CommonFragmentStatePagerAdapter(getSupportFragmentManager(), mPlayerFragmentList);
			vpPlayer.setAdapter(mFragmentAdapter);
			vpPlayer.setCurrentItem(mPosition, false);

			// As in onCreate, the listener does not fire when the pager stays on page 0, so the
			// local-file check runs by hand.
			if(mPosition == 0) {
				checkLocalFileExists();
			}

			initTitleBarFile(mDataList.get(mPosition).getPath(), mDataList.get(mPosition).getStartTime());
			setBackListener();
		}
	}

	/**
	 * Type 5 never offers download. Types 7 and 8 look for a local copy by the item's file name;
	 * other types by the name taken from mFileUrl, after saving mFileUrl into mOriginUrl. A local
	 * copy replaces mFileUrl and disables the button.
	 */
	private void checkLocalFileExists() {
		if (5 == mType){
			disableDownloadButton();
		} else if(8 == mType || 7 == mType) {
			String fileName = mItem.getFileName();
			String downloadPath = Config.EXTERNAL_PATH + File.separator + fileName;
			if(FileUtil.fileExists(downloadPath)) {
				mFileUrl = downloadPath;
				disableDownloadButton();
			} else {
				enableDownloadButton();
			}
		} else {
			mOriginUrl = mFileUrl;
			String fileName = FileUtil.getFileNameWithType(mFileUrl);
			String downloadPath = Config.EXTERNAL_PATH + File.separator + fileName;
			if(FileUtil.fileExists(downloadPath)) {
				mFileUrl = downloadPath;
				disableDownloadButton();
			} else {
				enableDownloadButton();
			}
		}
	}

	/**
	 * Clears all point lists and tells the current fragment to stop, but only once it is attached.
	 */
	private void setEndValue() {
		clearMapPoints();

		HikPlayerFragment fragment = (HikPlayerFragment) mPlayerFragmentList.get(mPosition);
		if(fragment != null && fragment.isAdded()) {
			fragment.setEndValue();
		}
	}

	private void clearMapPoints() {
		mBaiduPoints.clear();
		mValidBaiduPoints.clear();
		mCarPoints.clear();
		mGooglePoints.clear();
		mValidGooglePoints.clear();
		mCarGooglePoints.clear();
	}

	private FileDownloadingDialogFragment downloadingDialogFragment;
	/**
	 * Stops playback and opens the download dialog for the current item alone, each list holding
	 * one entry; a dialog already showing blocks a second start.
	 */
	private void startForegroundDownload() {
		setEndValue();
		HikLog.infoLog("httpUtils", mFileUrl);

		if(downloadingDialogFragment != null && downloadingDialogFragment.isAdded()) {
			HikLog.errorLog("httpUtils", "is downloading, do not start again");
			return;
		}

		downloadingDialogFragment = new FileDownloadingDialogFragment();
		Bundle data = new Bundle();

		ArrayList<String> urlList = new ArrayList<>();
		urlList.add(mFileUrl);

		data.putBoolean("param_entrance", true);
		data.putStringArrayList("param_url_list", urlList);

		ArrayList<String> thumbUrlList = new ArrayList<>();
		ArrayList<String> gpsUrlList = new ArrayList<>();
		ArrayList<String> startTimeList = new ArrayList<>();
		ArrayList<String> nameList = new ArrayList<>();
		ArrayList<Integer> sizeList = new ArrayList<>();
		thumbUrlList.add(mItem.getThumbPath());
		gpsUrlList.add(mItem.getGpsPath());
		startTimeList.add(mItem.getStartTime());

		// The file name is forced to end in ".mp4": "clip01" becomes "clip01.mp4", "clip01.mp4" is
		// kept and null becomes an empty name.
		String name = mItem.getFileName();
		if(name == null) {
			name = "";
		} else if(!name.endsWith(".mp4")) {
			name += ".mp4";
		}
		nameList.add(name);
		sizeList.add(mItem.getFileSize());

		data.putStringArrayList("param_thumb_url_list", thumbUrlList);
		data.putStringArrayList("param_gps_url_list", gpsUrlList);
		data.putStringArrayList("param_start_time_list", startTimeList);
		data.putStringArrayList("param_name_list", nameList);
		data.putIntegerArrayList("param_size_list", sizeList);

		data.putInt("param_resolution", mResolution);
		data.putInt("param_type", mType);

		downloadingDialogFragment.setArguments(data);

		// showAllowingStateLoss lets the dialog open from network callbacks even after the
		// activity state was saved.
		downloadingDialogFragment.showAllowingStateLoss(getSupportFragmentManager());
	}

	/**
	 * Marks the action as a share; a file not under EXTERNAL_PATH is downloaded first in share
	 * mode, and a local file goes straight to the share popup.
	 */
	private void gotoShareActivity() {
		mClipType = 1;
		if(!mFileUrl.startsWith(Config.EXTERNAL_PATH)) {
			if(7 == mType || 8 == mType) {
				mDownloadMode = DOWNLOAD_MODE_SHARE;
				getVideoUrl();
			} else {
				prepareDownload(DOWNLOAD_MODE_SHARE);
			}
		} else {
			showSharePopup(mFileUrl);
		}
	}

	/**
	 * While connected to the device Wi-Fi, the user is asked to drop that network before sharing;
	 * otherwise the system share sheet opens directly.
	 */
	private void showSharePopup(String filePath) {
		if(NetworkUtil.isDeviceWifiConnected(HikPlayActivity.this)) {
			showDisconnectDialog(filePath);
		} else {
			showSystemShareIntent(filePath);
		}
	}

	/**
	 * One of two warning texts is chosen by SDK level; continuing disables the current Wi-Fi
	 * network before opening the share sheet.
	 */
	private void showDisconnectDialog(final String filePath) {
		String warning;
		if(Build.VERSION.SDK_INT >= 100) {
			warning = getString(R.string.share_to_disconnect_device_new);
		} else {
			warning = getString(R.string.share_to_disconnect_device);
		}

		showDoubleDialog(getString(R.string.dialog_title_sure), warning,
				getString(R.string.btn_continue), getString(R.string.cancel),
				new HikDialogFragment.OnClickListener() {
					@Override
					public void onClick(HikDialogFragment fragment, int whichButton) {
						if(whichButton == ID_BTN_POSITIVE) {
							WifiManagerHelper.getInstance().disableCurrentNetwork();
							showSystemShareIntent(filePath);
							fragment.dismiss();
						} else if(whichButton == ID_BTN_NEGATIVE) {
							fragment.dismiss();
						}
					}
				});
	}

	private void showSystemShareIntent(String filePath) {
		HikLog.infoLog(TAG, "File path = " + filePath);
		// The file is shared as video/mp4 through the URI from FileUtil, with read permission
		// granted to the receiving app; a null URI only logs.
		Uri uri = FileUtil.getFileUri(this, new File(filePath));
		if(uri != null) {
			HikLog.infoLog(TAG, "video uri = " + uri.toString());
			Intent shareIntent = new Intent();
			shareIntent.setAction(Intent.ACTION_SEND);
			shareIntent.setType("video/mp4");
			shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
			shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			Intent chooser = Intent.createChooser(shareIntent, getString(R.string.third_party_share_fragment_title));
			startActivity(chooser);
		} else {
			HikLog.errorLog(TAG, "video uri = null");
		}
	}

	/**
	 * A file counts as clippable when MediaMetadataRetriever can open it; otherwise a share or
	 * clip failure toast is chosen by mClipType. The retriever is released on both paths.
	 */
	private boolean isVideoClippable(String filePath) {
		HikLog.infoLog(TAG, "isVideoClippable " + filePath);
		MediaMetadataRetriever mmr = new MediaMetadataRetriever();
		try {
			mmr.setDataSource(filePath);
		} catch(Exception e) {
			HikLog.errorLog(TAG, e.getMessage());
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if(mClipType == 1) {
						showToastFailure(HikPlayActivity.this, getString(R.string.video_share_not_support));
					} else {
						showToastFailure(HikPlayActivity.this, getString(R.string.video_clip_not_support));
					}
				}
			});
			try { mmr.release(); } catch (java.io.IOException ignored) { }
			return false;
		}
		try { mmr.release(); } catch (java.io.IOException ignored) { }
		return true;
	}

	/**
	 * Subscribes this activity, under TAG, to device event 2304 only; onPause removes the
	 * subscription.
	 */
	private void addSubscribeList() {
		List<Integer> events = new ArrayList<>();
		events.add(2304);
		AmbaUtil.getInstance().registerAmbaListener(TAG, events, this);
	}
}
