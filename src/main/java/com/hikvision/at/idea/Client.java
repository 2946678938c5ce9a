/*
 * Immutable, parcelable description of the device running the app: an identifier, a system type,
 * an optional IPv4 address and a text made from the build model, manufacturer and OS release.
 * Client.of fills these from the device, taking the first non-loopback IPv4 address and a GUID
 * kept in a private app file, which is created on first use. Builder either starts with the system
 * type set to ANDROID or copies an existing Client, and the system type is the only field that
 * must be non-null. writeToParcel and the Parcel constructor must keep the same field order: id,
 * system type, ip, description.
 */
package com.hikvision.at.idea;

import android.content.Context;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;

import com.hikvision.os.Parcels;
import com.hikvision.util.Logger;
import com.hikvision.util.Objects;
import com.hikvision.util.Optional;
import com.hikvision.util.Optionals;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.UUID;

/**
 * Device information of feature. <br>
 * {@code Device} means a AT system. Such as a Desktop of Android, iOS and so on.
 *
 */
public final class Client implements Parcelable {

    /**
     * Client's unique identifier. <br>
     * For example, GUID of feature system.
     */
    private final Id mUniqueId;

    /**
     * AT identifier. <br>
     * For example, Android, iOS etc..
     * 
     * @see SystemType
     */
    private final SystemType mSystemType;

    /**
     * Possible: None, or 192.168.0.1 etc...<br>
     * Currently only supports ipv4.
     */
    private final Ip mIp;

    /**
     * Operation system. Possible: None, or model, manufacturer and release of the system.
     */
    private final String mDescription;

    /**
     * The build fails here only when the system type was set to null; id, ip and description may
     * stay null, and the getters then return them as empty Optionals.
     */
    private Client(Builder builder) {
        this.mUniqueId = builder.mUniqueId;
        this.mSystemType = Objects.requireNonNull(builder.mSystemType);
        this.mIp = builder.mIp;

        this.mDescription = builder.mDescription;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; reordering one side without
     * the other mixes up values when a Client is read back.
     */
    private Client(Parcel src) {
        this.mUniqueId = src.readParcelable(Id.class.getClassLoader());
        this.mSystemType = (SystemType) Parcels.readEnumValue(src);
        this.mIp = src.readParcelable(Ip.class.getClassLoader());

        this.mDescription = src.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the Parcel constructor: id, system type, ip, description.
        dest.writeParcelable(mUniqueId, flags);
        Parcels.writeEnumValue(dest, mSystemType);
        dest.writeParcelable(mIp, flags);

        dest.writeString(mDescription);
    }

    public SystemType getSystemType() {
        return mSystemType;
    }

    /**
     * The field may be null when the builder never set it, so it is wrapped rather than returned
     * directly.
     */
    public Optional<Id> optUniqueId() {
        return Optionals.optional(mUniqueId);
    }

    public Optional<Ip> optIp() {
        return Optionals.optional(mIp);
    }

    public Optional<String> optDescription() {
        return Optionals.optional(mDescription);
    }

    private static final String TAG = "Client";
    /**
     * See {@link SystemType}.
     */
    private static final SystemType DEFAULT_TYPE = SystemType.ANDROID;
    /**
     * See {@link #getGuid(Context)}.
     */
    private static final String FILE_NAME_GUID = "GloballyUniqueIdentifier";

    /**
     * Be carefully when using. <br>
     * You have to set correct Ip, such as: using {@link #optLocalIp()}.
     * 
     * @param appContext
     *            Please invoke {@link Apps#appContext()}.
     * 
     * @see #builder(Client)
     */
    public static Client of(final Context appContext) {
        // optLocalIp turns every lookup failure into an absent value, so a device with no usable
        // IPv4 address gives a Client with a null ip rather than an exception.
        final Ip ip = optLocalIp().orNull();
        String guid;
        try {
            guid = getGuid(appContext);
        } catch (IOException e) {
            // When the GUID file cannot be read or written, a random UUID is used for this call
            // only and not stored, so the id can differ on the next call.
            guid = UUID.randomUUID().toString();
        }
        final String description = operationSystemDescription();
        // systemType is not set here, so the Client keeps DEFAULT_TYPE, ANDROID.
        return builder().uniqueId(Id.of(guid)).ip(ip).description(description).build();
    }

    /**
     * Please invoke {@link #builder(Client)} if you want to using exist
     * client.<br>
     * By default: {@link #systemType(SystemType)} uses {@link #DEFAULT_TYPE}.
     */
    public static Builder builder() {
        return new Builder();
    }

    public static Builder builder(final Client src) {
        return new Builder(src);
    }

    public static final class Builder implements com.hikvision.lang.Builder<Client> {

        private Id mUniqueId;

        private SystemType mSystemType;

        private Ip mIp;

        private String mDescription;

        Builder() {
            // A plain builder starts with ANDROID, so build() passes the null check unless
            // systemType(null) is called.
            this.mSystemType = DEFAULT_TYPE;
        }

        Builder(final Client src) {
            // Copies the field references as they are, so the new builder shares the source's Id
            // and Ip objects.
            this.mUniqueId = src.mUniqueId;
            this.mSystemType = src.mSystemType;
            this.mIp = src.mIp;

            this.mDescription = src.mDescription;
        }

        @Override
        public Client build() {
            return new Client(this);
        }

        public Builder uniqueId(final Id uniqueId) {
            this.mUniqueId = uniqueId;
            return this;
        }

        public Builder systemType(final SystemType systemType) {
            this.mSystemType = systemType;
            return this;
        }

        public Builder ip(final Ip ip) {
            this.mIp = ip;
            return this;
        }

        public Builder description(final String description) {
            this.mDescription = description;
            return this;
        }
    }

    private static String localIpAddress() {
        try {
            for (final Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
                final NetworkInterface intf = en.nextElement();
                for (final Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr
                        .hasMoreElements();) {
                    final InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        if (inetAddress instanceof Inet4Address) {
                            final String hostAddress = inetAddress.getHostAddress();
                            if (hostAddress == null) {
                                throw new NullPointerException("Ip is not present.");
                            }
                            return hostAddress;
                        }
                    }
                }
            }
        } catch (SocketException ex) {
            // A SocketException while listing interfaces is rethrown unchecked; optLocalIp catches
            // it together with the NullPointerException below.
            throw new RuntimeException(ex);
        }
        // Reaching here means no interface had a non-loopback IPv4 address.
        throw new NullPointerException("Ip is not present.");
    }

