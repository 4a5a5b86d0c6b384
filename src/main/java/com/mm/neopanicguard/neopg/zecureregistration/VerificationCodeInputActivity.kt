/*
 * Runs a four-digit verification screen: the verify button and the pin field's completion listener
 * both pass the entered text to validateCode. A match colors the pin field green, shows the valid
 * panel and opens StartDateActivity after one second. A mismatch colors it red, shows the
 * incorrect panel and relabels the button. The incorrect panel's visibility doubles as state, so
 * the next button press goes back instead of validating again.
 */
package com.mm.neopanicguard.neopg.zecureregistration

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import com.mm.neopanicguard.neopg.R
import com.mm.neopanicguard.neopg.zecureregistration.views.PinEntryEditText

class VerificationCodeInputActivity : BaseRegistrationActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_verification_code_input)
        findViewById<Button>(R.id.buttonVerify).setOnClickListener {
            //check if is in failure state
            if (findViewById<LinearLayout>(R.id.incorrectCodeRoot).visibility == View.VISIBLE) {
                onBackPressed()
            } else {
                validateCode(findViewById<PinEntryEditText>(R.id.txt_pin_entry).text.toString())
            }
        }
        findViewById<PinEntryEditText>(R.id.txt_pin_entry).setOnPinEnteredListener(object :
            PinEntryEditText.OnPinEnteredListener {
            override fun onPinEntered(str: CharSequence) {
                // Only a full four-character entry triggers validation; shorter callbacks are
                // ignored.
                if (str.length == 4) {
                    validateCode(str.toString())

                }
            }
        })
    }

    private fun validateCode(code: String) {
        if (code == "1234") {
            findViewById<PinEntryEditText>(R.id.txt_pin_entry).playGreen()
            findViewById<LinearLayout>(R.id.validCodeRoot).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.incorrectCodeRoot).visibility = View.GONE
            // The one-second delay lets the green feedback show before the next screen starts;
            // this activity is not finished here, so back returns to it.
            Handler().postDelayed({
                startActivity(
                    Intent(
                        this@VerificationCodeInputActivity,
                        StartDateActivity::class.java
                    )
                )
            }, 1000)
        } else {
            findViewById<PinEntryEditText>(R.id.txt_pin_entry).playRed()
            findViewById<LinearLayout>(R.id.validCodeRoot).visibility = View.GONE
            findViewById<LinearLayout>(R.id.incorrectCodeRoot).visibility = View.VISIBLE
            findViewById<Button>(R.id.buttonVerify).text = "Update phone number"
        }
    }
}
