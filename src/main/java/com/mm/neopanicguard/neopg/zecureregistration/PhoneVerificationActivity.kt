/*
 * Asks for a phone number and moves on to code entry. The send button opens
 * VerificationCodeInputActivity without passing the entered number.
 */
package com.mm.neopanicguard.neopg.zecureregistration

import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.widget.Button
import androidx.appcompat.widget.AppCompatEditText
import com.mm.neopanicguard.neopg.R
import com.mm.neopanicguard.neopg.newregistration.views.RegistrationTextInputView

class PhoneVerificationActivity : BaseRegistrationActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_phone_verification)
        findViewById<Button>(R.id.buttonSendVerification).setOnClickListener {
            startActivity(Intent(this, VerificationCodeInputActivity::class.java))
        }
        // Reaches into the custom RegistrationTextInputView for its inner EditText by id, so that
        // view's layout must keep an editText child. TYPE_CLASS_NUMBER brings up a numeric
        // keyboard.
        findViewById<RegistrationTextInputView>(R.id.registrationTextInputView).findViewById<AppCompatEditText>(R.id.editText).inputType = InputType.TYPE_CLASS_NUMBER
    }
}
