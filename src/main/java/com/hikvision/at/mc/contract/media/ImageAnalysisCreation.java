/*
 * Describes one image-analysis request as an immutable value and turns its JSON reply into a
 * PhotoAnalysis. An instance starts from empty() with no session and no photo. sessionId and
 * photoRes each return a modified copy and leave the receiver unchanged. asMap writes the two
 * fields as the sessionId and picture entries, and parse hands the reply object to Result, which
 * reads the plate, color, type and six two-valued flags. Unrecognised or "unknown" enum and flag
 * strings become null instead of failing, and only the unrecognised ones are logged.
 */
package com.hikvision.at.mc.contract.media;

import android.support.v4.util.ArrayMap;

import com.alibaba.fastjson.JSONObject;
import com.hikvision.at.idea.Id;
import com.hikvision.at.idea.Url;
import com.hikvision.at.mc.contract.res.Resources;
import com.hikvision.at.mc.idea.media.analysis.ObjectColor;
import com.hikvision.at.mc.idea.media.analysis.ObjectType;
import com.hikvision.at.mc.idea.media.analysis.PhotoAnalysis;
import com.hikvision.at.res.idea.RemoteRes;
import com.hikvision.at.user.idea.Session;
import com.hikvision.util.Logger;
import com.hikvision.util.Optionals;
import com.hikvision.util.function.Function;
import com.hikvision.util.function.Mapper;

import java.util.Map;

@SuppressWarnings("unused")
public final class ImageAnalysisCreation extends AbsConnection<ImageAnalysisCreation.Result> implements Session.IdMutator<ImageAnalysisCreation>, Mapper<ImageAnalysisCreation> {
    private static final String TAG = "ImageAnalysisCreation";
    /**
     * Null until sessionId is called; asMap then sends a null sessionId entry.
     */
    private Id mSessionId;
    /**
     * Null until photoRes is called; it is converted to JSON only inside asMap.
     */
    private RemoteRes mPhotoRes;

    /**
     * Leaves both fields null; reached only through empty().
     */
    private ImageAnalysisCreation() {
    }

    /**
     * Copies both references so that a mutator can change one field on the copy while the source
     * instance keeps its values.
     */
    private ImageAnalysisCreation(ImageAnalysisCreation identity) {
        mSessionId = identity.mSessionId;
        mPhotoRes = identity.mPhotoRes;
    }

    /**
     * Returns a copy with the new session id, so a shared base request is never altered.
     */
    @Override
    public ImageAnalysisCreation sessionId(Id sessionId) {
        ImageAnalysisCreation another = new ImageAnalysisCreation(this);
        another.mSessionId = sessionId;
        return another;
    }

    /**
     * Passes this instance to the mapper and returns its result, which lets callers chain a
     * conversion onto a built request.
     */
    @Override
    public <U> U map(Function<? super ImageAnalysisCreation, ? extends U> mapper) {
        return mapper.apply(this);
    }

    @Override
    Map<String, Object> asMap() {
        // Each value is wrapped in an optional, so a missing session or photo becomes a null entry
        // and does not throw.
        Map<String, Object> map = new ArrayMap<>();
        map.put("sessionId", Optionals.optional(mSessionId).map(Id.toAsString()).orNull());
        map.put("picture", Optionals.optional(mPhotoRes).map(Resources.toAsRemoteResToJSONObject()).orNull());
        return map;
    }

    /**
     * The whole reply object is parsed eagerly into a Result.
     */
    @Override
    Result parse(JSONObject root) {
        return new Result(this, root);
    }

    /**
     * @deprecated Use {@link #photoRes(RemoteRes)} instead
     */
    @SuppressWarnings("SameReturnValue")
    @Deprecated
    public ImageAnalysisCreation photoUrl(Url value) {
        // Always throws, so any caller still passing a Url fails at once and must build a
        // RemoteRes for photoRes.
        throw new UnsupportedOperationException("Use photoRes(RemoteRes) method instead.");
    }

    /**
     * @return a new instance of this using specified object value of photo resource
     */
    public ImageAnalysisCreation photoRes(RemoteRes imageRes) {
        // Copy-then-set, like sessionId, keeps earlier instances reusable.
        ImageAnalysisCreation another = new ImageAnalysisCreation(this);
        another.mPhotoRes = imageRes;
        return another;
    }

    /**
     * The package-level starting point with every field unset.
     */
    static ImageAnalysisCreation empty() {
        return new ImageAnalysisCreation();
    }

    /**
     * Holds a PhotoAnalysis that is fully built when the Result is constructed.
     */
    public static final class Result {
        private final PhotoAnalysis mPhotoAnalysis;

        /**
         * Only root is read; the request instance is not consulted.
         */
        Result(ImageAnalysisCreation identity, JSONObject root) {
            mPhotoAnalysis = parsePhotoAnalysis(root);
        }

        /**
         * @return the photo analysis result
         */
        public PhotoAnalysis getPhotoAnalysis() {
            return mPhotoAnalysis;
        }

