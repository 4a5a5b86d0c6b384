/*
 * Lets the user choose a journey start point and destination on a map, then hands the journey to a
 * confirmation screen or cancels the one in progress. The two points, the user's current location
 * and the flag for a running journey all live in static Session fields, which this fragment reads
 * and writes. A fixed pin is drawn over the map centre, and each camera move after the first
 * reverse-geocodes the centre into whichever point's tab is active. Points can also come back from
 * a picker screen. The map's camera listener is cleared in onStop and reinstalled in onResume
 * through setUpMap.
 */
package com.mm.neopanicguard.neopg.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.mm.neopanicguard.neopg.R;
import com.mm.neopanicguard.neopg.activity.ConfirmJourneyActivity_;
import com.mm.neopanicguard.neopg.activity.DestinationPickerActivity_;
import com.mm.neopanicguard.neopg.cache.Session;
import com.mm.neopanicguard.neopg.util.BottomBarStateListener;
import com.mm.neopanicguard.neopg.util.TutorialHelper;
import com.mm.neopanicguard.neopg.util.Utils;
import com.mm.neopanicguard.neopg.view.MapWrapperLayout;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A LatLng of (0,0) in a Session point is treated as "not set" throughout, and the map methods
 * skip their work while mMap is null.
 */
public class JourneyFragment extends BaseMapFragment implements BottomBarStateListener {
    /**
     * Request code for picking the destination, also sent to the picker as the "requestCode"
     * extra.
     */
    public static final int FINISH_DEST = 100;
    public static final String TAG = "JourneyFragment";
    /**
     * Request code for picking the start point, sent the same way as FINISH_DEST.
     */
    public static final int START_DEST = 200;
    /**
     * Tab ids held in activeTabId; they decide which Session point edits, text and marker tint
     * apply to.
     */
    private static final int START_ID = 0;
    private static final int DESTINATION_ID = 1;
    private static final String MESSAGE = "message";
    /**
     * Starts on the destination tab, matching the setDestinationJourney call in initView.
     */
    private int activeTabId = DESTINATION_ID;


    @ViewById(R.id.map_container)
    MapWrapperLayout mapContainer;
    @ViewById(R.id.start_point)
    EditText startEditText;
    @ViewById(R.id.btn_start_journey)
    Button startButton;
    @ViewById(R.id.pin_picker)
    ImageView markerView;

    @ViewById(R.id.pin_picker_container)
    View pintPickerView;

