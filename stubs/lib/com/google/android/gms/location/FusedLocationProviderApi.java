// Stand-in for Play services' fused location API (the real one needs the Play services app):
// it hands on to Android's LocationManager, which the host feeds, so each fix from any provider
// reaches the app's LocationListener on the main thread.
package com.google.android.gms.location;

import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class FusedLocationProviderApi {
    private static final class Registration {
        final GoogleApiClient client;
        final android.location.LocationListener relay;

        Registration(GoogleApiClient client, android.location.LocationListener relay) {
            this.client = client;
            this.relay = relay;
        }
    }

    private final Map<LocationListener, Registration> registrations = new HashMap<>();

    FusedLocationProviderApi() {
    }

    public synchronized void requestLocationUpdates(GoogleApiClient client, LocationRequest request,
                                                    LocationListener listener) {
        if (!client.isConnected()) throw new IllegalStateException("GoogleApiClient is not connected yet.");
        removeLocationUpdates(client, listener);
        LocationManager lm = locationManager(client);
        android.location.LocationListener relay = listener::onLocationChanged;
        // The stub asks LocationManager for the smaller of the two intervals, so fixes can arrive
        // as often as the fastest interval allows. Play services aims at interval instead.
        long minTime = Math.min(request.interval, request.fastestInterval);
        for (String provider : lm.getAllProviders()) {
            if (LocationManager.PASSIVE_PROVIDER.equals(provider)) continue;
            // Here only high-accuracy requests use GPS; Play services chooses its own sources.
            if (request.priority == LocationRequest.PRIORITY_HIGH_ACCURACY
                    || !LocationManager.GPS_PROVIDER.equals(provider)) {
                lm.requestLocationUpdates(provider, minTime, 0f, relay, Looper.getMainLooper());
            }
        }
        registrations.put(listener, new Registration(client, relay));
    }

    public synchronized void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        Registration r = registrations.remove(listener);
        if (r != null) locationManager(r.client).removeUpdates(r.relay);
    }

    /** A disconnected client's requests end with it, as in Play services. */
    public synchronized void removeAll(GoogleApiClient client) {
        for (Iterator<Registration> it = registrations.values().iterator(); it.hasNext(); ) {
            Registration r = it.next();
            if (r.client == client) {
                locationManager(client).removeUpdates(r.relay);
                it.remove();
            }
        }
    }

    private static LocationManager locationManager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }
}
