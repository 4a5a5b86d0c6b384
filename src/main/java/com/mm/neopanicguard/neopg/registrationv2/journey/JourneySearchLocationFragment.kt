/*
 * Shows a search screen for picking either the start or the end point of a journey. The flag given
 * to newInstance is stored in the arguments and read back in onViewCreated, where it picks the pin
 * icon and the label and is passed on to every result fragment. The child container first shows
 * the search history. Pressing Enter in the search box, or clicking a history item through
 * onItemClicked, replaces the history with a result fragment built from the box's current text.
 * Back pops the activity's back stack, which removes this screen when it was added with
 * addToBackStack, as the point-type screen does.
 */
package com.mm.neopanicguard.neopg.registrationv2.journey

import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.mm.neopanicguard.neopg.R
import com.mm.neopanicguard.neopg.fragment.BaseMapFragment
import com.mm.neopanicguard.neopg.util.SA

open class JourneySearchLocationFragment : BaseMapFragment(), JourneySearchHistoryFragment.SearchHistoryClickListener {
    /**
     * Stays false, meaning end point, until onViewCreated reads the argument; result fragments
     * copy it to decide which journey slot a chosen place fills.
     */
    open var isStartPoint: Boolean = false

    companion object {
        @JvmStatic
        fun newInstance(isStartPoint: Boolean): JourneySearchLocationFragment {
            // generated subclass of this fragment
            val journeySearchLocationFragment = JourneySearchLocationFragment_()

            val bundle = Bundle()
            // This key must match the one read in onViewCreated; the result and point-type
            // fragments use the same string.
            bundle.putBoolean("is_start_key", isStartPoint)
            journeySearchLocationFragment.arguments = bundle

            return journeySearchLocationFragment
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_journey_search_location, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        SA.screen(SA.Screen.addressSearch)

        // Without arguments, isStartPoint keeps its current value, which is false for a new
        // instance.
        arguments?.let { arguments ->
            isStartPoint = arguments.getBoolean("is_start_key", false)
        }

        requireView().findViewById<ImageView>(R.id.imageViewPointType).setImageDrawable(resources.getDrawable(
                if (isStartPoint) R.drawable.ic_pin_on_map_green else R.drawable.ic_pin_on_map_red))

        requireView().findViewById<TextView>(R.id.textViewPointType).setText(
                if (isStartPoint) R.string.journey_start_location else R.string.journey_end_location)

        requireView().findViewById<ConstraintLayout>(R.id.constraintLayoutBack).setOnClickListener {
            requireActivity().supportFragmentManager.popBackStack()
        }

        // Because each child is added with replace, the container holds only the history or only
        // one result list at a time.
        childFragmentManager
                .beginTransaction()
                .replace(
                        R.id.fragment_container,
                        JourneySearchHistoryFragment.newInstance()
                )
                .commit()

        // Only the key-down of Enter starts a search, so one press does not trigger twice.
        // Returning true consumes that event, while other keys return false so the EditText still
        // receives typing. An empty box still launches a search with an empty string.
        requireView().findViewById<EditText>(R.id.editTextSearchText).setOnKeyListener { _, keyCode, event ->
            if ((event != null) && (event.action == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                childFragmentManager
                        .beginTransaction()
                        .replace(
                                R.id.fragment_container,
                                JourneySearchResultFragment.newInstance(requireView().findViewById<EditText>(R.id.editTextSearchText).text.toString(), isStartPoint)
                        )
                        .commit()

                return@setOnKeyListener true
            }

            return@setOnKeyListener false
        }
    }

    override fun onItemClicked(text: String) {
        // The clicked text is put in the box first, because the result fragment is built from the
        // box's contents rather than from the text argument.
        requireView().findViewById<EditText>(R.id.editTextSearchText).setText(text)

        childFragmentManager
                .beginTransaction()
                .replace(
                        R.id.fragment_container,
                        JourneySearchResultFragment.newInstance(requireView().findViewById<EditText>(R.id.editTextSearchText).text.toString(), isStartPoint)
                )
                .commit()
    }
}
