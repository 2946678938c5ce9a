/*
 * Singleton factory that hands out fresh, empty connection objects for the vehicle calls.
 */
package com.hikvision.at.mc.contract.vehicle;

public final class ConnectionProvider {

    private ConnectionProvider() {
    }

    public VehicleInfoAccession toAccessDefaultVehicleInfo() {
        return VehicleInfoAccession.empty().defaultVehicle();
    }

    public PhotoSignalingCreation toTakePhoto() {
        return PhotoSignalingCreation.empty();
    }

    static ConnectionProvider getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Interface fields are implicitly static final, so the single instance is created only when
     * getInstance first touches Holder.
     */
    private interface Holder {
        ConnectionProvider INSTANCE = new ConnectionProvider();
    }
}
