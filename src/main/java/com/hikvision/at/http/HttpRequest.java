/*
 * Describes one HTTP call as an immutable value: URL, method, parameters and two timeouts, which
 * can be passed between components as a Parcelable. A Builder collects the fields and build()
 * validates them. Each copy-style method such as url or readTimeout starts a Builder from the
 * current request, changes one field and builds a new request, leaving the original unchanged.
 * HttpAccession reads these getters to form the NoHttp request.
 */
package com.hikvision.at.http;

import android.os.Parcel;
import android.os.Parcelable;

import com.hikvision.at.idea.Url;
import com.hikvision.os.Parcels;
import com.hikvision.time.Duration;
import com.hikvision.util.Objects;

public final class HttpRequest implements Parcelable {
    public static final Parcelable.Creator<HttpRequest> CREATOR = new Parcelable.Creator<HttpRequest>() {
        @Override
        public HttpRequest createFromParcel(Parcel in) {
            return new HttpRequest(in);
        }

        @Override
        public HttpRequest[] newArray(int size) {
            return new HttpRequest[size];
        }
    };

    private final Url mUrl;
    private final HttpMethod mMethod;
    private final HttpParam mParam;
    private final Duration mConnectTimeout;
    private final Duration mReadTimeout;

    /**
     * url, method and param go through requireNonNull, and negative timeouts are rejected with
     * IllegalArgumentException while zero is allowed. A negative Duration passed to
     * Builder.connectTimeout is accepted by the setter but fails here when build runs.
     */
    private HttpRequest(Builder builder) {
        mUrl = Objects.requireNonNull(builder.mUrl);
        mMethod = Objects.requireNonNull(builder.mMethod);
        mParam = Objects.requireNonNull(builder.mParam);
        if (builder.mConnectTimeout.compareTo(Duration.ZERO) < 0) {
            throw new IllegalArgumentException("Connect timeout should not less than 0.");
        }
        mConnectTimeout = builder.mConnectTimeout;
        if (builder.mReadTimeout.compareTo(Duration.ZERO) < 0) {
            throw new IllegalArgumentException("Read timeout should not less than 0.");
        }
        mReadTimeout = builder.mReadTimeout;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, so changing one order without
     * the other misreads the parcel. This path skips the Builder checks.
     */
    private HttpRequest(Parcel parcel) {
        mUrl = parcel.readParcelable(Url.class.getClassLoader());
        mMethod = (HttpMethod) Parcels.readEnumValue(parcel);
        mParam = parcel.readParcelable(HttpParam.class.getClassLoader());
        mConnectTimeout = parcel.readParcelable(Duration.class.getClassLoader());
        mReadTimeout = parcel.readParcelable(Duration.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(mUrl, flags);
        // The method is written through the Parcels helper rather than as a Parcelable, and must
        // be read back with the matching readEnumValue.
        Parcels.writeEnumValue(dest, mMethod);
        dest.writeParcelable(mParam, flags);
        dest.writeParcelable(mConnectTimeout, flags);
        dest.writeParcelable(mReadTimeout, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public Url getUrl() {
        return mUrl;
    }

    public HttpMethod getMethod() {
        return mMethod;
    }

    public HttpParam getParam() {
        return mParam;
    }

    public Duration getConnectTimeout() {
        return mConnectTimeout;
    }

    public Duration getReadTimeout() {
        return mReadTimeout;
    }

    /**
     * Returns a new request; a null url passes the builder and only meets the constructor's
     * requireNonNull check.
     */
    public HttpRequest url(Url url) {
        HttpRequest.Builder builder = new HttpRequest.Builder(this);
        builder.url(url);
        return builder.build();
    }

    public HttpRequest method(HttpMethod method) {
        HttpRequest.Builder builder = new HttpRequest.Builder(this);
        builder.method(method);
        return builder.build();
    }

    public HttpRequest param(HttpParam param) {
        HttpRequest.Builder builder = new HttpRequest.Builder(this);
        builder.param(param);
        return builder.build();
    }

    public HttpRequest connectTimeout(Duration duration) {
        HttpRequest.Builder builder = new HttpRequest.Builder(this);
        builder.connectTimeout(duration);
        return builder.build();
    }

    public HttpRequest readTimeout(Duration duration) {
        HttpRequest.Builder builder = new HttpRequest.Builder(this);
        builder.readTimeout(duration);
        return builder.build();
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        /**
         * Both timeouts default to 15 seconds when not set.
         */
        private static final Duration DEFAULT_TIMEOUT = Duration.ofSeconds(15);

        /**
         * Url and method have no default, so build() needs both set, either directly or copied
         * from an existing request.
         */
        private Url mUrl;
        private HttpMethod mMethod;
        private HttpParam mParam = HttpParam.empty();
        private Duration mConnectTimeout = DEFAULT_TIMEOUT;
        private Duration mReadTimeout = DEFAULT_TIMEOUT;

        Builder() {
        }

        /**
         * Copies every field, so a copy-style method changes just one field of the source request.
         */
        Builder(HttpRequest request) {
            mUrl = request.mUrl;
            mMethod = request.mMethod;
            mParam = request.mParam;
            mConnectTimeout = request.mConnectTimeout;
            mReadTimeout = request.mReadTimeout;
        }

        /**
         * Each call makes a new request, so the builder can be changed and built again.
         */
        public HttpRequest build() {
            return new HttpRequest(this);
        }

        public Builder url(Url url) {
            mUrl = url;
            return this;
        }

        public Builder method(HttpMethod method) {
            mMethod = method;
            return this;
        }

        public Builder param(HttpParam param) {
            mParam = Objects.requireNonNull(param);
            return this;
        }

        public Builder connectTimeout(Duration duration) {
            mConnectTimeout = Objects.requireNonNull(duration);
            return this;
        }

        public Builder readTimeout(Duration duration) {
            mReadTimeout = Objects.requireNonNull(duration);
            return this;
        }
    }
}
