/*
 * Shows one location, taken from latitude and longitude intent extras, on a map and lets the user
 * recenter it or share a snapshot. onCreate finishes at once with a failure toast if either
 * coordinate is missing. Otherwise it builds one point per map library and shows Baidu maps when
 * the global sIsCN flag is set and Google maps otherwise; every later action branches on the same
 * flag. Sharing first offers to drop the device Wi-Fi connection if it is connected, then captures
 * the map to a PNG in the cache path and hands it to the system share chooser. The isShare flag
 * lets one disconnect shutdown during sharing pass without closing the screen.
 */
package com.hikvision.automobile.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.hikvision.automobile.R;
import com.hikvision.automobile.base.BaseActivity;
import com.hikvision.automobile.constant.Config;
import com.hikvision.automobile.constant.GlobalConfiguration;
import com.hikvision.automobile.fragment.HikDialogFragment;
import com.hikvision.automobile.interfaces.INetworkChangeOnAvailable;
import com.hikvision.automobile.utils.FileUtil;
import com.hikvision.automobile.utils.GoogleMapHelper;
import com.hikvision.automobile.utils.HikLog;
import com.hikvision.automobile.utils.NetworkUtil;
import com.hikvision.automobile.utils.PreferencesUtils;
import com.hikvision.automobile.utils.WifiManagerHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * description：地图定位界面
 */

public class MapLocationActivity extends BaseActivity implements View.OnClickListener, INetworkChangeOnAvailable {

