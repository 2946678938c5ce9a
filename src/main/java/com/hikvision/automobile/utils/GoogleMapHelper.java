/*
 * Wraps a Google Maps support fragment so callers can draw a vehicle's position and routes and
 * turn coordinates into addresses. initMap finds or takes a SupportMapFragment and asks for the
 * map asynchronously. onMapReady stores the map and, if setPoint was called earlier, centres on
 * that point and marks it. Every drawing method does nothing while the map is still null.
 * setCarMarker, showRoute and showPassRoute post their work to the main looper, so they can be
 * called from any thread; the other marker and camera methods run on the caller's thread. One car
 * marker and one travelled-route polyline are kept and reused, while start, end and point markers
 * and full routes pile up until clearMap. The two static methods reverse-geocode a coordinate, one
 * through the platform Geocoder and one through the public web geocoding service.
 */
package com.hikvision.automobile.utils;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.alibaba.fastjson.JSON;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.hikvision.automobile.R;

import java.util.List;
import java.util.Locale;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * @description 分离googleMap操作
 */
public class GoogleMapHelper implements OnMapReadyCallback, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener
{
    private final static String TAG = GoogleMapHelper.class.getSimpleName();

    private Context           mContext;
    /**
     * Stays null until onMapReady or setMap supplies a map; every drawing method checks it.
     */
    private GoogleMap         map           = null;
    private Location          mPos          = null;
    private SupportMapFragment mapFragment  = null;

    private LatLng[]          latLngs       = null;
    /**
     * The single car marker that setCarMarker moves instead of re-adding; clearMap resets it to
     * null because map.clear() has already removed it from the map.
     */
    private Marker            carMarker     = null;

    /**
     * The one "passed route" polyline; showPassRoute removes it before drawing the next one, so at
     * most one is shown.
     */
    private Polyline          mPassRoute    = null;

    /**
     * Pending point, read only in onMapReady, so it must be set before the map arrives to have any
     * effect.
     */
    private LatLng mPoint = null;

    /**
     * The context must be a FragmentActivity, or the cast throws ClassCastException. mapId must be
     * the id of a SupportMapFragment in that activity; if none is found, nothing is requested and
     * map stays null.
     */
    public void initMap(Context context, int mapId)
    {
        if (context == null)
        {
            return;
        }
        mContext = context;
        FragmentManager fragmentManager = ((FragmentActivity) context).getSupportFragmentManager();
        mapFragment = (SupportMapFragment) fragmentManager.findFragmentById(mapId);
        if (mapFragment != null)
        {
            // The map arrives later through onMapReady on this object, not as a return value.
            mapFragment.getMapAsync(this);
        }
    }

    /**
     * Variant for a caller that already holds the fragment; a null fragment is ignored and leaves
     * the previous one in place.
     */
    public void initMap(SupportMapFragment mapFragment)
    {
        if (mapFragment == null)
        {
            return;
        }

        this.mapFragment = mapFragment;
        this.mapFragment.getMapAsync(this);
    }

    /**
     * Once the map is ready, this no longer draws anything; call targetPoint and setPointMarker
     * directly instead.
     */
    public void setPoint(LatLng point)
    {
        mPoint = point;
    }

    @Override
    public void onMapReady(final GoogleMap googleMap)
    {
        // From this assignment on, the marker, camera and route methods stop being no-ops.
        map = googleMap;
        map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        map.setTrafficEnabled(true);
        map.setIndoorEnabled(true);
        HikLog.infoLog(TAG,"on map ready");
        // Centres first, then marks, so a point stored through setPoint is visible at zoom 18 as
        // soon as the map appears.
        if (mPoint != null)
        {
            targetPoint(mPoint);
            setPointMarker(mPoint);
        }
    }

    public GoogleMap getMap()
    {
        return map;
    }

    /**
     * Lets a caller inject a map obtained elsewhere, bypassing getMapAsync and onMapReady, so no
     * pending point is drawn.
     */
    public void setMap(GoogleMap map)
    {
        this.map = map;
    }

    public Location getPos()
    {
        return mPos;
    }

    public void setPos(Location pos)
    {
        mPos = pos;
    }

    public SupportMapFragment getMapFragment()
    {
        return mapFragment;
    }

    public void setMapFragment(SupportMapFragment mapFragment)
    {
        this.mapFragment = mapFragment;
    }

    public LatLng[] getLatLngs()
    {
        return latLngs;
    }

    public void setLatLngs(LatLng[] latLngs)
    {
        this.latLngs = latLngs;
    }

    /**
     * The connection callbacks are empty, and no GoogleApiClient is built here, so none of them
     * has any effect on the map.
     */
    @Override
    public void onConnected(Bundle bundle)
    {
    }

    @Override
    public void onConnectionSuspended(int i)
    {
    }

    /**
     * Forwards the host's lifecycle to the fragment; it does nothing until initMap has stored one.
     */
    public void onResume()
    {
        if (null != mapFragment)
        {
            mapFragment.onResume();
        }
    }

    public void onPause()
    {
        if (null != mapFragment)
        {
            mapFragment.onPause();
        }
    }

