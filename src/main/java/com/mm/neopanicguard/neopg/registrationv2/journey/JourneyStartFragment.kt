/*
 * Shows the journey setup screen over a map. The user picks a start and a destination through
 * Journey2Activity, which fills JourneyModel, and this fragment displays those points along with
 * the running state kept in Session. The main button either stops a running journey through the
 * host's JourneyCancel, or starts one, sometimes after offering to add a meeting first. Starting
 * sends intents to LocationService_ and posts the journey to the API on a background thread. Then,
 * on the UI thread, it clears JourneyModel, marks Session.isJourneyStart and opens
 * ActionActivity_. onResume rebuilds the screen from Session and JourneyModel, so returning from
 * the picker activities refreshes it.
 */
package com.mm.neopanicguard.neopg.registrationv2.journey

import android.content.Context
import android.content.Intent
import android.location.Location
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import android.app.AlertDialog

import androidx.constraintlayout.widget.ConstraintLayout

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.mm.neopanicguard.neopg.R
import com.mm.neopanicguard.neopg.activity.ActionActivity_
import com.mm.neopanicguard.neopg.activity.BaseActivity
import com.mm.neopanicguard.neopg.activity.MainActivity
import com.mm.neopanicguard.neopg.cache.Session
import com.mm.neopanicguard.neopg.fragment.BaseMapFragment
import com.mm.neopanicguard.neopg.fragment.JourneyFragment
import com.mm.neopanicguard.neopg.fragment.MeetingFragment
import com.mm.neopanicguard.neopg.fragment.dialogs.JourneyNotesFragment
import com.mm.neopanicguard.neopg.objects.DefaultJsonResponse
import com.mm.neopanicguard.neopg.objects.JourneyJsonResponse
import com.mm.neopanicguard.neopg.objects.JourneyObjectRequest
import com.mm.neopanicguard.neopg.service.LocationService_
import com.mm.neopanicguard.neopg.util.SA
import com.mm.neopanicguard.neopg.util.Utils
import com.segment.analytics.Properties

import java.text.DecimalFormat
import org.androidannotations.annotations.Background
import org.androidannotations.annotations.UiThread

open class JourneyStartFragment : BaseMapFragment(), JourneyNotesFragment.OnNotesSet {
    companion object {
        @JvmStatic
        fun newInstance() = JourneyStartFragment_()
    }

    /**
     * Set in onViewCreated from the host activity; stopJourney dereferences it with !!, so it must
     * not run before the view exists.
     */
    var journeyCancel: JourneyFragment.JourneyCancel? = null

