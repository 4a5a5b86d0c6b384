/*
 * Keeps one process-wide link to a single Flic 2 button. It pairs new buttons through a scan
 * wizard, reconnects to buttons the library already stores, and raises an alert when a press is
 * held for three seconds. All methods share the mutable connectedButton and the one
 * buttonListener. That listener forwards every connection change both to connectionListener and as
 * a broadcast. context must be assigned before connectButton or startWizard, because the listener
 * dereferences it with !! on each event.
 */
package com.mm.neopanicguard.neopg.flic2

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.util.Log
import android.widget.Toast
import com.mm.neopanicguard.neopg.Storage
import com.mm.neopanicguard.neopg.flic.ConnectionListener
import com.mm.neopanicguard.neopg.flic.WizardListener
import com.mm.neopanicguard.neopg.util.Utils
import io.flic.flic2libandroid.Flic2Button
import io.flic.flic2libandroid.Flic2ButtonListener
import io.flic.flic2libandroid.Flic2Manager
import io.flic.flic2libandroid.Flic2ScanCallback
import java.util.Timer
import java.util.TimerTask

object Flic2ManagerPG {
    val TAG = "FlickManagerPG"
    var connectionListener: ConnectionListener? = null
    var listener: WizardListener? = null
    var timer: Timer? = null
    var connectedButton: Flic2Button? = null
    var handler: Handler? = null
    /**
     * Each assignment also creates a new Handler, which binds to the Looper of the assigning
     * thread, so assign it from a thread that has one, such as the main thread.
     */
    var context : Context? = null
            set(context) {
                field = context
                handler = Handler()
            }

    /**
     * Both connectButton and the wizard use this listener. The broadcast action is the TAG string,
     * so receivers must filter on that exact value.
     */
    var buttonListener: Flic2ButtonListener = object : Flic2ButtonListener() {
        override fun onConnect(button: Flic2Button) {
            Log.i(TAG, "onConnect: ${button.bdAddr}")
            connectionListener?.onConnectionStateChange()
            context!!.sendBroadcast(Intent(TAG))
        }

        override fun onReady(button: Flic2Button?, timestamp: Long) {
            Log.i(TAG, "onReady: ${button?.bdAddr}")
            connectionListener?.onConnectionStateChange()
            context!!.sendBroadcast(Intent(TAG))
        }

        override fun onDisconnect(button: Flic2Button?) {
            super.onDisconnect(button)
            Log.i(TAG, "onDisconnect: ${button?.bdAddr}")
            connectionListener?.onConnectionStateChange()
            context!!.sendBroadcast(Intent(TAG))
        }

        override fun onFailure(button: Flic2Button?, errorCode: Int, subCode: Int) {
            super.onFailure(button, errorCode, subCode)
            connectionListener?.onConnectionStateChange()
            context!!.sendBroadcast(Intent(TAG))
        }

        override fun onButtonUpOrDown(
            button: Flic2Button?,
            wasQueued: Boolean,
            lastQueued: Boolean,
            timestamp: Long,
            isUp: Boolean,
            isDown: Boolean
        ) {
            super.onButtonUpOrDown(button, wasQueued, lastQueued, timestamp, isUp, isDown)
            Log.i(TAG, "Button ${button?.bdAddr} was ${if (isDown) "pressed" else "released"}")
            // Press and release share one timer: a press replaces any pending timer and a release
            // cancels it, so the alert fires only if no release arrives within 3000 ms. Example: a
            // press at 0 ms and a release at 2500 ms cancels the alert, while a release at 3200 ms
            // arrives after the alert has already run.
            if (isDown) {
                timer?.purge();
                timer?.cancel();
                val newTimer = Timer("Flic", false)
                timer = newTimer
                // Raise the alert if the button is still held after 3 seconds
                newTimer.schedule(object : TimerTask() {
                    override fun run() {
                        Log.d(TAG, "raise alert")
                        Utils.showAlert(context, Storage.TriggerType.Flic2)
                        // After its single run the task cancels itself and its timer so the timer
                        // thread ends; a later release then cancels an already stopped timer,
                        // which has no effect.
                        cancel()
                        newTimer.purge()
                        newTimer.cancel()
                    }
                }, 3000)
            } else {
                timer?.purge()
                timer?.cancel()
            }
        }
    }

    fun isConnected(): Boolean {
        // 3 = connected and ready
        return connectedButton != null && connectedButton!!.connectionState == 3
    }

    fun hasConnectedButton(): Boolean {
        return connectedButton != null
    }

    /**
     * Reattaches to the buttons the library already stores. connectedButton is overwritten on each
     * pass, so with several buttons only the last is kept, although every one gets the listener
     * and a connect call.
     */
    fun connectButton() {
        try {
            val manager = Flic2Manager.getInstance()
            for (button in manager.buttons) {
                connectedButton = button
                connectedButton?.addListener(buttonListener)
                button.connect()
            }
        } catch (ex: Exception) {
        }
    }

    fun startWizard(wizardListener: WizardListener) {
        listener = wizardListener
        Toast.makeText(context, "Press your button to pair", Toast.LENGTH_SHORT).show()

        // Scan progress is reported as status text through listener, which is read again at each
        // callback, so clearing it in stopWizard silences any later callbacks.
        Flic2Manager.getInstance().startScan(object : Flic2ScanCallback {
            override fun onDiscovered(bdAddr: String) {
                listener?.updateStatus("Found a button. Now connecting...")
            }

            override fun onComplete(result: Int, subCode: Int, button: Flic2Button?) {
                // On success the new button becomes connectedButton and receives the shared
                // listener, and onSuccess is posted one second later through a Handler created on
                // the callback thread.
                if (result == Flic2ScanCallback.RESULT_SUCCESS) {
                    listener?.updateStatus("New button successfully added!")
                    connectedButton = button
                    connectedButton!!.addListener(buttonListener)
                    Handler().postDelayed({
                        listener?.onSuccess()
                    }, 1000)
                } else {
                    // Any result code other than success is passed on unchanged.
                    listener?.onError(result)
                }
            }

            override fun onConnected() {
                listener?.updateStatus("Connected. Now pairing...")
            }

            override fun onDiscoveredAlreadyPairedButton(button: Flic2Button?) {
                listener?.updateStatus("Found an already paired button. Try another button.")
            }
        })
    }

    fun startFindButton() {
        connectedButton!!.connectionState
    }

    fun stopFindButton() {
        connectedButton!!.connectionState
    }

    /**
     * Removes the button from the library's stored list, then clears the reference so that
     * hasConnectedButton and isConnected both return false.
     */
    fun unpair() {
        val manager = Flic2Manager.getInstance()
        manager.forgetButton(connectedButton)
        connectedButton = null
    }

    /**
     * The listener is cleared before the scan is stopped, so any callback that still arrives finds
     * no listener.
     */
    fun stopWizard() {
        listener = null
        Flic2Manager.getInstance().stopScan()
    }

}