    /**
     * Blocking reverse geocode through the platform Geocoder, using US English address text. It
     * returns the first address line, or "" when there is no match or the lookup throws, and
     * callers cannot tell these cases apart.
     */
    public static String getAddress(Context context, double latitude, double longitude)
    {
        HikLog.infoLog(TAG, "latitude = " + latitude + " longitude = " + longitude);
        Geocoder geocoder = new Geocoder(context, Locale.US);//里面参数根据要转换的地址语言进行变化，
        //具体可以参考Local文件里面很多大区域语言
        List<Address> addressList = null;
        try
        {
            addressList = geocoder.getFromLocation(latitude, longitude, 1);//maxResults 代表返回的解析数目
            if (addressList != null && addressList.size() > 0)
            {
                HikLog.infoLog(TAG, "经度：" + String.valueOf(addressList.get(0).getLongitude()) +
                        "\n纬度：" + String.valueOf(addressList.get(0).getLatitude()) +
                        "\n国家：" + addressList.get(0).getCountryName() +
                        "\n城市：" + addressList.get(0).getLocality() +
                        "\n名称：" + addressList.get(0).getAddressLine(1) +
                        "\n街道：" + addressList.get(0).getAddressLine(0));
                return addressList.get(0).getAddressLine(0);
            }
        } catch (Exception e)
        {
            HikLog.errorLog(TAG, e.getMessage());
            return "";
        }
        return "";
    }

    public interface OnGetGoogleGeoCoderResultListener
    {
        void onGetGoogleReverseGeoCodeResult(String address);
    }

