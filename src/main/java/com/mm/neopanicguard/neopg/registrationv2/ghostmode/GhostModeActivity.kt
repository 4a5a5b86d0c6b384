/*
 * Shows the ghost mode hint screen. Turning ghost mode on sets the enabled flag on
 * GhostModePresenter and closes the screen, and cancel just closes it. The checkbox stores the
 * do-not-show-again choice through the presenter each time it is toggled.
 */
package com.mm.neopanicguard.neopg.registrationv2.ghostmode

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.mm.neopanicguard.neopg.R
import kotlinx.android.synthetic.main.activity_ghost_mode.*

class GhostModeActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ghost_mode)

        turnOnButton.setOnClickListener {
            // The presenter's setter keeps this false unless the session settings allow ghost
            // mode.
            GhostModePresenter.enabled = true
            finish()
        }
        cancelButton.setOnClickListener {
            finish()
        }
        dontShowAgainCB.setOnCheckedChangeListener { _, isChecked ->
            GhostModePresenter.doNotShowHintAgain = isChecked
        }
    }

}
