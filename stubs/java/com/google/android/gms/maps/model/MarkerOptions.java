// Stand-in for the Maps MarkerOptions: the position and title a marker row shows.
package com.google.android.gms.maps.model;

public class MarkerOptions {
    public LatLng position;
    public String title;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions a(LatLng position) {
        return position(position);
    }

    /** title */
    public MarkerOptions a(String title) {
        this.title = title;
        return this;
    }

    /** draggable: nothing to drag in a list. */
    public MarkerOptions a(boolean draggable) {
        return this;
    }

    /** visible: every marker row shows. */
    public MarkerOptions b(boolean visible) {
        return this;
    }
}
