/*
 * Start-date step whose Next button opens PackageSelectorActivity. Nothing from this screen is
 * passed along in the Intent.
 */
package com.mm.neopanicguard.neopg.zecureregistration

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import com.mm.neopanicguard.neopg.R

class StartDateActivity : BaseRegistrationActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_start_date)
        findViewById<Button>(R.id.buttonNext).setOnClickListener {
            startActivity(Intent(this, PackageSelectorActivity::class.java))
        }
    }
}
