// Stand-in for Play services' fused-location listener (no Play services on the host).
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
