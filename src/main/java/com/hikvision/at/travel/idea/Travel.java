package com.hikvision.at.travel.idea;

import android.os.Parcel;
import android.os.Parcelable;

import com.hikvision.at.location.Path;
import com.hikvision.at.vehicle.idea.FuelEconomy;
import com.hikvision.measure.Speed;
import com.hikvision.os.ParcelReader;
import com.hikvision.os.ParcelWriter;
import com.hikvision.os.Parcels;
import com.hikvision.time.TimeBucket;
import com.hikvision.util.Objects;

/**
 * 行程。
 */
public final class Travel implements Parcelable {

    /**
     * A parcelable creator to create {@link Travel} from a {@link Parcel parcel}.
     */
    public static final Creator<Travel> CREATOR = new Creator<Travel>() {
        @Override
        public Travel createFromParcel(Parcel source) {
            return new Travel(source);
        }

        @Override
        public Travel[] newArray(int size) {
            return new Travel[size];
        }
    };

    /**
     * After construction through the Builder, all four fields are non-null. The parcel constructor
     * reads them back without checking.
     */
    private final Path mPath;

    private final TimeBucket mTimeBucket;

    /**
     * 平均速度。
     */
    private final Speed mAverageSpeed;

    private final FuelEconomy mFuelEconomy;

    /**
     * {@link Travel Travels} builder static inner class.
     */
    public static final class Builder implements com.hikvision.lang.Builder<Travel> {

        private Path mPath;

        private TimeBucket mTimeBucket;

        private Speed mAverageSpeed;

        private FuelEconomy mFuelEconomy;

        /**
         * Average speed and fuel economy default to zero, so only path and time bucket must be set
         * before build() succeeds.
         */
        Builder() {
            mAverageSpeed = Speed.ZERO;
            mFuelEconomy = FuelEconomy.ZERO;
        }

        /**
         * Copies references, so the new builder starts from the source's state, and later setter
         * calls leave the source untouched.
         */
        Builder(Travel source) {
            this.mPath = source.mPath;
            this.mTimeBucket = source.mTimeBucket;
            this.mAverageSpeed = source.mAverageSpeed;
            this.mFuelEconomy = source.mFuelEconomy;
        }

        @Override
        public Travel build() {
            return new Travel(this);
        }

        /**
         * Sets the {@code path} and returns a reference to this Builder enabling method chaining.
         *
         * @param path the {@code path} to set
         * @return a reference to this Builder
         */
        public Builder path(Path path) {
            this.mPath = path;
            return this;
        }

        /**
         * Sets the {@code timeBucket} and returns a reference to this Builder enabling method chaining.
         *
         * @param timeBucket the {@code timeBucket} to set
         * @return a reference to this Builder
         */
        public Builder timeBucket(TimeBucket timeBucket) {
            this.mTimeBucket = timeBucket;
            return this;
        }

        /**
         * Sets the {@code averageSpeed} and returns a reference to this Builder enabling method chaining.
         *
         * @param averageSpeed the {@code averageSpeed} to set
         * @return a reference to this Builder
         */
        public Builder averageSpeed(Speed averageSpeed) {
            this.mAverageSpeed = averageSpeed;
            return this;
        }

        /**
         * Sets the {@code fuelEconomy} and returns a reference to this Builder enabling method chaining.
         *
         * @param fuelEconomy the {@code fuelEconomy} to set
         * @return a reference to this Builder
         */
        public Builder fuelEconomy(FuelEconomy fuelEconomy) {
            this.mFuelEconomy = fuelEconomy;
            return this;
        }
    }

    /**
     * Rejects a missing value with the field's name. The checks run in field order, so the first
     * null field named is the one reported.
     */
    private Travel(Builder builder) {
        this.mPath = Objects.requireNonNull(builder.mPath, "path");
        this.mTimeBucket = Objects.requireNonNull(builder.mTimeBucket, "timeBucket");
        this.mAverageSpeed = Objects.requireNonNull(builder.mAverageSpeed, "averageSpeed");
        this.mFuelEconomy = Objects.requireNonNull(builder.mFuelEconomy, "fuelEconomy");
    }

    /**
     * Reads must follow the same order as writeToParcel. Swapping either side makes each field
     * read another field's bytes.
     */
    private Travel(Parcel in) {
        ParcelReader reader = Parcels.readerOf(this, in);
        this.mPath = reader.readParcelableValue();
        this.mTimeBucket = reader.readParcelableValue();
        this.mAverageSpeed = reader.readParcelableValue();
        this.mFuelEconomy = reader.readParcelableValue();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Order must stay the same as in Travel(Parcel): path, time bucket, average speed, fuel
     * economy.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelWriter writer = Parcels.writerOf(this, dest);
        writer.writeParcelableValue(mPath);
        writer.writeParcelableValue(mTimeBucket);
        writer.writeParcelableValue(mAverageSpeed);
        writer.writeParcelableValue(mFuelEconomy);
    }

    /**
     * Returns path.
     *
     * @return the path
     */
    public Path getPath() {
        return mPath;
    }

    /**
     * Returns timeBucket.
     *
     * @return the timeBucket
     */
    public TimeBucket getTimeBucket() {
        return mTimeBucket;
    }

    /**
     * Returns averageSpeed.
     *
     * @return the averageSpeed
     */
    public Speed getAverageSpeed() {
        return mAverageSpeed;
    }

    /**
     * Returns fuelEconomy.
     *
     * @return the fuelEconomy
     */
    public FuelEconomy getFuelEconomy() {
        return mFuelEconomy;
    }

    /**
     * Return a new {@link Builder} to create a {@link Travel}. Use method chaining to set multiple property
     * values in any order, and then:
     * <ul>
     * <li>{@link Builder#build()} - build a new {@link Travel} used by other operation
     * </ul>
     *
     * <pre class="prettyprint">
     * Travel travel = Travel.builder()
     *             .path(path)
     *             .timeBucket(timeBucket)
     *             .averageSpeed(averageSpeed)
     *             .fuelEconomy(fuelEconomy)
     *             .build();</pre>
     *
     * @return a new {@link Builder}
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Return a new {@link Builder} to create a {@link Travel} initialized to the state of the given {@code source}
     * {@link Travel}.
     *
     * @param source the initial source.
     * @return a new {@link Builder}
     */
    public static Builder builder(Travel source) {
        // Rejects a null source here, before the Builder copy constructor reads its fields.
        Objects.requireNonNull(source, "source");
        return new Builder(source);
    }
}
