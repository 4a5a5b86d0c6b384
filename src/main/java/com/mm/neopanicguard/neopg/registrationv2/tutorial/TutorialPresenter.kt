/*
 * Drives a tutorial overlay through a fixed series of screens, with one shared instance keyed by
 * the current `index`. `init` binds the activity and `TutorialView`, wires the ClipView tap
 * handler, and shows the opening screen. Each later `showNextScreen` call adds one to `index` and
 * rebuilds that step's texts, its circular ClipView region, the red card and the page indicator.
 * Steps advance through `onTutorialAlertRaised`, through `onActivationModeChanged` (which checks
 * the current profile's shake_active setting), or through direct calls. `init` must run first,
 * since `source` is dereferenced with `!!` and `tutorialScreen` is lateinit, and the advancing
 * methods do nothing once `TutorialManager.tutorialCompleted` is true.
 */
package com.mm.neopanicguard.neopg.registrationv2.tutorial

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.content.res.Resources
import android.graphics.Point
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.mm.neopanicguard.neopg.R
import com.mm.neopanicguard.neopg.Storage
import com.mm.neopanicguard.neopg.cache.Session
import com.mm.neopanicguard.neopg.registrationv2.journey.WebViewActivity
import com.mm.neopanicguard.neopg.registrationv2.views.PagerView

/**
 * The constructor is private, so the only instance is the one built in HOLDER, and every caller
 * shares the same index, activity and view state.
 */
class TutorialPresenter private constructor() {

    /**
     * A Kotlin object is created on first access, so the instance is not built until `instance` is
     * first read.
     */
    private object HOLDER {
        val INSTANCE = TutorialPresenter()
    }

    companion object {
        /**
         * The lazy delegate reads HOLDER.INSTANCE once and then returns that same object on every
         * later access.
         */
        @JvmStatic
        val instance: TutorialPresenter by lazy { HOLDER.INSTANCE }
    }

    /**
     * Number of the screen now shown: 0 is the opening screen, `showNextScreen` moves through 1 to
     * 10, and reaching 11 ends the tutorial.
     */
    var index: Int = 0
    /**
     * Set only by `init`; every `source!!` below throws NullPointerException if `init` has not
     * run.
     */
    var source: Activity? = null
    /**
     * Reading this before `init` throws UninitializedPropertyAccessException, which also applies
     * to `skipTutorial` and `visitHelpSite`.
     */
    lateinit var tutorialScreen: TutorialView

    fun init(index: Int, source: Activity, tutorialScreen: TutorialView) {
        this.index = index
        this.source = source
        this.tutorialScreen = tutorialScreen

        // Tints the page indicator with the white colour resource of the bound activity.
        tutorialScreen.findViewById<PagerView>(R.id.pagesIndicator).setColor(source.resources.getColor(R.color.white))
        // A tap on the ClipView hides the whole overlay; with the safe call, a layout without a
        // clipView gets no tap handler.
        tutorialScreen.findViewById<ClipView>(R.id.clipView)?.setTapClosure(View.OnClickListener {
            tutorialScreen.visibility = View.INVISIBLE


            // `this.index` is the field read at tap time, not the `init` parameter, so only a tap
            // while screen 10 is shown ends the tutorial; other taps just hide the overlay until a
            // later screen sets it visible again.
            if (this.index == 10) {
                skipTutorial()
            }
        })

        // The opening screen's content is shown whatever index was passed, and the next advance
        // moves to index + 1.
        showFirstScreen()
    }

    /**
     * Advances one step whatever screen is showing, apart from the completion check inside
     * showNextScreen.
     */
    fun onTutorialAlertRaised() {
        showNextScreen()
    }

    // Shared preferences file of the profile named in the bundle
    private fun getProfileSharedPreferences(bundleProfileName: String): SharedPreferences {
        // Maps "personal", "deterrent" and "stealth" to their preference file names; any other
        // profile name keeps the initial filename.
        var filename = ""
        if (bundleProfileName == "personal") {
            filename = "personal_profile"
        }
        if (bundleProfileName == "deterrent") {
            filename = "deterrent_profile"
        }
        if (bundleProfileName == "stealth") {
            filename = "stealth_profile"
        }
        Log.d("TAG", "loading prefs for $filename")
        // Uses the application context, so the preferences do not depend on the activity's
        // lifetime.
        return source!!.applicationContext.getSharedPreferences(filename, Context.MODE_PRIVATE)
    }

