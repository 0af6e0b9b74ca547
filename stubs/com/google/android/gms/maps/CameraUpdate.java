// Stand-in for Google Maps (play-services-maps is served only on androidx): draws no map.
package com.google.android.gms.maps;

public class CameraUpdate {
}
