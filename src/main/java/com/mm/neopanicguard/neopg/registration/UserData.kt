/*
 * Holds what a user enters during registration as mutable nullable strings and two acceptance
 * flags, plus a nested emergency contact that can report whether it is complete; @JvmField exposes
 * these as plain fields to Java callers.
 */
package com.mm.neopanicguard.neopg.registration

class UserData {
    @JvmField var firstName: String? = ""
    @JvmField var lastName: String? = ""
    @JvmField var countryName: String? = ""
    @JvmField var countryNameCode: String? = ""
    @JvmField var code: String? = ""
    @JvmField var phone: String? = ""
    @JvmField var dateOfBirth: String? = ""
    @JvmField var isTermsAccepted: Boolean = false
    @JvmField var isContentReceiveAccepted: Boolean = false
    @JvmField var email: String? = ""
    @JvmField var password: String? = ""
    @JvmField var couponCode: String? = ""
    @JvmField var pin: String? = ""
    var emergencyContact = EmergencyContact()

    /**
     * Its fields start as null, whereas the outer string fields start as empty strings.
     */
    class EmergencyContact {
        @JvmField var firstName: String? = null
        @JvmField var lastName: String? = null
        @JvmField var countryCode: String? = null
        @JvmField var phoneNumber: String? = null

        // Returns true only when all four fields are non-null and non-empty; for example, a
        // lastName of "" makes it false.
        fun isFilled(): Boolean {
            return listOf(firstName, lastName, countryCode, phoneNumber).all { !it.isNullOrEmpty() }
        }
    }

    /**
     * Each string field is printed in quotes, so a null field prints as 'null'; couponCode, pin
     * and emergencyContact are not included.
     */
    override fun toString(): String {
        return "UserData{" +
                "firstName='" + firstName + '\''.toString() +
                ", lastName='" + lastName + '\''.toString() +
                ", countryName='" + countryName + '\''.toString() +
                ", countryNameCode='" + countryNameCode + '\''.toString() +
                ", code='" + code + '\''.toString() +
                ", phone='" + phone + '\''.toString() +
                ", dateOfBirth='" + dateOfBirth + '\''.toString() +
                ", email='" + email + '\''.toString() +
                ", password='" + password + '\''.toString() +
                ", isTermsAccepted=" + isTermsAccepted +
                ", isContentReceiveAccepted=" + isContentReceiveAccepted +
                '}'.toString()
    }
}