    @ViewById(R.id.location_btn)
    ImageButton mCurrentLocationButton;
    @ViewById(R.id.tx_journey_start)
    TextView startTextView;
    @ViewById(R.id.ll_journey_destination_container)
    LinearLayout edJourneyContainer;
    @ViewById(R.id.tx_journey_destination)
    TextView destinationTextView;
    Geocoder geocoder;
    /**
     * Stays false until the first camera change after initMapView, so the initial programmatic
     * camera move doesn't overwrite the active point.
     */
    boolean notfirsttime = false;
    /**
     * Host activity, cast in onAttach; it receives the stop request when a running journey is
     * stopped.
     */
    JourneyCancel journeyCancel;
    String intentMessage = null;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        geocoder = new Geocoder(getActivity());
    }

    /**
     * Asks the Geocoder for at most one address and joins all of its lines with the platform line
     * separator, for example two lines become "line0\nline1". It returns "" when no address is
     * found, and it throws IOException, which callers handle.
     */
    String getAddress(LatLng latLng) throws IOException {


        List<Address> addresses = geocoder.getFromLocation(
                latLng.latitude,
                latLng.longitude,
                1);
        if (addresses != null && !addresses.isEmpty()) {
            Address address = addresses.get(0);

            ArrayList<String> addressFragments = new ArrayList<>();

            // Fetch the address lines using getAddressLine and join them.
            for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                addressFragments.add(address.getAddressLine(i));
            }
            return TextUtils.join(System.getProperty("line.separator"), addressFragments);
        } else {
            return "";
        }
    }

    /**
     * Runs on a background thread; the geocoder lookup blocks, so it must stay off the UI thread.
     */
    @Background
    void getAddressByCoord(LatLng latLng) {
        Log.d(TAG, "getAddressByCoord: ");
        try {
            setAddress(getAddress(latLng), latLng);
            Log.d(TAG, "getAddressByCoord: try successful");
            // The early return keeps the lost-connection dialog for the IOException path only.
            return;
        } catch (IOException e) {
            Log.d(TAG, "getAddressByCoord: e = " + e.getMessage());
        }

        showErrorLostDataConnection();
    }

    /**
     * Posted to the UI thread because the dialog is shown from the background geocoding path; it
     * is skipped when the fragment is detached.
     */
    @UiThread
    void showErrorLostDataConnection() {
        if (getActivity() != null)
            Utils.showErrorDialog(getActivity(), getString(R.string.lost_data_connection));
    }

    /**
     * Stores a geocoded address into the active tab's Session point. It passes id -1 and a null
     * name, so updateAddressEdittext falls back to showing the address.
     */
    void setAddress(String addressString, LatLng latLng) {

        if (addressString == null) {
            return;
        }
        if (activeTabId == DESTINATION_ID) {
            Session.destinationPoint.setPlace(-1, null, addressString, latLng);
        }
        if (activeTabId == START_ID) {
            Session.startPoint.setPlace(-1, null, addressString, latLng);
        }
        updateAddressEdittext();
    }


    /**
     * Hides the action bar, selects the destination tab, and attaches the touch listener that
     * hides the active marker while the map is dragged.
     */
    @AfterViews
    void initView() {
        if (getActivity() != null) {
            ActionBar supportActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            if (supportActionBar != null) {
                supportActionBar.hide();
            }
        }
        setDestinationJourney();
        mapContainer.setTouchListener(new MapContainerTouchListener());
        startButton.setBackgroundColor(getContext().getResources().getColor(R.color.journey_meeting_start_colour));
        startButton.setTextColor(getContext().getResources().getColor(R.color.primary_text));

    }

    /**
     * initMapView first centres the camera on the current location, then moveToMarker re-centres
     * on the active point if one is set. Errors in initMapView are only logged, so moveToMarker
     * still runs.
     */
    @Override
    protected void setUpMap(GoogleMap mMap) {
        super.setUpMap(mMap);
        Log.d(TAG, "setUpMap: ");

        try {
            initMapView();
        } catch (Exception e) {
            Log.d(TAG, "setUpMap: e " + e.getMessage());
        }

        moveToMarker();

    }

    /**
     * Refreshes the button label and pin tint, starts a background lookup of the current address,
     * and shows the centre pin only while no journey is running.
     */
    @Override
    public void onResume() {
        super.onResume();
        updateStartStopButton();
        updateMarkerColor();
        getMyCurrentAddressByCoord();
        if (Session.isJourneyStart) {
            pintPickerView.setVisibility(View.GONE);
            markerView.setVisibility(View.GONE);
        } else {
            pintPickerView.setVisibility(View.VISIBLE);
            markerView.setVisibility(View.VISIBLE);
        }
        pintPickerView.setClickable(true);
        moveToMarker();
        // setUpMap is called again because onStop removed the camera listener.
        if (mMap != null)
            setUpMap(mMap);
    }

    /**
     * Tints the centre pin red for the destination tab and green for the start tab; the clear
     * first removes any earlier tint.
     */
    private void updateMarkerColor() {
        if (isAdded()) {
            markerView.getDrawable().clearColorFilter();
            if (activeTabId == DESTINATION_ID) {
                markerView.getDrawable().setColorFilter(getResources().getColor(R.color.journey_red), PorterDuff.Mode.MULTIPLY);
            }
            if (activeTabId == START_ID) {
                markerView.getDrawable().setColorFilter(getResources().getColor(R.color.journey_green), PorterDuff.Mode.MULTIPLY);
            }
        }
    }

    /**
     * Moves the camera to the active tab's point at zoom 13, but only when that point is not the
     * (0,0) "unset" value.
     */
    private void moveToMarker() {
        Log.d(TAG, "moveToMarker: ");
        if (activeTabId == DESTINATION_ID && !Session.destinationPoint.latLng.equals(new LatLng(0, 0))) {
            if (mMap != null)
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(Session.destinationPoint.latLng, 13));
            Log.e("map", Session.destinationPoint.latLng+"    - 190 line " + this.getClass().getSimpleName());
        }
        if (activeTabId == START_ID && !Session.startPoint.latLng.equals(new LatLng(0, 0))) {
            if (mMap != null)
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(Session.startPoint.latLng, 13));
            Log.e("map", Session.startPoint.latLng+"    - 195 line " + this.getClass().getSimpleName());
        }
    }

    /**
     * Disables the map's own location button, centres on the current location at zoom 13 and
     * resets notfirsttime. It then installs the camera listener that turns the pin's position into
     * a Session point.
     */
    private void initMapView() {
        if (mMap != null)
            mMap.getUiSettings().setMyLocationButtonEnabled(false);
        Log.e("map", Session.myCurrentLocation.latLng+"    - 204 line " + this.getClass().getSimpleName());
        if (mMap != null)
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(Session.myCurrentLocation.latLng, 13));
        notfirsttime = false;

        if (mMap != null)
            mMap.setOnCameraChangeListener(cameraPosition -> {
                // While a journey runs the pin is hidden, so camera moves must not change either
                // point.
                if (Session.isJourneyStart) {
                    return;
                }
                if (notfirsttime) {

                    // The pin's parent is taken as the map area; the centre of its visible rect is
                    // where the pin points. For example, a visible rect of 0..1080 by 0..1920
                    // gives screen point (540, 960).
                    Rect markerView1 = new Rect();
                    View mapView = (View) markerView.getParent();
                    mapView.getLocalVisibleRect(markerView1);

                    LatLng centerLatLng = mMap.getProjection().fromScreenLocation(
                            new Point(markerView1.centerX(),
                                    markerView1.centerY()));

                    // The lookup runs in the background and writes the address later through
                    // setAddress; the coordinate is stored in Session at once.
                    getAddressByCoord(centerLatLng);
                    if (activeTabId == DESTINATION_ID) {
                        Session.destinationPoint.latLng = centerLatLng;

                    } else if (activeTabId == START_ID) {
                        Session.startPoint.latLng = centerLatLng;

                    }
                    // Both markers are refreshed so the active one moves to the new coordinate and
                    // is made visible again after the touch listener hid it.
                    setDestMarker();
                    setStartMarker();

                }
                notfirsttime = true;

            });
    }

    /**
     * Creates the red destination marker on the first valid point and only moves it afterwards, so
     * there is never more than one. The marker field is inherited, and mMap must be set before it
     * is created.
     */
    private void setDestMarker() {
        if (isAdded()) {
            if (Session.destinationPoint == null || !Session.destinationPoint.valid()) {
                return;
            }
            if (mDestinationMarker == null) {
                Drawable destinationMarkerIcon = getResources().getDrawable(R.drawable.ic_pin_on_map);
                int colour = getResources().getColor(R.color.journey_red);
                // SRC_ATOP replaces the drawable's colour inside its shape before it is turned
                // into a marker bitmap.
                destinationMarkerIcon.setColorFilter(colour, PorterDuff.Mode.SRC_ATOP);
                mDestinationMarker = mMap.addMarker(new MarkerOptions().icon(Utils.convertToBitmap(destinationMarkerIcon)).position(Session.destinationPoint.latLng));
            } else if (!mDestinationMarker.getPosition().equals(Session.destinationPoint.latLng)) {
                mDestinationMarker.setPosition(Session.destinationPoint.latLng);
            }
            mDestinationMarker.setVisible(true);
        }
    }

    /**
     * Same lazy create-or-move logic as setDestMarker, for the green start marker.
     */
    private void setStartMarker() {
        if (isAdded()) {
            if (Session.startPoint == null || !Session.startPoint.valid()) {
                return;
            }
            if (mStartMarker == null) {
                Drawable startMarkerIcon = getResources().getDrawable(R.drawable.ic_pin_on_map);
                int colour = getResources().getColor(R.color.journey_green);
                startMarkerIcon.setColorFilter(colour, PorterDuff.Mode.SRC_ATOP);
                mStartMarker = mMap.addMarker(new MarkerOptions().icon(Utils.convertToBitmap(startMarkerIcon)).position(Session.startPoint.latLng));
            } else if (!mStartMarker.getPosition().equals(Session.startPoint.latLng)) {
                mStartMarker.setPosition(Session.startPoint.latLng);
            }
            mStartMarker.setVisible(true);
        }
    }

    /**
     * Runs in the background and caches the current location's address in Session. It is used when
     * no start point is chosen.
     */
    @Background
    void getMyCurrentAddressByCoord() {
        try {
            String Address = getAddress(new LatLng(Session.myCurrentLocation.latLng.latitude, Session.myCurrentLocation.latLng.longitude));
            if (Address != null) {
                Session.myCurrentLocation.address = Address;
            }
        } catch (Exception e) {
            if (getActivity() != null)
                Session.myCurrentLocation.address = getActivity().getString(R.string.no_address);
            Log.d(TAG, "getMyCurrentAddressByCoord: e = " + e.getMessage());
        }
    }

    /**
     * Shows the active point's name, else its address, else nothing. It returns early when the
     * view is not bound yet, since setAddress can run before or after the view exists.
     */
    private void updateAddressEdittext() {
        if (startEditText == null) {
            return;
        }
        if (activeTabId == DESTINATION_ID) {
            if (Session.destinationPoint.name != null) {
                startEditText.setText(Session.destinationPoint.name);
            } else if (Session.destinationPoint.address != null) {
                startEditText.setText(Session.destinationPoint.address);
            } else {
                startEditText.setText("");
            }
        }
        if (activeTabId == START_ID) {
            // For the start point an empty name also falls through to the address.
            if (Session.startPoint.name != null && !Session.startPoint.name.equals("")) {
                startEditText.setText(Session.startPoint.name);
            } else if (Session.startPoint.address != null) {
                startEditText.setText(Session.startPoint.address);
            } else {
                startEditText.setText(Session.startPoint.address);
            }
        }
    }

    /**
     * The base class handles the new location first; then a running journey gets its animate and
     * draw calls, and otherwise drawDangerZones runs.
     */
    @Override
    public void onLocationChanged(Location location) {

        super.onLocationChanged(location);
        if (Session.isJourneyStart) {
            animateToPoints();
            drawOnMap();
        } else {
            drawDangerZones();
        }
    }

    /**
     * Centres on the start point, or on the current location when it is unset, then switches to
     * the start tab; clearing the tint lets setStartJourney apply green cleanly.
     */
    @Click(R.id.ll_journey_start_container)
    void clickStart() {
        centerMapAtPosition(getStartPosition());
        markerView.getDrawable().clearColorFilter();
        setStartJourney();
    }

    /**
     * Centres on the destination, or on the current location when it is unset, then switches to
     * the destination tab.
     */
    @Click(R.id.ll_journey_destination_container)
    void clickDestination() {
        centerMapAtPosition(getDestinationPosition());
        markerView.getDrawable().clearColorFilter();
        setDestinationJourney();
    }

    /**
     * Highlights the start tab in green. activeTabId is set before updateAddressEdittext because
     * that method reads it.
     */
    private void setStartJourney() {
        if (isAdded()) {
            startTextView.setBackgroundColor(getResources().getColor(R.color.journey_green));
            edJourneyContainer.setBackgroundColor(getResources().getColor(R.color.journey_green));
            destinationTextView.setBackgroundColor(getResources().getColor(R.color.white));
            destinationTextView.setTextColor(getResources().getColor(R.color.black));
            startTextView.setTextColor(getResources().getColor(R.color.white));
            activeTabId = START_ID;
            updateAddressEdittext();
            markerView.getDrawable().setColorFilter(getResources().getColor(R.color.journey_green), PorterDuff.Mode.SRC_ATOP);
            // When no start point is chosen, the field shows the cached current address, since
            // setJourney starts from the current location in that case.
            setMyLocationIfNeeded();
        }
    }

    /**
     * Highlights the destination tab in red. The final colours are white text on red for the
     * destination and black text on white for the start.
     */
    private void setDestinationJourney() {
        if (isAdded()) {
            startTextView.setBackgroundColor(getResources().getColor(R.color.white));
            edJourneyContainer.setBackgroundColor(getResources().getColor(R.color.journey_red));
            destinationTextView.setBackgroundColor(getResources().getColor(R.color.journey_red));
            destinationTextView.setTextColor(getResources().getColor(R.color.white));
            startTextView.setTextColor(getResources().getColor(R.color.white));
            destinationTextView.setTextColor(getResources().getColor(R.color.white));
            startTextView.setTextColor(getResources().getColor(R.color.black));
            activeTabId = DESTINATION_ID;
            updateAddressEdittext();
            markerView.getDrawable().setColorFilter(getResources().getColor(R.color.journey_red), PorterDuff.Mode.SRC_ATOP);

        }
    }

    private void setMyLocationIfNeeded() {
        if (Session.startPoint.latLng.equals(new LatLng(0, 0))) {
            startEditText.setText(Session.myCurrentLocation.address);
        }
    }

    public static Fragment newInstance() {
        return new JourneyFragment_();
    }

    /**
     * Puts message into the arguments under MESSAGE only when it is non-null; otherwise the
     * fragment has no arguments.
     */
    public static Fragment newInstance(String message) {
        Fragment fragment = new JourneyFragment_();
        if (message != null) {
            Bundle bundle = new Bundle();
            bundle.putString(MESSAGE, message);
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    /**
     * The host activity must implement JourneyCancel, otherwise this cast throws
     * ClassCastException.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        journeyCancel = (JourneyCancel) activity;
    }

    /**
     * Opens the picker with a request code that matches the active tab. The result is routed to
     * onResultDestination or onResultStart by that code.
     */
    @Click(R.id.imgbtn_journey_find_point)
    void startFindPoint() {
        Intent findPoint = new Intent();
        if (getActivity() != null)
            findPoint.setClass(getActivity().getApplicationContext(), DestinationPickerActivity_.class);
        if (activeTabId == DESTINATION_ID) {
            findPoint.putExtra("requestCode", FINISH_DEST);
            startActivityForResult(findPoint, FINISH_DEST);
        } else {
            findPoint.putExtra("requestCode", START_DEST);
            startActivityForResult(findPoint, START_DEST);
        }
    }

    /**
     * Animates to the current location at zoom 15, closer than the zoom 13 used elsewhere.
     */
    @Click(R.id.location_btn)
    void clickCurrentLocation() {
        Log.e("map", Session.myCurrentLocation.latLng+"    - 472 line " + this.getClass().getSimpleName());

        if (mMap != null)
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(Session.myCurrentLocation.latLng, 15));
    }

    /**
     * One button both starts and stops; Session.isJourneyStart decides which, and onResume updates
     * its label.
     */
    @Click(R.id.btn_start_journey)
    void startStopJourney() {
        Log.d(TAG, "startStopJourney: Session.isJourneyStart " + Session.isJourneyStart);
        if (Session.isJourneyStart) {
            stopJourney();
        } else {
            setJourney();
        }
    }

    /**
     * The camera listener is removed so camera changes while stopped can't edit points; onResume
     * reinstalls it.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (mMap != null)
            mMap.setOnCameraChangeListener(null);
    }

    private void updateStartStopButton() {
        if (getActivity() != null) {
            if (Session.isJourneyStart) {
                startButton.setText(getActivity().getApplicationContext().getString(R.string.stop_journey));
            } else {
                startButton.setText(getActivity().getApplicationContext().getString(R.string.start_journey));
            }
        }
    }

    private void stopJourney() {
        journeyCancel.onJourneyCancel();
    }

    /**
     * Opens the confirmation screen only when the start and destination are at least 100 metres
     * apart and a destination is set. Nothing is sent with the intent; both points are read from
     * Session.
     */
    private void setJourney() {

        Location destinationLoc = new Location("aaa");
        destinationLoc.setLatitude(Session.destinationPoint.latLng.latitude);
        destinationLoc.setLongitude(Session.destinationPoint.latLng.longitude);

        Location startJourneyLoc = new Location("aaa");
        // With no start point chosen, the journey starts from the current location.
        if (Session.startPoint.latLng.equals(new LatLng(0, 0))) {
            startJourneyLoc.setLatitude(Session.myCurrentLocation.latLng.latitude);
            startJourneyLoc.setLongitude(Session.myCurrentLocation.latLng.longitude);
            Log.d(TAG, "setJourney: myCurrentLocation");
        } else {
            startJourneyLoc.setLatitude(Session.startPoint.latLng.latitude);
            startJourneyLoc.setLongitude(Session.startPoint.latLng.longitude);
            Log.d(TAG, "setJourney: startPoint");
        }
        // distanceTo returns metres; for example a destination 60 m from the start shows the
        // increase_distance dialog and stops here.
        if (destinationLoc.distanceTo(startJourneyLoc) < 100) {
            if (getActivity() != null)
                Utils.showErrorDialog(getActivity(), getActivity().getString(R.string.increase_distance));
            return;
        }
        // An unset destination still passes the distance check when it is far from the start, so
        // this check is needed to block it.
        if (!Session.destinationPoint.latLng.equals(new LatLng(0, 0))) {
            if (getActivity() != null) {
                Intent intent = new Intent();
                intent.setClass(getActivity().getApplicationContext(), ConfirmJourneyActivity_.class);
                startActivity(intent);
            }

        }
    }

    /**
     * Handles the picker result for the start point using its "id", "name", "address" and "latlng"
     * extras. Cancelled results and results without extras change nothing.
     */
    @OnActivityResult(START_DEST)
    void onResultStart(int resultCode, Intent data, @OnActivityResult.Extra String value) {
        if (resultCode == Activity.RESULT_OK) {
            markerView.getDrawable().clearColorFilter();
            Bundle extras = data.getExtras();
            if (extras == null) {
                return;
            }
            LatLng latLng = extras.getParcelable("latlng");
            Session.startPoint.setPlace(extras.getInt("id"), extras.getString("name"), extras.getString("address"), latLng);
            updateAddressEdittext();
            // Re-applies start tab styling and green tint after the tint was cleared, then places
            // or moves both markers.
            setStartJourney();
            addmarkers();
        }
    }

    /**
     * Same as onResultStart but stores the destination and switches to the destination tab.
     */
    @OnActivityResult(FINISH_DEST)
    void onResultDestination(int resultCode, Intent data, @OnActivityResult.Extra String value) {
        if (resultCode == Activity.RESULT_OK) {
            Bundle extras = data.getExtras();
            if (extras == null) {
                return;
            }
            LatLng latLng = extras.getParcelable("latlng");
            Session.destinationPoint.setPlace(extras.getInt("id"), extras.getString("name"), extras.getString("address"), latLng);
            updateAddressEdittext();
            Drawable drawableColor = markerView.getDrawable();
            setDestinationJourney();
            addmarkers();
        }
    }

    void addmarkers() {
        setDestMarker();
        setStartMarker();
    }

    /**
     * Reads the bottom-margin dimensions, then animates the buttons; it returns early while the
     * views are not yet bound.
     */
    @Override
    public void onStateChanged(boolean isEnabled) {
        int btnJourneyMarginBottom = getResources().getDimensionPixelSize(R.dimen.btn_journey_margin_bottom);
        int btnLocationMarginBottom = getResources().getDimensionPixelSize(R.dimen.btn_journey_margin_bottom_sticky);
        int fabSpacing = getResources().getDimensionPixelSize(R.dimen.btn_journey_margin_bottom_sticky);
        if (startButton == null) {
            return;
        }
        animateBtns(isEnabled, btnJourneyMarginBottom, btnLocationMarginBottom, fabSpacing);
    }

    /**
     * When enabled, the button starts offset by (journey margin - spacing) and slides back to its
     * place while its bottom margin is set to the journey margin. For example, margins of 80 and
     * 16 px give a 64 px slide over 500 ms.
     */
    private void animateBtns(boolean isEnabled, int btnJourneyMarginBottom, int btnLocationMarginBottom, int fabSpacing) {
        if (isEnabled) {
            TranslateAnimation animate = new TranslateAnimation(
                    0,  // fromXDelta
                    0,  // toXDelta
                    btnJourneyMarginBottom - fabSpacing,  // fromYDelta
                    0);                 // toYDelta
            animate.setDuration(500);
            startButton.startAnimation(animate);
            RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) startButton.getLayoutParams();
            params1.bottomMargin = btnJourneyMarginBottom;
            startButton.setLayoutParams(params1);
            mCurrentLocationButton.startAnimation(animate);
        } else {
            animateMoveDown(btnLocationMarginBottom, btnJourneyMarginBottom, fabSpacing);
        }
    }

    /**
     * Slides both buttons down by (journey margin - spacing) over 500 ms. At the end the start
     * button gets the location margin and its animation is cleared, so it keeps the moved
     * position.
     */
    private void animateMoveDown(int btnLocationMarginBottom, int btnJourneyMarginBottom, int fabSpacing) {
        TranslateAnimation animate = new TranslateAnimation(
                0,                 // fromXDelta
                0,                 // toXDelta
                0,                 // fromYDelta
                btnJourneyMarginBottom - fabSpacing);  // toYDelta

        animate.setDuration(500);
        animate.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) startButton.getLayoutParams();
                params.bottomMargin = btnLocationMarginBottom;
                startButton.setLayoutParams(params);
                startButton.clearAnimation();

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        startButton.startAnimation(animate);
        mCurrentLocationButton.startAnimation(animate);
    }

    /**
     * Moves the camera without changing zoom; the camera listener then updates the active point
     * from the new centre.
     */
    private void centerMapAtPosition(LatLng position) {
        Log.e("map", position+"    - 595 line " + this.getClass().getSimpleName());
        if (mMap != null)
            mMap.moveCamera(CameraUpdateFactory.newLatLng(position));
    }

    /**
     * Falls back to the current location while the start point is (0,0).
     */
    private LatLng getStartPosition() {
        if (Session.startPoint.latLng.equals(new LatLng(0, 0))) {
            return Session.myCurrentLocation.latLng;
        } else
            return Session.startPoint.latLng;
    }

    /**
     * Falls back to the current location while the destination is (0,0).
     */
    private LatLng getDestinationPosition() {
        if (Session.destinationPoint.latLng.equals(new LatLng(0, 0))) {
            return Session.myCurrentLocation.latLng;
        } else
            return Session.destinationPoint.latLng;
    }

    /**
     * Shows the journey tutorial when TutorialHelper says it is needed, then centres the map on
     * the current location.
     */
    @AfterViews
    void initTutorial() {
        if (TutorialHelper.needShowTutorial(getActivity(), TutorialHelper.TutorialType.JOURNEY)) {
            TutorialHelper tutorialHelper = new TutorialHelper(getActivity(), TutorialHelper.TutorialType.JOURNEY);
            tutorialHelper.showTutorial();
        }
        mCurrentLocationButton.setBackgroundColor(Color.TRANSPARENT);
        clickCurrentLocation();
    }

    /**
     * Returns false so every touch still reaches the map. While the user drags, it hides the
     * active tab's marker so only the centre pin shows; the camera listener makes it visible
     * again.
     */
    private class MapContainerTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            if (Session.isJourneyStart) {
                return false;
            }
            // Before the first camera change, markers are left visible.
            if (notfirsttime) {

                if (activeTabId == DESTINATION_ID && mDestinationMarker != null) {
                    mDestinationMarker.setVisible(false);
                } else if (activeTabId == START_ID && mStartMarker != null) {
                    mStartMarker.setVisible(false);
                }
            }
            return false;
        }
    }

    /**
     * Implemented by the host activity to stop a running journey.
     */
    public interface JourneyCancel {
        void onJourneyCancel();
    }
}
