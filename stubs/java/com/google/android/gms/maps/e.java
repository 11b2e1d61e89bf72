// Stand-in for the Maps OnMapReadyCallback under its short name (e).
package com.google.android.gms.maps;

public interface e extends OnMapReadyCallback {
    void a(c map);

    default void onMapReady(GoogleMap map) {
        a((c) map);
    }
}
