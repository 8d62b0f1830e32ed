/*
 * Holds a latitude and a longitude in degrees, set once in the constructor and only read back
 * afterwards.
 */
package com.velrovio.hexa.preference.dark_mode;

/** A place on earth in degrees. */
public class LatLng {

    private final double latitude;
    private final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
