/*
 * Wraps java.net.URL as an immutable Parcelable value that exposes protocol, host, port and file,
 * with a method for each that returns a copy with that part changed. Parsing failures from URL are
 * rethrown as unchecked IllegalArgumentException. The function factories convert between strings
 * and Url instances in both directions, passing nulls through.
 */
package com.hikvision.at.idea;

import android.os.Parcel;
import android.os.Parcelable;

import com.hikvision.util.function.CompositeFunction;
import com.hikvision.util.function.DefaultFunction;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * @see URL
 *
 */
public final class Url implements Parcelable {

    public static final Parcelable.Creator<Url> CREATOR = new Parcelable.Creator<Url>() {

        @Override
        public Url createFromParcel(Parcel source) {
            return new Url(source);
        }

        @Override
        public Url[] newArray(int size) {
            return new Url[size];
        }
    };

    private final URL mUrl;

    private Url(URL url) {
        mUrl = url;
    }

    private Url(Parcel source) {
        // The URL travels as a Java-serialized object, matching writeSerializable in
        // writeToParcel.
        mUrl = (URL) source.readSerializable();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(mUrl);
    }

    @Override
    public String toString() {
        return asString();
    }

    public String getProtocol() {
        return mUrl.getProtocol();
    }

    public String getHost() {
        return mUrl.getHost();
    }

    public int getPort() {
        return mUrl.getPort();
    }

    public String getFile() {
        return mUrl.getFile();
    }

    public String asString() {
        return mUrl.toString();
    }

    public Url protocol(String newProtocol) {
        // Returns the same instance when nothing changes. Otherwise it rebuilds from the four
        // parts, so any fragment after "#" and any user info are not carried into the result.
        if (newProtocol.equals(getProtocol())) {
            return this;
        }

        return of(newProtocol, getHost(), getPort(), getFile());
    }

    public Url host(String newHost) {
        if (newHost.equals(getHost())) {
            return this;
        }

        return of(getProtocol(), newHost, getPort(), getFile());
    }

    public Url port(int newPort) {
        // The comparison uses getPort, so -1 matches an address without an explicit port. Passing
        // -1 produces the form with no port in the text.
        if (newPort == getPort()) {
            return this;
        }

        return of(getProtocol(), getHost(), newPort, getFile());
    }

    public Url file(String newFile) {
        // The file is the path plus the query, as returned by URL.getFile, for example "/a?b=1".
        if (newFile.equals(getFile())) {
            return this;
        }

        return of(getProtocol(), getHost(), getPort(), newFile);
    }

    public static Url of(String spec) {
        try {
            return new Url(new URL(spec));
        } catch (MalformedURLException e) {
            // Wraps the checked exception so that callers of of need no throws clause.
            throw new IllegalArgumentException(e);
        }
    }

    public static Url of(String protocol, String host, int port, String file) {
        try {
            return new Url(new URL(protocol, host, port, file));
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static CompositeFunction<String, Url> toValueOfSpecification() {
        return new DefaultFunction<String, Url>() {
            @Override
            public Url apply(String s) {
                return s == null ? null : Url.of(s);
            }
        };
    }

    public static CompositeFunction<Url, String> toAsString() {
        return new DefaultFunction<Url, String>() {
            @Override
            public String apply(Url url) {
                return url == null ? null : url.asString();
            }
        };
    }
}
