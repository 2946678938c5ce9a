/*
 * Immutable record of what the analysis of one photo found: the plate text, the object's color and
 * type, and six yes/no traits of the vehicle and its driver. An instance is made either by
 * Builder, which collects values and passes itself to the private constructor, or from a Parcel
 * through CREATOR. writeToParcel and the Parcel constructor must handle the fields in the same
 * order, because the reader takes values back one after another. The builder requires no field, so
 * any field may be null, and callers read the fields through the opt getters, which return
 * Optional.
 */
package com.hikvision.at.mc.idea.media.analysis;

import android.os.Parcel;
import android.os.Parcelable;

import com.hikvision.os.ParcelReader;
import com.hikvision.os.ParcelWriter;
import com.hikvision.os.Parcels;
import com.hikvision.util.Optional;
import com.hikvision.util.Optionals;

/**
 * PhotoAnalysis
 * 
 */
public final class PhotoAnalysis implements Parcelable {

  /**
   * Each field below is copied from the builder or read from a parcel, and it is null when nothing
   * was set.
   */
  private final String mLicensePlate;
  private final ObjectColor mObjectColor;
  private final ObjectType mObjectType;
  /**
   * Boxed Boolean rather than boolean, so each flag has three states: true, false, or null when it
   * was never set on the builder.
   */
  private final Boolean mDangerousMarkPresent;// CN: 危险品标志
  private final Boolean mYellowLabelVehicle;// CN: 黄标车
  private final Boolean mSomeoneAtWindowTop;// CN: 车顶有人
  private final Boolean mPilotSafetyBeltOn;// CN: 主驾驶是否系安全带
  private final Boolean mPilotSunVisorOpened;// CN: 主驾驶遮阳板状态
  private final Boolean mOnMobilePhone;// CN: 是否玩手机

  /**
   * Copies the builder's values at build time, so later setter calls on the same builder do not
   * change this instance, and one builder can build several objects.
   */
  private PhotoAnalysis(final Builder builder) {
    mLicensePlate = builder.mLicensePlate;
    mObjectColor = builder.mObjectColor;
    mObjectType = builder.mObjectType;
    mDangerousMarkPresent = builder.mDangerousMarkPresent;
    mYellowLabelVehicle = builder.mYellowLabelVehicle;
    mSomeoneAtWindowTop = builder.mSomeoneAtWindowTop;
    mPilotSafetyBeltOn = builder.mPilotSafetyBeltOn;
    mPilotSunVisorOpened = builder.mPilotSunVisorOpened;
    mOnMobilePhone = builder.mOnMobilePhone;
  }

  /**
   * Reads the string, then the two enums, then the six booleans, in exactly the order
   * writeToParcel writes them. Adding or reordering a field needs the same change in both methods,
   * or later values land in the wrong fields.
   */
  private PhotoAnalysis(final Parcel source) {
    final ParcelReader reader = Parcels.readerOf(this, source);
    mLicensePlate = reader.readString();
    mObjectColor = (ObjectColor) reader.readEnum();
    // The cast depends on ObjectType having been written at this position; if the orders drift
    // apart, a different enum here fails with ClassCastException.
    mObjectType = (ObjectType) reader.readEnum();
    mDangerousMarkPresent = reader.readBoolean();
    mYellowLabelVehicle = reader.readBoolean();
    mSomeoneAtWindowTop = reader.readBoolean();
    mPilotSafetyBeltOn = reader.readBoolean();
    mPilotSunVisorOpened = reader.readBoolean();
    mOnMobilePhone = reader.readBoolean();
  }

  @Override
  public void writeToParcel(final Parcel dest, final int flags) {
    // The order here is the contract that the Parcel constructor reads back.
    final ParcelWriter writer = Parcels.writerOf(this, dest);
    writer.writeString(mLicensePlate);
    writer.writeEnum(mObjectColor);
    writer.writeEnum(mObjectType);
    writer.writeBoolean(mDangerousMarkPresent);
    writer.writeBoolean(mYellowLabelVehicle);
    writer.writeBoolean(mSomeoneAtWindowTop);
    writer.writeBoolean(mPilotSafetyBeltOn);
    writer.writeBoolean(mPilotSunVisorOpened);
    writer.writeBoolean(mOnMobilePhone);
  }

  /**
   * The value is null when the builder never set it, which is why the getter returns an Optional.
   */
  public Optional<String> optLicensePlate() {
    return Optionals.optional(mLicensePlate);
  }

  public Optional<ObjectColor> optObjectColor() {
    return Optionals.optional(mObjectColor);
  }

  public Optional<ObjectType> optObjectType() {
    return Optionals.optional(mObjectType);
  }

  public Optional<Boolean> optDangerousMarkPresent() {
    return Optionals.optional(mDangerousMarkPresent);
  }

