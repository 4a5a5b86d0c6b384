/*
 * Runs the welcome screen. It plays a slideshow of pages read from a JSON config, offers login and
 * registration buttons, and can log in automatically with stored credentials. onCreate loads the
 * config and wires the buttons, and may start the auto login. It also measures how much a sample
 * text must shrink and stores that ratio in Session. onResume starts a Timer that fades a white
 * overlay in, swaps in the next page and fades it out again. onPause and every navigation path
 * cancel that timer, and the timer reads the shared config and currentPage fields.
 */
package com.mm.neopanicguard.neopg.registrationv2

import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.mm.neopanicguard.neopg.R
import com.mm.neopanicguard.neopg.Storage
import com.mm.neopanicguard.neopg.activity.ActionActivity_
import com.mm.neopanicguard.neopg.activity.BaseActivity
import com.mm.neopanicguard.neopg.cache.Session
import com.mm.neopanicguard.neopg.newregistration.RegistrationManager
import com.mm.neopanicguard.neopg.newregistration.RegistrationManager_
import com.mm.neopanicguard.neopg.registrationv2.login.LoginActivity
import com.mm.neopanicguard.neopg.registrationv2.registration.RegistrationActivity
import com.mm.neopanicguard.neopg.registrationv2.views.PagerView
import com.mm.neopanicguard.neopg.service.LocationService_
import com.mm.neopanicguard.neopg.util.Utils
import java.util.Timer
import java.util.TimerTask
import org.json.JSONArray
import org.json.JSONObject

class SplashSlideshowActivity : BaseRegistrationActivity() {

    /**
     * Index into the "pages" array of the page shown on the next tick. It wraps with modulo, and
     * onResume does not reset it, so the slideshow continues from where it paused.
     */
    var currentPage: Int = 0
    /**
     * A cancelled Timer cannot schedule again, so onResume replaces this one with a new instance.
     * The button listeners, the auto login success path and onPause all cancel it.
     */
    var timer = Timer()
    /**
     * Stays null when no slides JSON is available, and then onResume starts no slideshow.
     */
    private var config: JSONObject? = null

    private fun startLocationService() {
        val locationIntent = Intent(this, LocationService_::class.java)
        val newIntent = BaseActivity.createExplicitFromImplicitIntent(this, locationIntent)
        Utils.startForegroundService(applicationContext, newIntent)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash_slideshow)

        Glide.with(this)
            .load(R.drawable.semitransparent_mask)
            .into(findViewById<ImageView>(R.id.semitransparentMask))

        // Session keeps the slides string, and only when it is null does this fall back to the
        // settings data, which may itself be null.
        if (Session.getInstance().welcomeScreenSlides == null) {
            Session.getInstance().welcomeScreenSlides =
                RegistrationManager_.getInstance_(this).settingsData.data?.welcomeScreenSlides
        }

        Session.getInstance().welcomeScreenSlides?.let {
            val config = JSONObject(it)
            this.config = config

            Glide.with(this).load(config.optString("logo")).into(findViewById<ImageView>(R.id.imageViewLogo))

            // getJSONArray throws when "pages" is missing or is not an array. The exception is
            // caught, so the pager's total is simply never set.
            try {
                findViewById<PagerView>(R.id.pagerView).setTotalPages(config.getJSONArray("pages").length())
            } catch (e: Exception) {
                print(e)
            }
        }

        val data = RegistrationManager_.getInstance_(this).settingsData.data
        // Only the value 1 changes the layout. INVISIBLE hides the register button but keeps its
        // space, and the login button gets the login label. Null or any other value leaves the
        // layout defaults.
        when (data?.hideRegistrationPage) {
            1 -> {
                val button = findViewById<TextView>(R.id.buttonSubmit)
                button.visibility = View.INVISIBLE
                val loginButton = findViewById<Button>(R.id.textViewLogin)
                loginButton.setText(R.string.login)
            }
        }

