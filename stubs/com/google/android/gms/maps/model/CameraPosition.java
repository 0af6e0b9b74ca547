// Stand-in for Google Maps (play-services-maps is served only on androidx): draws no map.
package com.google.android.gms.maps.model;

public class CameraPosition {

    public static class Builder {

        public Builder target(LatLng target) {
            return this;
        }

        public Builder zoom(float zoom) {
            return this;
        }

        public CameraPosition build() {
            return new CameraPosition();
        }
    }
}
