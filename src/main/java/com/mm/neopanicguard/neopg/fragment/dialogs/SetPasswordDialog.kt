/*
 * Lets the user enter and confirm a new password while the first field is graded live against four
 * rules: at least 10 characters, an uppercase letter, a non-word symbol and a digit. The text
 * watcher passes each edit to countCriterias, turns the met count into a colour for the validator
 * bar through determineColor, and fades in the rule message through showError. Once the dialog is
 * shown, the positive button's click handler is replaced. It calls onPasswordSet and closes only
 * when the first field is non-empty and equals the confirmation. The host activity must implement
 * SetPasswordListener.
 */
package com.mm.neopanicguard.neopg.fragment.dialogs

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment

import com.mm.neopanicguard.neopg.R
import com.mm.neopanicguard.neopg.cache.Session

import java.util.regex.Pattern

class SetPasswordDialog : DialogFragment() {

    /**
     * matches() tests the whole string, so each pattern is wrapped in .* to find the character
     * anywhere. \W is any character other than a letter, digit or underscore, so a space or "!"
     * counts as special but "_" does not.
     */
    private val uppercasePattern = Pattern.compile(".*[A-Z].*")
    private val specialSymbolPattern = Pattern.compile(".*\\W.*")
    private val oneDigitPattern = Pattern.compile("(.*\\d.*)")

    private var etPassword : EditText? = null
    private var etPasswordConfirm : EditText? = null
    private var passValidatorView : View? = null
    private var textViewError : TextView? = null
    lateinit var colors : Array<Int>

    private lateinit var listener : SetPasswordListener

    /**
     * Runs after every edit of the first field and recomputes the grade from the full text, so
     * deletions lower the bar colour as well.
     */
    private val eWatcher = object : TextWatcher{
        override fun afterTextChanged(s: Editable?) {
            val passwordStr = s.toString()
            //checks password validity
            val (passValidCriteria, errMsg) = countCriterias(passwordStr)
            val color = determineColor(passValidCriteria)
            passValidatorView?.setBackgroundColor(color)
            // With all four rules met the message is empty, so nothing new is shown and any
            // earlier message keeps fading.
            if(errMsg.isNotEmpty()) showError(errMsg)
        }
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        colors = arrayOf(ContextCompat.getColor(context, R.color.arrow_red))
        // Throws ClassCastException if the host activity does not implement SetPasswordListener.
        listener = context as SetPasswordListener
    }

    private fun initView() : View{
        val inflater = LayoutInflater.from(activity?.applicationContext)
        val dlog = inflater.inflate(R.layout.fragment_update_password, null)
        etPassword = dlog.findViewById(com.mm.safer.R.id.etPassword)
        etPasswordConfirm = dlog.findViewById(com.mm.safer.R.id.etPasswordConfirm)

        // Only the first field is watched, so typing in the confirmation field never changes the
        // bar or the message.
        etPassword?.addTextChangedListener(eWatcher)

        passValidatorView = dlog.findViewById(R.id.passwordValidatorView)
        textViewError = dlog.findViewById(com.mm.safer.R.id.textViewError)
        return dlog
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val messageId = R.string.update_password
        val message = resources.getString(messageId)

        val builder = AlertDialog.Builder(activity).setMessage(message).setCancelable(false)
                .setView(initView())
                .setPositiveButton(resources.getString(R.string.yes)) { _, _ ->
                    val pass = etPassword?.text
                    val readyToUpdate = pass != null && pass.isNotEmpty()
                    val passConfirm = etPasswordConfirm?.text
                    if(::listener.isInitialized) {
                        if(readyToUpdate && pass.toString() == passConfirm.toString()) {
                            listener.onPasswordSet(pass.toString())
                            dialog?.dismiss()
                        }
                    }
                }
                .setNegativeButton(resources.getString(R.string.no)) { _, _ ->
                    dialog?.dismiss()
                }

        val alert = builder.create()
        alert.setOnShowListener {
            // validate on the positive button so the dialog stays open on invalid input
            alert.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
                // These lookups search the dialog's own view tree, which contains the custom view
                // inflated by initView.
                val pass = alert.findViewById<EditText>(R.id.etPassword)?.text
                val readyToUpdate = pass != null && pass.isNotEmpty()
                val passConfirm = alert.findViewById<EditText>(R.id.etPasswordConfirm)?.text
                // Emptiness is checked before equality. With an empty first field and a non-empty
                // confirmation, the user sees "Empty password" rather than the mismatch message.
                if(::listener.isInitialized && readyToUpdate && pass.toString() == passConfirm.toString()) {
                    listener.onPasswordSet(pass.toString())
                    dialog?.dismiss()
                }
                else if(!readyToUpdate) showError("Empty password")
                else if (pass.toString() != passConfirm.toString()) showError(
                    "Passwords don't match")
            }
        }
        return alert
    }

    fun showError(msg : String){
        textViewError?.apply {
            // Setting alpha back to 1 before starting the 3000 ms fade to 0 restarts the fade on
            // every call, and the new text replaces whatever was showing.
            alpha = 1f
            text = msg
            val animator = animate().alpha(0f)
            animator.duration = 3000
        }
    }

    /**
     * Returns how many of the four rules the password meets, plus a message listing the failed
     * ones. For "abc", every rule fails: the count is 0 and the message names all four. For
     * "Secret123!", which has 10 characters, "S", "!" and digits, the count is 4 and the message
     * is empty.
     */
    fun countCriterias(password: String): Pair<Int, String> {
        var criteriaMetCounter = 0
        var errMsg = "Password should contain: "
        if(password.length >= 10) criteriaMetCounter += 1
        else errMsg += "a minimum of 10 characters, "
        if(isMatch(password, uppercasePattern)) criteriaMetCounter += 1
        else errMsg += "1 Uppercase character, "
        if(isMatch(password, specialSymbolPattern)) criteriaMetCounter += 1
        else errMsg += "1 special character, "
        if(isMatch(password, oneDigitPattern)) criteriaMetCounter += 1
        else errMsg += "1 number, "

        // This line is reached only when at least one ", "-terminated clause was appended, so
        // cutting the last two characters always removes that trailing comma and space.
        errMsg = if(criteriaMetCounter == 4) "" else errMsg.substring(0, errMsg.length - 2)

        return Pair(criteriaMetCounter, errMsg)
    }

    private fun isMatch(password: String, pattern: Pattern) : Boolean = pattern.matcher(password).matches()

    /**
     * Maps a count of 0 to 4 to colours ranging from red up to the fully met colour, and any other
     * count falls back to red. The !! means a null Session.context throws NullPointerException
     * here.
     */
    fun determineColor(criteriaCounter: Int) : Int {
        val color = when (criteriaCounter) {
            0 -> ContextCompat.getColor(Session.context!!, R.color.arrow_red)
            1 -> ContextCompat.getColor(Session.context!!, R.color.mbg)
            2 -> ContextCompat.getColor(Session.context!!, R.color.two_criteria)
            3 -> ContextCompat.getColor(Session.context!!, R.color.three_criteria)
            4 -> ContextCompat.getColor(Session.context!!, R.color.bluetooth_settings_header_connected)
            else -> ContextCompat.getColor(Session.context!!, R.color.arrow_red)
        }
        return color
    }
}
