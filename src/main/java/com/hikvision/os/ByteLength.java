/*
 * Immutable, non-negative byte count in binary units, where each step from bytes to KB, MB, GB and
 * TB is a factor of 1024. The factories multiply their long input up to bytes. The getters divide
 * back down with truncation, each larger unit built on the result of the next smaller one.
 * toString picks the largest unit of which the value holds at least one, and Parcel transport
 * writes the raw long.
 */
package com.hikvision.os;

import android.os.Parcel;
import android.os.Parcelable;

import com.hikvision.util.function.CompositeFunction;
import com.hikvision.util.function.DefaultFunction;

import java.math.BigDecimal;
import java.math.RoundingMode;

public final class ByteLength implements Parcelable, Comparable<ByteLength> {

    public static final Creator<ByteLength> CREATOR = new Creator<ByteLength>() {

        @Override
        public ByteLength createFromParcel(Parcel source) {
            return new ByteLength(source);
        }

        @Override
        public ByteLength[] newArray(int size) {
            return new ByteLength[size];
        }

    };

    private static final long SCALE = 1024;

    private static final BigDecimal DECIMAL_SCALE = BigDecimal.valueOf(SCALE);

    private static final RoundingMode ROUNDING_MODE = RoundingMode.DOWN;

    public static final ByteLength ZERO = ofBytes(0);

    public static final ByteLength ONE_KB = ofKB(1);

    public static final ByteLength ONE_MB = ofMB(1);

    public static final ByteLength ONE_GB = ofGB(1);

    public static final ByteLength ONE_TB = ofTB(1);

    private final long mBytes;

    private ByteLength(final long bytes) {
        // Negative counts are rejected here. This also catches a factory product that wrapped past
        // Long.MAX_VALUE into a negative number. The Parcel constructor below reads its long
        // without this check.
        if (bytes < 0) {
            throw new IllegalArgumentException("Byte length should not less than 0.");
        }
        mBytes = bytes;
    }

    private ByteLength(final Parcel source) {
        mBytes = source.readLong();
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeLong(mBytes);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @SuppressWarnings("HardCodedStringLiteral")
    @Override
    public String toString() {
        // Thresholds are tested from largest down. So 1536 bytes fails TB, GB and MB, passes KB,
        // and prints as 1KB, since toKB truncates 1.5 to 1.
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
    public int compareTo(final ByteLength another) {
        return Long.compare(mBytes, another.mBytes);
    }

    public long toBytes() {
        return mBytes;
    }

    public BigDecimal toKilobytes() {
        // Dividing with only a rounding mode keeps the dividend's scale of 0, so this is
        // whole-number division truncated toward zero: 1536 bytes gives 1, and 1023 gives 0.
        return decimalBytes().divide(DECIMAL_SCALE, ROUNDING_MODE);
    }

    public BigDecimal toKB() {
        return toKilobytes();
    }

    public BigDecimal toMegabytes() {
        // Divides the already truncated kilobyte count, so the loss from each step carries into
        // the next.
        return toKilobytes().divide(DECIMAL_SCALE, ROUNDING_MODE);
    }

    public BigDecimal toMB() {
        return toMegabytes();
    }

    public BigDecimal toGigabytes() {
        return toMegabytes().divide(DECIMAL_SCALE, ROUNDING_MODE);
    }

    public BigDecimal toGB() {
        return toGigabytes();
    }

    public BigDecimal toTerabytes() {
        return toGigabytes().divide(DECIMAL_SCALE, ROUNDING_MODE);
    }

    public BigDecimal toTB() {
        return toTerabytes();
    }

    private BigDecimal decimalBytes() {
        return BigDecimal.valueOf(mBytes);
    }

    /* Static Helper Methods */

    public static ByteLength ofBytes(final long bytes) {
        return new ByteLength(bytes);
    }

    public static ByteLength ofKilobytes(final long kilobytes) {
        // Long multiplication can overflow: ofTB(8388608) reaches 2^63 after four factors of 1024,
        // wraps to Long.MIN_VALUE and is rejected by the constructor.
        return ofBytes(kilobytes * SCALE);
    }

    public static ByteLength ofKB(final long kilobytes) {
        return ofKilobytes(kilobytes);
    }

    public static ByteLength ofMegabytes(final long megabytes) {
        return ofKilobytes(megabytes * SCALE);
    }

    public static ByteLength ofMB(final long megabytes) {
        return ofMegabytes(megabytes);
    }

    public static ByteLength ofGigabytes(final long gigabytes) {
        return ofMegabytes(gigabytes * SCALE);
    }

    public static ByteLength ofGB(final long gigabytes) {
        return ofGigabytes(gigabytes);
    }

    public static ByteLength ofTerabytes(final long terabytes) {
        return ofGigabytes(terabytes * SCALE);
    }

    public static ByteLength ofTB(final long terabytes) {
        return ofTerabytes(terabytes);
    }

    public static CompositeFunction<Long, ByteLength> toValueOfBytes() {
        return new DefaultFunction<Long, ByteLength>() {

            @Override
            public ByteLength apply(final Long value) {
                // Maps null to null; other values go through ofBytes and its non-negative check.
                return (value != null) ? ofBytes(value) : null;
            }

        };
    }

    public static CompositeFunction<ByteLength, Long> toAsBytes() {
        return new DefaultFunction<ByteLength, Long>() {

            @Override
            public Long apply(final ByteLength value) {
                // Maps null to null; otherwise it boxes the raw byte count.
                return (value != null) ? value.toBytes() : null;
            }

        };
    }

}