        findViewById<Button>(R.id.textViewLogin).setOnClickListener {
            timer.cancel()
            startLoginActivity()
        }

        findViewById<TextView>(R.id.buttonSubmit).setOnClickListener {
            timer.cancel()
            startActivity(Intent(this, RegistrationActivity::class.java))
        }

        // The phone set (country code, phone, pincode) is used first. Email and password are used
        // only when that set is incomplete. If neither set is complete, no request is made and no
        // progress is shown.
        if (shouldAutoLogin()) {
            val cachedCountryCode = Storage.getInstance(this).countryCode
            val cachedPhone = Storage.getInstance(this).phone
            val cachedPincode = Storage.getInstance(this).pincode
            val cachedEmail = Storage.getInstance(this).login
            val cachedPassword = Storage.getInstance(this).pass

            // Both outcomes switch to the UI thread before touching views and always hide the
            // progress. An error shows an alert only when a message is present.
            val callback = object : RegistrationManager.Callback {
                override fun onSuccess() {
                    runOnUiThread {
                        hideProgress()
                        timer.cancel()
                        startActivity(Intent().apply {
                            setClass(this@SplashSlideshowActivity, ActionActivity_::class.java)
                            // NEW_TASK together with CLEAR_TASK removes this activity from the
                            // task, so Back from the main screen cannot return to the splash.
                            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                        })
                    }
                }

                override fun onError(error: String?) {
                    runOnUiThread {
                        hideProgress()
                        error?.let { presentAlert(it) }
                    }
                }
            }

            if (cachedCountryCode.isNotEmpty() && cachedPhone.isNotEmpty() && cachedPincode.isNotEmpty()) {
                showProgress()
                RegistrationManager_.getInstance_(this).loginToAppWithPhone(cachedCountryCode, cachedPhone, cachedPincode, callback)

            } else if (cachedEmail.isNotEmpty() && cachedPassword.isNotEmpty()) {
                showProgress()
                RegistrationManager_.getInstance_(this).loginToAppWithEmail(cachedEmail, cachedPassword, callback)
            }
        }

        // Records the sample text's starting size in pixels as the baseline for the scale computed
        // in decreaseFontSize.
        findViewById<TextView>(R.id.textViewCalculateSize).apply {
            initialTextSize = textSize
        }