  public Optional<Boolean> optYellowLabelVehicle() {
    return Optionals.optional(mYellowLabelVehicle);
  }

  public Optional<Boolean> optSomeoneAtWindowTop() {
    return Optionals.optional(mSomeoneAtWindowTop);
  }

  public Optional<Boolean> optPilotSafetyBeltOn() {
    return Optionals.optional(mPilotSafetyBeltOn);
  }

  public Optional<Boolean> optPilotSunVisorOpened() {
    return Optionals.optional(mPilotSunVisorOpened);
  }

  public Optional<Boolean> optOnMobilePhone() {
    return Optionals.optional(mOnMobilePhone);
  }

  /**
   * Starts an empty builder in which every field is null until a setter fills it.
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Starts a builder preloaded with every field of from, so a caller can change one value and
   * build a new instance while from stays as it was, for example
   * builder(a).licensePlate(p).build().
   */
  public static Builder builder(final PhotoAnalysis from) {
    return new Builder(from);
  }

  /**
   * Returns 0 because no file descriptors are written to the parcel.
   */
  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * Mutable counterpart of PhotoAnalysis. Each setter stores its argument, where null clears the
   * value, and returns this so that calls can be chained before build().
   */
  public static final class Builder implements com.hikvision.lang.Builder<PhotoAnalysis> {

    private String mLicensePlate;
    private ObjectColor mObjectColor;
    private ObjectType mObjectType;
    private Boolean mDangerousMarkPresent;// CN: 危险品标志
    private Boolean mYellowLabelVehicle;// CN: 黄标车
    private Boolean mSomeoneAtWindowTop;// CN: 车顶有人
    private Boolean mPilotSafetyBeltOn;// CN: 主驾驶是否系安全带
    private Boolean mPilotSunVisorOpened;// CN: 主驾驶遮阳板状态
    private Boolean mOnMobilePhone;// CN: 是否玩手机

    /**
     * Package-private, so code outside the package goes through PhotoAnalysis.builder().
     */
    Builder() {
    }

    /**
     * Copies the fields one by one; the String and enum values are immutable, so sharing them with
     * from is harmless.
     */
    Builder(final PhotoAnalysis from) {
      mLicensePlate = from.mLicensePlate;
      mObjectColor = from.mObjectColor;
      mObjectType = from.mObjectType;
      mDangerousMarkPresent = from.mDangerousMarkPresent;
      mYellowLabelVehicle = from.mYellowLabelVehicle;
      mSomeoneAtWindowTop = from.mSomeoneAtWindowTop;
      mPilotSafetyBeltOn = from.mPilotSafetyBeltOn;
      mPilotSunVisorOpened = from.mPilotSunVisorOpened;
      mOnMobilePhone = from.mOnMobilePhone;
    }

    @Override
    public PhotoAnalysis build() {
      return new PhotoAnalysis(this);
    }

    public Builder licensePlate(final String licensePlate) {
      mLicensePlate = licensePlate;
      return this;
    }

    public Builder objectColor(final ObjectColor objectColor) {
      mObjectColor = objectColor;
      return this;
    }

    public Builder objectType(final ObjectType objectType) {
      mObjectType = objectType;
      return this;
    }

    public Builder dangerousMarkPresent(final Boolean dangerousMarkPresent) {
      mDangerousMarkPresent = dangerousMarkPresent;
      return this;
    }

    public Builder yellowLabelVehicle(final Boolean yellowLabelVehicle) {
      mYellowLabelVehicle = yellowLabelVehicle;
      return this;
    }

    public Builder someoneAtWindowTop(final Boolean someoneAtWindowTop) {
      mSomeoneAtWindowTop = someoneAtWindowTop;
      return this;
    }

    public Builder pilotSafetyBeltOn(final Boolean pilotSafetyBeltOn) {
      mPilotSafetyBeltOn = pilotSafetyBeltOn;
      return this;
    }

    public Builder pilotSunVisorOpened(final Boolean pilotSunVisorOpened) {
      mPilotSunVisorOpened = pilotSunVisorOpened;
      return this;
    }

    public Builder onMobilePhone(final Boolean onMobilePhone) {
      mOnMobilePhone = onMobilePhone;
      return this;
    }
  }

  /**
   * Android looks up this static field to recreate instances; createFromParcel hands the parcel to
   * the private Parcel constructor.
   */
  public static final Parcelable.Creator<PhotoAnalysis> CREATOR = new Parcelable.Creator<PhotoAnalysis>() {
    @Override
    public PhotoAnalysis createFromParcel(final Parcel source) {
      return new PhotoAnalysis(source);
    }

    @Override
    public PhotoAnalysis[] newArray(final int size) {
      return new PhotoAnalysis[size];
    }
  };

}
