// Stand-in for the Maps CameraPosition: a = target, b_3 = zoom.
package com.google.android.gms.maps.model;

public class CameraPosition {
    public final LatLng a;
    public final float b_3;

    public CameraPosition(LatLng target, float zoom) {
        a = target;
        b_3 = zoom;
    }
}
