/*
 * Hosts the contacts settings screen. It wraps its context for Lokalise strings, rescales fonts
 * from the session's scale before inflating its layout, and adds ContactsListFragment to the
 * container on first creation. Whenever the back stack changes, the fragment then in the container
 * is told to reload, and a fragment's back request pops one entry.
 */
package com.mm.neopanicguard.neopg.registrationv2.settings.contacts

import android.content.Context
import android.content.res.Configuration
import android.view.WindowManager
import androidx.fragment.app.Fragment
import com.lokalise.sdk.LokaliseContextWrapper
import com.mm.neopanicguard.neopg.R
import com.mm.neopanicguard.neopg.cache.Session
import com.mm.neopanicguard.neopg.registrationv2.BaseRegistrationActivity
import com.mm.neopanicguard.neopg.registrationv2.registration.fragments.BaseRegistrationFragment
import android.os.Bundle

class Contacts2Activity : BaseRegistrationActivity() {

    /**
     * Sets the configuration's font scale and recomputes scaledDensity from fresh display metrics,
     * then pushes both into the base context's resources; for example, a scale of 1.2 at density
     * 2.0 gives a scaledDensity of 2.4.
     */
    fun adjustFontScale(configuration: Configuration, scale: Float) {
        configuration.fontScale = scale
        val metrics = resources.displayMetrics
        val wm = getSystemService(Context.WINDOW_SERVICE) as WindowManager
        wm.getDefaultDisplay().getMetrics(metrics)
        metrics.scaledDensity = configuration.fontScale * metrics.density
        baseContext.resources.updateConfiguration(configuration, metrics)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val configuration =  getResources().getConfiguration();
        // Runs before setContentView so the layout inflates with the scaled text size.
        adjustFontScale(configuration, Session.screenDensityScale)
        setContentView(R.layout.activity_contacts2)
        getSupportActionBar()?.hide()
        // On recreation the fragment manager restores the fragment itself, so adding it here as
        // well would create a second copy.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                    .add(R.id.fragment_container, ContactsListFragment.newInstance())
                    .commit()
        }
        supportFragmentManager.addOnBackStackChangedListener {
            val currentFragment = supportFragmentManager.findFragmentById(R.id.fragment_container)
            // Every fragment placed in the container must extend BaseRegistrationFragment, or this
            // cast throws.
            if (currentFragment != null) {
                (currentFragment as BaseRegistrationFragment).reload()
            }
        }
    }

    override fun attachBaseContext(newBase: Context?) {
        super.attachBaseContext(LokaliseContextWrapper.wrap(newBase!!))
    }

    override fun onBack(fragment: Fragment) {
        supportFragmentManager.popBackStackImmediate()
    }
}
