/*
 * Converts between a JSON location object and Location or GpsLatLng values, in both directions.
 * Parsing requires latitude and longitude as doubles, defaults name and address to empty strings,
 * and reads altitude as an optional long number of meters. asJSONObject writes the same keys back.
 * An instance built from a Location copies its fields, so both construction paths feed the same
 * asLocation, asLatLng and asJSONObject. The static to... methods expose these conversions as
 * composable functions.
 */
package com.hikvision.at.contract.json;

import com.alibaba.fastjson.JSONObject;
import com.hikvision.at.location.GpsLatLng;
import com.hikvision.at.location.Location;
import com.hikvision.at.util.JSONs;
import com.hikvision.at.util.JsonCaster;
import com.hikvision.measure.Length;
import com.hikvision.util.Optionals;
import com.hikvision.util.function.CompositeFunction;
import com.hikvision.util.function.DefaultFunction;

public final class JsonLocation implements JsonCaster {

    public static final JsonCaster.DefaultCreator<JsonLocation> CREATOR = new DefaultCreator<JsonLocation>() {
        @Override
        public JsonLocation createFrom(JSONObject jsonObject) {
            return new JsonLocation(jsonObject);
        }
    };

    private final GpsLatLng mLatLng;
    private final String mName;
    private final String mAddress;
    private final Length mAltitude;

    private JsonLocation(JSONObject jsonObject) {
        mLatLng = GpsLatLng.of(
                JSONs.getDoubleValue(jsonObject, "latitude"),
                JSONs.getDoubleValue(jsonObject, "longitude")
        );
        // A missing "locationName" or "address" becomes "" rather than null, so asJSONObject
        // always writes a string for both keys.
        mName = JSONs.optString(jsonObject, "locationName")
                .or("");
        mAddress = JSONs.optString(jsonObject, "address")
                .or("");
        // A missing "altitude" leaves this null; asJSONObject then writes null under the key, and
        // asLocation leaves altitude off the builder.
        mAltitude = JSONs.optLong(jsonObject, "altitude")
                .map(Length.toValueOfMeters())
                .orNull();
        //noinspection unused
        Double direction = JSONs.optDouble(jsonObject, "direction").orNull();
    }

    /**
     * Copies an existing Location; altitude stays null when the Location has none.
     */
    private JsonLocation(Location location) {
        mLatLng = location.getLatLng();
        mName = location.getName();
        mAddress = location.getAddress();
        mAltitude = location.optAltitude().orNull();
    }

    @Override
    public JSONObject asJSONObject() {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("latitude", mLatLng.getLatitude());
        jsonObject.put("longitude", mLatLng.getLongitude());
        jsonObject.put("locationName", mName);
        jsonObject.put("address", mAddress);
        // The altitude is written back as meters, the same unit the parsing constructor reads.
        jsonObject.put("altitude", Optionals.optional(mAltitude)
                .map(Length.toAsMeters())
                .orNull());
        return jsonObject;
    }

    public Location asLocation() {
        Location.Builder builder = Location.builder()
                .latLng(mLatLng)
                .name(mName)
                .address(mAddress);
        // Nullable.
        if (mAltitude != null) builder = builder.altitude(mAltitude);
        return builder.build();
    }

    public GpsLatLng asLatLng() {
        return mLatLng;
    }

    /**
     * Wraps the coordinates in a Location through Location.of, so name, address and altitude are
     * whatever Location.of gives them.
     */
    public static JsonLocation of(GpsLatLng latLng) {
        return of(Location.of(latLng));
    }

    public static JsonLocation of(Location location) {
        return new JsonLocation(location);
    }

    public static CompositeFunction<JsonLocation, GpsLatLng> toAsLatLng() {
        return new DefaultFunction<JsonLocation, GpsLatLng>() {
            @Override
            protected GpsLatLng applyValue(JsonLocation jsonLocation) {
                return jsonLocation.asLatLng();
            }
        };
    }

    public static CompositeFunction<JsonLocation, Location> toAsLocation() {
        return new DefaultFunction<JsonLocation, Location>() {
            @Override
            protected Location applyValue(JsonLocation jsonLocation) {
                return jsonLocation.asLocation();
            }
        };
    }

    public static CompositeFunction<JSONObject, Location> toParseLocation() {
        // Composes two steps: JSONObject to JsonLocation through CREATOR, then JsonLocation to
        // Location.
        return CREATOR.asFunction().andThen(toAsLocation());
    }
}
