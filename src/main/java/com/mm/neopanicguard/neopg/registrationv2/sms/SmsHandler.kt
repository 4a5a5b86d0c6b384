package com.mm.neopanicguard.neopg.registrationv2.sms

import android.content.Context
import com.google.android.gms.auth.api.phone.SmsRetriever

object SmsHandler {

    fun start(context: Context) {
        // Get an instance of SmsRetrieverClient, used to start listening for a matching
        // SMS message.
        val client = SmsRetriever.getClient(context)
        // Outcomes are only printed; the message itself arrives as an SMS_RETRIEVED_ACTION
        // broadcast.
        val task = client.startSmsRetriever()
        task.addOnSuccessListener {
            System.out.print(it)
        }
        task.addOnFailureListener {
            System.out.print(it)
        }
    }

}
