/*
 * Shows a web page in a WebPageFragment inside this activity's fragment container, taking the
 * address from the "url_key" intent extra. Callers go through the companion startActivity, which
 * puts the URL into that extra, launches the activity and plays the enter animation. onCreate then
 * reads the extra and adds the fragment on first creation only. Each back-stack change reloads any
 * BaseRegistrationFragment now in the container, and both back paths play the reverse animation.
 */
package com.mm.neopanicguard.neopg.registrationv2.journey

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import com.lokalise.sdk.LokaliseContextWrapper
import com.mm.neopanicguard.neopg.R
import com.mm.neopanicguard.neopg.activity.BaseActivity
import com.mm.neopanicguard.neopg.fragment.WebPageFragment
import com.mm.neopanicguard.neopg.registrationv2.registration.fragments.BaseRegistrationFragment
import org.androidannotations.annotations.EActivity

@EActivity(R.layout.activity_webview)
open class WebViewActivity: BaseActivity(), WebPageFragment.OnErrorListener {

    lateinit var url: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_webview)
        // A missing intent or extra gives an empty URL instead of failing.
        url = intent?.getStringExtra("url_key") ?: ""
        supportActionBar?.hide()
        // After recreation the fragment manager restores the existing fragment, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().add(R.id.fragment_container, WebPageFragment.newInstance(url)).commit()
        }
        // Runs after every push or pop, so a registration fragment uncovered by a pop can refresh
        // its content.
        supportFragmentManager.addOnBackStackChangedListener {
            val fragment = supportFragmentManager.findFragmentById(R.id.fragment_container)
            if (fragment != null && fragment is BaseRegistrationFragment) {
                fragment.reload()
            }

        }
        findViewById<Button>(R.id.buttonBack).setOnClickListener() {
            onBackPressed()
        }
    }

    companion object {
        @JvmStatic
        fun startActivity(url: String, activity: Activity) {
            // Targets the AndroidAnnotations subclass that @EActivity produces rather than this
            // class directly.
            val intent = Intent(activity, WebViewActivity_::class.java)
            intent.putExtra("url_key", url)
            activity.startActivity(intent)
            activity.overridePendingTransition(R.anim.enter, R.anim.exit)
        }
    }

    override fun attachBaseContext(newBase: Context?) {
        // Routes string resources through Lokalise.
        super.attachBaseContext(LokaliseContextWrapper.wrap(newBase!!))
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Runs after super, so it replaces the default closing animation.
        overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left)
    }

    override fun goToHome() {
        TODO("Not yet implemented")
    }
}