        decreaseFontSize()
    }

    var doubleBackToExitPressedOnce = false
    var initialTextSize: Float = 0f

    // Shrinks the sample text until it fits in two lines, then stores the resulting scale.
    private fun decreaseFontSize() {
        // Each round sets the text, waits for layout, and then reads the line count. For example,
        // 48 px at scaledDensity 3 is 16 sp; three lines shrink it to 15 sp (45 px). If that gives
        // two lines, the scale is 45 / 48 = 0.9375.
        getTextLineCount(findViewById(R.id.textViewCalculateSize), getString(R.string.reg_edit_emergency_group)) { lineCount ->
            if (lineCount > 2) {
                val textSize = findViewById<TextView>(R.id.textViewCalculateSize).textSize
                // The textSize getter returns pixels, but the setter takes sp, so the value is
                // converted before subtracting 1.
                val textSizeInSp = textSize / resources.displayMetrics.scaledDensity
                findViewById<TextView>(R.id.textViewCalculateSize).textSize = textSizeInSp - 1
                decreaseFontSize()
            } else {
                val textSize = findViewById<TextView>(R.id.textViewCalculateSize).textSize
                Session.screenDensityScale = textSize / initialTextSize
            }
        }
    }

    private fun getTextLineCount(textView: TextView, text: String, lineCount: (Int) -> Unit) {
        textView.text = text
        // lineCount is only valid after layout, so post defers the callback until after the view's
        // pending layout pass.
        textView.post {
            lineCount(textView.lineCount)
        }
    }

    override fun onResume() {
        super.onResume()

        val config = config ?: return

        // The first run starts at once (delay 0) and repeats every 4000 ms. Each tick fades the
        // overlay in over 500 ms, swaps the content and then fades it out over 500 ms.
        timer = Timer().apply {
            schedule(object : TimerTask() {
                override fun run() {
                    runOnUiThread {
                        findViewById<View>(R.id.viewWhite).alpha = 0f
                        findViewById<View>(R.id.viewWhite).animate()
                            .alpha(1f).withEndAction {
                                // A missing "pages" array becomes an empty one. In that case, or
                                // when the entry is not a JSONObject, no page is applied, but the
                                // fade-out below still runs.
                                val pages = config.optJSONArray("pages") ?: JSONArray()
                                pages.opt(currentPage)
                                    .let { it as? JSONObject }
                                    ?.also { page ->
                                        runOnUiThread {
                                            // Skips all view updates and Glide loads when the
                                            // animation ends after the activity has been
                                            // destroyed.
                                            if (!isDestroyed) {
                                                Glide.with(this@SplashSlideshowActivity)
                                                    .load(page.optString("background"))
                                                    .into(findViewById<ImageView>(R.id.imageViewBackground))

                                                Glide.with(this@SplashSlideshowActivity)
                                                    .load(page.optString("small_image"))
                                                    .into(findViewById<ImageView>(R.id.imageViewSmall))

                                                // Color.parseColor throws IllegalArgumentException
                                                // when the value is not a recognised colour string.
                                                // The same colour tints the small image and the
                                                // pager.
                                                val color = Color.parseColor(page.optString("small_image_color"))
                                                findViewById<ImageView>(R.id.imageViewSmall).setColorFilter(color, PorterDuff.Mode.SRC_ATOP)

                                                findViewById<TextView>(R.id.textViewTitle).text = page.optString("title")
                                                findViewById<TextView>(R.id.textViewSubtitle).text = page.optString("subtitle")
                                                findViewById<PagerView>(R.id.pagerView).setColor(color)
                                                findViewById<PagerView>(R.id.pagerView).setCurrentPage(currentPage)

                                                // With 3 pages the sequence runs 0, 1, 2, 0. The
                                                // length is never zero here, because a page was
                                                // found at this index.
                                                currentPage++
                                                currentPage %= pages.length()
                                            }
                                        }
                                    }

                                // Runs whether or not a page was applied, so the overlay never
                                // stays white.
                                findViewById<View>(R.id.viewWhite).animate()
                                    .alpha(0f).setDuration(500)
                            }.setDuration(500)
                    }
                }
            }, 0, 4000)
        }
    }

    /**
     * Back events coming from fragments are deliberately ignored on this screen.
     */
    override fun onBack(fragment: Fragment) {
    }

    override fun onPause() {
        super.onPause()
        // Stops the slideshow while the screen is not in the foreground. onResume creates a fresh
        // timer.
        timer.cancel()
    }

    private fun startLoginActivity() {
        Intent(this, LoginActivity::class.java).apply {
            // Passes the base class's fakeExit and fakeExitFromAlarm flags on to the login screen.
            putExtra("ALARM", fakeExit)
            putExtra("FROM_ALARM", fakeExitFromAlarm)
        }.let {
            startActivity(it)
        }
    }

    private fun shouldAutoLogin(): Boolean {
        // Without the settings data or its autologin flag, auto login stays off.
        return RegistrationManager_.getInstance_(this).settingsData.data?.autologinEnabled == true
    }

    override fun onBackPressed() {
        // A second press within 2000 ms of the first finishes the activity. Otherwise the press
        // shows a toast and arms the flag, and a main-thread handler clears it after 2000 ms.
        if (doubleBackToExitPressedOnce) {
            finish()
            return
        }

        doubleBackToExitPressedOnce = true
        Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show()

        Handler(Looper.getMainLooper()).postDelayed({ doubleBackToExitPressedOnce = false }, 2000)
    }
}
