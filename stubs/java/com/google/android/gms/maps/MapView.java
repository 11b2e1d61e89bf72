// Stand-in for the Maps MapView (no tiles): a vertical list of the map's markers; tapping one fires the info-window listener.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class MapView extends LinearLayout {
    private c map;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /** onCreate */
    public void a(Bundle savedInstanceState) {
        map = new c(this);
    }

    /** onResume */
    public void a() {
    }

    public void onPause() {
    }

    /** Drops the map and its markers. */
    public void onDestroy() {
        map = null;
        removeAllViews();
    }

    /** Like the real one, calls back later on the main thread. */
    public void getMapAsync(OnMapReadyCallback callback) {
        if (map == null) {
            map = new c(this);
        }
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
    }

    /** getMapAsync under its short callback name */
    public void a(e callback) {
        getMapAsync(callback);
    }
}
