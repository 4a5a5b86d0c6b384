/*
 * Shows a dialog listing Bluetooth devices from an adapter the caller supplies, and reports a
 * tapped device or a cancel through a callback the caller sets. setAdapter and setCallback must be
 * called before the dialog is created and before a row is tapped, since onCreateDialog only logs
 * an error when either is missing. The adapter is shared with whatever fills it, and onResume
 * refreshes the list so devices added while the dialog was paused show up.
 */
package com.mm.neopanicguard.neopg.inreach

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.app.Dialog
import android.bluetooth.BluetoothDevice
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView
import android.widget.ListView
import androidx.fragment.app.DialogFragment
import com.mm.neopanicguard.neopg.R
import com.mm.neopanicguard.neopg.util.L

class InreachDevicesListDialog : DialogFragment() {

    /**
     * Receives the user's choice: a tapped device row or the cancel button.
     */
    interface InreachDialogCallback {
        fun onDeviceSelected(device: BluetoothDevice?)
        fun onDismissBluetoothDialog()
    }

    private var mBlueToothCallback: InreachDialogCallback? = null
    private var mAdapter: InreachDeviceAdapter? = null
    
    fun setAdapter(adapter: InreachDeviceAdapter) {
        this.mAdapter = adapter
    }

    fun setCallback(callback: InreachDialogCallback) {
        this.mBlueToothCallback = callback
    }

    @SuppressLint("InflateParams")
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val view = LayoutInflater.from(context).inflate(R.layout.fragment_group_list, null)
        val groupList = view.findViewById<ListView>(R.id.groups_list)
        groupList.choiceMode = ListView.CHOICE_MODE_SINGLE
        if (mAdapter != null) {
            groupList.adapter = mAdapter
        }
        else {
            L.e("Set ScannedDeviceAdapter instance")
        }

        // The device is looked up by position in the shared adapter, which update re-sorts, so a
        // position names whichever device is shown there when the row is tapped.
        groupList.onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                if (mBlueToothCallback != null) {
                    mBlueToothCallback!!.onDeviceSelected(mAdapter!!.getItem(position))
                }
                else {
                    L.e("Set BluetoothDialogCallback instance")
                }
            }
        }
        groupList.dividerHeight = 0

        // setCancelable(false) stops back presses and outside taps from closing the dialog, so the
        // neutral button is its own way out, and that button also notifies the callback.
        return AlertDialog.Builder(activity)
                .setTitle(R.string.bluetooth_select_an_accessory)
                .setView(view)
                .setCancelable(false)
                .setNeutralButton(getString(R.string.cancel), object : DialogInterface.OnClickListener {
                    override fun onClick(dialogInterface: DialogInterface, i: Int) {
                        if (dialog != null) {
                            dialog!!.dismiss()
                        }
                        mBlueToothCallback!!.onDismissBluetoothDialog()
                    }
                })
                .create()
    }

    override fun onResume() {
        super.onResume()
        mAdapter?.apply {notifyDataSetChanged()}

    }
}
