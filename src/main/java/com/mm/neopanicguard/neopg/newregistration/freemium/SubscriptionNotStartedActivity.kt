/*
 * Shows a countdown to a subscription's activation time, passed in as epoch milliseconds under the
 * ACTIVATION_DATE extra. onCreate measures the time left from now, closes at once if it is
 * negative, and otherwise picks days, hours or minutes. Each count rounds up except minutes. The
 * exact start moment is shown through the shared dateFormatter.
 */
package com.mm.neopanicguard.neopg.newregistration.freemium

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.mm.neopanicguard.neopg.R

import java.text.SimpleDateFormat
import java.util.Date

class SubscriptionNotStartedActivity : AppCompatActivity() {

    companion object {
        @JvmStatic
        val dateFormatter = SimpleDateFormat("dd/MM/yyyy 'at' hh:mm")
        @JvmStatic
        var ACTIVATION_DATE = "activation-date"
            private set
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_subscription_not_started)
        supportActionBar?.hide()

        val intent = getIntent()
        var activationTime: Date? = null
        if (intent != null && intent.extras != null) {
            val extras = intent.extras
            // getLong returns 0 when the key is absent, which then gives a negative remaining time
            // below.
            val millis = extras!!.getLong(ACTIVATION_DATE)
            activationTime = Date(millis)
        }

        val activationIn = (activationTime?.time ?: 0) - Date().time
        val activationSecondsIn = activationIn / 1000
        if (activationSecondsIn < 0) {  // activation time already reached or missing
            finish()
            return
        }

        var unit = ""
        var counterLabelNumber = 0
        // Example: 90000 s is over 86400, and ceil(90000 / 86400.0) = ceil(1.04) = 2 days. Exactly
        // 86400 s falls to the hours branch as 24 hours.
        if (activationSecondsIn > 60 * 60 * 24) {
            // days
            val daysCount = Math.ceil(activationSecondsIn / (60 * 60 * 24.0)).toInt()
            unit = if (daysCount > 1) "days" else "day"
            counterLabelNumber = daysCount
        } else if (activationSecondsIn > 60 * 60) {
            // hours
            val hoursCount = Math.ceil(activationSecondsIn / (60 * 60.0)).toInt()
            unit = if (hoursCount > 1) "hours" else "hour"
            counterLabelNumber = hoursCount
        } else {
            // minutes
            val minutesCount = activationSecondsIn / 60;
            unit = "minutes"
            counterLabelNumber = if (minutesCount > 1) minutesCount.toInt() else 1 // don't show zero minutes
        }

        val unitLabel = findViewById<TextView>(R.id.unitLabel)
        unitLabel.text = unit
        val counterLabel = findViewById<TextView>(R.id.counterLabel)
        counterLabel.text = counterLabelNumber.toString()
        val startDateLabel = findViewById<TextView>(R.id.startDateLabel)
        // Only reached when activationTime is non-null, because a null time gives a negative
        // remaining time and finishes above.
        startDateLabel.text = dateFormatter.format(activationTime)

        findViewById<ImageView>(R.id.imageClose).setOnClickListener {
            finish()
        }

    }
}
