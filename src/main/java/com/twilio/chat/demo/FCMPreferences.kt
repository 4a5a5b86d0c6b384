package com.twilio.chat.demo

/**
 * Keys of the push-token registration: the preference telling whether the token reached the chat
 * client, and the local broadcast sent when the registration ends.
 */
object FCMPreferences {
    const val SENT_TOKEN_TO_SERVER = "sentTokenToServer"
    const val REGISTRATION_COMPLETE = "registrationComplete"
}
