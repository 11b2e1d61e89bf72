// Stand-in for the Maps CameraUpdateFactory under its short name (b).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public class b extends CameraUpdateFactory {
    /** newLatLngZoom */
    public static CameraUpdate a(LatLng position, float zoom) {
        return newLatLngZoom(position, zoom);
    }
}
