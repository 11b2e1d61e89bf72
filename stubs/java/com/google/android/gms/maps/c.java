// Stand-in for the Maps GoogleMap under its short name (c), with its short members.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.MarkerOptions;

public class c extends GoogleMap {
    /** OnInfoWindowClickListener */
    public interface a {
        void a(com.google.android.gms.maps.model.c marker);
    }

    c(MapView view) {
        super(view);
    }

    /** addMarker */
    public com.google.android.gms.maps.model.c a(MarkerOptions options) {
        return addMarker(options);
    }

    /** setOnInfoWindowClickListener */
    public void a(a listener) {
        infoWindowClickListener = listener;
    }

    /** getCameraPosition */
    public CameraPosition a() {
        return camera;
    }
}
