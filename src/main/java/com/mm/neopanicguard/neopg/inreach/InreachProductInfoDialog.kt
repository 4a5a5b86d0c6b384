/*
 * Shows the product info layout in a dialog that back presses and outside taps cannot close, so
 * the user leaves it through the OK button, which dismisses it; it has no callbacks or state of
 * its own.
 */
package com.mm.neopanicguard.neopg.inreach

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import androidx.fragment.app.DialogFragment
import com.mm.neopanicguard.neopg.R

class InreachProductInfoDialog : DialogFragment() {
    
    @SuppressLint("InflateParams")
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val view = LayoutInflater.from(context).inflate(R.layout.fragment_inreach_product_info, null)

        return AlertDialog.Builder(activity)
            .setTitle(R.string.bluetooth_product_info)
            .setView(view)
            .setCancelable(false)
            .setPositiveButton(getString(R.string.ok)) { _, _ ->
                dialog?.let {
                    it.dismiss()
                }
            }
            .create()
    }
}
