/*
 * Pulls a five-character code from incoming SMS whose sender starts with a fixed prefix and whose
 * body contains the verification phrase. The code goes out as the "code" extra of a
 * LocalBroadcastManager intent with action SMS_CODE_ACTION, so only receivers registered in this
 * app's process get it.
 */
package com.mm.neopanicguard.neopg.registrationv2

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.telephony.SmsMessage

import androidx.localbroadcastmanager.content.LocalBroadcastManager

/**
 * Reads the verification code from incoming SMS and passes it on via a local broadcast.
 */
class SmsReadBroadcastReceiver : BroadcastReceiver() {

    companion object {
        @JvmStatic
        var SMS_CODE_ACTION = "sms_code_action"
            private set
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        if (!intent!!.action.equals("android.provider.Telephony.SMS_RECEIVED")) {
            return
        }
        val extras = intent.extras ?: return

        try {
            // Each entry is one raw PDU byte array; a failed cast or parse is caught below and
            // stops the loop.
            val pdus = extras.get("pdus") as Array<*>
            val count = pdus.size
            val smsMessage = arrayOfNulls<SmsMessage>(count)

            for (i in 0 until count) {
                val str = pdus[i] as ByteArray

                smsMessage[i] = SmsMessage.createFromPdu(str)
                val message = smsMessage[i] ?: continue
                val address = message.originatingAddress!!
                val messageBody = message.messageBody!!
                if (!address.startsWith("Kev")) {
                    continue // not our message
                }
                val indexOf = messageBody.indexOf("verification code is:")
                if (indexOf < 0) continue
                // the code is the last five characters of the message
                val substring = messageBody.substring(messageBody.length - 5)
                // For example, a body ending "is: 48213" yields "48213", wherever the phrase
                // appears.
                val codeIntent = Intent(SMS_CODE_ACTION).also { it.putExtra("code", substring) }
                LocalBroadcastManager.getInstance(context!!).sendBroadcast(codeIntent)
            }
        } catch (e: Exception) {
        }
    }
}
