package com.twilio.chat.demo.utils

import com.twilio.chat.ChatClient

// Calls the SDK's private crash hook through reflection.
fun ChatClient.simulateCrash(where: Where){

    // Throws NoSuchMethodException if the SDK declares no simulateCrash(int).
    val method = ChatClient::class.java.getDeclaredMethod("simulateCrash", Int::class.java)
    method.isAccessible = true
    method.invoke(this, where.value)
}
