/*
 * Shows past search strings and passes a tapped one to the parent fragment. The list is taken
 * once, when the adapter is built in onViewCreated. Entries added later appear only when the view
 * is recreated.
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

open class JourneySearchHistoryFragment : Fragment() {

    var adapter: ResultsAdapter? = null
    var clickListener: SearchHistoryClickListener? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_journey_search_history, container, false)
    }

    companion object {
        @JvmStatic
        fun newInstance(): JourneySearchHistoryFragment {
            // Returns JourneySearchHistoryFragment_ rather than this class.
            return JourneySearchHistoryFragment_()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The parent fragment must implement SearchHistoryClickListener, otherwise this cast
        // throws and the view is never set up.
        clickListener = parentFragment as SearchHistoryClickListener
        adapter = ResultsAdapter()
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(requireContext())
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
    }

    inner class ResultsAdapter : RecyclerView.Adapter<ResultsAdapter.ViewHolder?>() {

        /**
         * Reverses the stored order and drops empty strings, so ["a", "", "b"] becomes ["b", "a"].
         */
        val history = SearchHistory.getAllEntries().reversed().filter { it.length > 0}

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view: View = LayoutInflater.from(parent.context)
                .inflate(R.layout.journey_searh_history_item_view, parent, false)
            return ViewHolder(view)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            holder.address.text = history.get(position)
            holder.itemView.setOnClickListener {
                // Hands the row's full text to the parent; nothing is saved or removed from the
                // history here.
                clickListener?.onItemClicked(history.get(position))
            }

        }

        override fun getItemCount(): Int = history.size

        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val address: TextView = itemView.findViewById(com.mm.safer.R.id.textViewAddress)
        }
    }

    /**
     * Implemented by the parent fragment to receive the text of a tapped history row.
     */
    interface SearchHistoryClickListener {
        fun onItemClicked(text: String)
    }
}
