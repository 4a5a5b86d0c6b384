/*
 * Lets the user pick an activation date, then moves on to the payment-plan confirmation step.
 */
package com.mm.neopanicguard.neopg.newregistration

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.mm.neopanicguard.neopg.R
import com.mm.neopanicguard.neopg.zecureregistration.views.date.DatePicker
import java.text.SimpleDateFormat
import java.util.Locale

class StartDateFragment : BaseRegistrationFragment() {

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		return inflater.inflate(R.layout.activity_start_date, container, false)
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)

		// The picker is read only when Next is tapped, so whatever it holds at that moment is
		// used.
		requireView().findViewById<Button>(R.id.buttonNext).setOnClickListener {
			// The picker's value is rendered with this pattern, so activationDate receives it in
			// year-month-day hour:minute:second form.
			val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
			val datePicker = requireView().findViewById<DatePicker>(R.id.datePicker)
			val date = datePicker.getDate(format)
			// Set before the next fragment is added, so the value is already in place when that
			// step is created.
			RegistrationManager_.getInstance_(context).activationDate = date
			registrationHelper.addFragment(ConfirmPaymentPlansFragment.newInstance())
		}
	}

}
