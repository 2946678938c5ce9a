/*
 * Describes the call that fetches the default vehicle: an immutable request carrying only a
 * session id, whose JSON response is turned into a VehicleInfo. Instances start empty from
 * ConnectionProvider, gain a session id through sessionId, and are executed through the request
 * and accessor that AbsConnection builds.
 */
package com.hikvision.at.mc.contract.vehicle;

import android.support.v4.util.ArrayMap;

import com.alibaba.fastjson.JSONObject;
import com.hikvision.at.idea.Id;
import com.hikvision.at.mc.idea.vehicle.VehicleInfo;
import com.hikvision.at.user.idea.Session;
import com.hikvision.at.util.JSONs;
import com.hikvision.util.Optionals;
import com.hikvision.util.function.Function;
import com.hikvision.util.function.Mapper;

import java.util.Map;

public final class VehicleInfoAccession extends AbsConnection<VehicleInfoAccession.Result>
        implements Mapper<VehicleInfoAccession>, Session.IdMutator<VehicleInfoAccession> {

    private Id mSessionId;
    private Id mVehicleId;

    private VehicleInfoAccession() {
    }

    private VehicleInfoAccession(final VehicleInfoAccession src) {
        mSessionId = src.mSessionId;
        mVehicleId = src.mVehicleId;
    }

    @Override
    public <U> U map(final Function<? super VehicleInfoAccession, ? extends U> mapper) {
        return mapper.apply(this);
    }

    /**
     * Returns a modified copy; the receiver keeps its old session id.
     */
    @Override
    public VehicleInfoAccession sessionId(final Id sessionId) {
        VehicleInfoAccession accession =
                new VehicleInfoAccession(this);
        accession.mSessionId = sessionId;
        return accession;
    }

    @Override
    Map<String, Object> asMap() {
        // The key is always present; with no session id its value is null.
        Map<String, Object> map = new ArrayMap<>();
        map.put("sessionId",
                Optionals.optional(mSessionId).map(Id.toAsString()).orNull());
        return map;
    }

    @Override
    Result parse(final JSONObject jo) {
        return new Result(jo);
    }

    static VehicleInfoAccession empty() {
        return new VehicleInfoAccession();
    }

    /**
     * Returns the same instance unchanged; the request sends only the session id.
     */
    public VehicleInfoAccession defaultVehicle() {
        return this;
    }

    public static final class Result {

        private final VehicleInfo mVehicleInfo;

        Result(final JSONObject jo) {
            mVehicleInfo = parseUserInfo(jo);
        }

        public VehicleInfo getVehicleInfo() {
            return mVehicleInfo;
        }

        static VehicleInfo parseUserInfo(final JSONObject jo) {

            // carId goes through optLong and get, and vin and plateNum through the JSONs helper.
            // carModel, brandName and color use fastjson's getString, which gives null for a
            // missing key, so those three descriptions may be null.
            Id vid = JSONs.optLong(jo, "carId")
                    .map(Id.toValueOfLong())
                    .get();
            String vin = JSONs.getString(jo, "vin");
            String licensePlate = JSONs.getString(jo, "plateNum");
            String model = jo.getString("carModel");
            String brand = jo.getString("brandName");
            String color = jo.getString("color");

            return VehicleInfo.builder()
                    .id(vid)
                    .vin(vin)
                    .licensePlate(licensePlate)
                    .modelDescription(model)
                    .brandDescription(brand)
                    .colorDescription(color)
                    .build();
        }
    }
}
