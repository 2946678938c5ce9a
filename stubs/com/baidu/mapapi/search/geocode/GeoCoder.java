// Stand-in for the Baidu map SDK's GeoCoder (an online lookup service that can't be had here):
// it answers a reverse lookup from the coordinates alone, with an address that states them.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.baidu.mapapi.search.core.SearchResult;

import java.util.Locale;

public class GeoCoder {
    private OnGetGeoCoderResultListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean destroyed;

    private GeoCoder() {
    }

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        if (destroyed || option == null || option.location == null) {
            return false;
        }
        final ReverseGeoCodeResult result = new ReverseGeoCodeResult();
        result.location = option.location;
        double lat = option.location.latitude, lng = option.location.longitude;
        if (Math.abs(lat) > 90 || Math.abs(lng) > 180) {
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        } else {
            // The real GeoCoder asks an online service for a street address; here the address is
            // just the formatted coordinate, so (-33.9, 151.2) gives "33.90000°S, 151.20000°E".
            result.address = String.format(Locale.US, "%.5f°%s, %.5f°%s",
                    Math.abs(lat), lat >= 0 ? "N" : "S", Math.abs(lng), lng >= 0 ? "E" : "W");
        }
        Log.i("GeoCoder", "reverseGeoCode " + option.location + " -> " + result.address);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && listener != null) {
                    listener.onGetReverseGeoCodeResult(result);
                }
            }
        });
        return true;
    }

    public void destroy() {
        destroyed = true;
        listener = null;
    }
}
