/*
 * Shows a non-cancelable dialog with the serial number and battery level of
 * FlicManagerPG.connectedButton. When a button is stored, its level is saved to the "flic"
 * preferences. Without a button, the last saved level is shown instead.
 */
package com.mm.neopanicguard.neopg.flic

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.mm.neopanicguard.neopg.R

class FlicProductInfoDialog : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val li = LayoutInflater.from(context)
        val dialogView = li.inflate(R.layout.fragment_flic_product_info, null)
        val button = FlicManagerPG.connectedButton
        val imeiTv = dialogView.findViewById<TextView>(R.id.imeiTextView)
        // Shows "--" when no button is stored.
        imeiTv.text = "SERIAL: " + (button?.serialNumber ?: "--")
        var level: Int? = if (button != null) button.batteryLevel else null
        // This is null when the fragment has no activity, so the !! below would throw.
        val prefs = activity?.getSharedPreferences("flic", Context.MODE_PRIVATE)
        if (level != null) {
            prefs!!.edit().putInt("battery_level", level).apply()
        } else {
            // Falls back to 97 when no level was ever saved.
            level = prefs!!.getInt("battery_level", 97)
        }
        val firmwareTv = dialogView.findViewById<TextView>(R.id.firmwareTextView)
        // Example: a level of 80 shows as "Battery Level: 80%".
        firmwareTv.text = "Battery Level: " + level + "%"
        return AlertDialog.Builder(activity)
                .setTitle(R.string.bluetooth_product_info)
                .setView(dialogView)
                .setCancelable(false)
                .setPositiveButton(getString(R.string.ok), DialogInterface.OnClickListener { _, _ -> dialog?.dismiss() })
                .create()
    }

}
