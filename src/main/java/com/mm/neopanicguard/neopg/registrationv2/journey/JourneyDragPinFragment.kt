/*
 * Lets the user pick a journey start or end point by dragging the map under a fixed pin. Once the
 * map is set up, the camera starts at the current location. Each camera move after the first turns
 * the map point under the pin into an address on a background thread and writes it into the shared
 * place, then shows the address or raw coordinates. Using the location copies place into
 * JourneyModel and closes the activity. Saving first creates the place on the server and refreshes
 * the cached place list, then does the same and logs an analytics event.
 */
package com.mm.neopanicguard.neopg.registrationv2.journey

import android.graphics.Point
import android.graphics.Rect
import android.location.Geocoder
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import com.mm.neopanicguard.neopg.R
import com.mm.neopanicguard.neopg.cache.Session
import com.mm.neopanicguard.neopg.fragment.BaseMapFragment
import com.mm.neopanicguard.neopg.fragment.JourneyFragment
import com.mm.neopanicguard.neopg.objects.CreatePlaceRequest
import com.mm.neopanicguard.neopg.objects.Place
import com.mm.neopanicguard.neopg.util.SA
import com.segment.analytics.Properties
import kotlinx.android.synthetic.main.fragment_journey_drag_pin.*
import org.androidannotations.annotations.Background
import org.androidannotations.annotations.EFragment
import java.io.IOException
import java.text.DecimalFormat

@EFragment
open class JourneyDragPinFragment : BaseMapFragment() {
    companion object {

        @JvmStatic
        fun newInstance(isStartPoint: Boolean): JourneyDragPinFragment {
            val bundle = Bundle().apply {
                putBoolean("is_start_key", isStartPoint)
            }
            // Targets the subclass generated for @EFragment, and the flag is read back in
            // onViewCreated under the same key.
            return JourneyDragPinFragment_().apply {
                arguments = bundle
            }
        }
    }

    var isStartPoint: Boolean = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_journey_drag_pin, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Created here because getAddress asserts the geocoder is non-null.
        geocoder = Geocoder(activity)

        arguments?.apply {
            isStartPoint = getBoolean("is_start_key", false)
        }

        // Green pin for a start point, red for an end point, on both the header icon and the map
        // marker.
        imageViewPointType.setImageDrawable(
            resources.getDrawable(
                if (isStartPoint) R.drawable.ic_pin_on_map_green else R.drawable.ic_pin_on_map_red
            )
        )
        markerView.setImageDrawable(
            resources.getDrawable(
                if (isStartPoint) R.drawable.ic_pin_on_map_green else R.drawable.ic_pin_on_map_red
            )
        )

        constraintLayoutUseLocation.setOnClickListener {

            if (isStartPoint)
                // Stores the same Place instance that background geocoding keeps updating, not a
                // copy.
                JourneyModel.startPoint = place
            else
                JourneyModel.endPoint = place

            requireActivity().finish()
        }