    override fun onNoteTextSet(note: String?) {
        TODO("Not yet implemented")
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?,
    ): View {
        return inflater.inflate(R.layout.fragment_journey_start, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The host activity must implement JourneyCancel, or this cast throws ClassCastException.
        journeyCancel = requireActivity() as JourneyFragment.JourneyCancel
        requireView().findViewById<ConstraintLayout>(R.id.constraintLayoutStart)
            .setOnClickListener {
                // Both rows open Journey2Activity and differ only in the Boolean: true from the
                // start row, false from the where-to row.
                Journey2Activity.startActivity(true, requireActivity())
            }
        requireView().findViewById<ConstraintLayout>(R.id.constraintLayoutWhereTo)
            .setOnClickListener {
                Journey2Activity.startActivity(false, requireActivity())
            }
        requireView().findViewById<Button>(R.id.buttonStartJourney).let { buttonStartJourney ->
            buttonStartJourney.isEnabled = JourneyModel.startPoint != null && JourneyModel.endPoint != null
            if (buttonStartJourney.isEnabled)
                SA.track(SA.Event.event_journey_set)
        }
        requireView().findViewById<Button>(R.id.buttonStartJourney)
            .setOnClickListener {
                // While a journey runs, the button stops it. Otherwise a running meeting, or a
                // fragment already tagged "MeetingFragment", starts the journey directly. Only
                // when neither exists does the dialog offer to add a meeting first.
                if (!Session.isJourneyStart) {
                    if (!Session.isMeetingRunning) {
                        val meetingFragment =
                            requireActivity().supportFragmentManager.findFragmentByTag("MeetingFragment")
                        if (meetingFragment == null) {
                            showDialog()
                        } else {
                            startJourney()
                        }
                    } else {
                        startJourney()
                    }
                } else {
                    stopJourney()
                    SA.screen(SA.Screen.stopJourney)
                }
            }
        requireView().findViewById<Button>(R.id.textViewAddNotes)
            .setOnClickListener {
                JourneyNotes2Activity.startActivity(requireActivity())
            }
    }

    override fun setUpMap(googleMap: GoogleMap) {
        super.setUpMap(googleMap)
        initMapView()
    }

    private fun initMapView() {
        mMap?.apply {
            uiSettings.isMyLocationButtonEnabled = false
        }
        // Centers the map on Session's last known location at zoom 13, without animation, once the
        // map is ready.
        mMap?.moveCamera(
            CameraUpdateFactory.newLatLngZoom(
                Session.myCurrentLocation.latLng,
                13f
            )
        )
    }

    override fun onResume() {
        super.onResume()
        requireView().findViewById<Button>(R.id.buttonStartJourney).let { buttonStartJourney ->
            if (Session.isJourneyStart) {
                buttonStartJourney.isEnabled = true
                SA.screen(SA.Screen.activeJourney)
            } else {
                SA.screen(SA.Screen.journeyHome)
                buttonStartJourney.isEnabled =
                    JourneyModel.startPoint != null && JourneyModel.endPoint != null
                if (buttonStartJourney.isEnabled)
                    SA.screen(SA.Screen.journeyConfirmation)
            }
        }
        // The two pickers and the notes button are hidden while a journey runs, leaving only the
        // stop button visible.
        requireView().findViewById<ConstraintLayout>(R.id.constraintLayoutStart).visibility =
            if (Session.isJourneyStart) View.GONE else View.VISIBLE
        requireView().findViewById<ConstraintLayout>(R.id.constraintLayoutWhereTo).visibility =
            if (Session.isJourneyStart) View.GONE else View.VISIBLE
        requireView().findViewById<Button>(R.id.textViewAddNotes).visibility =
            if (Session.isJourneyStart) View.GONE else View.VISIBLE

        requireView().findViewById<Button>(R.id.buttonStartJourney)
            .setText(if (Session.isJourneyStart) R.string.stop_journey else R.string.start_journey)
        JourneyModel.startPoint?.let {
            if (it.address.isNotBlank()) {
                requireView().findViewById<TextView>(R.id.textViewStart).text = it.address
            } else {
                // Without an address, coordinates are shown with four decimals and no forced
                // integer digit. For example, -33.86882 becomes "-33.8688" and 0.5 becomes
                // ".5000".
                val df = DecimalFormat("###.0000")
                requireView().findViewById<TextView>(R.id.textViewStart).text =
                    "${df.format(it.latLng.latitude)}, ${df.format(it.latLng.longitude)}"
            }
        }
        JourneyModel.endPoint?.let {
            if (it.address.isNotBlank()) {
                requireView().findViewById<TextView>(R.id.textViewEnd).text = it.address
            } else {
                val df = DecimalFormat("###.0000")
                requireView().findViewById<TextView>(R.id.textViewEnd).text =
                    "${df.format(it.latLng.latitude)}, ${df.format(it.latLng.longitude)}"
            }
        }
    }

    private fun stopJourney() {
        // The actual stop is left to the host activity.
        journeyCancel!!.onJourneyCancel()
    }

    fun startJourney() {
        // The service is told journeyStop=false, then the start request is handed to a background
        // thread and returns at once. The tracking intent is sent without waiting for the server
        // reply.
        startLocationServiceWithStopJourney(false)
        sendStartJourney()
        startJourneyTracking()
    }

    fun startLocationServiceWithStopJourney(isStopJourney: Boolean) {
        Intent(requireContext(), LocationService_::class.java).also {
            it.putExtra("journeyStop", isStopJourney)
            var intent: Intent? = BaseActivity.createExplicitFromImplicitIntent(requireContext(), it)
            Utils.startForegroundService(
                requireContext().applicationContext,
                intent
            )
        }
    }

    private fun startJourneyTracking() {
        Intent(requireContext(), LocationService_::class.java).also {
            var intent: Intent? = BaseActivity.createExplicitFromImplicitIntent(requireContext(), it)
            intent?.putExtra("UPDATE_LOCATION_JOURNEY_ALARM", true)
            Utils.startForegroundService(
                requireContext().applicationContext,
                intent
            )
        }
    }

    private fun showDialog() {
        // Both the builder and the dialog are non-cancelable, and outside touches are ignored, so
        // the user must answer. Yes adds a meeting before starting; no starts right away.
        val mBuilder: AlertDialog.Builder = AlertDialog.Builder(requireContext())
            .setCancelable(false)
            .setTitle(getString(R.string.home_journey))
            .setMessage(R.string.add_meeting_to_journey)
            .setPositiveButton(
                getString(R.string.yes)
            ) { _, _ ->
                addMeetingFragment()
            }
            .setNegativeButton(
                getString(R.string.no)
            ) { _, _ ->
                startJourney()
            }
        val dialog: AlertDialog = mBuilder.create()
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
    }

    private fun addMeetingFragment() {
        // Hides the keyboard, if the view still exists, before swapping fragments.
        view?.let { view ->
            (requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)
                ?.hideSoftInputFromWindow(
                    view.windowToken, 0
                )
        }
        val meetingFragment: MeetingFragment = MeetingFragment.newInstance(true)
        SA.screen(SA.Screen.journeyDuration)
        val fragmentManager = requireActivity().supportFragmentManager
        // commitAllowingStateLoss lets the swap go through even after the activity state is saved,
        // with the risk that the swap is lost if that state is later restored.
        fragmentManager.beginTransaction()
            .replace(R.id.content_frame, meetingFragment, "MeetingFragment")
            .addToBackStack("MeetingFragment")
            .commitAllowingStateLoss()
        // When MeetingFragment invokes this listener, the meeting screen is popped synchronously
        // and the journey then starts.
        meetingFragment.timerSetListener =
            MeetingFragment.TimerSetListener { _, _, _, _ ->
                fragmentManager.popBackStackImmediate()
                startJourney()
            }
    }

    @Background
    open fun sendStartJourney() {
        // Copies the chosen points into Session, so the request below reads them from there.
        Session.startPoint = JourneyModel.startPoint
        Session.destinationPoint = JourneyModel.endPoint
        val jr = JourneyObjectRequest()
        jr.finish.address = Session.destinationPoint.address
        jr.finish.locationElement.latitude =
            Session.destinationPoint.latLng.latitude.toString()
        jr.finish.locationElement.longitude =
            Session.destinationPoint.latLng.longitude.toString()
        jr.start.localDateTime = Utils.getLocalTimeSqlformap()
        jr.start.address = Session.startPoint.address
        jr.start.locationElement.latitude =
            Session.startPoint.latLng.latitude.toString()
        jr.start.locationElement.longitude =
            Session.startPoint.latLng.longitude.toString()
        jr.note = JourneyModel.notes
        // Blocking network call, allowed here because the method runs on a background thread; its
        // response drives goToHome.
        val data: JourneyJsonResponse = apiAction.startJourney(
            jr.multiValueMap()
        )
        // goToHome is posted to the UI thread before the analytics event below is sent.
        goToHome(data)
        // The event is sent only if the server returned a journey id.
        data.journeyId?.let {
            SA.track(
                SA.Event.event_journey_started,
                Properties()
                    .putValue(SA.Property.journey_id.value, it)
                    .putValue(SA.Property.notes.value, jr.note)
            )
        }
    }

    @UiThread
    open fun goToHome(xmlResponse: DefaultJsonResponse?) {
        if (isAdded) {
            // Assumes the host is MainActivity; the cast throws otherwise.
            with(requireActivity() as MainActivity)
            {
                tabSelected(btnHome)
            }
        }
        // The draft points and notes are cleared before the response is checked, so they are gone
        // after both success and failure.
        JourneyModel.startPoint = null
        JourneyModel.endPoint = null
        JourneyModel.notes = null
        if (xmlResponse == null) {
            Toast.makeText(requireContext(), getString(R.string.lost_data_connection), Toast.LENGTH_SHORT).show()
            return
        }
        // Only a successful response sets the running flag. ActionActivity_ is then started with
        // CLEAR_TASK and CLEAR_TOP, which replaces the whole task, including this fragment's
        // activity.
        if (xmlResponse.isSuccess()) {
            Session.isJourneyStart = true
            if (isAdded) {
                val intent: Intent = Intent(requireActivity(), ActionActivity_::class.java)
                val meetingFragment =
                    requireActivity().supportFragmentManager.findFragmentByTag("MeetingFragment")
                if (meetingFragment != null && meetingFragment is MeetingFragment) {
                    // If a meeting screen is still registered under its tag, its data goes to
                    // ActionActivity_ and Session records that a meeting runs inside the journey.
                    intent.putExtras(meetingFragment.getMeetingData())
                    Session.isJourneyMeetingRunning_Journey = true
                }
                intent.flags =
                    Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK
                startActivity(intent)
            }
        } else {
            Toast.makeText(requireContext(), getString(R.string.lost_data_connection), Toast.LENGTH_SHORT).show()
        }
    }

    override fun onLocationChanged(location: Location) {
        super.onLocationChanged(location)
        // During a journey the map follows the route points; otherwise it shows danger zones.
        if (Session.isJourneyStart) {
            animateToPoints()
            drawOnMap()
        } else {
            drawDangerZones()
        }
    }

}
