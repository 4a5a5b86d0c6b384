/*
 * Lets the user view and edit free-text notes for a journey, shown over a map centred on their
 * current location. The edit box is filled from JourneyModel.notes when the view is created. Only
 * the Save button writes the edited text back, and it then finishes the host activity. Back leaves
 * the stored notes unchanged.
 */
package com.mm.neopanicguard.neopg.registrationv2.journey

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.appcompat.widget.AppCompatEditText
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.mm.neopanicguard.neopg.R
import com.mm.neopanicguard.neopg.cache.Session
import com.mm.neopanicguard.neopg.fragment.BaseMapFragment

open class JourneyNotesFragment : BaseMapFragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_journey_2_notes, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<AppCompatEditText>(R.id.editTextJourneyNotes)
            .setText(JourneyModel.notes)

        requireView().findViewById<Button>(R.id.buttonBack).setOnClickListener {
            requireActivity().onBackPressed()
        }

        requireView().findViewById<Button>(R.id.buttonSaved).setOnClickListener {
            JourneyModel.notes = requireView().findViewById<AppCompatEditText>(R.id.editTextJourneyNotes).text.toString()
            requireActivity().finish()
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(): JourneyNotesFragment {
            // Returns JourneyNotesFragment_ rather than this class, so callers get that subclass.
            return JourneyNotesFragment_()
        }
    }

    override fun setUpMap(googleMap: GoogleMap) {
        super.setUpMap(googleMap)
        initMapView()
    }

    /**
     * Hides the my-location button and moves the camera, without animation, to
     * Session.myCurrentLocation at zoom 13. Each step is skipped while mMap is null.
     */
    private fun initMapView() {
        if (mMap != null) {
            mMap.uiSettings.isMyLocationButtonEnabled = false
        }
        if (mMap != null) {
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(Session.myCurrentLocation.latLng, 13f))
        }
    }
}
