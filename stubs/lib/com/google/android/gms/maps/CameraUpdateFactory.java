// Stand-in for Google Maps' CameraUpdateFactory (the Maps SDK needs Play services, absent on the
// host): the camera moves the code asks for.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLng(LatLng latLng) {
        return new CameraUpdate((from, view) -> new CameraPosition(latLng, from.zoom));
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate((from, view) -> new CameraPosition(latLng, zoom));
    }

    /** Centres the bounds and, once the map view has a size, zooms so they fit inside the padding. */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return new CameraUpdate((from, view) -> {
            if (view == null || view.getWidth() <= 2 * padding || view.getHeight() <= 2 * padding) {
                return new CameraPosition(bounds.getCenter(), from.zoom);
            }
            double dx = Projection.mercatorX(bounds.northeast) - Projection.mercatorX(bounds.southwest);
            double dy = Projection.mercatorY(bounds.southwest) - Projection.mercatorY(bounds.northeast);
            double world0 = Projection.worldSize(view, 0);
            double fit = Math.min((view.getWidth() - 2.0 * padding) / Math.max(dx * world0, 1e-9),
                    (view.getHeight() - 2.0 * padding) / Math.max(dy * world0, 1e-9));
            float zoom = (float) Math.max(2, Math.min(21, Math.log(fit) / Math.log(2)));
            return new CameraPosition(bounds.getCenter(), zoom);
        });
    }
}
