/*
 * Shows a three-page sales carousel at the start of registration and loads app settings behind a
 * progress indicator. onViewCreated stacks the pages in one container and starts a timer whose
 * ticks hop to the UI thread to fade the upper pages, and onDestroyView cancels that timer. The
 * sign-up button opens the login screen.
 */
package com.mm.neopanicguard.neopg.newregistration

import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.mm.neopanicguard.neopg.R
import com.mm.neopanicguard.neopg.activity.LoginActivity_
import java.util.Timer
import kotlin.concurrent.fixedRateTimer

class SalesSplashFragment : BaseRegistrationFragment() {

	/**
	 * Pages in stacking order: index 0 is the bottom layer and index 2 the top.
	 */
	var pages = ArrayList<View>()
	var timer : Timer? = null
	/**
	 * Starts at 0, so the first tick moves to page 1; after each tick it stays within 0..2.
	 */
	var currentPage = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_sales_splash, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
	    super.onViewCreated(view, savedInstanceState)

	    val inflater = LayoutInflater.from(context)

	    val bgs = arrayOf(R.drawable.sales_1_bg, R.drawable.sales_2_bg, R.drawable.sales_3_bg)
	    val hints = arrayOf(R.string.sales_1_hint, R.string.sales_2_hint, R.string.sales_3_hint)
	    val icons = arrayOf(R.drawable.sales_1_icon, R.drawable.sales_2_icon, R.drawable.sales_3_icon)
	    val dots = arrayOf(R.drawable.sales_1_dots, R.drawable.sales_2_dots, R.drawable.sales_3_dots)

		// Fields outlive a destroyed view, so clearing here keeps indices 1 and 2 pointing at
		// pages of the rebuilt view.
		pages.clear()
		for (i in 0..2) {
			// Passing pagesRoot with attachToRoot false gives the page that container's layout
			// params; it is attached explicitly below.
			val pageView = inflater.inflate(R.layout.sales_page, view.findViewById<FrameLayout>(R.id.pagesRoot), false)

			val salesHint = pageView.findViewById<TextView>(R.id.salesHint)
			salesHint.text = Html.fromHtml(getString(hints[i]))

			pageView.background = resources.getDrawable(bgs[i])

			val salesDots = pageView.findViewById<ImageView>(R.id.salesDots)
			salesDots.setImageResource(dots[i])

			val salesIcon = pageView.findViewById<ImageView>(R.id.salesIcon)
			salesIcon.setImageResource(icons[i])

			pages.add(pageView)

			// Each later page is drawn above the earlier ones in the FrameLayout, and the fading
			// below relies on that.
			view.findViewById<FrameLayout>(R.id.pagesRoot).addView(pageView)
		}

		// Cycle through the stacked pages by fading the upper two in and out
		timer = fixedRateTimer(name = "timer", false, 0, 4000, {
			// Ticks arrive on the timer's own thread, first at once and then every 4000 ms, so the
			// animations are posted to the UI thread.
			activity!!.runOnUiThread {
				currentPage++
				currentPage %= 3
				// Showing page n means making the pages above it transparent: at 1 page 2 fades
				// out, at 2 both upper pages are opaque, and at 0 both fade to reveal the bottom
				// page.
				when (currentPage) {
					0 -> {
						pages[1].animate().alpha(0f).setDuration(1000)
						pages[2].animate().alpha(0f).setDuration(1000)
					}
					1 -> {
						pages[1].animate().alpha(1f).setDuration(1000)
						pages[2].animate().alpha(0f).setDuration(1000)
					}
					2 -> {
						pages[1].animate().alpha(1f).setDuration(1000)
						pages[2].animate().alpha(1f).setDuration(1000)
					}
					else -> {
						pages[1].animate().alpha(1f).setDuration(1000)
						pages[2].animate().alpha(0f).setDuration(1000)
					}
				}
			}
		})

	    requireView().findViewById<Button>(R.id.buttonSignUp).setOnClickListener {
		    activity?.run { startActivity(Intent(this, LoginActivity_::class.java)) }
	    }

	    // The progress indicator is hidden on both outcomes, and a failure also shows its error
	    // text in an alert.
	    registrationHelper.showProgress()
	    RegistrationManager_.getInstance_(context).getAppSettings(object : RegistrationManager.Callback {
		    override fun onSuccess() {
			    registrationHelper.hideProgress()
		    }

		    override fun onError(error: String) {
			    registrationHelper.hideProgress()
			    registrationHelper.presentAlert(error)
		    }
	    })
    }

	override fun onDestroyView() {
		super.onDestroyView()
		// Stops further ticks once this layout is gone; a new timer is started whenever the view
		// is created again.
		timer?.cancel()
	}

	companion object {
		@JvmStatic
		fun newInstance(): SalesSplashFragment {
			val fragment = SalesSplashFragment()
			// An empty Bundle, since this fragment takes no parameters.
			fragment.arguments = Bundle()
			return fragment
		}
	}
}
