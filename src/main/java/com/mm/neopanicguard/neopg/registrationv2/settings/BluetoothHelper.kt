/*
 * Picks which screen to open from the given activity by counting how many panic devices are
 * currently connected. It checks a paired Bluetooth device stored as JSON in shared preferences,
 * plus the InReach, Flic and Flic2 managers. Each source counts only when its matching Session
 * flag is enabled. If at least one counts, the panic button settings screen opens; otherwise the
 * Bluetooth setup screen opens.
 */
package com.mm.neopanicguard.neopg.registrationv2.settings

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.zendevan.inreachapp.service.InReachManagerPG
import com.google.gson.Gson
import com.mm.neopanicguard.neopg.activity.BluetoothSetupActivity
import com.mm.neopanicguard.neopg.activity.PanicButtonSettingsActivity_
import com.mm.neopanicguard.neopg.cache.Session
import com.mm.neopanicguard.neopg.flic.FlicManagerPG
import com.mm.neopanicguard.neopg.flic2.Flic2ManagerPG
import com.vsnmobil.vsnconnect.adapter.ScannedDevice
import com.vsnmobil.vsnconnect.utils.BluetoothStateUtil

object BluetoothHelper {

    fun openIntegrations(activity: Activity) {
        var devicePaired = 0
        var devices: ScannedDevice? = null
        val spScanned =
            activity.getSharedPreferences("com.mm.neopanicguard.neopg.activity.PAIRED_DEVICE_PREF", Context.MODE_PRIVATE)
        // Without the saved entry, devices stays null and the stored Bluetooth device is skipped
        // entirely.
        if (spScanned.contains("com.mm.neopanicguard.neopg.activity.PAIRED_DEVICE_EXTRA")) {
            val v = spScanned.getString("com.mm.neopanicguard.neopg.activity.PAIRED_DEVICE_EXTRA", "")
            devices = Gson().fromJson(v, ScannedDevice::class.java)
        }

        if (devices != null) {
            // The stored device counts only when the button feature is enabled and a connection
            // state check for its MAC address passes.
            if (Session.getInstance().buttonEnabled && BluetoothStateUtil.checkConnectionState(
                    activity,
                    devices.deviceMac
                )
            ) {
                devicePaired++
            }
        }
        // Each source adds at most one, so the count can reach four; e.g. with Flic and Flic2 both
        // connected the count is 2, but only whether it exceeds zero matters.
        if (Session.getInstance().inReachEnabled && InReachManagerPG.isConnected()) devicePaired++
        if (Session.getInstance().flicEnabled && FlicManagerPG.isConnected()) devicePaired++
        if (Session.getInstance().flic2Enabled && Flic2ManagerPG.isConnected()) devicePaired++


        // If connected show Settings Activity
        if (devicePaired > 0) {
            activity.startActivity(Intent(activity, PanicButtonSettingsActivity_::class.java))
        } else {
            activity.startActivity(Intent(activity, BluetoothSetupActivity::class.java))
        }
    }
}
