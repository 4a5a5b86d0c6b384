/*
 * Hosts the journey notes screen in the shared fragment container layout. startActivity launches
 * the generated subclass with an enter animation, onCreate adds the notes fragment once, and
 * back-stack changes make the current fragment reload. The base context is wrapped for Lokalise
 * translations.
 */
package com.mm.neopanicguard.neopg.registrationv2.journey

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.lokalise.sdk.LokaliseContextWrapper
import com.mm.neopanicguard.neopg.R
import com.mm.neopanicguard.neopg.activity.BaseActivity
import com.mm.neopanicguard.neopg.registrationv2.registration.fragments.BaseRegistrationFragment
import org.androidannotations.annotations.EActivity

@EActivity
open class JourneyNotes2Activity : BaseActivity() {

    companion object {

        @JvmStatic
        fun startActivity(activity: Activity) {
            activity.startActivity(Intent(activity, JourneyNotes2Activity_::class.java))
            activity.overridePendingTransition(R.anim.enter, R.anim.exit)
        }
    }

    var isStartPoint: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_contacts2)

        supportActionBar?.hide()

        // Skipped after recreation, because the fragment manager restores the existing fragment.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(R.id.fragment_container, JourneyNotesFragment.newInstance())
                .commit()
        }

        supportFragmentManager.addOnBackStackChangedListener {
            val fragment = supportFragmentManager.findFragmentById(R.id.fragment_container)
            // The cast is unchecked, so any fragment in the container must be a
            // BaseRegistrationFragment or this throws ClassCastException.
            fragment?.let {
                (it as BaseRegistrationFragment).reload()
            }
        }
    }


    override fun attachBaseContext(newBase: Context?) {
        super.attachBaseContext(LokaliseContextWrapper.wrap(newBase!!))
    }


    override fun onBackPressed() {
        super.onBackPressed()
        // The reverse animation is applied after the default back handling.
        overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left)
    }
}
