/*
 * Backs a list view of Bluetooth devices, filling each row, inflated from the layout id given at
 * construction, with the device's name and address. Callers feed scan results through update,
 * which drops null or address-less devices, skips addresses already listed, re-sorts by name and
 * refreshes the view. getDeviceList hands out a copy, so changing it leaves the shown list alone.
 */
package com.mm.neopanicguard.neopg.inreach

import android.annotation.SuppressLint
import android.bluetooth.BluetoothDevice
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.mm.neopanicguard.neopg.R

class InreachDeviceAdapter(
    context: Context,
    private val resId: Int,
    private val list: MutableList<BluetoothDevice>) : ArrayAdapter<BluetoothDevice>(context, resId, list) {

    private val inflater: LayoutInflater

    @SuppressLint("InflateParams")
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val device = getItem(position)
        // A recycled row is reused as is, and its text views are overwritten below.
        val view = convertView ?: inflater.inflate(resId, null)
        val deviceName = view.findViewById<TextView>(R.id.device_name)
        val deviceAddress = view.findViewById<TextView>(R.id.device_address)
        device?.apply {
            deviceName.text = name
        }
        device?.apply {
            deviceAddress.text = address
        }
        return view
    }

    fun getDeviceList(): ArrayList<BluetoothDevice> {
        return ArrayList(list)
    }

    fun update(newDevice: BluetoothDevice?) {
        // Devices are matched by address, so one without an address cannot be checked for
        // duplicates and is ignored.
        if (newDevice == null || newDevice.address == null) return
        var exist = false
        for (device in list) {
            if (newDevice.address == device.address) {
                exist = true
                break
            }
        }

        if (!exist) {
            newDevice.apply {
                list.add(this)
            }
        }

        // Sorting runs on every call, even when nothing was added; a null name counts as empty, so
        // unnamed devices sort first, e.g. null, "A", "B".
        list.sortWith(Comparator<BluetoothDevice> { lhs, rhs -> lhs.name.orEmpty().compareTo(rhs.name.orEmpty()) })
        notifyDataSetChanged()
    }

    /**
     * Only the backing list is emptied; the rows on screen change once notifyDataSetChanged next
     * runs, as update and the dialog's onResume do.
     */
    override fun clear() {
        list.clear()
    }

    init {
        inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    }
}
