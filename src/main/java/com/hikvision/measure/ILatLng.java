/*
 * Read-only access to a position's latitude and longitude as doubles.
 */
package com.hikvision.measure;

public interface ILatLng {

    public double getLatitude();

    public double getLongitude();
}
