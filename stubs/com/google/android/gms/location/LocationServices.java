// Stand-in for Google Play services' com.google.android.gms.location.LocationServices (see
// FusedLocationProviderClient).
package com.google.android.gms.location;

import android.content.Context;

/** The entry point to the location client. */
public class LocationServices {

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }
}
