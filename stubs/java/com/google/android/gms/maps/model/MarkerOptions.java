// Stand-in for the Maps MarkerOptions: the position and title a marker row shows.
package com.google.android.gms.maps.model;

public class MarkerOptions {
    public LatLng position;
    public String title;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    /** Nothing to drag in a list. */
    public MarkerOptions draggable(boolean draggable) {
        return this;
    }

    /** Every marker row shows. */
    public MarkerOptions visible(boolean visible) {
        return this;
    }
}
