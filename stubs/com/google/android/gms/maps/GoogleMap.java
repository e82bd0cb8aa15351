/* Stand-in for part of Google Play services, which no machine here has: only what the app calls. */
package com.google.android.gms.maps;

import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws no map: the fragment's view lists the markers' latitude and longitude as text.
 */
public final class GoogleMap {
    private final SupportMapFragment fragment;
    private final List<Marker> markers = new ArrayList<>();

    GoogleMap(SupportMapFragment fragment) {
        this.fragment = fragment;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options.getPosition());
        markers.add(marker);
        show();
        return marker;
    }

    public void removeMarker(Marker marker) {
        markers.remove(marker);
        show();
    }

    /** No map is drawn, so there is no camera to move. */
    public void animateCamera(CameraUpdate update) {
    }

    private void show() {
        View view = fragment.getView();
        if (!(view instanceof TextView)) return;
        StringBuilder text = new StringBuilder();
        for (Marker marker : markers) {
            if (text.length() > 0) text.append('\n');
            text.append(marker.getPosition().latitude).append(", ").append(marker.getPosition().longitude);
        }
        ((TextView) view).setText(text);
    }
}
