package com.hikvision.lang;

import android.os.Parcel;
import android.os.Parcelable;

import com.hikvision.util.function.CompositeFunction;
import com.hikvision.util.function.DefaultFunction;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * The number of byte of data.
 */
public final class ByteLength implements Parcelable, Comparable<ByteLength> {

    /**
     * Binary units, so each step up divides by 1024 (1 KB = 1024 bytes, 1 MB = 1,048,576 bytes).
     */
    private static final long SCALE = 1024L;

    /**
     * Reads back the single long written by writeToParcel; the parcel constructor skips the
     * negative check.
     */
    public static final Parcelable.Creator<ByteLength> CREATOR = new Parcelable.Creator<ByteLength>() {
        public ByteLength createFromParcel(Parcel source) {
            return new ByteLength(source);
        }

        public ByteLength[] newArray(int size) {
            return new ByteLength[size];
        }
    };

    private static final BigDecimal DECIMAL_SCALE = BigDecimal.valueOf(SCALE);

    private static final RoundingMode ROUNDING_MODE = RoundingMode.DOWN;

    /**
     * These constants are the thresholds toString uses to pick a unit.
     */
    public static final /*@NonNull*/ ByteLength ZERO = ofBytes(0L);
    public static final /*@NonNull*/ ByteLength ONE_KB = ofKB(1L);
    public static final /*@NonNull*/ ByteLength ONE_MB = ofMB(1L);
    public static final /*@NonNull*/ ByteLength ONE_GB = ofGB(1L);
    public static final /*@NonNull*/ ByteLength ONE_TB = ofTB(1L);

    /*@Between(value = 0L, higher = true)*/
    private final long mBytes;

    /**
     * Every factory method ends here, so a negative amount is rejected wherever it comes from.
     */
    private ByteLength(/*@Between(value = 0L, higher = true)*/ long bytes) {
        if (bytes < 0L) {
            throw new IllegalArgumentException("Byte length should not less than 0.");
        }
        mBytes = bytes;
    }

