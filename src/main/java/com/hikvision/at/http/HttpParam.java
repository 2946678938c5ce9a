/*
 * Holds a request's parameters as a map that can travel in a Parcel. Instances are made only
 * through ofMap or empty, which wrap the map with Collections.unmodifiableMap, and the parcel
 * constructor wraps what it reads the same way.
 */
package com.hikvision.at.http;

import android.os.Parcel;
import android.os.Parcelable;

import com.hikvision.util.Collections;

import java.util.Map;

/**
 * The parameters of an HTTP request.
 */
public final class HttpParam implements Parcelable {
    public static final Creator<HttpParam> CREATOR = new Creator<HttpParam>() {
        @Override
        public HttpParam createFromParcel(Parcel in) {
            return new HttpParam(in);
        }

        @Override
        public HttpParam[] newArray(int size) {
            return new HttpParam[size];
        }
    };

    private final Map<String, Object> mMap;

    /**
     * One shared instance stands for no parameters; HttpRequest.Builder uses it as its default.
     */
    private static final HttpParam EMPTY = new HttpParam(Collections.emptyMap());

    private HttpParam(Map<String, Object> map) {
        mMap = map;
    }

    @SuppressWarnings("unchecked")
    private HttpParam(Parcel parcel) {
        // readHashMap needs a class loader to recreate the map's values and returns a raw map,
        // which is why the unchecked warning is suppressed.
        mMap = Collections.unmodifiableMap(parcel.readHashMap(getClass().getClassLoader()));
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeMap(mMap);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Return the content as a map.
     * @return The content of this param.
     */
    public Map<String, Object> asMap() {
        return mMap;
    }

    static HttpParam ofMap(Map<String, Object> map) {
        Map<String, Object> unmodifiableMap = Collections.unmodifiableMap(map);
        return new HttpParam(unmodifiableMap);
    }

    static HttpParam empty() {
        return EMPTY;
    }
}
