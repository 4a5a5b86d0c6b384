/*
 * Handles each upload request on IntentService's worker thread. It checks the action extra, reads
 * the channel and content URI from the extras, and opens the URI through the content resolver. It
 * then passes the stream and its MIME type to the channel's sendMessage, and the callback logs the
 * outcome.
 */
package com.twilio.chat.demo.services

import android.app.IntentService
import android.content.Intent
import android.net.Uri

import com.twilio.chat.CallbackListener
import com.twilio.chat.Channel
import com.twilio.chat.ErrorInfo
import com.twilio.chat.Message

import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.error
import org.jetbrains.anko.info

/**
 * Uploads a picked file to a channel as a media message, off the main thread.
 */
@Suppress("DEPRECATION")
class MediaService : IntentService("MediaService"), AnkoLogger {

    companion object {
        const val EXTRA_ACTION = "com.twilio.chat.demo.services.MediaService.ACTION"
        const val EXTRA_ACTION_UPLOAD = "com.twilio.chat.demo.services.MediaService.ACTION_UPLOAD"
        const val EXTRA_CHANNEL = "com.twilio.chat.demo.services.MediaService.CHANNEL"
        const val EXTRA_MEDIA_URI = "com.twilio.chat.demo.services.MediaService.MEDIA_URI"
    }

    override fun onHandleIntent(intent: Intent?) {
        // An intent without the upload action, or a null one, is dropped silently; past this line
        // intent is known to be non-null.
        if (intent?.getStringExtra(EXTRA_ACTION) != EXTRA_ACTION_UPLOAD) return
        val channel = intent.getParcelableExtra<Channel>(EXTRA_CHANNEL) ?: return
        val uri = Uri.parse(intent.getStringExtra(EXTRA_MEDIA_URI))
        // A null stream ends the request with nothing sent.
        val stream = contentResolver.openInputStream(uri) ?: return
        channel.messages.sendMessage(
                Message.options().withMedia(stream, contentResolver.getType(uri)),
                object : CallbackListener<Message>() {
                    override fun onSuccess(message: Message) {
                        info { "Media uploaded: $uri" }
                    }

                    override fun onError(errorInfo: ErrorInfo?) {
                        error { "Media upload failed: $errorInfo" }
                    }
                })
    }
}
