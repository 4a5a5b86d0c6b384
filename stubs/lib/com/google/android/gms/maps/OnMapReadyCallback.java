// Stand-in for Google Maps' ready callback (the Maps SDK needs Play services, absent on the host).
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
