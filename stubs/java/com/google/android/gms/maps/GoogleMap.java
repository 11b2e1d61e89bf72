// Stand-in for the Maps GoogleMap: keeps the camera and shows each marker as a row of its MapView.
package com.google.android.gms.maps;

import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

public class GoogleMap {
    private final MapView view;
    private final UiSettings uiSettings = new UiSettings();
    CameraPosition camera = new CameraPosition(new LatLng(0, 0), 0);
    c.a infoWindowClickListener;

    GoogleMap(MapView view) {
        this.view = view;
    }

    /** getUiSettings */
    public UiSettings b() {
        return uiSettings;
    }

    /** moveCamera */
    public void a(CameraUpdate update) {
        camera = update.position;
    }

    public com.google.android.gms.maps.model.c addMarker(MarkerOptions options) {
        com.google.android.gms.maps.model.c marker = new com.google.android.gms.maps.model.c();
        TextView row = new TextView(view.getContext());
        row.setText(options.title != null ? options.title : options.position.a + ", " + options.position.b);
        row.setPadding(24, 24, 24, 24);
        row.setOnClickListener(v -> {
            if (infoWindowClickListener != null) {
                infoWindowClickListener.a(marker);
            }
        });
        view.addView(row);
        return marker;
    }
}