    /**
     * Extras the launcher sets; coordinates are read as doubles and the address as text.
     */
    public static final String PARAM_LAT = "param_lat";
    public static final String PARAM_LNG = "param_lng";
    public static final String PARAM_ADDR = "param_addr";
    private TextView tvAddress;
    private MapView mMapView;
    private BaiduMap mBaiduMap;
    /**
     * Holds the same coordinate as mGooglePoint, in the Baidu library's own LatLng type.
     */
    private com.baidu.mapapi.model.LatLng mPoint;
    private LatLng mGooglePoint;
    /**
     * Created only on the Google path; it stays null when sIsCN is set.
     */
    private GoogleMapHelper googleMapHelper = null;
    /**
     * Set when sharing starts and consumed by disconnectShutdown.
     */
    private boolean isShare;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_location);

        // Passes this screen as the listener; both availability callbacks at the end do nothing.
        NetworkUtil.bringUpCellularNetwork(this, this);

        // The title is the current device name, or the "last_wifi" preference when that name is
        // empty.
        initTitleBar(TextUtils.isEmpty(GlobalConfiguration.sCurrentDeviceName) ?
                PreferencesUtils.getString(this, "last_wifi", "")
                : GlobalConfiguration.sCurrentDeviceName);
        tvAddress = (TextView) findViewById(R.id.tv_address);

        Intent intent = getIntent();
        // Either missing coordinate ends the screen; the return keeps the rest of onCreate from
        // using an unset point.
        if (!intent.hasExtra(PARAM_LAT) || !intent.hasExtra(PARAM_LNG)) {
            showToastFailure(this, getString(R.string.location_failed));
            HikLog.errorLog(TAG, "no param_lat or no param_lng");
            finish();
            return;
        } else {
            // The 0 defaults are never used, since both extras were checked above.
            double lat = intent.getDoubleExtra(PARAM_LAT, 0);
            double lng = intent.getDoubleExtra(PARAM_LNG, 0);
            mPoint = new com.baidu.mapapi.model.LatLng(lat, lng);
            mGooglePoint = new LatLng(lat, lng);
            HikLog.infoLog(TAG, lat + " " + lng);
        }

        // The address is optional; without it the label keeps its layout text.
        if (intent.hasExtra(PARAM_ADDR)) {
            tvAddress.setText(intent.getStringExtra(PARAM_ADDR));
        }

        //国内显示百度 国外显示google
        if (GlobalConfiguration.sIsCN) {
            initMapView();
        } else {
            initGoogleMap();
        }

        findViewById(R.id.ib_location).setOnClickListener(this);
        findViewById(R.id.ib_share).setOnClickListener(this);
    }


    /**
     * 初始化地图显示
     */
    private void initMapView() {
        mMapView = (MapView) findViewById(R.id.map_view);
        mMapView.setVisibility(View.VISIBLE);
        mBaiduMap = mMapView.getMap();
        // Hides the built-in zoom buttons.
        mMapView.showZoomControls(false);

        //给地图设置位置
        setMapArea();
    }

    /**
     * 设定自车位置所在范围
     */
    private void setMapArea() {
        // Places a draggable marker with zIndex 9 on the point.
        BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.location_icon_location);
        MarkerOptions options = new MarkerOptions()
                .position(mPoint)
                .icon(bitmapDescriptor)
                .zIndex(9)
                .draggable(true);
        mBaiduMap.addOverlay(options);

        // Centres the camera on the point at zoom 18 once the map reports it has loaded.
        mBaiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder()
                        .target(mPoint).zoom(18).build());
                mBaiduMap.setMapStatus(mapStatusUpdate);
            }
        });
    }

    /**
     * Animates back to the point, changing only the map centre.
     */
    private void targetMyPoint() {
        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLng(mPoint);
        mBaiduMap.animateMapStatus(mapStatusUpdate);
    }

    /**
     * 初始化地图显示
     */
    private void initGoogleMap() {
        findViewById(R.id.fl_google_map).setVisibility(View.VISIBLE);

        // The point is handed to the helper before initMap is called on the R.id.map container.
        googleMapHelper = new GoogleMapHelper();
        googleMapHelper.setPoint(mGooglePoint);
        googleMapHelper.initMap(MapLocationActivity.this, R.id.map);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // mMapView exists only on the Baidu path, hence the null check.
        if (mMapView != null) {
            mMapView.onDestroy();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.ib_location) {//定位按钮
            if (GlobalConfiguration.sIsCN) {
                targetMyPoint();
            } else {
                // On this path googleMapHelper was created in onCreate, since the same flag chose
                // the map.
                googleMapHelper.targetPoint(mGooglePoint);
            }

        } else if (id == R.id.ib_share) {//分享按钮
            showSharePopup();

        }
    }

    private void showSharePopup() {
        // Set before the Wi-Fi check, so a disconnect caused by the dialog below does not finish
        // the screen.
        isShare = true;
        if (NetworkUtil.isDeviceWifiConnected(this)) {
            showDisconnectDialog();
        } else {
            shareMapAddress();
        }
    }

    /**
     * 显示Wifi断开对话框
     */
    private void showDisconnectDialog() {

        String contentMessage;
        if (Build.VERSION.SDK_INT >= 100) {
            contentMessage = getString(R.string.share_to_disconnect_device_new);
        } else {
            contentMessage = getString(R.string.share_to_disconnect_device);
        }
        showDoubleDialog(getString(R.string.dialog_title_sure), contentMessage,
                getString(R.string.btn_continue), getString(R.string.cancel), new HikDialogFragment.OnClickListener() {
                    @Override
                    public void onClick(HikDialogFragment f, int which) {
                        // Continue disables the current Wi-Fi network and then starts the share;
                        // cancel only closes the dialog.
                        if (which == ID_BTN_POSITIVE) {
                            WifiManagerHelper.getInstance().disableCurrentNetwork();
                            shareMapAddress();
                            f.dismiss();
                        } else if (which == ID_BTN_NEGATIVE) {
                            f.dismiss();
                        }
                    }
                });
    }

    /**
     * 截取地图并分享
     */
    private void shareMapAddress() {
        // This method dismisses the progress dialog only after the PNG has been written.
        showCustomProgressDialog(getString(R.string.map_capturing), 15000,
                false, getString(R.string.address_share_failure));
        if (GlobalConfiguration.sIsCN) {
            // The callback writes the bitmap to a fixed file name, so each share overwrites the
            // previous image.
            mBaiduMap.snapshotScope(null, new BaiduMap.SnapshotReadyCallback() {
                @Override
                public void onSnapshotReady(Bitmap bitmap) {
                    String filePath = Config.CACHE_PATH + "SC_BAIDU.png";
                    FileUtil.createNewFile(filePath);
                    File file = new File(filePath);
                    FileOutputStream out = null;
                    try {
                        out = new FileOutputStream(file);
                        // PNG is lossless, so the quality value 100 has no effect. The share
                        // starts only if compress succeeds; on failure or IOException the stream
                        // is closed and no share starts.
                        if (bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                            out.flush();
                            out.close();
                            dismissCustomDialog();
                            showSystemShareIntent(filePath);
                        } else {
                            out.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        if (out != null) {
                            try {
                                out.close();
                            } catch (IOException ignored) {
                            }
                        }
                    }
                }
            });
        } else {
            googleMapHelper.getMap().snapshot(new GoogleMap.SnapshotReadyCallback() {
                @Override
                public void onSnapshotReady(Bitmap bitmap) {
                    // Same steps as the Baidu branch, with its own file name.
                    String filePath = Config.CACHE_PATH + "SC_GOOGLE.png";
                    File file = new File(filePath);
                    FileOutputStream out = null;
                    try {
                        out = new FileOutputStream(file);
                        if (bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                            out.flush();
                            out.close();
                            dismissCustomDialog();
                            showSystemShareIntent(filePath);
                        } else {
                            out.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        if (out != null) {
                            try {
                                out.close();
                            } catch (IOException ignored) {
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * 弹出系统分享
     *
     * @param filePath 分享图片地址
     */
    private void showSystemShareIntent(String filePath) {
        // When FileUtil returns no URI, only an error is logged and no chooser opens.
        Uri uri = FileUtil.getFileUri(this, new File(filePath));
        if (uri != null) {
            HikLog.infoLog(TAG, "image uri = " + uri.toString());
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            // NEW_TASK lets the chooser start from this intent, and the read grant lets the
            // receiving app open the image URI.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(intent, getString(R.string.third_party_share_fragment_title)));
        } else {
            HikLog.errorLog(TAG, "image uri = null");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void disconnectShutdown() {
        super.disconnectShutdown();

        // The first disconnect after sharing starts is tolerated; any other disconnect closes this
        // screen.
        if (isShare) {
            isShare = false;
        } else {
            finish();
        }
    }

    @Override
    public void onWifiAvailable() {

    }

    @Override
    public void onCellularAvailable() {

    }
}
