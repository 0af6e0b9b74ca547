// Stand-in for Google Maps (play-services-maps is served only on androidx): draws no map.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class GoogleMap {

    private final UiSettings mUiSettings = new UiSettings();

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public void moveCamera(CameraUpdate update) {
    }

    public Marker addMarker(MarkerOptions options) {
        return new Marker();
    }

    /**
     * Drops the listener; Google Maps would call it on info-window clicks.
     */
    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }
}
