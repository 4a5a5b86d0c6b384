/*
 * Registers the device for push delivery by fetching the Firebase instance token and handing it to
 * the session's chat client through setFCMToken. The default shared preferences then record under
 * SENT_TOKEN_TO_SERVER whether that succeeded. A local broadcast afterwards tells listeners to
 * read that flag.
 */
package com.twilio.chat.demo.services

import android.app.IntentService
import android.content.Intent
import android.content.SharedPreferences
import android.preference.PreferenceManager

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.google.firebase.iid.FirebaseInstanceId
import com.mm.neopanicguard.neopg.cache.Session
import com.twilio.chat.demo.FCMPreferences

import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.error
import org.jetbrains.anko.info

@Suppress("DEPRECATION")
class RegistrationIntentService : IntentService("RegistrationIntentService"), AnkoLogger {

    init {
        info { "Started" }
    }

    override fun onHandleIntent(intent: Intent?) {

        info { "onHandleIntent" }

        var sharedPreferences: SharedPreferences?
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this)

        var token: String

        try {
            val instanceID = FirebaseInstanceId.getInstance()
            // A null token makes !! throw, and the catch turns that into a false flag, just as it
            // does for any other failure in this block.
            token = instanceID.token!!
            info { "FCM Registration Token: $token" }

            val basicChatClient = Session.unwrappedContext.basicClient
            basicChatClient.setFCMToken(token)
            sharedPreferences.edit().putBoolean(FCMPreferences.SENT_TOKEN_TO_SERVER, true).apply()
        } catch (e: Exception) {
            error { "Failed to complete token refresh: $e" }
            sharedPreferences.edit().putBoolean(FCMPreferences.SENT_TOKEN_TO_SERVER, false).apply()
        }

        // Notify UI that registration has completed.
        val registrationComplete = Intent(FCMPreferences.REGISTRATION_COMPLETE)
        // This broadcast is sent after success and failure alike and carries only its action, with
        // no extras.
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete)

    }

    companion object {

        private val TOPICS = arrayOf("global")
    }
}
