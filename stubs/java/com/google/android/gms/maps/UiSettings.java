// Stand-in for the Maps UiSettings: the controls it switches don't exist without tiles.
package com.google.android.gms.maps;

public class UiSettings {
    /** setZoomControlsEnabled */
    public void a(boolean enabled) {
    }

    /** setCompassEnabled */
    public void b(boolean enabled) {
    }
}