    /**
     * Builds a profile-specific resource name, e.g. ("shake_active", "stealth") gives
     * "s_shake_active"; an unknown profile returns param unchanged.
     */
    private fun getPrefix(param: String, bundleProfileName: String): String {
       var prefix = param
        if (bundleProfileName == "personal") {
            prefix = "p_" + prefix
        }
        if (bundleProfileName == "deterrent") {
            prefix = "d_" + prefix
        }
        if (bundleProfileName == "stealth") {
            prefix = "s_" + prefix
        }
        return prefix
    }

    // Default value comes from the settings data or from the profile-prefixed string resource
    private fun getDefaultBooleanSetting(param: String, bundleProfileName: String): Boolean {
        // "pulse" and "heartbeat" come from the session settings whatever the profile; any other
        // key is looked up as a profile-prefixed string resource.
        when(param) {
            "pulse" -> {
                return Session.getInstance().settingsData.pulse_enabled
            }

            "heartbeat" -> {
                return Session.getInstance().settingsData.heartbeat_enabled
            }
            else -> {
                try {
                    // getIdentifier returns 0 when no such resource exists, and getString(0) then
                    // throws Resources.NotFoundException, which the catch turns into false.
                    val identifier = Session.unwrappedContext.resources.getIdentifier(
                            getPrefix(param, bundleProfileName),
                            "string",
                            source!!.packageName
                    )

                    // Only the exact text "on" yields true; any other resource value means false.
                    return Session.context.resources.getString(identifier) == "on"
                } catch (e: Resources.NotFoundException) {
                    return false
                }
            }
        }
    }

    /**
     * Called when the activation mode changes; it moves past screen 2 or 3 only when the new shake
     * setting matches what that screen waits for.
     */
    fun onActivationModeChanged() {
        if (TutorialManager.tutorialCompleted) {
            return
        }

        val storage = Storage.getInstance(source!!.applicationContext)
        val profile = storage.profile
        // Reads the stored profile's preference file, falling back to the resource default when
        // shake_active has not been saved.
        val prefs = getProfileSharedPreferences(profile)
        // With shake active, only screen 2 advances (2 → 3); with shake inactive, only screen 3
        // advances (3 → 4); every other combination leaves the screen unchanged.
        if (prefs.getBoolean("shake_active", getDefaultBooleanSetting("shake_active", profile))) {
            if (index == 2) {
                showNextScreen()
                return
            }
        } else {
            if (index == 3) {
                showNextScreen()
                return
            }
        }
    }

    /**
     * Resets the overlay to the opening screen: red card and help button hidden, Next shown with
     * its normal label, taps do not dismiss, and no clip hole.
     */
    private fun showFirstScreen() {
        tutorialScreen.visibility = View.VISIBLE
        tutorialScreen.findViewById<ConstraintLayout>(R.id.redView).visibility = View.INVISIBLE
        tutorialScreen.findViewById<PagerView>(R.id.pagesIndicator).visibility = View.VISIBLE
        tutorialScreen.findViewById<Button>(R.id.visitHelpSiteButton).visibility = View.INVISIBLE

        tutorialScreen.findViewById<TextView>(R.id.titleLabel).text = source!!.getString(R.string.tutorial_screen_1_title)
        // Replaces the {brandname} placeholder in the subtitle with the app_name string.
        tutorialScreen.findViewById<TextView>(R.id.subtitleLabel).text = source!!.getString(R.string.tutorial_screen_1_subtitle)
                .replace("{brandname}", source!!.getString(R.string.app_name))
        tutorialScreen.findViewById<TextView>(R.id.subtitleLabel).visibility = View.VISIBLE

        tutorialScreen.findViewById<Button>(R.id.nextButton).visibility = View.VISIBLE
        tutorialScreen.findViewById<Button>(R.id.nextButton).text = source!!.getString(R.string.next)
        tutorialScreen.findViewById<ConstraintLayout>(R.id.centerView).visibility = View.VISIBLE
        tutorialScreen.findViewById<TextView>(R.id.skipButton).visibility = View.VISIBLE
        tutorialScreen.findViewById<ClipView>(R.id.clipView).visibility = View.VISIBLE
        // Tapping the ClipView must not hide the opening screen, so dismissal on tap is switched
        // off here.
        tutorialScreen.findViewById<ClipView>(R.id.clipView).setHideOnTapEnabled(false)

        // Clears any hole left by an earlier run (for example after resetTutorial) and redraws the
        // ClipView without it.
        tutorialScreen.findViewById<ClipView>(R.id.clipView).clearClipRegions()
        tutorialScreen.findViewById<ClipView>(R.id.clipView).invalidate()
    }

