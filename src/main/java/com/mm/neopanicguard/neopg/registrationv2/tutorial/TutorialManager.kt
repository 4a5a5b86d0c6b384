/*
 * Stores tutorial progress in the "default" shared preferences as a login counter and a completed
 * flag. The tutorial counts as completed after two logins or after an explicit skip. It also
 * reports whether remote config enables the "ec" feature.
 */
package com.mm.neopanicguard.neopg.registrationv2.tutorial

import android.content.Context
import com.mm.neopanicguard.neopg.RemoteConfig_
import com.mm.neopanicguard.neopg.cache.Session

object TutorialManager {
    /**
     * Read once, on first use of the object, so Session.context must already be set by then.
     */
    private val prefs = Session.context.getSharedPreferences("default", Context.MODE_PRIVATE)

    fun increaseLoginCounter() {
        // The read and write are separate steps, and apply writes asynchronously.
        val counter = prefs.getInt("login_counter", 0) + 1
        prefs.edit()
            .putInt("login_counter", counter)
            .apply()
    }

    fun getLoginCounter(): Int {
        return prefs.getInt("login_counter", 0)
    }

    private fun resetLoginCounter() {
        prefs.edit()
            .putInt("login_counter", 0)
            .apply()
    }

    /**
     * For example, a counter of 2 makes this true even while the stored flag is false.
     */
    val tutorialCompleted: Boolean get() {
        return getLoginCounter() >= 2 ||
                prefs.getBoolean("tutorial_completed", false)
    }

    /**
     * Clears both conditions, so tutorialCompleted becomes false until two more logins or a skip.
     */
    fun resetTutorial() {
        resetLoginCounter()
        prefs.edit()
            .putBoolean("tutorial_completed", false)
            .apply()
    }
    fun skipTutorial() {
        prefs.edit()
            .putBoolean("tutorial_completed", true)
            .apply()
    }
    fun hasEmergencyContacts() : Boolean {
        val config = RemoteConfig_.getInstance_(Session.context)
        return config.hasFeature("ec")
    }

}
