/*
 * Shows a five-star rating screen whose title gets the app name in place of a {brandname}
 * placeholder. Tapping a star selects it and every star before it. The next button counts the
 * selected stars and either opens the store listing for this package or pushes
 * RateSubmitReportFragment onto the hosting activity's rootView. Skip closes the activity.
 */
package com.mm.neopanicguard.neopg.registrationv2.rate

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.mm.neopanicguard.neopg.R

class RateFragment : Fragment() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        return inflater.inflate(R.layout.fragment_rate, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<TextView>(R.id.tvSkip).setOnClickListener {
            requireActivity().finish()
        }

        val title = requireView().findViewById<TextView>(R.id.titleLabel).text.toString()
        // Only literal {brandname} text is replaced, and a title without it is written back
        // unchanged.
        val newTitle = title.replace("{brandname}", resources.getString(R.string.app_name))
        requireView().findViewById<TextView>(R.id.titleLabel).text = newTitle

        val allRateStars = arrayListOf(
            requireView().findViewById<Button>(R.id.rateStar1),
            requireView().findViewById<Button>(R.id.rateStar2),
            requireView().findViewById<Button>(R.id.rateStar3),
            requireView().findViewById<Button>(R.id.rateStar4),
            requireView().findViewById<Button>(R.id.rateStar5),
        )

        allRateStars.forEach {
            it.setOnClickListener {
                // The position comes from list order, with star1 at 0 through star5 at 4. Tapping
                // star3 gives 2, so indices 0 to 2 become selected and 3 to 4 are cleared.
                val selectedItemPosition = allRateStars.indexOf(it)

                // Select every star up to and including the tapped one
                allRateStars.indices.forEach {
                    allRateStars[it].isSelected = it <= selectedItemPosition
                }
            }
        }

        requireView().findViewById<Button>(R.id.nextButton).setOnClickListener {
            // The selection is always a prefix, so this equals the tapped star's position plus
            // one, or 0 if no star was tapped.
            val count = allRateStars.filter {
                it.isSelected
            }.count()
            // High ratings go to the store listing, low ones to the feedback form
            if (count > 3) {
                requireActivity().startActivity(Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id="+requireActivity().packageName)))
                requireActivity().finish()
            } else {
                // It is added to the back stack so the report screen's back button can pop back to
                // the stars.
                requireActivity().supportFragmentManager.beginTransaction().add(R.id.rootView, RateSubmitReportFragment()).addToBackStack("").commit()
            }
        }
    }
}