    /**
     * Asynchronous reverse geocode over HTTP. The method always returns "" at once, and the real
     * address reaches the listener later from the request callback.
     */
    public static String getGoogleAddress(final OnGetGoogleGeoCoderResultListener listener, double latitude, double
            longitude)
    {
        HikLog.infoLog(TAG, "latitude = " + latitude + " longitude = " + longitude);
        RequestParams params = new RequestParams("https://maps.google" +
                ".com/maps/api/geocode/json?latlng=" + latitude + "," + longitude +
                "&sensor=true&language=en&key=YOUR_API_KEY");
        x.http().get(params, new Callback.CommonCallback<String>()
        {
            @Override
            public void onSuccess(String result)
            {
                HikLog.infoLog(TAG, "result = " + result);
                try
                {
                    // The text comes from results[0].formatted_address. An empty or missing
                    // "results" array throws, which is only logged, so the listener is not called
                    // in that case.
                    final String address = JSON.parseObject(result).getJSONArray("results")
                            .getJSONObject(0).getString
                                    ("formatted_address");
                    HikLog.infoLog(TAG, address);
                    if (listener != null)
                    {
                        listener.onGetGoogleReverseGeoCodeResult(address);
                    }
                } catch (Exception e)
                {
                    HikLog.errorLog(TAG, e.getMessage());
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback)
            {
                HikLog.errorLog(TAG, ex.getMessage());
                if (listener != null)
                {
                    // A transport error gives the listener "", the same value getAddress returns
                    // for no match.
                    listener.onGetGoogleReverseGeoCodeResult("");
                }
            }

            @Override
            public void onCancelled(CancelledException cex)
            {

            }

            @Override
            public void onFinished()
            {

            }
        });
        return "";
    }

    /**
     * Drives the fragment through stop, destroyView and destroy in that order; the map reference
     * itself is kept.
     */
    public void onDestroy()
    {
        if (null != mapFragment)
        {
            mapFragment.onStop();
            mapFragment.onDestroyView();
            mapFragment.onDestroy();
        }
    }

    // removes all markers, overlays, and polylines from the map
    public void clearMap()
    {
        if (map != null)
        {
            // Cleared before map.clear() so the next setCarMarker adds a new marker instead of
            // moving one that is no longer on the map.
            carMarker = null;
            map.clear();
        }
    }

    /**
     * Posted to the main looper, so it may be called from a background thread; the map check
     * happens when the runnable runs, not at call time.
     */
    public void setCarMarker(final LatLng latLng)
    {
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                if (null != map)
                {
                    //	图标自定义options
                    BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.video_icon_car);
                    if (carMarker != null)
                    {
                        // Moving the existing marker avoids stacking a new car icon on each
                        // position update.
                        carMarker.setPosition(latLng);
                    }
                    else
                    {
                        // Anchor (0.5, 0.5) puts the icon's centre, not its bottom edge, on the
                        // coordinate.
                        carMarker = map.addMarker(new MarkerOptions().position(latLng).icon
                                (icon).anchor(0.5f, 0.5f));
                    }
                }
            }
        });
    }

    /**
     * Each call adds a new marker and keeps no reference; only clearMap removes it.
     */
    public void setStartMarker(LatLng startMarker)
    {
        if (map != null)
        {
            BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.video_icon_start);
            map.addMarker(new MarkerOptions().position(startMarker).icon(icon));
        }
    }

    public void setEndMarker(LatLng endMarker)
    {
        if (map != null)
        {
            BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.video_icon_end);
            map.addMarker(new MarkerOptions().position(endMarker).icon(icon));
        }

    }

    public void setPointMarker(LatLng point)
    {
        if (map != null)
        {
            BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.location_icon_location);
            map.addMarker(new MarkerOptions().position(point).icon(icon));
        }
    }

    public void targetPoint(LatLng point)
    {
        if (map != null)
        {
            // Jumps without animation to zoom level 18 centred on the point.
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(point, 18f));
        }
    }

    /**
     * The list must not be empty, because the bounds helpers read element 0 before the map check.
     * Each call adds another polyline and keeps none of the earlier ones.
     */
    public void showRoute(List<LatLng> latLngs)
    {
        final List<LatLng> latLngList = latLngs;
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                PolylineOptions polylineOptions = new PolylineOptions();
                polylineOptions.addAll(latLngList);
                polylineOptions.geodesic(true);
                polylineOptions.color(0xff583129);

                // The bounds span the south-west and north-east corners of the route, e.g. points
                // (30.1, 120.3) and (30.4, 120.1) give (30.1, 120.1) to (30.4, 120.3).
                LatLngBounds bounds = new LatLngBounds.Builder()
                        .include(getSouthWestLatLng(latLngList))
                        .include(getNorthEastLatLng(latLngList))
                        .build();
                // newLatLngBounds with an explicit 500×500 pixel size and 0 padding fits the whole
                // route without waiting for the map view to be laid out.
                if (map != null)
                {
                    map.addPolyline(polylineOptions);
                    //自动缩放,带边界
                    map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 500, 500, 0));
                }

            }
        });
    }

    /**
     * Replaces the previously drawn travelled part of the route instead of stacking polylines on
     * top of each other.
     */
    public void showPassRoute(List<LatLng> latLngs)
    {
        final List<LatLng> latLngList = latLngs;
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                PolylineOptions polylineOptions = new PolylineOptions();
                polylineOptions.addAll(latLngList);
                polylineOptions.geodesic(true);
                polylineOptions.color(0xff2A7DED);

                if (mPassRoute != null)
                {
                    // The old line is removed even when the map is null, which leaves mPassRoute
                    // pointing at a removed polyline until a map exists.
                    mPassRoute.remove();
                }
                if (map != null)
                {
                    mPassRoute = map.addPolyline(polylineOptions);
                }
            }
        });
    }

    /**
     * 纬度取大值
     */
    private double getMaxLatitude(List<LatLng> latLngs)
    {
        // Seeds with the first element, so an empty list throws IndexOutOfBoundsException; the
        // loop then compares against every element, including the first.
        double tempLati = latLngs.get(0).latitude;

        for (LatLng posLatLng : latLngs)
        {
            if (tempLati < posLatLng.latitude)
            {
                tempLati = posLatLng.latitude;
            }
        }
        return tempLati;
    }

    /**
     * 纬度取小值
     */
    private double getMinLatitude(List<LatLng> latLngs)
    {
        // Same scan as getMaxLatitude with the comparison reversed; e.g. latitudes 30.4, 30.1,
        // 30.2 yield 30.1.
        double tempLati = latLngs.get(0).latitude;

        for (LatLng posLatLng : latLngs)
        {
            if (tempLati > posLatLng.latitude)
            {
                tempLati = posLatLng.latitude;
            }
        }
        return tempLati;
    }

    /**
     * 经度取大值
     */
    private double getMaxLongitude(List<LatLng> latLngs)
    {
        // Longitudes are compared as plain numbers, so a route that crosses the ±180° meridian
        // gets a box that spans the rest of the globe.
        double tempLongi = latLngs.get(0).longitude;

        for (LatLng posLatLng : latLngs)
        {
            if (tempLongi < posLatLng.longitude)
            {
                tempLongi = posLatLng.longitude;
            }
        }
        return tempLongi;

    }

    /**
     * 经度取小值
     */
    private double getMinLongitude(List<LatLng> latLngs)
    {
        double tempLongi = latLngs.get(0).longitude;

        for (LatLng posLatLng : latLngs)
        {
            if (tempLongi > posLatLng.longitude)
            {
                tempLongi = posLatLng.longitude;
            }
        }
        return tempLongi;

    }

    /**
     * 获取所有点的坐标的最小外接矩形的西南角经纬度
     */
    private LatLng getSouthWestLatLng(List<LatLng> latLngs)
    {
        // Combines the two independent minima, so the corner need not be one of the input points;
        // e.g. (10, 20) and (12, 18) give (10, 18).
        double minLati = getMinLatitude(latLngs);
        double minLongi = getMinLongitude(latLngs);
        return new LatLng(minLati, minLongi);

    }

    /**
     * 获取所有点的坐标的最小外接矩形的东北角经纬度
     */
    private LatLng getNorthEastLatLng(List<LatLng> latLngs)
    {

        // Likewise combines the maxima; for (10, 20) and (12, 18) this gives (12, 20).
        double maxLati = getMaxLatitude(latLngs);
        double maxLongi = getMaxLongitude(latLngs);
        return new LatLng(maxLati, maxLongi);

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult)
    {

    }
}