        /**
         * Each key is read with fastjson getString, so an absent key reaches the helpers as null
         * and ends up as a null property.
         */
        static PhotoAnalysis parsePhotoAnalysis(JSONObject root) {
            // The plate text is passed through unchanged and may be null.
            String license = root.getString("license");
            ObjectColor objectColor = parseObjectColor(root.getString("objectColor"));
            ObjectType objectType = parseObjectType(root.getString("vehicleType"));
            Boolean dangerousMarkPresent = parseBoolean(root.getString("dangmark"), "yes", "no");
            // Here "yellow" maps to true and "green" to false, so a value of "green" yields
            // yellowLabelVehicle false.
            Boolean yellowLabelVehicle = parseBoolean(root.getString("envprosign"), "yellow", "green");
            Boolean someoneAtWindowTop = parseBoolean(root.getString("pdvs"), "yes", "no");
            Boolean pilotSafetyBeltOn = parseBoolean(root.getString("pilotSafebelt"), "yes", "no");
            Boolean pilotSunVisorOpened = parseBoolean(root.getString("pilotSunvisor"), "yes", "no");
            Boolean onMobilePhone = parseBoolean(root.getString("uphone"), "yes", "no");

            return PhotoAnalysis.builder()
                    .licensePlate(license)
                    .objectColor(objectColor)
                    .objectType(objectType)
                    .dangerousMarkPresent(dangerousMarkPresent)
                    .yellowLabelVehicle(yellowLabelVehicle)
                    .someoneAtWindowTop(someoneAtWindowTop)
                    .pilotSafetyBeltOn(pilotSafetyBeltOn)
                    .pilotSunVisorOpened(pilotSunVisorOpened)
                    .onMobilePhone(onMobilePhone)
                    .build();
        }

        /**
         * Matches the exact, case-sensitive spelling: "deepGray" gives DEEP_GRAY, while "DeepGray"
         * falls to the default branch, is logged and returns null.
         */
        private static ObjectColor parseObjectColor(String specification) {
            if (specification == null) {
                return null;
            }
            switch (specification) {
                case "white":
                    return ObjectColor.WHITE;
                case "silver":
                    return ObjectColor.SILVER;
                case "gray":
                    return ObjectColor.GRAY;
                case "black":
                    return ObjectColor.BLACK;
                case "red":
                    return ObjectColor.RED;
                case "deepGray":
                    return ObjectColor.DEEP_GRAY;
                case "cyan":
                    return ObjectColor.CYAN;
                case "blue":
                    return ObjectColor.BLUE;
                case "yellow":
                    return ObjectColor.YELLOW;
                case "orange":
                    return ObjectColor.ORANGE;
                case "green":
                    return ObjectColor.GREEN;
                case "purple":
                    return ObjectColor.PURPLE;
                case "pink":
                    return ObjectColor.PINK;
                case "deepBlue":
                    return ObjectColor.DEEP_BLUE;
                case "brown":
                    return ObjectColor.BROWN;
                // "unknown" is an expected value, so it returns null without logging.
                case "unknown":
                    return null;
                default:
                    Logger.e(TAG, "Unknown vehicle color:" + specification);
                    return null;
            }
        }

        /**
         * Same contract as parseObjectColor: null or "unknown" gives null silently, and any other
         * unmatched string is logged and gives null.
         */
        private static ObjectType parseObjectType(String specification) {
            if (specification == null) {
                return null;
            }
            switch (specification) {
                case "pickupTruck":
                    return ObjectType.PICKUP_TRUCK;
                case "smallCar":
                    return ObjectType.SMALL_CAR;
                case "buggy":
                    return ObjectType.BUGGY;
                case "mediumBus":
                    return ObjectType.MEDIUM_BUS;
                case "van":
                    return ObjectType.VAN;
                case "pedestrian":
                    return ObjectType.PEDESTRIAN;
                // The single reply value "SUVMPV" covers both SUV_OR_MPV kinds.
                case "SUVMPV":
                    return ObjectType.SUV_OR_MPV;
                case "truck":
                    return ObjectType.TRUCK;
                case "largeBus":
                    return ObjectType.LARGE_BUS;
                case "motorVehicle":
                    return ObjectType.MOTOR_VEHICLE;
                case "vehicle":
                    return ObjectType.VEHICLE;
                case "threeWheelVehicle":
                    return ObjectType.THREE_WHEEL_VEHICLE;
                case "nonmotorVehicle":
                    return ObjectType.NON_MOTOR_VEHICLE;
                case "twoWheelVehicle":
                    return ObjectType.TWO_WHEEL_VEHICLE;
                case "miniCar":
                    return ObjectType.MINI_CAR;
                case "unknown":
                    return null;
                default:
                    Logger.e(TAG, "Unknown object type:" + specification);
                    return null;
            }
        }

        /**
         * Three-valued result: for example ("yes", "yes", "no") gives true, ("no", "yes", "no")
         * gives false, and null or "unknown" gives null.
         */
        private static Boolean parseBoolean(String value, String trueValue, String falseValue) {
            if (value == null || "unknown".equals(value)) {
                return null;
            }
            // trueValue is checked before falseValue, so if both were the same string the result
            // would be true.
            if (value.equals(trueValue)) {
                return true;
            }
            if (value.equals(falseValue)) {
                return false;
            }
            // Any other string, such as "maybe", is logged and treated like unknown.
            Logger.e(TAG, "Unknown option:" + value);
            return null;
        }
    }
}
