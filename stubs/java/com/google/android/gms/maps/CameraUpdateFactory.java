// Stand-in for the Maps CameraUpdateFactory.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/**
 * Needs no map initialisation, unlike the Maps factory, which throws until initialised.
 */
public class CameraUpdateFactory {
    public static CameraUpdate newLatLngZoom(LatLng position, float zoom) {
        return new CameraUpdate(new CameraPosition(position, zoom));
    }
}
