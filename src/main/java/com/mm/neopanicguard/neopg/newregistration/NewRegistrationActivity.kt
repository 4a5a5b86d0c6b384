/*
 * Hosts the new-registration pages in one container and acts as their RegistrationHelper:
 * fragments call it to add, replace or remove pages, show or hide the progress overlay, present
 * alerts and go to login. The start page comes from an int extra. The default sales-splash path
 * first waits for a Lokalise translation update, then shows the splash or, when a logged-in flag
 * is stored, jumps to the login screen. currentFragment records the page last added or replaced
 * and drives the custom Back handling. proceedToNextActivity checks Google Play Services and, when
 * they are present, stores the Firebase instance token in Session.
 */
package com.mm.neopanicguard.neopg.newregistration

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GooglePlayServicesUtil
import com.google.firebase.FirebaseApp
import com.google.firebase.iid.FirebaseInstanceId
import com.lokalise.sdk.Lokalise
import com.lokalise.sdk.LokaliseCallback
import com.lokalise.sdk.LokaliseUpdateError
import com.mm.neopanicguard.neopg.R
import com.mm.neopanicguard.neopg.activity.LoginActivity_
import com.mm.neopanicguard.neopg.cache.Session
import com.mm.neopanicguard.neopg.newregistration.views.RegistrationTextInputView
import com.mm.neopanicguard.neopg.registrationv2.BaseRegistrationActivity
import com.mm.neopanicguard.neopg.registrationv2.registration.fragments.CardDetailsFragment

class NewRegistrationActivity : BaseRegistrationActivity(), RegistrationHelper {

    companion object {
        @JvmField
        var FRAGMENT = "fragment"
    }

    /**
     * Looked up by ordinal, not by the constructor value; the two match for all three constants,
     * so 2 gives PAYMENT_PLANS.
     */
    enum class FRAGMENT_TYPE(value: Int) {
        SALES_SPLASH(0),
        REGISTRATION_STEP_1(1),
        PAYMENT_PLANS(2);

        companion object {
            private val map = FRAGMENT_TYPE.values().associateBy(FRAGMENT_TYPE::ordinal)
            /**
             * Returns null for any other int, and onCreate then shows no page.
             */
            fun fromInt(type: Int) = map[type]
        }

    }

    /**
     * The fragment last passed to addFragment or replaceFragment; popping the back stack does not
     * change it.
     */
    private var currentFragment: Fragment? = null
    private var isDontShowAgainPermissionChecked: Boolean = false
    private var mAlreadyCalledOnResume = false
    /**
     * Kept so onDestroy can unregister the callback from Lokalise.
     */
    private var lokaliseCallback: LokaliseCallback? = null

    override fun removeFragment(fragment: Fragment) {
        supportFragmentManager.beginTransaction().remove(fragment).commit()
    }

    /**
     * The card page replaced the plan's confirmation, off the back stack, so Back shows the
     * confirmation again; a page added on the back stack goes back as onBackPressed does.
     */
    override fun onBack(fragment: Fragment) {
        if (fragment is CardDetailsFragment) replaceFragment(ConfirmPaymentPlansFragment.newInstance()) else onBackPressed()
    }

    /**
     * Touches the view directly, so it must run on the main thread, unlike hideProgress and
     * presentAlert, which post their work there.
     */
    override fun showProgress() {
        val layoutProgress = findViewById<FrameLayout>(R.id.loadingProgress)
        layoutProgress.visibility = View.VISIBLE
    }

    override fun hideProgress() {
        runOnUiThread {
            val layoutProgress = findViewById<FrameLayout>(R.id.loadingProgress)
            layoutProgress.visibility = View.INVISIBLE
        }
    }

    override fun addFragment(fragment: Fragment) {
        currentFragment = fragment
        // Added on top of the current page and put on the back stack, so Back removes it and shows
        // the page below.
        supportFragmentManager.beginTransaction().add(R.id.fragment_container, fragment).addToBackStack(fragment.javaClass.simpleName).commit()
    }

    override fun replaceFragment(fragment: Fragment) {
        currentFragment = fragment
        // Not put on the back stack, so Back cannot return to the page it replaced.
        supportFragmentManager.beginTransaction().replace(R.id.fragment_container, fragment).commit()
    }

