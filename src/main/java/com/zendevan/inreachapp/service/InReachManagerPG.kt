/*
 * Singleton that holds the connection status for the InReach-named integration and provides
 * related Bluetooth and notification helpers. It bonds or unbonds a BluetoothDevice through
 * reflection and can set up a Messenger backed by EventHandler. It posts a single connection-lost
 * notification and can cancel it later. showNoConnectionNotification and
 * hideNoConnectionNotification share the noConnectionNotificationShown flag, so repeated calls do
 * nothing until the other one runs. updateState chooses between them using isConnected(), which
 * returns a constant false.
 */
package com.zendevan.inreachapp.service

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Message
import android.os.Messenger
import android.util.Log

import androidx.core.app.NotificationCompat

import com.mm.neopanicguard.neopg.activity.BaseActivity
import com.mm.safer.R

object InReachManagerPG {
    /**
     * A single id used by both show and hide, so cancel removes exactly the notification that was
     * posted.
     */
    private var CONNECTION_NOTIFICATION_ID = 2001
    private var messenger: Messenger? = null
    private var noConnectionNotificationShown = false
    var dataConnectionAvailable: Boolean = true

    /**
     * Constant false, so BluetoothSetupActivity always shows this integration's row as not
     * connected.
     */
    fun isConnected() = false

    fun registerMessenger(): Boolean {
        // Builds the Messenger on a new EventHandler, then returns false.
        messenger = Messenger(EventHandler())
        return false
    }

    fun unregisterMessenger(): Boolean {
        if (messenger == null) {
        }
        return false
    }

    fun sendSos() {
    }

    fun cancelSos() {
    }

    /**
     * Calls BluetoothDevice.createBond by reflection and casts the returned value to Boolean; any
     * exception, including a failed cast, is logged and the method returns false.
     */
    fun pairDevice(device: BluetoothDevice): Boolean {
        var returnValue = false
        try {
            Log.i("Log", "service method is called ")
            val bluetoothDevice = Class.forName("android.bluetooth.BluetoothDevice")
            val createBondMethod = bluetoothDevice.getMethod("createBond")
            returnValue = createBondMethod.invoke(device) as Boolean
        } catch (e: Exception) {
            Log.i("Log", "Inside catch of serviceFromDevice Method")
            e.printStackTrace()
        }

        return returnValue
    }


    /**
     * Same pattern with removeBond, which is a hidden framework method and so can only be reached
     * through reflection.
     */
    fun unpairDevice(device: BluetoothDevice): Boolean {
        var returnValue = false
        try {
            Log.i("Log", "service method is called ")
            val bluetoothDevice = Class.forName("android.bluetooth.BluetoothDevice")
            val removeBondMethod = bluetoothDevice.getMethod("removeBond")
            returnValue = removeBondMethod.invoke(device) as Boolean
        } catch (e: Exception) {
            Log.i("Log", "Inside catch of serviceFromDevice Method")
            e.printStackTrace()
        }

        return returnValue
    }

    fun getPairedDevice(): BluetoothDevice? { //get paired devices
        val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
        val paired = bluetoothAdapter.bondedDevices
        if (paired.size > 0) {
            for (device: BluetoothDevice in paired) {
            }
        }
        return null
    }

    /**
     * The no-argument Handler constructor binds to the current thread's Looper, so
     * registerMessenger must run on a thread that has one.
     */
    class EventHandler : Handler() {

        override fun handleMessage(msg: Message) {
        }
    }

    private fun updateState(context: Context) {
        if (!isConnected()) {
            showNoConnectionNotification(context)
        } else {
            hideNoConnectionNotification(context)
        }
    }

    fun showNoConnectionNotification(context: Context) {
        if (!noConnectionNotificationShown) {
            // On Android 8 and later the notification appears only if the channel
            // com.panicguard.channel has already been created.
            val notificationBuilder = NotificationCompat.Builder(context, "com.panicguard.channel")
                .setSmallIcon(R.drawable.ic_action_notification)
                .setContentTitle(context.resources.getString(com.hbb20.R.string.app_name))
                .setContentText(context.getString(R.string.inreach_connection_loss))
                .setAutoCancel(true)

            val notificationManager =
                context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

            // Tapping the notification reopens the class of BaseActivity.lastActiveActivity;
            // CLEAR_TOP with SINGLE_TOP brings an existing instance to the front instead of
            // stacking a new one.
            val intent = Intent(context, BaseActivity.lastActiveActivity.javaClass)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP

            val contentIntent = PendingIntent.getActivity(context, 0, intent, 0)

            val notification = notificationBuilder.setContentIntent(contentIntent).build()
            notification.flags = notification.flags or Notification.FLAG_AUTO_CANCEL
            // Adds the default vibration and sound on top of whatever defaults are already set.
            notification.defaults = notification.defaults or Notification.DEFAULT_VIBRATE or Notification.DEFAULT_SOUND
            notificationManager.notify(CONNECTION_NOTIFICATION_ID, notification)

            // Set only after notify, so later calls are skipped until hide resets the flag; if the
            // user dismisses the notification, the flag stays true and no new one is posted.
            noConnectionNotificationShown = true
        }
    }

    fun hideNoConnectionNotification(context: Context) {
        // Cancels only when this object has recorded a posted notification, so calling hide
        // repeatedly is harmless.
        if (noConnectionNotificationShown) {
            val notificationManager =
                context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.cancel(CONNECTION_NOTIFICATION_ID)
            noConnectionNotificationShown = false
        }
    }
}
