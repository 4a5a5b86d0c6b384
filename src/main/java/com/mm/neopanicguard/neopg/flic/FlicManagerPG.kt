/*
 * Keeps one process-wide link to a paired Flic button and turns long presses into alerts.
 * connectButton attaches the shared buttonListener to the known buttons and connects them. Each
 * connection event notifies connectionListener and broadcasts an Intent whose action is TAG. A
 * press starts a fresh three-second Timer; a release before then cancels it, otherwise the LED
 * lights and Utils.showAlert raises the Flic1 alert. Set context before any callback fires or
 * startWizard runs, because the callbacks dereference it with !!.
 */
package com.mm.neopanicguard.neopg.flic

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.util.Log
import android.widget.Toast
import com.mm.neopanicguard.neopg.Storage
import com.mm.neopanicguard.neopg.util.Utils
import io.flic.poiclib.FlicButton
import io.flic.poiclib.FlicButtonAdapter
import io.flic.poiclib.FlicButtonListener
import io.flic.poiclib.FlicManager
import java.util.Timer
import java.util.TimerTask

object FlicManagerPG {
    val TAG = "FlickManagerPG"
    var connectedButton: FlicButton? = null
    var listener: WizardListener? = null
    var connectionListener: ConnectionListener? = null

    var context: Context? = null
        set(value) {
            field = value
            handler = Handler()
        }

    var handler: Handler? = null
    /**
     * Holds only the countdown for the latest press; each press replaces it.
     */
    var timer: Timer? = null

    /**
     * Needs both a stored button and STATE_CONNECTED, whereas hasConnectedButton only checks that
     * a button is stored.
     */
    fun isConnected(): Boolean = connectedButton != null
                && connectedButton!!.connectionState == FlicButton.STATE_CONNECTED

    fun hasConnectedButton(): Boolean = connectedButton != null

    var buttonListener: FlicButtonListener = object : FlicButtonAdapter() {
        override fun onConnect(button: FlicButton) {
            Log.i(TAG, "onConnect: " + button.bdAddr)
            connectionListener?.onConnectionStateChange()
            // The broadcast action is the TAG string exactly as spelled, so receivers must filter
            // on "FlickManagerPG".
            context!!.sendBroadcast(Intent(TAG))
        }

        override fun onReady(button: FlicButton) {
            Log.i(TAG, "onReady: " + button.bdAddr)
            connectionListener?.onConnectionStateChange()
            context!!.sendBroadcast(Intent(TAG))
        }

        override fun onDisconnect(button: FlicButton, errCode: Int, willAutoReconnect: Boolean) {
            Log.i(TAG, "onDisconnect: " + button.bdAddr + ", error: "
                    + errCode + ", willReconnect: " + willAutoReconnect)
            connectionListener?.onConnectionStateChange()
            context!!.sendBroadcast(Intent(TAG))
        }

        override fun onConnectionFailed(button: FlicButton, errCode: Int) {
            Log.e(TAG, "onConnectionFailed " + button.bdAddr + ", status " + errCode)
            connectionListener?.onConnectionStateChange()
            context!!.sendBroadcast(Intent(TAG))
        }

        override fun onButtonUpOrDown(button: FlicButton, wasQueued: Boolean,
                                      timeDiff: Int, up: Boolean, down: Boolean) {
            Log.i(TAG, "Button " + button.bdAddr + " was " + (if (down) "pressed" else "released"))

            if (down) {
                // Cancel any earlier countdown first, so repeated presses never leave two alert
                // timers running.
                timer?.purge()
                timer?.cancel()

                // Raise the alert if the button is held down for 3 seconds
                val newTimer = Timer("Flic", false)
                // Example: pressed at t=0 and released at t=2s, the release cancels this timer;
                // held until t=3s, run executes once.
                timer = newTimer
                newTimer.schedule(object : TimerTask() {
                    override fun run() {
                        val timerTask = this
                        button.setLED(2, 1, 1, 1)

                        Log.d(TAG, "raise alert")

                        Utils.showAlert(context, Storage.TriggerType.Flic1)

                        // After the alert the task and timer are cancelled; a later release calls
                        // cancel again, which Timer ignores.
                        timerTask.cancel()
                        newTimer.purge()
                        newTimer.cancel()
                    }
                }, 3000)
            } else {
                // A release before three seconds cancels the pending alert.
                timer?.purge()
                timer?.cancel()
            }
        }

    }

    fun connectButton() {
        try {
            val manager = FlicManager.getManager()
            // Every known button gets the listener and is connected, but each overwrites
            // connectedButton, so only the last one is kept. Any exception ends the loop without
            // being reported.
            manager.knownButtons.forEach { button ->
                connectedButton = button
                button!!.addEventListener(buttonListener)
                button.connect()
            }
        } catch (e: Exception) {
        }
    }

    fun unpair() {
        try {
            val manager = FlicManager.getManager()
            // connectedButton is cleared on both the success and the exception path.
            manager.forgetButton(connectedButton)
            connectedButton = null
        } catch (e: Exception) {
            connectedButton = null
            e.printStackTrace()
        }
    }

    fun startWizard(wizardListener: WizardListener) {
        // The listener is stored before the scan starts; stopWizard clears it again.
        listener = wizardListener

        Toast.makeText(context, "Press your button to pair", Toast.LENGTH_SHORT).show()
        val manager = FlicManager.getManager()
        val wizard = manager.scanWizard
        wizard.start(WizardCallback())
    }

    fun startFindButton() {
        // connectedButton must be non-null or this throws, so check hasConnectedButton first. The
        // LED is only changed while the button is connected.
        if (connectedButton!!.connectionState == FlicButton.STATE_CONNECTED) {
            connectedButton!!.setLED(2, 1, 1, 0)
        }
    }

    fun stopFindButton() {
        if (connectedButton!!.connectionState == FlicButton.STATE_CONNECTED) {
            connectedButton!!.turnOffLED()
        }
    }

    fun stopWizard() {
        listener = null
        val manager = FlicManager.getManager()
        manager.scanWizard.cancel()
    }
}
