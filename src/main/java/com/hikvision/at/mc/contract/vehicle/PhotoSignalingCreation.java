/*
 * Describes the take-photo call: an immutable request holding a session id and a vehicle id, sent
 * as the sessionId and carId parameters, whose response is turned into the URL of the taken photo.
 */
package com.hikvision.at.mc.contract.vehicle;

import android.support.v4.util.ArrayMap;

import com.alibaba.fastjson.JSONObject;
import com.hikvision.at.idea.Id;
import com.hikvision.at.idea.Url;
import com.hikvision.at.user.idea.Session;
import com.hikvision.at.util.JSONs;
import com.hikvision.util.Optionals;
import com.hikvision.util.function.Function;
import com.hikvision.util.function.Mapper;

import java.util.Map;

public final class PhotoSignalingCreation extends AbsConnection<PhotoSignalingCreation.Result>
        implements Session.IdMutator<PhotoSignalingCreation>, Mapper<PhotoSignalingCreation> {

    private Id mSessionId;
    private Id mVehicleId;

    private PhotoSignalingCreation() {
    }

    private PhotoSignalingCreation(final PhotoSignalingCreation src) {
        mSessionId = src.mSessionId;
        mVehicleId = src.mVehicleId;
    }

    /**
     * Copies this object and changes only the copy, leaving the receiver unchanged; sessionId
     * follows the same pattern.
     */
    public PhotoSignalingCreation vehicleId(final Id vehicleId) {
        PhotoSignalingCreation creation = new
                PhotoSignalingCreation(this);
        creation.mVehicleId = vehicleId;
        return creation;
    }

    @Override
    public PhotoSignalingCreation sessionId(final Id sessionId) {
        PhotoSignalingCreation creation = new
                PhotoSignalingCreation(this);
        creation.mSessionId = sessionId;
        return creation;
    }

    @Override
    public <U> U map(final Function<? super PhotoSignalingCreation, ? extends U> mapper) {
        return mapper.apply(this);
    }

    @Override
    Map<String, Object> asMap() {
        // Both keys are always put: an unset id yields a null value rather than a missing key,
        // with the session id sent as text and the vehicle id as a number.
        Map<String, Object> map = new ArrayMap<>();
        map.put("sessionId",
                Optionals.optional(mSessionId).map(Id.toAsString()).orNull());
        map.put("carId",
                Optionals.optional(mVehicleId).map(Id.toAsLong()).orNull());
        return map;
    }

    @Override
    Result parse(final JSONObject jo) {
        return new Result(jo);
    }

    static PhotoSignalingCreation empty() {
        return new PhotoSignalingCreation();
    }

    public static final class Result {

        private final Url mPhotoUrl;

        Result(final JSONObject jo) {
            // Reads sourceUrl and converts it to a Url; get() on an absent value is where a
            // missing field surfaces, and any runtime exception from here is wrapped in
            // ParseException by AbsConnection.parse.
            mPhotoUrl = JSONs.optString(jo, "sourceUrl")
                    .map(Url.toValueOfSpecification()).get();
        }

        public Url getPhotoUrl() {
            return mPhotoUrl;
        }
    }
}
