// Stand-in for Google Maps (play-services-maps is served only on androidx): draws no map.
// getMap() answers null, as the real one does with no map ready.
package com.google.android.gms.maps;

import android.support.v4.app.Fragment;

public class SupportMapFragment extends Fragment {

    public GoogleMap getMap() {
        return null;
    }
}
