/*
 * Two-state validity flag with exactly two instances, VALID and INVALID. The private constructor
 * allows only the anonymous subclasses declared inside this class. The parcel form is a single
 * boolean taken from isValid, and CREATOR maps it back through of(). Because of that, unparceled
 * values are the shared constants and can be compared with ==. The converter functions map between
 * Condition and Boolean and pass null through unchanged.
 */
package com.hikvision.util;

import android.os.Parcel;
import android.os.Parcelable;

import com.hikvision.os.Parcels;
import com.hikvision.util.function.CompositeFunction;
import com.hikvision.util.function.DefaultFunction;

public abstract class Condition implements Parcelable {

    public static final Condition VALID = new Condition() {

        // 获取当前对象是否为无效状态
        @Override
        public boolean isInvalid() {
            return false;
        }

        @Override
        public boolean isValid() {
            return true;
        }

        @Override
        public String toString() {
            return "VALID";
        }
    };
    
    public static final Condition INVALID = new Condition() {

        @Override
        public boolean isInvalid() {
            return true;
        }

        @Override
        public boolean isValid() {
            return false;
        }

        @Override
        public String toString() {
            return "INVALID";
        }
    };

    public static final Parcelable.Creator<Condition> CREATOR
            = new Parcelable.Creator<Condition>() {

                @Override
        public Condition createFromParcel(Parcel source) {
            boolean value = Parcels.readBooleanValue(source);
            // Returns the existing constant rather than a new object, so identity with VALID and
            // INVALID survives parceling.
            return Condition.of(value);
        }

        @Override
        public Condition[] newArray(int size) { return new Condition[size]; }
    };

    /**
     * Private, so no other Condition can exist beyond the two constants.
     */
    private Condition() {}

    /** @inheritDoc */
    @Override
    public int describeContents() {
        return 0;
    }

    /** @inheritDoc */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the boolean is written, which is enough because the state maps one-to-one onto the
        // two constants.
        Parcels.writeBooleanValue(dest, isValid());
    }

    public static Condition of(boolean b) {
        return b ? VALID : INVALID;
    }

    public static CompositeFunction<Condition, Boolean> toAsBoolean() {
        return new DefaultFunction<Condition, Boolean>() {

            @Override
            public Boolean apply(Condition valueIn) {
                // A null Condition yields null rather than false.
                return valueIn == null ? null : valueIn.isValid();
            }
        };
    }

    public static CompositeFunction<Boolean, Condition> toValueOfBoolean() {
        return new DefaultFunction<Boolean, Condition>() {

            @Override
            public Condition apply(Boolean valueIn) {
                // A null Boolean yields null. Any other value auto-unboxes and selects VALID or
                // INVALID.
                return valueIn == null ? null : Condition.of(valueIn);
            }
        };
    }

    public abstract boolean isInvalid();
    
    public abstract boolean isValid();

}
