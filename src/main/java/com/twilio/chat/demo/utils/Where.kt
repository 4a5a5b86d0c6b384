package com.twilio.chat.demo.utils

/**
 * Where ChatClient.simulateCrash makes the chat SDK crash; value is the code the SDK's hook takes.
 */
enum class Where(val value: Int)
