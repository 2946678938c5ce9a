/*
 * Exception for a server reply that breaks the contract. It carries the response code and a Text
 * message. Because it is Parcelable, the code and message are written and read back in that order,
 * but the cause is not written. Instances are built through Builder, and the cause can be fetched
 * by type.
 */
package com.hikvision.at.contract;

import android.os.Parcel;
import android.os.Parcelable;

import com.hikvision.os.Parcels;
import com.hikvision.res.Text;
import com.hikvision.util.Exceptions;
import com.hikvision.util.Objects;
import com.hikvision.util.Optional;
import com.hikvision.util.function.Functions;

public final class ContractException extends Exception implements Parcelable {

    public static final Creator<ContractException> CREATOR = new Creator<ContractException>() {
        @Override
        public ContractException createFromParcel(Parcel source) {
            return new ContractException(source);
        }

        @Override
        public ContractException[] newArray(int size) {
            return new ContractException[size];
        }
    };
    private final ResponseCode mCode;
    private final Text mMessage;

    /**
     * Restores only the code and the message, in the same order that writeToParcel writes them.
     */
    private ContractException(Parcel source) {
        mCode = Parcels.readParcelableValue(source, ResponseCode.class.getClassLoader());
        mMessage = Parcels.readParcelableValue(source, Text.class.getClassLoader());
    }

    private ContractException(Builder builder) {
        // Code and message both pass through requireNonNull, so both must be set on the builder;
        // the cause may stay null.
        super(Objects.requireNonNull(builder.mMessage).asString(), builder.mCause);
        mCode = Objects.requireNonNull(builder.mCode);
        mMessage = builder.mMessage;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        Parcels.writeParcelableValue(dest, mCode);
        Parcels.writeParcelableValue(dest, mMessage);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public synchronized Throwable getCause() {
        return super.getCause();
    }

    public ResponseCode getCode() {
        return mCode;
    }

    public Text getDescription() {
        return mMessage;
    }

    /**
     * Wraps the cause in an Optional and maps it through a cast to clazz.
     */
    public <T extends Throwable> Optional<T> optTypedCause(Class<T> clazz) {
        return Objects.optional(getCause()).map(Functions.toCastTo(clazz));
    }

    /**
     * Throws IllegalArgumentException when optTypedCause is empty.
     */
    public <T extends Throwable> T getTypedCause(Class<T> clazz) {
        return optTypedCause(clazz).orThrowFrom(Exceptions.toSupplyIllegalArgumentException(
                "Expected type of the cause is "
                        + clazz +
                        ",but actually it is not."));
    }

    public boolean isCausedBy(Class<? extends Throwable> clazz) {
        return optTypedCause(clazz).isPresent();
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Collects code, message and cause. Each call to build gives a new exception from the current
     * values.
     */
    public static final class Builder implements com.hikvision.lang.Builder<ContractException> {

        private ResponseCode mCode;
        private Text mMessage;
        private Throwable mCause;

        Builder() {
        }

        @Override
        public ContractException build() {
            return new ContractException(this);
        }

        public Builder code(ResponseCode code) {
            mCode = code;
            return this;
        }

        public Builder message(Text message) {
            mMessage = message;
            return this;
        }

        public Builder cause(Throwable cause) {
            mCause = cause;
            return this;
        }

    }

}
