/*
 * Builds a non-cancelable dialog that shows the serial number and battery percentage of
 * Flic2ManagerPG.connectedButton. A live battery reading is saved to the "flic" shared
 * preferences, and later openings without a reading show the saved value instead.
 */
package com.mm.neopanicguard.neopg.flic2

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.mm.neopanicguard.neopg.R

class Flic2ProductInfoDialog : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(R.layout.fragment_flic_2_product_info, null)

        // Without a button the serial shows as "--"; it goes into the view named imeiTextView,
        // while the battery text goes into firmwareTextView.
        val imei = Flic2ManagerPG.connectedButton?.serialNumber ?: "--"
        val imeiTextView = view.findViewById<TextView>(R.id.imeiTextView)
        imeiTextView.text = "SERIAL: $imei"
        val versionTextView = view.findViewById<TextView>(R.id.firmwareTextView)
        val batteryLevel = Flic2ManagerPG.connectedButton?.lastKnownBatteryLevel

        val prefs = activity?.getSharedPreferences(
            "flic", Context.MODE_PRIVATE
        )

        // prefs!! requires the fragment to be attached to an activity. Example: a reading of 80 is
        // saved and shown as "Battery Level: 80%", and with no reading and nothing saved the
        // default 97 is shown.
        val battery = if (batteryLevel != null) {
            prefs!!.edit().putInt("battery_level", batteryLevel.estimatedPercentage).apply()
            batteryLevel.estimatedPercentage
        } else
            prefs!!.getInt("battery_level", 97)
        versionTextView.text = "Battery Level: $battery%"

        return AlertDialog.Builder(activity)
            .setTitle(R.string.bluetooth_product_info)
            .setView(view)
            .setCancelable(false)
            .setPositiveButton(getString(R.string.ok)) { _, _ -> dialog?.dismiss() }
            .create()
    }

}
