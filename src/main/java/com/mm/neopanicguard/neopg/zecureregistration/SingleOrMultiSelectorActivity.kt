/*
 * Offers a single or a multiple choice, and both rows open the same LocationSelectorActivity. The
 * choice is not stored or passed in the Intent.
 */
package com.mm.neopanicguard.neopg.zecureregistration

import android.content.Intent
import android.os.Bundle
import androidx.constraintlayout.widget.ConstraintLayout
import com.mm.neopanicguard.neopg.R

class SingleOrMultiSelectorActivity : BaseRegistrationActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_single_or_multi_selector)
        findViewById<ConstraintLayout>(R.id.constraintLayoutSingle).setOnClickListener {
            startActivity(Intent(this, LocationSelectorActivity::class.java))
        }
        findViewById<ConstraintLayout>(R.id.constraintLayoutMultiple).setOnClickListener {
            startActivity(Intent(this, LocationSelectorActivity::class.java))
        }
    }
}
