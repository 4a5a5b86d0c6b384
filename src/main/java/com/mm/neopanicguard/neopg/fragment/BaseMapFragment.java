/*
 * Hosts a Google map in a child SupportMapFragment and tracks the device location through the
 * fused location API. It draws the journey start and destination pins and the danger-zone polygons
 * taken from the shared Session. initMap requests the map asynchronously, and onMapReady passes it
 * to setUpMap. The location client connects in onResume and disconnects in onPause, and each
 * update is written to Session.myCurrentLocation. Map taps are tested against the danger zones,
 * which are fetched from the server when they are not yet loaded.
 */
package com.mm.neopanicguard.neopg.fragment;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.mm.neopanicguard.neopg.R;
import com.mm.neopanicguard.neopg.api.ServerApiAction;
import com.mm.neopanicguard.neopg.cache.Session;
import com.mm.neopanicguard.neopg.objects.DangerZoneObject;
import com.mm.neopanicguard.neopg.util.DisplayMetricsUtility;
import com.mm.neopanicguard.neopg.util.L;
import com.mm.neopanicguard.neopg.util.RootUrlUtils;
import com.mm.neopanicguard.neopg.util.Utils;

import java.util.HashMap;

public class BaseMapFragment extends Fragment implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
        LocationListener, GoogleMap.OnMyLocationButtonClickListener, GoogleMap.OnMapClickListener ,OnMapReadyCallback{

    public static final String TAG = BaseMapFragment.class.getSimpleName();
    /**
     * Asks for high-accuracy fixes every 5 seconds, and accepts them as often as every 160 ms when
     * they arrive sooner.
     */
    protected static final LocationRequest REQUEST = LocationRequest.create()
            .setInterval(5000)
            .setFastestInterval(160)
            .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    protected SupportMapFragment mSupportMapFragment;

    protected GoogleMap mMap;
    /**
     * Holds the "group - zone" label shown when each drawn polygon is tapped. When it is
     * non-empty, the zones are already drawn, so drawDangerZones does not add them again.
     */
    private HashMap<Polygon, String> mPolygonNames = new HashMap<>();
    /**
     * The last tapped point, kept so the check can rerun once the zones are fetched.
     */
    private LatLng mCheckPolygonLatLng;
    protected Marker mStartMarker = null;
    protected Marker mDestinationMarker = null;

    protected ServerApiAction apiAction;
    protected GoogleApiClient mGoogleApiClient;


    @SuppressLint("MissingPermission")
    protected void setUpMap(GoogleMap map) {
        Log.d(TAG, "setUpMap: ");
        mMap = map;
        mMap.setIndoorEnabled(false);
        // Needs location permission granted beforehand; the lint check is suppressed.
        mMap.setMyLocationEnabled(true);
        mMap.setOnMapClickListener(this);

        UiSettings settings = mMap.getUiSettings();
        settings.setMyLocationButtonEnabled(true);
        settings.setZoomControlsEnabled(false);
        settings.setMyLocationButtonEnabled(false);
        settings.setAllGesturesEnabled(true);

    }

    /**
     * Builds the client at most once, and only while attached to an activity. It uses the
     * application context so the client does not hold the activity.
     */
    protected void setUpGoogleApiClientIfNeeded() {
        if (mGoogleApiClient == null && getActivity() != null) {
            mGoogleApiClient = new GoogleApiClient.Builder(getActivity().getApplicationContext())
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();
        }
    }

    /**
     * Fits the camera around both Session journey points. The padding is 30% of the display width,
     * e.g. 324 px on a 1080 px screen. Any exception, such as from a missing session point, is
     * only logged.
     */
    protected void animateToPoints() {
        try {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();

            builder.include(Session.destinationPoint.latLng);
            builder.include(Session.startPoint.latLng);
            LatLngBounds bounds = builder.build();
            int padding = (int) (DisplayMetricsUtility.getDisplayWidth(getActivity()) * 0.3); // offset from edges of the map in pixels
            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);
            mMap.animateCamera(cu);

            L.e(bounds.getCenter().toString());
        } catch (Exception e) {
            L.e(e.getMessage(), e);
        }
    }

    /**
     * Each step checks for itself whether the fragment is attached and returns early if not.
     */
    protected void drawOnMap() {

        addMarkers();
        drawDangerZones();
    }

    @SuppressLint("CheckResult")
    protected void drawDangerZones() {
        if(mMap == null) return;

        if (!isAdded()) {
            L.e("Fragment not added to activity");
            return;
        }

        if (Session.dangerZonesResponseJson == null) {
            L.e("Danger zones response == null");
            return;
        }

        // Zones are drawn only once per fragment instance.
        if(!mPolygonNames.isEmpty()) return;

        for (DangerZoneObject zoneItem : Session.dangerZonesResponseJson.danger_zones) {

            if (zoneItem.formatedCoords.size() > 0) {

                PolygonOptions vPolygonOptions = new PolygonOptions();
                // An rgb_color value that Color.parseColor cannot read throws
                // IllegalArgumentException out of this method.
                int color = Color.parseColor(zoneItem.group.rgb_color);
                //0.7f alpha for stroke
                vPolygonOptions.strokeColor(Color.argb(178, Color.red(color)
                        , Color.green(color)
                        , Color.blue(color)));
                vPolygonOptions.strokeWidth(1);
                //0.4f alpha for fill
                vPolygonOptions.fillColor(Color.argb(102, Color.red(color)
                        , Color.green(color)
                        , Color.blue(color)));
                for (LatLng point : zoneItem.formatedCoords) {
                    vPolygonOptions.add(point);
                }
                Polygon vPolygon = mMap.addPolygon(vPolygonOptions);
                vPolygon.setClickable(true);
                // The listener belongs to the map, not the polygon. Each zone sets an identical
                // one, which looks up the tapped polygon's label in mPolygonNames.
                mMap.setOnPolygonClickListener(new GoogleMap.OnPolygonClickListener() {
                    @Override
                    public void onPolygonClick(Polygon polygon) {
                        Toast.makeText(getActivity(), mPolygonNames.get(polygon), Toast.LENGTH_LONG).show();
                    }
                });
                // The label has the form "<group name> - <zone name>".
                mPolygonNames.put(vPolygon, zoneItem.group.name + " - " + zoneItem.name);
            }
        }

    }

    /**
     * Adds a green start pin and a red destination pin from Session once a journey has started.
     * Each call adds new markers and replaces the stored references.
     */
    protected void addMarkers() {

        if (!isAdded()) {
            L.e("Fragment not added to activity");
            return;
        }

        if (!Session.isJourneyStart) {
            L.e("Journey not started");
            return;
        }

        Drawable myDrawable = getResources().getDrawable(R.drawable.ic_pin_on_map_green);
        mStartMarker = mMap.addMarker(new MarkerOptions()
                                  .icon(Utils.convertToBitmap(myDrawable))
                .position(Session.startPoint.latLng));

        Drawable myDrawable2 = getResources().getDrawable(R.drawable.ic_pin_on_map_red);
        mDestinationMarker = mMap.addMarker(new MarkerOptions()
                .icon(Utils.convertToBitmap(myDrawable2))
                .position(Session.destinationPoint.latLng));

        L.d(Session.startPoint.latLng + "");
        L.d(Session.destinationPoint.latLng + "");

    }

    @Override
    public boolean onMyLocationButtonClick() {
        // Returning false lets the map keep its default behaviour of centring on the user.
        return false;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {



        super.onCreate(savedInstanceState);

        RootUrlUtils utils = new RootUrlUtils(getContext());
        // Sets the server root before any request, such as the getDangerZones call in
        // sendDangerZoneRequest.
        apiAction.setRootUrl(utils.getRootUrl());

    }


    @Override
    public void onPause() {
        super.onPause();
        if (mGoogleApiClient != null) {
            // Removing updates needs a connected client. The disconnect below runs whether or not
            // the client is connected.
            if (mGoogleApiClient.isConnected()) {
                LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
            }
            mGoogleApiClient.disconnect();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        setUpGoogleApiClientIfNeeded();
        // Relies on the client being built above. Once connect succeeds, onConnected starts
        // location updates.
        mGoogleApiClient.connect();
    }

    protected void initMap() {
        // Only the first call creates the child map fragment in R.id.map_root.
        // commitAllowingStateLoss lets the commit go ahead even after the state has been saved.
        if (mSupportMapFragment == null) {
            mSupportMapFragment = SupportMapFragment.newInstance();
            FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.map_root, mSupportMapFragment);
            fragmentTransaction.commitAllowingStateLoss();
            mSupportMapFragment.getMapAsync(this);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        Log.d(TAG, "onLocationChanged: ");
        // Writes into the shared Session location object, which must already exist.
        Session.myCurrentLocation.latLng = new LatLng(location.getLatitude(), location.getLongitude());
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onConnected(Bundle bundle) {
        // Updates begin only after connecting and are removed in onPause.
        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, REQUEST, this);
    }

    @Override
    public void onConnectionSuspended(int i) {
        L.e("onConnectionSuspended: i = " + i);
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        L.e(connectionResult.toString());
    }

    @Override
    public void onMapClick(LatLng latLng) {

        if (latLng == null) {
            L.e("Location == null");
            return;
        }

        checkPolygon(latLng);
    }

    /**
     * Saves the point, then shows an error dialog named after each danger zone whose polygon
     * contains it; overlapping zones give one dialog each. If no zones are loaded, it fetches
     * them, and sendDangerZoneRequest calls back here with the saved point.
     */
    private void checkPolygon(LatLng latLng) {

        if (!isAdded()) {
            L.e("Fragment not added to activity");
            return;
        }

        if (latLng == null) {
            L.e("LatLng == null");
            return;
        }
        mCheckPolygonLatLng = latLng;

        if (Session.dangerZonesResponseJson == null) {
            L.e("Danger zones response == null");
            sendDangerZoneRequest();
            return;
        }

        if (Session.dangerZonesResponseJson.danger_zones != null && getActivity() != null) {
            for (DangerZoneObject dangerZoneObject : Session.dangerZonesResponseJson.danger_zones) {
                if (Utils.isPointInPolygon(latLng, dangerZoneObject.formatedCoords)) {
                    Utils.showErrorDialog(getActivity(), dangerZoneObject.name);
                }
            }
        }
    }

    /**
     * Fetches the zones synchronously through apiAction, converts their coordinates, and then
     * rechecks the last tapped point. Once the response is stored, that recheck does not fetch
     * again. If the fetch throws, Session.dangerZonesResponseJson stays null, so the next tap
     * retries.
     */
    protected void sendDangerZoneRequest() {
        L.d("Receive danger zones");

        try {
            Session.dangerZonesResponseJson = apiAction.getDangerZones();
            Session.dangerZonesResponseJson.parseCoords();
            checkPolygon(mCheckPolygonLatLng);
        } catch (Exception e) {
            L.e(e.getMessage(), e);
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // A null map is only logged, so mMap stays unset and drawDangerZones keeps returning
        // early.
        if (googleMap != null) {
            Log.d(TAG, "onMapReady: " + googleMap.toString());
            setUpMap(googleMap);
        } else {
            Log.d(TAG, "onMapReady: googleMap = null");
        }
    }

}
