/*
 * Receives SMS Retriever broadcasts and takes the five characters that follow the text
 * "verification code is: " from a successfully retrieved message. It rebroadcasts them in-process
 * under SmsReadBroadcastReceiver.SMS_CODE_ACTION with the extra "code".
 */
package com.mm.neopanicguard.neopg.registrationv2.sms

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status
import com.mm.neopanicguard.neopg.registrationv2.SmsReadBroadcastReceiver

class SMSBroadcastReceiver  : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent) {
        if (SmsRetriever.SMS_RETRIEVED_ACTION == intent.action) {
            val extras = intent.extras
            // The cast requires a Status in the extras; if the status is missing, the cast fails.
            val status = extras?.get(SmsRetriever.EXTRA_STATUS) as Status

            // Status codes other than SUCCESS, such as a timeout, are ignored.
            when (status.statusCode) {
                CommonStatusCodes.SUCCESS -> {
                    val message = extras.get(SmsRetriever.EXTRA_SMS_MESSAGE) as? String
                    if (message != null) {
                        var intValue = message.indexOf("verification code is: ")
                        if (intValue >= 0) {
                            // 22 is the length of the marker text, so the index moves to the first
                            // character after it. For a message ending "code is: 48213", the
                            // substring yields "48213", and the message needs at least five
                            // characters after the marker.
                            intValue += 22
                            val messageFromMessage = message.substring(intValue, intValue + 5)

                            val smsIntent = Intent(SmsReadBroadcastReceiver.SMS_CODE_ACTION)
                            smsIntent.putExtra("code", messageFromMessage)
                            // LocalBroadcastManager delivers only to receivers registered inside
                            // this app's process.
                            LocalBroadcastManager.getInstance(context!!).sendBroadcast(smsIntent)
                        }
                    }
                }
            }
        }
    }
}