        buttonAddToSaved.setOnClickListener {
            // Every saved place gets the fixed name "android_place".
            savePlace(place, "android_place")
        }

    }

    var geocoder: Geocoder? = null
    /**
     * False until the first camera change has been seen, so that first event does not trigger
     * geocoding.
     */
    private var notfirsttime: Boolean = false

    /**
     * Mutated in place by getAddressByCoord and read by both click handlers, so they use the last
     * resolved address and position.
     */
    var place: Place = Place()


    /**
     * Runs off the main thread, so the network calls happen before any UI work.
     */
    @Background
    open fun savePlace(place: Place, name: String) {
        val savePlaceRequest = CreatePlaceRequest().let {
            it.name = name
            it.address = place.address
            it.latitude = place.latLng.latitude
            it.longitude = place.latLng.longitude
            return@let it
        }
        val response = apiAction.createPlace(savePlaceRequest.multiValueMap())
        // The cached place list is refreshed only on success, but the point is still set and the
        // activity finished when the request fails.
        if (response.isSuccess) Session.destinationListJson = apiAction.allPlaces
        // The fragment may have been detached while the request ran, and requireActivity would
        // then throw IllegalStateException.
        if (!isAdded) return
        requireActivity().runOnUiThread {
            when {
                isStartPoint -> {
                    JourneyModel.startPoint = place
                    SA.track(
                        SA.Event.event_journey_destination_saved,
                        Properties().putValue(
                            SA.Property.destination_type.value,
                            SA.Property.destination_start.value
                        )
                    )
                }
                else -> {
                    JourneyModel.endPoint = place
                    SA.track(
                        SA.Event.event_journey_destination_saved,
                        Properties().putValue(
                            SA.Property.destination_type.value,
                            SA.Property.destination_end.value
                        )
                    )
                }
            }
            requireActivity().finish()
        }
    }

    private fun initMapView() {
        mMap?.uiSettings?.isMyLocationButtonEnabled = false

        // Move the camera to the current location with a zoom of 13.
        mMap?.moveCamera(CameraUpdateFactory.newLatLngZoom(Session.myCurrentLocation.latLng, 13f))

        // Reset so that the next camera change is the one ignored, because the starting location
        // is geocoded directly at the end of this method.
        notfirsttime = false
        // The first camera change is skipped; later ones resolve the address under the pin.
        mMap?.setOnCameraChangeListener { cameraPosition ->
            if (Session.isJourneyStart) return@setOnCameraChangeListener
            if (notfirsttime) {
                // The centre of the pin's parent's visible area is converted to map coordinates.
                // For example, a 1080x1600 visible area gives screen point (540, 800), and the
                // projection returns the LatLng under it.
                val targetRect = Rect()
                val targetPoint = markerView.parent as View
                targetPoint.getLocalVisibleRect(targetRect)
                val center = mMap.projection.fromScreenLocation(Point(targetRect.centerX(), targetRect.centerY()))

                getAddressByCoord(center)
            }
            notfirsttime = true
        }

        getAddressByCoord(Session.myCurrentLocation.latLng)

    }

    override fun setUpMap(googleMap: GoogleMap) {
        super.setUpMap(googleMap)
        // Any setup error is only logged, which leaves the map without the camera listener.
        try {
            initMapView()
        } catch (e: Exception) {
            Log.d(JourneyFragment.TAG, "setUpMap: e " + e.message)
        }
    }

    @Throws(IOException::class)
    fun getAddress(latLng: LatLng): String {
        // At most one result is requested, and a null or empty result makes this return an empty
        // string.
        val list = geocoder!!.getFromLocation(latLng.latitude, latLng.longitude, 1)
        if (list != null && !list.isEmpty()) {
            val address = list[0]
            val result = ArrayList<String>()
            val maxAddressLineIndex = address.maxAddressLineIndex
            if (maxAddressLineIndex >= 0) {
                // The range is inclusive, so a maxAddressLineIndex of 2 joins three lines with the
                // platform line separator, and -1 adds none.
                for (i in 0..maxAddressLineIndex) {
                    result.add(address.getAddressLine(i))
                }
            }
            return TextUtils.join(System.getProperty("line.separator"), result)
        }
        return ""
    }

    /**
     * serial = "address" runs these calls one after another on a single background queue, so
     * results are applied in the order they were requested.
     */
    @Background(serial = "address")
    open fun getAddressByCoord(latLng: LatLng) {
        try {
            val address = getAddress(latLng)
            place.address = address
            place.latLng = latLng

            // Skips the UI update if the fragment was detached while geocoding, though place has
            // already been updated.
            if (!isAdded) return
            requireActivity().runOnUiThread {
                if (place.address.isNotBlank())
                    // With no address, both coordinates are shown with four decimals. For example,
                    // 51.5073512 becomes "51.5074", and 0.123456 becomes ".1235" because the
                    // pattern has no required integer digit.
                    textViewAddress.text = place.address
                else
                    textViewAddress.text =
                        DecimalFormat("###.0000").format(place.latLng.latitude)
                            .toString() + ", " + DecimalFormat("###.0000").format(place.latLng.longitude).toString()
            }
        } catch (e: IOException) {
            // The exception comes from getAddress before place is touched, so both the place and
            // the text keep their previous values.
            Log.d(JourneyFragment.TAG, "getAddressByCoord: e = " + e.message)
        }

    }

}
