/*
 * Confirms a journey between the start and destination points held in Session. It shows both
 * points as pins on a fixed map, lets the user save typed names for them as places, and can attach
 * a meeting fragment and notes before the journey is posted to the server. onResume connects a
 * GoogleApiClient, and onConnected clears the map and fits it to the two points. The start path
 * runs from startJourneyClicked through the meeting dialog or startJourney, then sendStartJourney,
 * then goToHome. On success goToHome opens ActionActivity_ in a fresh task. Session static fields
 * carry the points, flags and place list shared with other screens.
 */
package com.mm.neopanicguard.neopg.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.mm.neopanicguard.neopg.R;
import com.mm.neopanicguard.neopg.api.GetDirectionsFromGoogle;
import com.mm.neopanicguard.neopg.cache.Session;
import com.mm.neopanicguard.neopg.fragment.MeetingFragment;
import com.mm.neopanicguard.neopg.fragment.dialogs.JourneyNotesFragment;
import com.mm.neopanicguard.neopg.objects.CreatePlaceRequest;
import com.mm.neopanicguard.neopg.objects.DefaultJsonResponse;
import com.mm.neopanicguard.neopg.objects.JourneyObjectRequest;
import com.mm.neopanicguard.neopg.objects.Place;
import com.mm.neopanicguard.neopg.service.LocationService_;
import com.mm.neopanicguard.neopg.util.L;
import com.mm.neopanicguard.neopg.util.Utils;

import org.androidannotations.annotations.ViewById;

import java.util.ArrayList;

