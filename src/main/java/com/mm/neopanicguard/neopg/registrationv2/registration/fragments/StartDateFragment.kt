/*
 * Lets the user pick an activation start date and stores it on the registration manager. It then
 * moves on to the payment plan confirmation screen, while the back button returns through the
 * shared registration helper.
 */
package com.mm.neopanicguard.neopg.registrationv2.registration.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.mm.neopanicguard.neopg.R
import com.mm.neopanicguard.neopg.newregistration.RegistrationManager_
import com.mm.neopanicguard.neopg.zecureregistration.views.date.DatePicker
import java.text.SimpleDateFormat
import java.util.Locale

class StartDateFragment : BaseRegistrationFragment() {

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.activity_start_date_v2, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<Button>(R.id.buttonSubmit).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {

                // The picker's date is produced through the "yyyy-MM-dd HH:mm:ss" format in the
                // device's default locale. It is stored as the manager's activationDate, with no
                // check on the chosen value.
                val dt = requireView().findViewById<DatePicker>(R.id.datePicker)
                    .getDate(SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()))
                RegistrationManager_.getInstance_(context).activationDate = dt

                // The date is stored before the confirmation screen is added.
                registrationHelper.addFragment(ConfirmPaymentPlansFragment.newInstance())
            }
        })

        requireView().findViewById<Button>(R.id.buttonBack).setOnClickListener {
            registrationHelper.onBack(this)
        }
    }
}
