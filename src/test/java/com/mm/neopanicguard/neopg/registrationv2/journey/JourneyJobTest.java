/*
 * Tests the journey features from the main screen's journey tab. Each test starts from a cleared
 * JourneyModel singleton and journey status, granted location permissions, a login, and a main
 * screen switched to the journey tab. Helpers open the point picker from a tab row and capture its
 * intent, then start a journey and run the location service from the intents it was sent.
 * Simulated fixes then lead to arrival, cancellation or rate checks, and server state is read
 * through Jobs.server and Jobs.refusal. Timers stop after each test, and RootService runs for the
 * class.
 */
package com.mm.neopanicguard.neopg.registrationv2.journey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mm.neopanicguard.neopg.Jobs;
import com.mm.neopanicguard.neopg.R;
import com.mm.neopanicguard.neopg.Storage;
import com.mm.neopanicguard.neopg.activity.ActionActivity;
import com.mm.neopanicguard.neopg.activity.ActionActivity_;
import com.mm.neopanicguard.neopg.cache.Session;
import com.mm.neopanicguard.neopg.service.LocationService;
import com.mm.neopanicguard.neopg.service.LocationService_;
import java.lang.reflect.Field;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import rootservice.RootService;

/** The journey jobs from the main screen's journey tab, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class JourneyJobTest {
    @BeforeClass public static void up() throws Exception { RootService.ensureStarted(); }
    @AfterClass public static void down() { RootService.stop(); }
    @After public void timers() throws Exception { Jobs.stopTimers(); }

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The main screen built in journeyTab, which the helpers click through and pause and resume.
     */
    private ActivityController<ActionActivity_> main;

    @Before public void journeyTab() throws Exception {
        // JourneyModel.INSTANCE and the session's journey status are shared singletons, so both
        // are cleared before each test.
        JourneyModel.INSTANCE.setStartPoint(null);
        JourneyModel.INSTANCE.setEndPoint(null);
        Session.clearJourneyStatus();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Any sound the app plays is given a 1000 ms duration with no preparation delay, so
        // ShadowMediaPlayer can play it.
        ShadowMediaPlayer.setMediaInfoProvider(sound -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        Jobs.login("ann@example.org", "Secret123");
        main = Robolectric.buildActivity(ActionActivity_.class, new Intent()).setup();
        Jobs.settle();
        // Switches the main screen to the journey tab, whose rows and start button the tests use.
        main.get().findViewById(R.id.btn_journey).performClick();
        Jobs.settle();
    }

    /** The point picker that a row of the journey tab opens, showing the option tapped there. */
    private Activity picker(int row, int option) throws Exception {
        // Clicking the row starts the picker. The do-while skips any other activities queued
        // before it, and expects a picker to be found.
        main.get().findViewById(row).performClick();
        Intent next;
        do next = shadowOf(main.get()).getNextStartedActivity();
        while (!next.getComponent().getClassName().equals(Journey2Activity_.class.getName()));
        Activity pick = Robolectric.buildActivity(Journey2Activity_.class, next).setup().get();
        // Clicks the picker option and settles, so the returned picker already shows that option.
        pick.findViewById(option).performClick();
        Jobs.settle();
        return pick;
    }

    /** Searches the destination by text and picks the first result. */
    private Activity searchDestination(String query) throws Exception {
        Activity pick = picker(R.id.constraintLayoutWhereTo, R.id.constraintLayoutSearchLocation);
        EditText text = pick.findViewById(R.id.editTextSearchText);
        text.setText(query);
        // An Enter key-down in the field runs the search, and the settle lets the results fill the
        // list.
        text.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        Jobs.settle();
        ((RecyclerView) pick.findViewById(R.id.recyclerView)).getChildAt(0).performClick();
        // The main screen goes through pause and resume before its views are read, so the point
        // picked in the picker is shown there.
        main.pause().resume();
        return pick;
    }

    /** Start here, destination King's Cross, start tapped, no meeting added; the location service as started. */
    private void startJourney() throws Exception {
        // The start point is the current location, chosen from the picker's drag-pin option.
        picker(R.id.constraintLayoutStart, R.id.constraintLayoutDragPinOnMap).findViewById(R.id.constraintLayoutUseLocation).performClick();
        searchDestination("Kings Cross");
        main.get().findViewById(R.id.buttonStartJourney).performClick();
        Jobs.settle();
        // The dialog that follows the start click is answered with its negative button, so no
        // meeting is added.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Jobs.settle();
        ServiceController<LocationService_> service = null;
        // Drains every started service and keeps only the location service's intents. The service
        // is created once, and each intent is then delivered to it through startCommand.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (!i.getComponent().getClassName().equals(LocationService_.class.getName())) continue;
            if (service == null) service = Jobs.keep(Robolectric.buildService(LocationService_.class, i).create());
            service.withIntent(i).startCommand(0, 1);
        }
    }

    private LocationManager locations() {
        return (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    }

    /** A fix at this latitude on King's Cross's meridian. */
    private static Location at(double latitude) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(latitude);
        // The longitude matches the destination used in the arrival-distance test, so the distance
        // between two points comes from latitude alone.
        l.setLongitude(-0.1238);
        return l;
    }

    /** The arrival screen the location service opened, if any. */
    private Intent arrived() {
        // Drains every started activity and returns the first one with the arrived message.
        // Calling it also discards everything started so far.
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; )
            if ("arrived".equals(i.getStringExtra("LocationServiceMessage"))) return i;
        return null;
    }

    @Test
    public void aDestinationFoundByTextIsPicked() throws Exception {
        // The picker finishes once the first result is picked.
        assertTrue(searchDestination("cafe").isFinishing());
        assertEquals("1 Dupont Cir NW, Washington, DC 20036, United States",
                ((TextView) main.get().findViewById(R.id.textViewEnd)).getText().toString());
    }

    @Test
    public void aYesToTheArrivalQuestionLeavesNoAlertPending() throws Exception {
        startJourney();
        // A fix at the destination's latitude makes the location service open the arrival screen.
        shadowOf(locations()).simulateLocation(at(51.5309));
        Jobs.settle();
        FragmentActivity home = Jobs.keep(Robolectric.buildActivity(ActionActivity_.class, arrived()).setup().get());
        Jobs.settle();
        ((AlertDialog) ((DialogFragment) home.getSupportFragmentManager().findFragmentByTag("NewAreYouSafeNowDialog"))
                .getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Jobs.settle();
        // The timer is a private field of ActionActivity, so it is read through reflection; null
        // after Yes means no alert is waiting.
        Field timer = ActionActivity.class.getDeclaredField("journeyNotRespondedTimer");
        timer.setAccessible(true);
        assertNull("the five-minute alert is still set after a yes", timer.get(home));
    }

    @Test
    public void aPlaceIsSavedListedAndDeleted() throws Exception {
        // The saved-place count is read from the server before and after, so places left from
        // earlier tests don't matter.
        int before = Jobs.server("user_place").getAsJsonArray("places").size();
        Activity pin = picker(R.id.constraintLayoutWhereTo, R.id.constraintLayoutDragPinOnMap);
        pin.findViewById(R.id.buttonAddToSaved).performClick();
        // The picker finishes only after the save completes, so this wait orders the count check
        // after the save.
        Jobs.until(pin::isFinishing); // the place is saved off the main thread
        assertEquals(before + 1, Jobs.server("user_place").getAsJsonArray("places").size());
        RecyclerView list = picker(R.id.constraintLayoutWhereTo, R.id.constraintLayoutUseSavedLocation).findViewById(R.id.recyclerView);
        assertEquals(before + 1, list.getAdapter().getItemCount());
        // Index before is the last row, the place just added. The server count and the adapter
        // count must both drop back to before.
        list.getChildAt(before).findViewById(R.id.textViewDelete).performClick();
        Jobs.settle();
        assertEquals(before, Jobs.server("user_place").getAsJsonArray("places").size());
        assertEquals(before, list.getAdapter().getItemCount());
    }

    @Test
    public void aDraggedPinsPlaceIsSavedWhereTheMapWasDragged() throws Exception {
        // The pin starts at the current location, 51.5 and -0.12.
        Session.myCurrentLocation.latLng = new LatLng(51.5, -0.12);
        Activity pick = picker(R.id.constraintLayoutWhereTo, R.id.constraintLayoutDragPinOnMap);
        View map = pick.findViewById(R.id.markerContainer).findViewById(R.id.map_root);
        long now = SystemClock.uptimeMillis();
        // Down at x 0, move to x 100, up at x 100, all at y 10: a drag to the right with no
        // vertical movement.
        for (int[] finger : new int[][]{{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 100}, {MotionEvent.ACTION_UP, 100}})
            map.dispatchTouchEvent(MotionEvent.obtain(now, now, finger[0], finger[1], 10, 0));
        Jobs.settle();
        pick.findViewById(R.id.buttonAddToSaved).performClick();
        Jobs.until(pick::isFinishing);
        JsonArray places = Jobs.server("user_place").getAsJsonArray("places");
        JsonObject saved = places.get(places.size() - 1).getAsJsonObject();
        // No vertical drag, so the latitude stays at 51.5 within 1e-4.
        assertEquals(51.5, saved.get("lat").getAsDouble(), 1e-4);
        // The longitude must fall below -0.13, more than 0.01 degrees west of the starting -0.12.
        assertTrue("dragged right, the pin lies west", saved.get("lng").getAsDouble() < -0.13);
    }

    @Test
    public void startStaysDisabledWithNoDestination() throws Exception {
        picker(R.id.constraintLayoutStart, R.id.constraintLayoutDragPinOnMap).findViewById(R.id.constraintLayoutUseLocation).performClick();
        // Cycles the main screen through pause and resume so that it reads the model again.
        main.pause().resume();
        assertTrue(JourneyModel.INSTANCE.getStartPoint() != null);
        // A start point alone leaves the button disabled.
        assertFalse(main.get().findViewById(R.id.buttonStartJourney).isEnabled());
    }

    @Test
    public void aJourneyStartedEndsOnArrivalAtTheDestination() throws Exception {
        startJourney();
        // Session.isJourneyStart is set once the server takes the start.
        assertTrue("the server took the start", Session.isJourneyStart);
        shadowOf(locations()).simulateLocation(at(51.5309));
        Jobs.settle();
        Intent arrived = arrived();
        FragmentActivity home = Jobs.keep(Robolectric.buildActivity(ActionActivity_.class, arrived).setup().get());
        Jobs.settle();
        // The server refuses to end the journey because it was already ended on arrival.
        assertEquals("No journey in progress", Jobs.refusal("event/journey/end"));
        assertTrue(home.getSupportFragmentManager().findFragmentByTag("NewAreYouSafeNowDialog") != null);
    }

    @Test
    public void aJourneyIsCancelledWithThePin() throws Exception {
        startJourney();
        // A second main screen, opened while the journey runs, is where the cancel happens.
        FragmentActivity home = Robolectric.buildActivity(ActionActivity_.class, new Intent()).setup().get();
        Jobs.settle();
        home.findViewById(R.id.btn_journey).performClick();
        Jobs.settle();
        shadowOf(locations()).simulateLocation(at(51.52)); // a fix with the journey's tab open moves its map
        Jobs.settle();
        // The start button is clicked again on the running journey, and the dialog it shows is
        // confirmed with its positive button.
        home.findViewById(R.id.buttonStartJourney).performClick();
        Jobs.settle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Jobs.settle();
        ((TextView) home.findViewById(R.id.pinEntryView)).setText("1234");
        Jobs.settle();
        assertFalse(Session.isJourneyStart);
        // The server refuses a cancel because none is running, which shows the PIN cancel reached
        // it.
        assertEquals("No journey in progress", Jobs.refusal("event/journey/cancel"));
    }

    @Test
    public void arrivalIsWithinFiftyMetresOfTheDestination() throws Exception {
        Session.isJourneyStart = true;
        // The destination is set directly, with no journey started on the server, to test the
        // distance rule alone.
        Session.destinationPoint.latLng = new LatLng(51.5308, -0.1238);
        LocationService_ service = Jobs.keep(Robolectric.buildService(LocationService_.class, new Intent()).create().get());
        // Clears any activities already started, so the checks below see only what these fixes
        // open.
        arrived();
        service.onLocationChanged(at(51.5313));
        // 0.0005 degrees of latitude north of the destination is about 0.0005 × 111,200 m, or 56
        // m, which is past 50 m, so no arrival.
        assertNull("56 m off", arrived());
        service.onLocationChanged(at(51.5312));
        // 0.0004 degrees is about 44 m, which is inside 50 m, so the arrival screen opens.
        assertTrue("44 m off", arrived() != null);
    }

    /** Whether location updates are asked of the provider at this interval. */
    private boolean requested(String provider, long millis) {
        // Looks through every request the shadow recorded for the provider, not only the latest
        // one, for a matching interval.
        return shadowOf(locations()).getLocationRequests(provider).stream().anyMatch(r -> r.getIntervalMillis() == millis);
    }

    @Test
    public void theStoredTrackingLevelSetsTheFixRateAndAJourneyTracksHigh() throws Exception {
        // The tracking level is stored before the service is created, so the service reads LOW
        // when it starts.
        Storage.getInstance(app).setTrakingLevel(LocationService.TrackingLevel.LOW.getIdTrackingLevel());
        ServiceController<LocationService_> service = Jobs.keep(Robolectric.buildService(LocationService_.class, new Intent()).create().startCommand(0, 1));
        Jobs.settle();
        // LOW asks the network provider for a fix every 60 s and asks the GPS for none at that
        // rate.
        assertTrue(requested(LocationManager.NETWORK_PROVIDER, 60_000));
        assertFalse("low power spares the GPS", requested(LocationManager.GPS_PROVIDER, 60_000));
        // A start command with the journey-alarm extra switches to tracking the GPS every 10 s.
        service.withIntent(new Intent().putExtra(LocationService.UPDATE_LOCATION_JOURNEY_ALARM, true)).startCommand(0, 2);
        Jobs.settle();
        assertTrue(requested(LocationManager.GPS_PROVIDER, 10_000));
        // The 60 s network request must not be among the recorded requests after the journey
        // command.
        assertFalse(requested(LocationManager.NETWORK_PROVIDER, 60_000));
    }
}
