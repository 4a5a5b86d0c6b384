// Stand-in for Google Maps' Projection (the Maps SDK needs Play services): screen points of the
// plain map view to map coordinates, in Web Mercator around the camera (256 dp world at zoom 0).
package com.google.android.gms.maps;

import android.graphics.Point;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class Projection {
    private final CameraPosition camera;
    private final View view;

    Projection(CameraPosition camera, View view) {
        this.camera = camera;
        this.view = view;
    }

    public LatLng fromScreenLocation(Point point) {
        if (view == null || view.getWidth() == 0) return camera.target;
        double world = worldSize(view, camera.zoom);
        double x = mercatorX(camera.target) * world + point.x - view.getWidth() / 2.0;
        double y = mercatorY(camera.target) * world + point.y - view.getHeight() / 2.0;
        double lng = x / world * 360.0 - 180.0;
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / world))));
        return new LatLng(lat, lng);
    }

    static double worldSize(View view, float zoom) {
        return 256 * view.getResources().getDisplayMetrics().density * Math.pow(2, zoom);
    }

    static double mercatorX(LatLng p) {
        return (p.longitude + 180.0) / 360.0;
    }

    static double mercatorY(LatLng p) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.05, Math.min(85.05, p.latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }
}
