/*
 * Hosts the journey point selection flow. startActivity passes whether a start or end point is
 * being chosen, and onCreate reads that flag back and puts the point-type fragment into the
 * container. Later back-stack changes ask the visible fragment to reload. The base context is
 * wrapped for Lokalise translations, and custom animations are used when the screen opens and on
 * back.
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
open class Journey2Activity : BaseActivity() {

    companion object {

        @JvmStatic
        fun startActivity(isStartPoint: Boolean, activity: Activity) {
            // Targets the subclass generated for @EActivity.
            val intent = Intent(activity, Journey2Activity_::class.java)
            // The key must match the one read in onCreate, where a missing extra defaults to
            // false, which means end point.
            intent.putExtra("is_start_key", isStartPoint)
            activity.startActivity(intent)
            activity.overridePendingTransition(R.anim.enter, R.anim.exit)
        }
    }

    var isStartPoint: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_contacts2)

        isStartPoint = intent.getBooleanExtra("is_start_key", false)


        supportActionBar?.hide()

        // Runs only on first creation, because after recreation the fragment manager restores the
        // existing fragment and adding it again would stack a duplicate.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().add(R.id.fragment_container, JourneySetPointTypeFragment.newInstance(isStartPoint)).commit()
        }

        supportFragmentManager.addOnBackStackChangedListener {
            val fragment = supportFragmentManager.findFragmentById(R.id.fragment_container)
            // Fragments that are not BaseRegistrationFragment are skipped.
            if (fragment != null) (fragment as? BaseRegistrationFragment)?.reload()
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