    // Screen measurements
    fun getScreenSize(): Point {
        // Returns the default display's size in pixels; callers use only its x to place circles
        // from the left or right edge.
        val wm = this.source!!.windowManager
        val display = wm.defaultDisplay
        val size = Point()
        display.getSize(size)
        return size
    }

    /**
     * Converts dp to pixels with the activity's display density, e.g. 176dp at density 3.0 gives
     * 528px.
     */
    private fun dpToPx(dp: Int): Float {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), this.source!!.resources.displayMetrics)
    }

    /**
     * Sets `index` to the next step, applies the settings shared by all steps, then configures the
     * branch for the new index; returns at once once the tutorial is complete.
     */
    fun showNextScreen() {
        if (TutorialManager.tutorialCompleted) {
            return
        }

        // Local copies keep the branches short; `source!!` fails here if `init` was never called.
        val source = this.source!!
        val tutorialScreen = this.tutorialScreen

        // The increment comes before the branch is chosen, so the first call after the opening
        // screen shows step 1.
        this.index += 1

        // Every step starts with the red card and help button hidden and the indicator and
        // subtitle shown; the branches below override these where needed.
        tutorialScreen.findViewById<ConstraintLayout>(R.id.redView).visibility = View.INVISIBLE
        tutorialScreen.findViewById<PagerView>(R.id.pagesIndicator).visibility = View.VISIBLE
        tutorialScreen.findViewById<Button>(R.id.visitHelpSiteButton).visibility = View.INVISIBLE
        tutorialScreen.findViewById<TextView>(R.id.subtitleLabel).visibility = View.VISIBLE

        if (index == 1) {
            tutorialScreen.findViewById<TextView>(R.id.titleLabel).text = source.getString(R.string.tutorial_screen_2_title)
            tutorialScreen.findViewById<TextView>(R.id.subtitleLabel).text = source.getString(R.string.tutorial_screen_2_subtitle)

            // The circle is centred horizontally, 176dp above the overlay's bottom, with a 120dp
            // radius; on a 1080×1920 overlay at density 3 that is centre (540, 1392) and radius
            // 360px.
            val x = getScreenSize().x / 2
            val y = tutorialScreen.height - dpToPx(176)
            tutorialScreen.findViewById<ClipView>(R.id.clipView).setCircleClipRegion(Point(x, y.toInt()), dpToPx(120).toInt())
            tutorialScreen.findViewById<ClipView>(R.id.clipView).invalidate()

        } else if (index == 2) {
            tutorialScreen.findViewById<TextView>(R.id.titleLabel).text = source.getString(R.string.tutorial_screen_3_title)
            tutorialScreen.findViewById<TextView>(R.id.subtitleLabel).text = source.getString(R.string.tutorial_screen_3_subtitle)

            // Next is hidden here, so in this code the move off this screen comes from
            // onActivationModeChanged or a direct showNextScreen call.
            tutorialScreen.findViewById<Button>(R.id.nextButton).visibility = View.INVISIBLE

            // Circle centred 40dp in from the right edge and 156dp down from the top, with a 65dp
            // radius; tapping it hides the overlay.
            val x = getScreenSize().x - dpToPx(40)
            val y = dpToPx(156)
            tutorialScreen.findViewById<ClipView>(R.id.clipView).clearClipRegions()
            tutorialScreen.findViewById<ClipView>(R.id.clipView).setCircleClipRegion(Point(x.toInt(), y.toInt()), dpToPx(65).toInt())
            tutorialScreen.findViewById<ClipView>(R.id.clipView).invalidate()
            tutorialScreen.findViewById<ClipView>(R.id.clipView).setHideOnTapEnabled(true)

        } else if (index == 3) {
            // A tap on the previous screen may have hidden the overlay, so each later step sets it
            // visible again.
            tutorialScreen.visibility = View.VISIBLE

            tutorialScreen.findViewById<TextView>(R.id.titleLabel).text = source.getString(R.string.tutorial_screen_4_title)
            tutorialScreen.findViewById<TextView>(R.id.subtitleLabel).text = source.getString(R.string.tutorial_screen_4_subtitle)

            // Same circle as step 2, redrawn after clearing, with Next hidden and tap-to-hide
            // still on.
            val x = getScreenSize().x - dpToPx(40)
            val y = dpToPx(156)
            tutorialScreen.findViewById<ClipView>(R.id.clipView).clearClipRegions()
            tutorialScreen.findViewById<ClipView>(R.id.clipView).setCircleClipRegion(Point(x.toInt(), y.toInt()), dpToPx(65).toInt())
            tutorialScreen.findViewById<Button>(R.id.nextButton).visibility = View.INVISIBLE

            tutorialScreen.findViewById<ClipView>(R.id.clipView).invalidate()
            tutorialScreen.findViewById<ClipView>(R.id.clipView).setHideOnTapEnabled(true)

        } else if (index == 4) {
            tutorialScreen.visibility = View.VISIBLE

            tutorialScreen.findViewById<TextView>(R.id.titleLabel).text = source.getString(R.string.tutorial_screen_5_title)
            tutorialScreen.findViewById<TextView>(R.id.subtitleLabel).text = source.getString(R.string.tutorial_screen_5_subtitle)

            // Same centre and radius as step 1; this is the step where waitingForTheTestAlert is
            // true, and onTutorialAlertRaised moves on from it.
            val x = getScreenSize().x / 2
            val y = tutorialScreen.height - dpToPx(176)
            tutorialScreen.findViewById<ClipView>(R.id.clipView).clearClipRegions()
            tutorialScreen.findViewById<ClipView>(R.id.clipView).setCircleClipRegion(Point(x, y.toInt()), dpToPx(120).toInt())
            tutorialScreen.findViewById<Button>(R.id.nextButton).visibility = View.INVISIBLE

            tutorialScreen.findViewById<ClipView>(R.id.clipView).invalidate()
            tutorialScreen.findViewById<ClipView>(R.id.clipView).setHideOnTapEnabled(true)

        } else if (index == 5) {
            tutorialScreen.visibility = View.VISIBLE

            // Steps 5 to 8 use the red card in place of the centre view, with Next and the
            // ClipView hidden and tap-to-hide off.
            tutorialScreen.findViewById<ConstraintLayout>(R.id.redView).visibility = View.VISIBLE
            tutorialScreen.findViewById<TextView>(R.id.redTitle).text = source.getString(R.string.tutorial_screen_6_title)
            // The subtitle changes with whether TutorialManager reports any emergency contacts.
            if (TutorialManager.hasEmergencyContacts()) {
                tutorialScreen.findViewById<TextView>(R.id.redSubtitle).text = source.getString(R.string.tutorial_screen_6_subtitle)

            } else {
                tutorialScreen.findViewById<TextView>(R.id.redSubtitle).text = source.getString(R.string.tutorial_screen_6_subtitle_no_emergency_contacts)
            }
            tutorialScreen.findViewById<ImageView>(R.id.redIcon).setImageDrawable(source.getDrawable(R.drawable.ic_tutorial_screen_6_icon))

            // The red-card steps use a three-page indicator, with pages 0, 1 and 2 on steps 5, 6
            // and 7.
            tutorialScreen.findViewById<PagerView>(R.id.pagesIndicator).setTotalPages(3)
            tutorialScreen.findViewById<PagerView>(R.id.pagesIndicator).setCurrentPage(0)

            tutorialScreen.findViewById<ConstraintLayout>(R.id.centerView).visibility = View.INVISIBLE
            tutorialScreen.findViewById<Button>(R.id.nextButton).visibility = View.INVISIBLE
            tutorialScreen.findViewById<ClipView>(R.id.clipView).visibility = View.INVISIBLE
            tutorialScreen.findViewById<ClipView>(R.id.clipView).setHideOnTapEnabled(false)

        } else if (index == 6) {
            tutorialScreen.visibility = View.VISIBLE

            tutorialScreen.findViewById<ConstraintLayout>(R.id.redView).visibility = View.VISIBLE
            tutorialScreen.findViewById<TextView>(R.id.redTitle).text = source.getString(R.string.tutorial_screen_7_title)
            tutorialScreen.findViewById<TextView>(R.id.redSubtitle).text = source.getString(R.string.tutorial_screen_7_subtitle)
            tutorialScreen.findViewById<ImageView>(R.id.redIcon).setImageDrawable(source.getDrawable(R.drawable.ic_tutorial_screen_7_icon))

            tutorialScreen.findViewById<PagerView>(R.id.pagesIndicator).setTotalPages(3)
            tutorialScreen.findViewById<PagerView>(R.id.pagesIndicator).setCurrentPage(1)

            tutorialScreen.findViewById<ConstraintLayout>(R.id.centerView).visibility = View.INVISIBLE
            tutorialScreen.findViewById<Button>(R.id.nextButton).visibility = View.INVISIBLE
            tutorialScreen.findViewById<ClipView>(R.id.clipView).visibility = View.INVISIBLE
            tutorialScreen.findViewById<ClipView>(R.id.clipView).setHideOnTapEnabled(false)

        } else if (index == 7) {
            tutorialScreen.visibility = View.VISIBLE

            tutorialScreen.findViewById<ConstraintLayout>(R.id.redView).visibility = View.VISIBLE
            tutorialScreen.findViewById<TextView>(R.id.redTitle).text = source.getString(R.string.tutorial_screen_8_title)
            tutorialScreen.findViewById<TextView>(R.id.redSubtitle).text = source.getString(R.string.tutorial_screen_8_subtitle)
            tutorialScreen.findViewById<ImageView>(R.id.redIcon).setImageDrawable(source.getDrawable(R.drawable.ic_tutorial_screen_8_icon))

            tutorialScreen.findViewById<PagerView>(R.id.pagesIndicator).setTotalPages(3)
            tutorialScreen.findViewById<PagerView>(R.id.pagesIndicator).setCurrentPage(2)

            tutorialScreen.findViewById<ConstraintLayout>(R.id.centerView).visibility = View.INVISIBLE
            tutorialScreen.findViewById<Button>(R.id.nextButton).visibility = View.INVISIBLE
            tutorialScreen.findViewById<ClipView>(R.id.clipView).visibility = View.INVISIBLE
            tutorialScreen.findViewById<ClipView>(R.id.clipView).setHideOnTapEnabled(false)

        } else if (index == 8) {
            tutorialScreen.visibility = View.VISIBLE

            tutorialScreen.findViewById<ConstraintLayout>(R.id.redView).visibility = View.VISIBLE
            tutorialScreen.findViewById<TextView>(R.id.redTitle).text = source.getString(R.string.tutorial_screen_9_title)
            tutorialScreen.findViewById<TextView>(R.id.redSubtitle).text = source.getString(R.string.tutorial_screen_9_subtitle)
            tutorialScreen.findViewById<ImageView>(R.id.redIcon).setImageDrawable(source.getDrawable(R.drawable.ic_tutorial_screen_9_icon))

            // Step 8 hides the indicator while still setting it to the last page.
            tutorialScreen.findViewById<PagerView>(R.id.pagesIndicator).visibility = View.INVISIBLE
            tutorialScreen.findViewById<PagerView>(R.id.pagesIndicator).setTotalPages(3)
            tutorialScreen.findViewById<PagerView>(R.id.pagesIndicator).setCurrentPage(2)

            tutorialScreen.findViewById<ConstraintLayout>(R.id.centerView).visibility = View.INVISIBLE
            tutorialScreen.findViewById<Button>(R.id.nextButton).visibility = View.INVISIBLE
            tutorialScreen.findViewById<ClipView>(R.id.clipView).visibility = View.INVISIBLE
            tutorialScreen.findViewById<ClipView>(R.id.clipView).setHideOnTapEnabled(false)

        } else if (index == 9) {
            // The red card is hidden by the shared reset above, and the centre view returns with
            // Next relabelled as close and the help-site button shown.
            tutorialScreen.visibility = View.VISIBLE

            tutorialScreen.findViewById<TextView>(R.id.titleLabel).text = source.getString(R.string.tutorial_screen_10_title)
            tutorialScreen.findViewById<TextView>(R.id.subtitleLabel).text = source.getString(R.string.tutorial_screen_10_subtitle)

            tutorialScreen.findViewById<ConstraintLayout>(R.id.centerView).visibility = View.VISIBLE
            tutorialScreen.findViewById<Button>(R.id.nextButton).visibility = View.VISIBLE
            tutorialScreen.findViewById<Button>(R.id.nextButton).text = source.getString(R.string.close)
            // The ClipView is redrawn but stays invisible as step 8 left it, so this screen has no
            // hole.
            tutorialScreen.findViewById<ClipView>(R.id.clipView).invalidate()
            tutorialScreen.findViewById<Button>(R.id.visitHelpSiteButton).visibility = View.VISIBLE

        } else if (index == 10) {
            tutorialScreen.visibility = View.VISIBLE

            tutorialScreen.findViewById<TextView>(R.id.titleLabel).text = source.getString(R.string.tutorial_screen_11_title)
            tutorialScreen.findViewById<TextView>(R.id.subtitleLabel).visibility = View.GONE

            // Circle 50dp in from the right and 66dp above the bottom, 80dp radius; a tap hides
            // the overlay, and the `init` handler also calls skipTutorial because index is 10.
            val x = getScreenSize().x - dpToPx(50)
            val y = tutorialScreen.height - dpToPx(66)
            tutorialScreen.findViewById<Button>(R.id.nextButton).visibility = View.INVISIBLE
            tutorialScreen.findViewById<ClipView>(R.id.clipView).visibility = View.VISIBLE
            tutorialScreen.findViewById<ClipView>(R.id.clipView).clearClipRegions()
            tutorialScreen.findViewById<ClipView>(R.id.clipView).setCircleClipRegion(Point(x.toInt(), y.toInt()), dpToPx(80).toInt())
            tutorialScreen.findViewById<ClipView>(R.id.clipView).invalidate()
            tutorialScreen.findViewById<ClipView>(R.id.clipView).setHideOnTapEnabled(true)

            // Skip is hidden on this last screen, so tapping the circle or a further advance is
            // what ends the tutorial.
            tutorialScreen.findViewById<TextView>(R.id.skipButton).visibility = View.INVISIBLE

        } else if (index == 11) {
            // Advancing past step 10 ends the tutorial the same way a skip does.
            skipTutorial()
        } else {
            TODO("not implemented")
        }
    }

    /**
     * Resets the manager's tutorial state, sets index back to 0 and shows the opening screen
     * again; `init` must already have run.
     */
    fun resetTutorial() {
        TutorialManager.resetTutorial()
        this.index = 0
        showFirstScreen()
    }

    /**
     * Hands completion to TutorialManager and hides the overlay; `index` is left as it was.
     */
    fun skipTutorial() {
        TutorialManager.skipTutorial()
        tutorialScreen.visibility = View.INVISIBLE
    }

    /**
     * Hides the overlay and opens the support URL from the session settings in WebViewActivity,
     * launched from the bound activity; `index` is unchanged.
     */
    fun visitHelpSite() {
        tutorialScreen.visibility = View.INVISIBLE
        WebViewActivity.startActivity(Session.getInstance().settingsData.supportUrl,this.source!!)
    }

    /**
     * True only while step 4 is shown, the step that waits for a test alert before
     * onTutorialAlertRaised advances it.
     */
    val waitingForTheTestAlert: Boolean
        get() = this.index == 4
}
