// Stand-in for the Maps MapView (no tiles): a vertical list of the map's markers; tapping one fires the info-window listener.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class MapView extends LinearLayout {
    private GoogleMap map;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void onCreate(Bundle savedInstanceState) {
        map = new GoogleMap(this);
    }

    public void onResume() {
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
            map = new GoogleMap(this);
        }
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
    }
}