public class ConfirmJourneyActivity extends BaseActivity
                implements GoogleApiClient.ConnectionCallbacks,
                GoogleApiClient.OnConnectionFailedListener,
                LocationListener,
                GoogleMap.OnMyLocationButtonClickListener,
                JourneyNotesFragment.OnNotesSet, OnMapReadyCallback {

    /**
     * Used as both the fragment tag and the back-stack name; whether a fragment with this tag
     * exists decides if the meeting dialog is shown and if meeting data goes into the next
     * screen's intent.
     */
    public static final String MEETING_FRAGMENT_TAG = "MeetingFragment";

    /**
     * AndroidAnnotations fills these by view id from the field names, so they stay null until
     * injection has run.
     */
    @ViewById
    LinearLayout start_container, dest_container;
    @ViewById
    TextView startJourney, update_your_contacts, startAddressTextview, finishAddressTextview;
    @ViewById
    ImageView startImageView, finishImageView, startMarkerImageView, finishMarkerImageView;
    @ViewById
    EditText startAddressEditText, finishAddresseEditText;

    /**
     * Set by setJourneyNotes or onNoteTextSet, and replaced by the MeetingFragment's notes in
     * startJourney when that fragment exists; it goes out as request.note and may still be null.
     */
    private String journeyNotes;

    /**
     * Provides the entry point to Google Play services.
     */
    protected com.google.android.gms.common.api.GoogleApiClient mGoogleApiClient;

    /**
     * Map fragment
     */
    protected GoogleMap mMap;
    protected SupportMapFragment mapFragment;
    GetDirectionsFromGoogle getDirectionsFromGoogle;
    /**
     * Shared by every instance and passed in onConnected: updates every 5000 ms, accepted as often
     * as every 160 ms, at high accuracy.
     */
    protected static final LocationRequest REQUEST = LocationRequest.create()
                    .setInterval(5000)         // 5 seconds
                    .setFastestInterval(160)
                    .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

    public static final String TAG = ConfirmJourneyActivity.class.getSimpleName();


    public void setJourneyNotes(String journeyNotes) {
        this.journeyNotes = journeyNotes;
    }


    /**
     * Puts the app name in place of the literal "{brandname}" in the label's current text; once
     * replaced the placeholder is gone, so a second call leaves the text as it is.
     */
    void updateBrandName(){
        String brandName = getResources().getString(R.string.app_name);
        String upper = update_your_contacts.getText().toString().replace("{brandname}", brandName);
        update_your_contacts.setText(upper);
    }

    /**
     * setColorFilter replaces any earlier filter on each drawable, and MULTIPLY with white keeps
     * each pixel's color, so both marker icons return to their own colors.
     */
    void setWhiteMarkers(){
        startMarkerImageView.getDrawable().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.MULTIPLY);
        finishMarkerImageView.getDrawable().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.MULTIPLY);
    }

    void hideActionBar() {
        if (getSupportActionBar() != null){
            getSupportActionBar().hide();
        }
    }

    /**
     * Saving a note also starts the journey flow at once, so the meeting-or-start check in
     * startJourneyClicked runs right after the note is stored.
     */
    @Override
    public void onNoteTextSet(String note) {
        this.journeyNotes = note;
        startJourneyClicked();
    }


    @Override
    protected void onStart() {
        super.onStart();
        onCrash();

        start_container.setBackgroundColor(getResources().getColor(R.color.journey_green));
        dest_container.setBackgroundColor(getResources().getColor(R.color.journey_red));
    }


    @Override
    public void onResume() {
        super.onResume();
        startJourney.setTextColor(getResources().getColor(R.color.white));
        startJourney.setBackgroundColor(getResources().getColor(R.color.start_journey_bg));
        startAccelerometerTracking(false);
        // The client is built only once, but it is connected on every resume and disconnected in
        // onPause, so each return to this screen triggers onConnected again and redraws the map.
        setUpGoogleApiClientIfNeeded();
        mGoogleApiClient.connect();
        stopAccelerometerTracking();
        setWhiteMarkers();
    }

    /**
     * Hides the keyboard of whichever view has focus, then swaps a MeetingFragment into
     * fragment_container under MEETING_FRAGMENT_TAG; because it is on the back stack, Back removes
     * it and the dialog shows again on the next start.
     */
    private void addMeetingFragment(){

        View v = getCurrentFocus();
        if (v != null)
        {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null)
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
        // start the meeting fragment
        MeetingFragment fragement = MeetingFragment.newInstance(true);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction().replace(R.id.fragment_container, fragement, MEETING_FRAGMENT_TAG);
        transaction.addToBackStack(MEETING_FRAGMENT_TAG);
        // Allows the commit even after the activity state has been saved, at the cost of losing
        // this transaction if that saved state is restored.
        transaction.commitAllowingStateLoss();
    }
    @Override
    public void onPause() {
        super.onPause();// Always call the superclass method first

        if (mGoogleApiClient != null)
            mGoogleApiClient.disconnect();
    }

    /**
     * The typed text becomes the place name, while the address and coordinates come from the
     * Session point. Only on success is Session.destinationListJson refreshed from the server; a
     * failed save leaves the list unchanged.
     */
    void savePlace(Place place, String address){
        CreatePlaceRequest request = new CreatePlaceRequest();
        request.name = address;
        request.address = place.address;
        request.latitude = place.latLng.latitude;
        request.longitude = place.latLng.longitude;

        DefaultJsonResponse response = apiAction.createPlace(request.multiValueMap());
        if (response.isSuccess()){
            Session.destinationListJson = apiAction.getAllPlaces();
        }
     }

    /**
     * A start point at exactly (0,0) counts as unset; LatLng.equals compares the values, so the
     * current location is copied in with id -1 and an empty name.
     */
    void setUpstartLocationIfNeeded() {
        if (Session.startPoint.latLng.equals(new LatLng(0,0))) {
            Session.startPoint.setPlace(-1, "", Session.myCurrentLocation.address, Session.myCurrentLocation.latLng);
        }
    }

    void initAddressPicker(){

        // Only the Enter key's release saves and is consumed; the Enter press itself returns false
        // and goes on to the field as usual.
        startAddressEditText.setOnKeyListener((view, keyCode, keyEvent) -> {
            if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER && keyEvent.getAction() == KeyEvent.ACTION_UP) {
                if (isNetworkAvailable()) {
                    saveStart();
                }
                return true;
            }
            return false;
        });

        finishAddresseEditText.setOnKeyListener((view, keyCode, keyEvent) -> {
            if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER && keyEvent.getAction() == KeyEvent.ACTION_UP) {
                if (isNetworkAvailable()){
                    saveDestination();
                }
                return true;
            }
            return false;
        });

        startAddressEditText.setOnFocusChangeListener((view, b) -> {
            setWhiteMarkers();
        });

        finishAddresseEditText.setOnFocusChangeListener((view, b) -> {
            setWhiteMarkers();
        });

        // A destination with an id other than -1 and a non-empty name is a saved place: its name
        // is shown, the saved star is set and the field stops taking focus, so it cannot be
        // edited.
        if (Session.destinationPoint.id != -1 && Session.destinationPoint.name != null && !Session.destinationPoint.name.equals("")) {
            finishAddresseEditText.setText(Session.destinationPoint.name);
            finishImageView.setImageResource(R.drawable.pg_star_saved);
            finishAddresseEditText.setFocusable(false);
        }

        if (Session.startPoint.id != -1 && Session.startPoint.name != null && !Session.startPoint.name.equals("")) {
            startAddressEditText.setText(Session.startPoint.name);
            startImageView.setImageResource(R.drawable.pg_star_saved);
            startAddressEditText.setFocusable(false);
        }
    }

   /**
    * An empty field gets focus and a forced keyboard and nothing is saved. Without a network it
    * returns quietly. Otherwise it marks the start as saved, hides the keyboard and saves
    * Session.startPoint under the typed name.
    */
   void saveStart(){
                    if (startAddressEditText.getText().toString().isEmpty()){
                        startAddressEditText.requestFocus();
                        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (inputMethodManager != null)
                            inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                        return;
                    }
        if (!isNetworkAvailable()){
            return;
        }
       startImageView.setImageResource(R.drawable.pg_star_saved);
       InputMethodManager imm1 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
       if (imm1 != null) {
           imm1.hideSoftInputFromWindow(startAddressEditText.getWindowToken(), 0);
       }
       savePlace(Session.startPoint, startAddressEditText.getText().toString());

   }

   /**
    * The same steps as saveStart, applied to the destination field and Session.destinationPoint.
    */
   void saveDestination(){
                    if (finishAddresseEditText.getText().toString().isEmpty()){
                        finishAddresseEditText.requestFocus();
                        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (inputMethodManager != null)
                            inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                        return;
                    }
       if (!isNetworkAvailable()){
           return;
       }

       finishImageView.setImageResource(R.drawable.pg_star_saved);
       InputMethodManager imm2 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
       if (imm2 != null) {
           imm2.hideSoftInputFromWindow(finishAddresseEditText.getWindowToken(), 0);
       }
       savePlace(Session.destinationPoint, finishAddresseEditText.getText().toString());
   }


    /**
     * Adds a new map fragment into map_root and shows both Session addresses; getMapAsync later
     * calls onMapReady, and until then mMap stays null, so the drawing code skips its map calls.
     */
    void initMap(){
        mapFragment = SupportMapFragment.newInstance();
        FragmentManager fm = getSupportFragmentManager();

        FragmentTransaction transaction =  fm.beginTransaction();
        transaction.add(R.id.map_root, mapFragment);
        transaction.commitAllowingStateLoss();
        startAddressTextview.setText(Session.startPoint.address);
        finishAddressTextview.setText(Session.destinationPoint.address);


        mapFragment.getMapAsync(this);

    }
    /**
     * Stores the ready map and configures it as a static view: my-location layer on,
     * no location button, no zoom controls and no gestures.
     */
    protected void setUpMap(GoogleMap map) {
        Log.d(TAG, "setUpMap: ");
        mMap = map;
        // The Maps API throws a SecurityException here unless location permission has already been
        // granted.
        mMap.setMyLocationEnabled(true);
        UiSettings uiSettings = mMap.getUiSettings();
        uiSettings.setMyLocationButtonEnabled(false);
        uiSettings.setZoomControlsEnabled(false);
        uiSettings.setAllGesturesEnabled(false);
       }

    /**
     * Builds a GoogleApiClient if not built yet. Uses this class as the OnConnectionFailedListener and
     * ConnectionCallbacks.
     */
    protected void setUpGoogleApiClientIfNeeded() {
        if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                            .addApi(LocationServices.API)
                            .addConnectionCallbacks(this)
                            .addOnConnectionFailedListener(this)
                            .build();
        }
    }

    /**
     * An empty list with drawPath false draws only the two pins and the camera fit, never a route
     * line.
     */
    void getRoutPoints() {
        animateToPoints(new ArrayList<>(), false);
    }

    /**
     * The bounds cover just the start and destination. One drawable is reused for both pins: it is
     * tinted red and turned into a bitmap for the destination, then tinted green for the start, so
     * each pin keeps the color it had when converted.
     */
    void animateToPoints(ArrayList<LatLng> points, boolean drawPath) {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        builder.include(Session.destinationPoint.latLng);
        builder.include(Session.startPoint.latLng);
        LatLngBounds bounds = builder.build();
        Drawable drawImg = getResources().getDrawable(R.drawable.ic_pin_on_map);
        drawImg.setColorFilter(getResources().getColor(R.color.journey_red), PorterDuff.Mode.MULTIPLY);
        if (mMap != null)
            mMap.addMarker(new MarkerOptions().icon(Utils.convertToBitmap(drawImg)).position(Session.destinationPoint.latLng));
        drawImg.setColorFilter(getResources().getColor(R.color.journey_green), PorterDuff.Mode.MULTIPLY);
        if (mMap != null)
            mMap.addMarker(new MarkerOptions().icon(Utils.convertToBitmap(drawImg)).position(Session.startPoint.latLng));

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Keeps the pins away from the screen edges, for example 108 px of padding on a screen
        // 1080 px wide.
        int padding = (int) (displayMetrics.widthPixels * 0.10);
        if (mMap != null)
            mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, padding));
        startMarkerImageView.getDrawable().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.MULTIPLY);
        finishMarkerImageView.getDrawable().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.MULTIPLY);
        // The route line is 3 px wide, red, and joins the points in list order.
        if (drawPath){
            PolylineOptions polylineOptions = new PolylineOptions();
            polylineOptions.width(3).color(getResources().getColor(R.color.journey_red));
            for (LatLng point : points) {
                polylineOptions.add(point);
            }
            if (mMap != null)
                mMap.addPolyline(polylineOptions);
        }
    }

    /**
     * Clearing first stops markers from piling up on each reconnect; if the map is not ready yet,
     * clear and the drawing calls are skipped.
     */
    @Override
    public void onConnected(Bundle connectionHint) {

        Log.d(TAG, "onConnected: ");
        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, REQUEST, this);  // LocationListener
        if (mMap != null)
            mMap.clear();
        getRoutPoints();
    }

    @Override
    public void onConnectionSuspended(int cause) {
        L.e("onConnectionSuspended: i = " + cause);
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    @Override
    public void onLocationChanged(Location location) {
    }

    @Override
    public boolean onMyLocationButtonClick() {
        return false;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        Log.d(TAG, "onMapReady: googleMap != null " + (googleMap != null));
        if (googleMap != null) {
            setUpMap(googleMap);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        stopAccelerometerTracking();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getSupportFragmentManager().beginTransaction().remove(mapFragment);
    }


    /**
     * Text labels come from the edit fields, while addresses and coordinates come from the Session
     * points. Coordinates go out as strings, for example 51.5 becomes "51.5", and the start time
     * is stamped at send time.
     */
    void sendStartJourney(){
        JourneyObjectRequest request = new JourneyObjectRequest();

        request.finish.label = finishAddresseEditText.getText().toString();
        request.finish.address = Session.destinationPoint.address;
        request.finish.locationElement.latitude = String.valueOf(Session.destinationPoint.latLng.latitude);
        request.finish.locationElement.longitude = String.valueOf(Session.destinationPoint.latLng.longitude);

        request.start.localDateTime = Utils.getLocalTimeSqlformap();
        request.start.label = startAddressEditText.getText().toString();
        request.start.address = Session.startPoint.address;
        request.start.locationElement.latitude = String.valueOf(Session.startPoint.latLng.latitude);
        request.start.locationElement.longitude = String.valueOf(Session.startPoint.latLng.longitude);

        request.note = journeyNotes;

        DefaultJsonResponse response = apiAction.startJourney(request.multiValueMap());
        goToHome(response);
    }

    /**
     * A null response shows the lost-connection message. On success it sets
     * Session.isJourneyStart, starts tracking and opens ActionActivity_. Any other response shows
     * the server's message. The progress dialog is hidden in all three cases.
     */
    void goToHome(DefaultJsonResponse response){
        if (response == null){
            hideProgressDialog();
            showErrorDialog(getString(R.string.lost_data_connection));
            return;
        }

        if (response.isSuccess()) {
            hideProgressDialog();
            Session.isJourneyStart = true;
            startJourneyTracking();
            Intent intent = new Intent(ConfirmJourneyActivity.this, ActionActivity_.class);
            // When a meeting fragment is present, its meeting data goes into the intent and the
            // running-meeting flag in Session is set.
            MeetingFragment fragement = (MeetingFragment) getSupportFragmentManager().findFragmentByTag(MEETING_FRAGMENT_TAG);
            if (fragement != null){
                intent.putExtras(fragement.getMeetingData());
                Session.isJourneyMeetingRunning_Journey = true;
            }
            // CLEAR_TASK with NEW_TASK drops every activity in the task, so ActionActivity_ is
            // left alone and Back does not return here.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        }else{
            hideProgressDialog();
            getString(R.string.lost_data_connection);
            showErrorDialog(response.message);
        }

    }

    /**
     * The meeting question is asked only when no meeting is running and no MeetingFragment is
     * attached; otherwise the journey starts at once.
     */
    void startJourneyClicked() {
            if (!Session.isMeetingRunning && getSupportFragmentManager().findFragmentByTag(MEETING_FRAGMENT_TAG) == null){
                showDialog();
            }else{
                startJourney();
            }
    }

    /**
     * Order matters: the progress dialog is shown before the blocking request, and goToHome hides
     * it. goToHome starts journey tracking only when the request succeeds.
     */
    public void startJourney() {

        // Notes typed in the meeting fragment replace any note set earlier through onNoteTextSet.
        MeetingFragment fragement = (MeetingFragment) getSupportFragmentManager().findFragmentByTag(MEETING_FRAGMENT_TAG);
        if (fragement != null){
            journeyNotes = fragement.getNotesText();
        }
        showProgressDialog();
        startLocationServiceWithStopJourney(false);
        sendStartJourney();
    }

    /**
     * The dialog cannot be dismissed by Back or by touching outside it, so the user must choose:
     * Yes adds the meeting fragment, No starts the journey straight away.
     */
    private void showDialog() {
        Dialog dialog = new AlertDialog.Builder(this).setCancelable(false).setTitle(getString(R.string.home_journey)).setMessage(R.string.add_meeting_to_journey).setPositiveButton(getString(R.string.yes), (dialog1, which) -> {
            addMeetingFragment();
        }).setNegativeButton(getString(R.string.no), (dialog1, which) -> {
            startJourney();
        }).create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * The service intent carries the UPDATE_LOCATION_JOURNEY_ALARM flag only when
     * createExplicitFromImplicitIntent returns an intent.
     */
    private void startJourneyTracking() {
        Intent intent = new Intent(this, LocationService_.class);
        intent = createExplicitFromImplicitIntent(this, intent);
        if (intent != null)
            intent.putExtra("UPDATE_LOCATION_JOURNEY_ALARM", true);
        Utils.startForegroundService(getApplicationContext(), intent);
    }
}
