/*
 * Runs a text place search and lets the user pick one result as the journey's start or end point.
 * onViewCreated creates the place client and the adapter, reads the search text and point type
 * from the arguments, and calls getPlaces. getPlaces sends the text and the current location and
 * passes the returned response to updateListFromGooglePlaces. That response is converted into the
 * places list, which the inner adapter reads on every bind and count. Tapping a row stores a new
 * Place in JourneyModel and finishes the activity.
 */
package com.mm.neopanicguard.neopg.registrationv2.journey

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.mm.neopanicguard.neopg.R
import com.mm.neopanicguard.neopg.api.GetPlacecesByTextFromGoogle
import com.mm.neopanicguard.neopg.api.GetPlacecesByTextFromGoogle_
import com.mm.neopanicguard.neopg.cache.Session
import com.mm.neopanicguard.neopg.objects.AdressesGson
import com.mm.neopanicguard.neopg.objects.Place

import java.text.DecimalFormat

open class JourneySearchResultFragment : Fragment() {
    open var searchText: String? = null
    open var isStartPoint: Boolean = false

    /**
     * Assigned in onViewCreated; if it is still null, getPlaces passes null on and the fallback
     * row is shown.
     */
    open var getPlacesByTextFromGoogle: GetPlacecesByTextFromGoogle? = null
    /**
     * A new list replaces this one on each update, and the adapter reads the field directly, so it
     * must be assigned before notifyDataSetChanged.
     */
    open var places: ArrayList<Place>? = null
    open var adapter: ResultsAdapter? = null

    companion object {
        @JvmStatic
        fun newInstance(searchText: String, isStartPoint: Boolean): JourneySearchResultFragment {
            // generated subclass of this fragment
            val journeySearchResultFragment = JourneySearchResultFragment_()

            val bundle = Bundle()
            bundle.putString("search_text_key", searchText)
            bundle.putBoolean("is_start_key", isStartPoint)
            journeySearchResultFragment.arguments = bundle

            return journeySearchResultFragment
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_journey_search_results, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        getPlacesByTextFromGoogle = GetPlacecesByTextFromGoogle_(requireContext())
        adapter = ResultsAdapter()

        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(requireContext())
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter

        arguments?.let { arguments ->
            searchText = arguments.getString("search_text_key", "")
            isStartPoint = arguments.getBoolean("is_start_key", false)

            // The search runs only when arguments exist; without them places stays null and
            // getItemCount returns 0.
            getPlaces(searchText)
        }
    }

    open fun getPlaces(text: String?) {
        // The location is sent as "latitude,longitude"; for example, 52.1 and 4.3 give "52.1,4.3".
        var lanlng = Session.myCurrentLocation.latLng.latitude.toString() + "," +
                Session.myCurrentLocation.latLng.longitude
        updateListFromGooglePlaces(getPlacesByTextFromGoogle?.getAdresses(text, lanlng))
    }

    open fun updateListFromGooglePlaces(adressesGson: AdressesGson?) {
        places = convertToArrayOfAddresses(adressesGson)
        // Before onViewCreated assigns the adapter there is nothing to refresh; the new list is
        // picked up when the adapter is attached.
        if (adapter != null) {
            adapter!!.notifyDataSetChanged()
        }
    }

    private fun convertToArrayOfAddresses(adressesGson: AdressesGson?): ArrayList<Place> {
        val placesList: ArrayList<Place> = ArrayList<Place>()
        // Each result becomes one Place with id -1, its name, current_address and geometry
        // location. A non-null but empty results list yields an empty list.
        if (adressesGson != null && adressesGson.results != null) {
            val resultListSize = adressesGson.results.size
            for (index in 0 until resultListSize) {
                val place = Place()
                place.id = -1
                place.name = adressesGson.results.get(index).name
                place.address = adressesGson.results.get(index).current_address
                place.latLng = adressesGson.results.get(index).geometry.location.getlatLng()
                placesList.add(place)
            }
        }
        else {
            // When the response or its results are null, a single row with a blank name and the
            // current location is shown instead; its address is used when known, otherwise it is
            // blank.
            val place = Place()
            place.id = -1
            place.name = ""
            place.address = if (Session.myCurrentLocation != null && Session.myCurrentLocation.address != null) Session.myCurrentLocation.address else ""
            place.latLng = Session.myCurrentLocation.latLng
            placesList.add(place)
        }

        // The list is non-empty whenever the fallback row was added, so the search text is
        // recorded in the history even when no response came back.
        if (placesList.size > 0 && searchText != null) {
            SearchHistory.addEntry(searchText!!)
        }

        return placesList
    }

    inner class ResultsAdapter : RecyclerView.Adapter<ResultsAdapter.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val inflater: LayoutInflater = LayoutInflater.from(parent.context)
            return ViewHolder(inflater.inflate(R.layout.journey_searh_result_item_view, parent, false))
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            if (places != null) {
                val place: Place? = places!!.get(position)
                if (place != null) {
                    // A blank name, as in the fallback row, hides the name view. A recycled holder
                    // keeps its old name text but stays hidden.
                    holder.name.visibility = if (place.name.isBlank()) View.GONE else View.VISIBLE

                    if (!place.name.isBlank()) {
                        holder.name.text = place.name
                    }

                    if (!place.address.isBlank()) {
                        holder.address.text = place.address
                    }
                    else {
                        // When the address is blank, coordinates are shown instead. For example,
                        // latitude 52.123456 formats as "52.1235", and 0.5 formats as ".5000"
                        // because the integer digits are optional.
                        val showRange = DecimalFormat("###.0000")
                        holder.address.text = showRange.format(place.latLng.latitude) + ", " + showRange.format(place.latLng.longitude)
                    }

                    holder.itemView.setOnClickListener {
                        // Only latLng and address are copied into the fresh Place; the name is not
                        // stored in JourneyModel.
                        val point = Place()
                        point.latLng = place.latLng
                        point.address = place.address

                        if (isStartPoint) {
                            JourneyModel.startPoint = point
                        }
                        else {
                            JourneyModel.endPoint = point
                        }

                        // Finishes the whole hosting activity, not just this fragment, so the pick
                        // ends the point-selection flow in one step.
                        requireActivity().finish()
                    }
                }
            }
        }

        override fun getItemCount(): Int {
            return if (places != null) places!!.size else 0
        }

        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

            val name: TextView = itemView.findViewById<TextView>(R.id.textViewName)
            // the address view id is taken from the com.mm.safer resources
            val address: TextView = itemView.findViewById<TextView>(com.mm.safer.R.id.textViewAddress)
        }
    }
}
