// Stand-in for Google Maps (play-services-maps is served only on androidx): draws no map.
package com.google.android.gms.maps.model;

public class LatLng {

    public LatLng(double latitude, double longitude) {
    }
}
