/*
 * Shows the first screen for choosing a journey's start or end point. The point type read from the
 * arguments sets the pin icon and the label. Three options add a follow-up screen (text search,
 * dragging a pin, or saved locations) into the activity's fragment_container, each given the same
 * isStartPoint. Each add goes on the back stack under the target class's simple name, so going
 * back from those screens returns here. Once the map is ready through setUpMap, it is centred on
 * the current location with the my-location button hidden.
 */
package com.mm.neopanicguard.neopg.registrationv2.journey

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.mm.neopanicguard.neopg.R
import com.mm.neopanicguard.neopg.cache.Session
import com.mm.neopanicguard.neopg.fragment.BaseMapFragment

open class JourneySetPointTypeFragment : BaseMapFragment() {
    open var isStartPoint: Boolean = false

    companion object {
        @JvmStatic
        fun newInstance(isStartPoint: Boolean): JourneySetPointTypeFragment {
            // generated subclass of this fragment
            val journeySetPointTypeFragment = JourneySetPointTypeFragment_()

            val bundle = Bundle()
            bundle.putBoolean("is_start_key", isStartPoint)
            journeySetPointTypeFragment.arguments = bundle

            return journeySetPointTypeFragment
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_journey_set_point_type, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // When arguments are missing, isStartPoint keeps its current value, which is false for a
        // new instance.
        arguments?.let { arguments ->
            isStartPoint = arguments.getBoolean("is_start_key", false)
        }

        requireView().findViewById<ImageView>(R.id.imageViewPointType).setImageDrawable(resources.getDrawable(
                if (isStartPoint) R.drawable.ic_pin_on_map_green else R.drawable.ic_pin_on_map_red))

        requireView().findViewById<TextView>(R.id.textViewPointType).setText(
                if (isStartPoint) R.string.journey_start_location else R.string.journey_end_location)

        requireView().findViewById<ConstraintLayout>(R.id.constraintLayoutBack).setOnClickListener {
            // Back here goes through the activity's own back handling, while the search screen
            // pops the back stack directly.
            requireActivity().onBackPressed()
        }

        requireView().findViewById<ConstraintLayout>(R.id.constraintLayoutSearchLocation).setOnClickListener {
            // Using add rather than replace keeps this fragment in place under the new screen, so
            // popping the back stack brings it back into view.
            requireActivity().supportFragmentManager.beginTransaction().add(
                    R.id.fragment_container, JourneySearchLocationFragment.newInstance(isStartPoint)
            ).addToBackStack(JourneySearchLocationFragment::class.java.simpleName).commit()
        }

        requireView().findViewById<ConstraintLayout>(R.id.constraintLayoutDragPinOnMap).setOnClickListener {
            requireActivity().supportFragmentManager.beginTransaction().add(
                    R.id.fragment_container,
                    JourneyDragPinFragment.newInstance(isStartPoint)
            ).addToBackStack(JourneyDragPinFragment::class.java.simpleName).commit()
        }

        requireView().findViewById<ConstraintLayout>(R.id.constraintLayoutUseSavedLocation).setOnClickListener {
            requireActivity().supportFragmentManager.beginTransaction().add(
                    R.id.fragment_container,
                    JourneySavedLocationsFragment.newInstance(isStartPoint)
            ).addToBackStack(JourneySavedLocationsFragment::class.java.simpleName).commit()
        }
    }

    override fun setUpMap(googleMap: GoogleMap) {
        super.setUpMap(googleMap)
        // Runs after the base setup, which is expected to have set mMap; initMapView still checks
        // mMap for null before each use.
        initMapView()
    }

    private fun initMapView() {
        if (mMap != null) {
            // Hides the built-in button that would recentre the map on the device's location.
            mMap.uiSettings.isMyLocationButtonEnabled = false
        }

        if (mMap != null) {
            // Jumps the camera without animation to the cached current location at zoom level 13;
            // Session.myCurrentLocation is dereferenced here without a null check.
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(Session.myCurrentLocation.latLng, 13f))
        }
    }
}
