// Stand-in for Google Maps' GoogleMap (the Maps SDK needs Play services, absent on the host): it
// keeps the markers, shapes and camera the code gives it; camera changes reach the listener on
// the main thread, a finger dragging the plain map view moves the camera with it, and a tap on
// it reaches the click listeners.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnPolygonClickListener {
        void onPolygonClick(Polygon polygon);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnMyLocationButtonClickListener {
        boolean onMyLocationButtonClick();
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private final View view;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polygon> polygons = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2);
    private boolean indoorEnabled = true;
    private boolean myLocationEnabled;
    private OnMapClickListener mapClickListener;
    private OnPolygonClickListener polygonClickListener;
    private OnCameraChangeListener cameraChangeListener;
    private float lastX, lastY;
    private boolean dragged;

    GoogleMap(View view) {
        this.view = view;
        view.setOnTouchListener((v, event) -> {
            // With all gestures off, this stub drops taps too, so no click listener hears them. In
            // Google Maps that switch covers scroll, zoom, tilt and rotate, and map clicks still
            // arrive.
            if (!uiSettings.areAllGesturesEnabled()) return true;
            float x = event.getX(), y = event.getY();
            // Only single-finger drags and taps are handled here: a second pointer neither zooms
            // nor rotates, unlike Google Maps.
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                dragged = false;
            } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && (x != lastX || y != lastY)) {
                // the place under the finger stays under it: the centre moves against the drag
                Point centre = new Point(Math.round(v.getWidth() / 2f - x + lastX), Math.round(v.getHeight() / 2f - y + lastY));
                moveCamera(new CameraUpdate((from, mapView) -> new CameraPosition(getProjection().fromScreenLocation(centre), from.zoom)));
                dragged = true;
            } else if (event.getActionMasked() == MotionEvent.ACTION_UP && !dragged) {
                tap(getProjection().fromScreenLocation(new Point((int) x, (int) y)));
            }
            lastX = x;
            lastY = y;
            return true;
        });
    }

    private void tap(LatLng point) {
        for (int i = polygons.size() - 1; i >= 0; i--) {
            Polygon p = polygons.get(i);
            if (p.isClickable() && polygonClickListener != null && p.contains(point)) {
                polygonClickListener.onPolygonClick(p);
                return;
            }
        }
        if (mapClickListener != null) mapClickListener.onMapClick(point);
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public Projection getProjection() {
        return new Projection(camera, view);
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void moveCamera(CameraUpdate update) {
        camera = update.move.apply(camera, view);
        main.post(() -> {
            if (cameraChangeListener != null) cameraChangeListener.onCameraChange(camera);
        });
    }

    /** No frames to draw here: the camera is at its end at once. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    public Polygon addPolygon(PolygonOptions options) {
        Polygon polygon = new Polygon(options);
        polygons.add(polygon);
        return polygon;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options);
        polylines.add(polyline);
        return polyline;
    }

    public void clear() {
        markers.clear();
        polygons.clear();
        polylines.clear();
    }

    public void setIndoorEnabled(boolean enabled) {
        indoorEnabled = enabled;
    }

    public void setMyLocationEnabled(boolean enabled) {
        // This stub only keeps the flag. No location dot or button appears and no permission is
        // checked, whereas Google Maps throws SecurityException without a location permission.
        myLocationEnabled = enabled;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnPolygonClickListener(OnPolygonClickListener listener) {
        polygonClickListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }
}