    private static Optional<Ip> optLocalIp() {
        try {
            // Any exception, including a failure inside Ip's conversion, is logged and becomes
            // absent, so Client.of never fails because of the IP lookup.
            return Optionals.optional(localIpAddress()).map(Ip.toValueOfString());
        } catch (Exception e) {
            Logger.w(TAG, e);
            return Optionals.absent();
        }
    }

    private static String operationSystemDescription() {
        // The three Build values are joined with single spaces, in the order model, manufacturer,
        // release.
        return Build.MODEL + " " + Build.MANUFACTURER + " " + Build.VERSION.RELEASE;
    }

    /**
     * @see {@link UUID#toString()}
     */
    private static String getGuid(final Context appContext) throws IOException {
        // The first call finds no file, writes a new random UUID and returns it; later calls
        // return the stored text.
        String guid = readGuid(appContext);

        if (null == guid) {
            guid = UUID.randomUUID().toString();
            writeGuid(appContext, guid);
        }
        return guid;
    }

    private static String readGuid(final Context appContext) throws IOException {
        final FileInputStream s;
        try {
            // FileNotFoundException means no GUID has been written yet, and returning null makes
            // getGuid create one.
            s = appContext.openFileInput(FILE_NAME_GUID);
        } catch (FileNotFoundException e) {
            // Not written yet.
            return null;
        }
        try {
            // The buffer is sized with available() and filled by a single read. An empty file
            // gives a zero-length buffer, read returns 0, and null is returned, so getGuid writes
            // a new GUID over it.
            final byte[] buffer = new byte[s.available()];
            return 0 < s.read(buffer) ? new String(buffer) : null;
        } finally {
            // The stream is closed even when the read throws.
            s.close();
        }
    }

    private static void writeGuid(final Context appContext, final String guid) throws IOException {
        // MODE_PRIVATE replaces any existing file contents, and the file is readable only by this
        // app.
        final FileOutputStream s = appContext.openFileOutput(FILE_NAME_GUID, Context.MODE_PRIVATE);
        try {
            s.write(guid.getBytes());
        } finally {
            s.close();
        }
    }

    /**
     * Builds a Client through the Parcel constructor, which reads the fields in write order.
     */
    public static final Creator<Client> CREATOR = new Creator<Client>() {

        @Override
        public Client createFromParcel(final Parcel source) {
            return new Client(source);
        }

        @Override
        public Client[] newArray(final int size) {
            return new Client[size];
        }
    };
}