    override fun presentAlert(error: String, textView: RegistrationTextInputView?) {
        runOnUiThread {
            val builder = AlertDialog.Builder(this)
            builder.setTitle("Warning")
            builder.setMessage(error)
            builder.setPositiveButton("Ok") { dialog, whichButton -> dialog.dismiss() }
            builder.create().show()
        }
    }

    override fun loginToApp() {
        val i = Intent(this, LoginActivity_::class.java)
        // The login screen receives the email and password entered during registration; finish
        // then removes this activity so Back does not return to it.
        i.putExtra("email", RegistrationManager_.getInstance_(this).registrationUserData.userData.email)
        i.putExtra("password", RegistrationManager_.getInstance_(this).registrationUserData.userData.password)
        startActivity(i)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_registration)
        supportActionBar?.hide()
        // Without the extra, the sales-splash path runs.
        when (FRAGMENT_TYPE.fromInt(intent.getIntExtra(FRAGMENT, FRAGMENT_TYPE.SALES_SPLASH.ordinal))) {
            FRAGMENT_TYPE.SALES_SPLASH -> {

                val callback = object : LokaliseCallback {
                    override fun onUpdated(oldBundleId: Long, newBundleId: Long) {
                        proceedToLogin()
                    }

                    override fun onUpdateNotNeeded() {
                        proceedToLogin()
                    }

                    override fun onUpdateFailed(error: LokaliseUpdateError) {
                        presentAlert("Failed to load settings, please restart the app")
                    }
                }
                lokaliseCallback = callback
                // Registered before the update starts; a finished or an unneeded update continues
                // to proceedToLogin, while a failed one only shows an alert and no page.
                Lokalise.addCallback(callback)
                Lokalise.updateTranslations()

            }
            FRAGMENT_TYPE.REGISTRATION_STEP_1 -> replaceFragment(RegisterStep1Fragment.newInstance())
            FRAGMENT_TYPE.PAYMENT_PLANS -> replaceFragment(PaymentPlansFragment.newInstance())
            else -> {
            }
        }

        GooglePlayServicesUtil.isGooglePlayServicesAvailable(applicationContext)
        FirebaseApp.initializeApp(applicationContext)
    }

    fun proceedToLogin() {
        val sharedPref = getSharedPreferences("registration", Context.MODE_PRIVATE)
        // Read from the private "registration" preferences with a default of false, so without a
        // stored flag the sales splash is shown.
        if (!sharedPref.getBoolean("logged_in", false))
            replaceFragment(SalesSplashFragment.newInstance())
        else {
            finish()
            startActivity(Intent(this, LoginActivity_::class.java))
        }
    }

    override fun onBackPressed() {
        // The choice follows currentFragment: on the plans page Back is ignored without an access
        // token and closes the activity with one; on a ConfirmFragment without a token it goes to
        // login; otherwise the default handling pops the back stack.
        when (currentFragment) {
            is PaymentPlansFragment -> {
                if (Session.ACCESS_TOKEN == null)
                    return
                finish()
            }
            is ConfirmFragment -> if (Session.ACCESS_TOKEN == null) loginToApp() else super.onBackPressed()
            else -> {
                super.onBackPressed()
            }
        }
    }

    override fun onStart() {
        super.onStart()
        callPermissions()
    }

    override fun onDestroy() {
        // Unregistering stops the callback from reaching this activity after it is destroyed.
        lokaliseCallback?.let { Lokalise.removeCallback(it) }
        lokaliseCallback = null
        super.onDestroy()
    }

    override fun proceedToNextActivity() {
        checkGooglePlayServicesAvailability()
    }

    private fun checkGooglePlayServicesAvailability() {
        val status: Int = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this)
        // When the services are unavailable, the error dialog cannot be cancelled, and dismissing
        // it ends the process.
        if (status != ConnectionResult.SUCCESS) {
            // Google Play Services are not available
            val errorDialogGoogleService = GooglePlayServicesUtil.getErrorDialog(status, this, 69)
            errorDialogGoogleService.setCancelable(false)
            errorDialogGoogleService.setOnDismissListener(DialogInterface.OnDismissListener {
                System.exit(1)
            })
            errorDialogGoogleService.show()
        } else {
            // The success listener is tied to this activity and is removed when the activity
            // stops, so Session.FCM_TOKEN is set only if the token arrives before then.
            FirebaseInstanceId.getInstance().instanceId
                .addOnSuccessListener(this) { instanceIdResult ->
                    Session.FCM_TOKEN = instanceIdResult.token
                }
        }
    }
}