    private ByteLength(/*@NonNull*/ Parcel parcel) {
        mBytes = parcel.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(/*@NonNull*/ Parcel dest, int flags) {
        dest.writeLong(mBytes);
    }

    @Override
    public /*@NonNull*/ String toString() {
        // Uses the largest unit that is not above the value. The value is truncated, so 1536 bytes
        // prints "1KB" and 1023 bytes prints "1023bytes".
        if (compareTo(ONE_TB) >= 0) {
            return toTB() + "TB";
        }
        if (compareTo(ONE_GB) >= 0) {
            return toGB() + "GB";
        }
        if (compareTo(ONE_MB) >= 0) {
            return toMB() + "MB";
        }
        if (compareTo(ONE_KB) >= 0) {
            return toKB() + "KB";
        }
        return toBytes() + "bytes";
    }

    @Override
    public int compareTo(/*@NonNull*/ ByteLength o) {
        return Long.compare(this.mBytes, o.mBytes);
    }

    /**
     * Returns the total number of bytes.
     *
     * @return The total number of bytes.
     */
    public /*@Between(value = 0L, higher = true)*/ long toBytes() {
        return mBytes;
    }

    /**
     * Coverts the bytes to kilobytes.
     * <pre><code>    1 KB = 1024 bytes</code></pre>
     *
     * @return The length of this in kilobytes, decimal places are truncated.
     */
    public /*@NonNull*/ BigDecimal toKilobytes() {
        // BigDecimal.valueOf(long) has scale 0 and divide(divisor, RoundingMode) keeps that scale,
        // so the result is a truncated whole number: 1536 gives 1.
        return decimalBytes().divide(DECIMAL_SCALE, ROUNDING_MODE);
    }

    public BigDecimal toKB() {
        return toKilobytes();
    }

    /*@NonNull*/
    public BigDecimal toMegabytes() {
        // Divides the already truncated kilobytes. For non-negative values this matches truncating
        // bytes / 1048576 directly: 3,000,000 bytes gives 2929 KB, then 2 MB.
        return toKilobytes().divide(DECIMAL_SCALE, ROUNDING_MODE);
    }

    public BigDecimal toMB() {
        return toMegabytes();
    }

    /*@NonNull*/
    public BigDecimal toGigabytes() {
        return toMegabytes().divide(DECIMAL_SCALE, ROUNDING_MODE);
    }

    public BigDecimal toGB() {
        return toGigabytes();
    }

    /*@NonNull*/
    public BigDecimal toTerabytes() {
        return toGigabytes().divide(DECIMAL_SCALE, ROUNDING_MODE);
    }

    public BigDecimal toTB() {
        return toTerabytes();
    }

    private /*@NonNull*/ BigDecimal decimalBytes() {
        return BigDecimal.valueOf(mBytes);
    }

    /**
     * Generates a {@code ByteLength} by the specified large of bytes.
     *
     * @param amount The particular number of bytes.
     *
     * @return A new {@code ByteLength} instance.
     *
     * @throws IllegalArgumentException If the amount is less than 0L.
     */
    /*@NonNull*/
    public static ByteLength ofBytes(/*@Between(value = 0L, higher = true)*/ long amount) {
        return new ByteLength(amount);
    }

    /**
     * Generates a {@code ByteLength} by the specified large of kilobytes.
     * <pre><code>    1 KB = 1024 bytes</code></pre>
     *
     * @param kilobytes The particular number of kilobytes.
     *
     * @return A new {@code ByteLength} instance.
     *
     * @throws IllegalArgumentException If the resulting number of bytes is less than 0L.
     */
    /*@NonNull*/
    public static ByteLength ofKilobytes(long kilobytes) {
        // Plain long multiplication. A negative input gives a negative product, which the
        // constructor rejects. ofMB(2) becomes ofKilobytes(2048), which becomes 2,097,152 bytes.
        return ofBytes(SCALE * kilobytes);
    }

    public static ByteLength ofKB(long kilobytes) {
        return ofKilobytes(kilobytes);
    }

    /*@NonNull*/
    public static ByteLength ofMegabytes(long megabytes) {
        return ofKilobytes(SCALE * megabytes);
    }

    public static ByteLength ofMB(long megaBytes) {
        return ofMegabytes(megaBytes);
    }

    /*@NonNull*/
    public static ByteLength ofGigabytes(long gigabytes) {
        return ofMegabytes(SCALE * gigabytes);
    }

    public static ByteLength ofGB(long gigaBytes) {
        return ofGigabytes(gigaBytes);
    }

    /*@NonNull*/
    public static ByteLength ofTerabytes(long terabytes) {
        return ofGigabytes(SCALE * terabytes);
    }

    public static ByteLength ofTB(long teraBytes) {
        return ofTerabytes(teraBytes);
    }

    /**
     * Returns a convert function.
     *
     * @return A {@code Function(Long -> ByteLength)} instance.
     */
    public static /*@NonNull*/
    CompositeFunction</*@Nullable*/ Long, /*@Nullable*/ ByteLength> toValueOfBytes() {
        return new DefaultFunction</*@Nullable*/ Long, /*@Nullable*/ ByteLength>() {
            @Override
            public /*@Nullable*/ ByteLength apply(/*@Nullable*/ Long from) {
                // A null input maps to null; a negative value throws IllegalArgumentException.
                return from == null ? null : ofBytes(from.longValue());
            }
        };
    }

    /**
     * Returns a convert function.
     *
     * @return A {@code Function(ByteLength -> Long)} instance.
     */
    public static /*@NonNull*/
    CompositeFunction</*@Nullable*/ ByteLength, /*@Nullable*/ Long> toAsBytes() {
        return new DefaultFunction</*@Nullable*/ ByteLength, /*@Nullable*/ Long>() {
            @Override
            public Long apply(/*@Nullable*/ ByteLength from) {
                // A null input maps to null; otherwise the byte count is boxed into a Long.
                return from == null ? null : from.toBytes();
            }
        };
    }

}
