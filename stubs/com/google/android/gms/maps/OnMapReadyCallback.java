// Stand-in for Google Play services Maps (com.google.android.gms.maps.OnMapReadyCallback): the real map needs the Play services host and Google's servers.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
