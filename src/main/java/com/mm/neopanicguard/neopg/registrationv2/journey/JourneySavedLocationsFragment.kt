/*
 * Lists the user's saved places so one can be picked as the journey's start or end point. The
 * newInstance flag is read back in onViewCreated. It decides the pin icon, the heading, and which
 * JourneyModel field a tap fills. Places are loaded from apiAction on a background thread into the
 * places field, and the adapter reads that field on each bind. The list is therefore refreshed by
 * notifying the adapter on the UI thread after each load. Deleting a row calls the API and then
 * reloads the whole list.
 */
package com.mm.neopanicguard.neopg.registrationv2.journey

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.mm.neopanicguard.neopg.R
import com.mm.neopanicguard.neopg.fragment.BaseMapFragment
import com.mm.neopanicguard.neopg.objects.Place
import com.mm.neopanicguard.neopg.objects.PlaceFromXml
import java.text.DecimalFormat
import org.androidannotations.annotations.Background

open class JourneySavedLocationsFragment : BaseMapFragment() {

    var adapter: ResultsAdapter? = null
    /**
     * Null until the first successful load, and the adapter reports zero rows until then.
     */
    var places: Array<PlaceFromXml>? = null
    /**
     * True fills the start point and false the end point; it stays false when no arguments were
     * set.
     */
    var isStartPoint = false

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_journey_saved_locations, container, false)
    }

    companion object {
        @JvmStatic
        fun newInstance(isStartPoint: Boolean): JourneySavedLocationsFragment {
            val args = Bundle()
            args.putBoolean("is_start_key", isStartPoint)
            val fragment = JourneySavedLocationsFragment_()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val arguments = this.arguments
        if (arguments != null) {
            isStartPoint = arguments.getBoolean("is_start_key", false)
        }

        // Pin colour and heading both follow isStartPoint: a green pin with the start label, or a
        // red pin with the end label.
        requireView().findViewById<ImageView>(R.id.imageViewPointType).setImageDrawable(resources.getDrawable(
            if (isStartPoint) R.drawable.ic_pin_on_map_green else R.drawable.ic_pin_on_map_red)
        )

        requireView().findViewById<TextView>(R.id.textViewPointType).setText(
            if (isStartPoint) R.string.journey_start_location else R.string.journey_end_location
        )

        // Back pops the fragment back stack, whereas a row tap finishes the whole activity.
        requireView().findViewById<ConstraintLayout>(R.id.constraintLayoutBack).setOnClickListener {
            val fm: FragmentManager = requireActivity().supportFragmentManager
            fm.popBackStack()
        }

        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = ResultsAdapter()
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(requireContext())

        // Rows appear only after this background load finishes.
        getSavedPoints()
    }

    /**
     * The "places" serial makes loads and deletes run one after another rather than at the same
     * time. A failed result leaves the list as it was.
     */
    @Background(serial = "places")
    open fun getSavedPoints() {
        val result = apiAction.getAllPlaces()
        if (result.isSuccess) {
            places = result.places
            requireActivity().runOnUiThread {
                // The list is made invisible, not removed, when no places come back, and it is
                // shown again once some do.
                requireView().findViewById<RecyclerView>(R.id.recyclerView)?.let { recyclerView ->
                    recyclerView?.visibility = if (places?.size == 0) View.INVISIBLE else View.VISIBLE
                    recyclerView?.adapter?.notifyDataSetChanged()
                }
            }
        }
    }

    /**
     * The result of deletePlace is not checked; the list is reloaded either way, after the delete
     * call returns.
     */
    @Background(serial = "places")
    open fun deleteSavedPoint(id: String) {
        apiAction.deletePlace(id)
        getSavedPoints()
    }

    inner class ResultsAdapter : RecyclerView.Adapter<ResultsAdapter.ViewHolder?>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view: View = LayoutInflater.from(parent.context)
                .inflate(R.layout.journey_saved_location_item_view, parent, false)
            return ViewHolder(view)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            places?.get(position)?.let { data ->

                if (data.address.isNotBlank()) {
                    holder.address.text = data.address
                } else {
                    // With no address, the row shows the coordinates to four decimals. For
                    // example, latitude 12.3456789 and longitude 45.1 give "12.3457, 45.1000".
                    val df = DecimalFormat("###.0000")
                    holder.address.text = "${df.format(data.latLng.latitude)}, ${df.format(data.latLng.longitude)}"
                }

                holder.cell.setOnClickListener {
                    // Copies only the position and address into a new Place. It then stores the
                    // Place in the JourneyModel field chosen by isStartPoint and closes the host
                    // activity.
                    val selectedPlace = Place().apply {
                        latLng = data.latLng
                        address = data.address
                    }

                    if (isStartPoint) {
                        JourneyModel.startPoint = selectedPlace
                    } else {
                        JourneyModel.endPoint = selectedPlace
                    }

                    requireActivity().finish()

                }

                holder.delete.setOnClickListener {
                    deleteSavedPoint(data.id)
                }

            }
        }

        override fun getItemCount(): Int = if (places != null) places?.size!! else 0

        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val address: TextView = itemView.findViewById(com.mm.safer.R.id.textViewAddress)
            val delete: TextView = itemView.findViewById(R.id.textViewDelete)
            val cell: View = itemView.findViewById(R.id.cell)
        }
    }
}
