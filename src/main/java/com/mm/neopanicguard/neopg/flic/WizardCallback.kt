package com.mm.neopanicguard.neopg.flic

import android.os.Handler
import io.flic.poiclib.FlicButton
import io.flic.poiclib.FlicScanWizard

/**
 * Hands the Flic scan wizard's results on to FlicManagerPG.listener; a paired button becomes the
 * connected button and gets the alert listener.
 */
class WizardCallback : FlicScanWizard.Callback() {

    override fun onDiscovered(wizard: FlicScanWizard, bdAddr: String) {
        FlicManagerPG.listener?.updateStatus("Found a button. Now connecting...")
    }

    override fun onCompleted(wizard: FlicScanWizard, button: FlicButton) {
        FlicManagerPG.listener?.updateStatus("New button successfully added!")
        FlicManagerPG.connectedButton = button
        button.addEventListener(FlicManagerPG.buttonListener)
        // onSuccess runs 1000 ms later so the success status stays visible.
        Handler().postDelayed({
            FlicManagerPG.listener?.onSuccess()
        }, 1000)
    }

    override fun onFailed(wizard: FlicScanWizard, errorCode: Int) {
        FlicManagerPG.listener?.onError(errorCode)
    }
}
