/*
 * Gives each forgotten-credential kind the int code used in arguments and requests.
 */
package com.mm.neopanicguard.neopg.registrationv2.login.fragments

enum class ForgottenType (val value: Int) {
    Email(1),
    Password(2),
    Pin(3);

    companion object {
        /**
         * Throws NoSuchElementException for codes other than 1 to 3.
         */
        fun fromInt(value: Int) = values().first { it.value == value }
    }

}
