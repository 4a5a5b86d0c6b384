/*
 * Collects the email, password and password confirmation for one registration step, then passes a
 * filled UserData to the next-fragment listener. onCreateView builds two validator composers
 * before inflating the layout. onViewCreated wires the views in a fixed order: findViews must run
 * first because every later setup step dereferences the fields it assigns. Each text field
 * validates itself on focus loss or on a keyboard next/done action, shows a pass or fail hint, and
 * moves focus onward; processEmail and processPassConfirmation cache the last accepted values. The
 * terms text is HTML whose anchor links are replaced by spans that open URLs from the session's
 * registration settings.
 */
package com.mm.neopanicguard.neopg.registration.fragment.emailconfirm

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.Html
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.TextView

import com.mm.neopanicguard.neopg.R
import com.mm.neopanicguard.neopg.cache.Session
import com.mm.neopanicguard.neopg.newregistration.RegistrationManager_
import com.mm.neopanicguard.neopg.registration.UserData
import com.mm.neopanicguard.neopg.registration.fragment.BaseRegistryFragment
import com.mm.neopanicguard.neopg.registration.fragment.RegistryField
import com.mm.neopanicguard.neopg.registration.fragment.vehicle.HelpDialog
import com.mm.neopanicguard.neopg.registration.validator.EmailValidator
import com.mm.neopanicguard.neopg.registration.validator.NonEmptyValidator
import com.mm.neopanicguard.neopg.registration.validator.PasswordValidator
import com.mm.neopanicguard.neopg.registration.validator.ValidatorsComposer

/**
 * The view fields stay null until findViews runs in onViewCreated, and every handler uses !! on
 * them, so no handler may fire before that.
 */
class EmailConfirmFragment : BaseRegistryFragment() {

    private var btnConfirm: Button? = null
    private var etEmail: EditText? = null
    private var etSetPassword: EditText? = null
    private var etConfirmPassword: EditText? = null
    private var passwordLayout: PasswordLayout? = null
    private var chTerms: CheckBox? = null
    private var cbPromoContent: CheckBox? = null

    /**
     * Assigned in onCreateView, so any validation call made before the view is created throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var emailComposer: ValidatorsComposer<String?>
    private lateinit var passwordComposer: ValidatorsComposer<String?>

    /**
     * Last values accepted by processEmail and processPassConfirmation; email is reset to empty
     * when email validation fails, and setEmailView writes a non-empty value back into the field
     * when the view is rebuilt.
     */
    private var email = ""
    private var password = ""

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Each composer pairs a non-empty check with a format check; the email composer serves
        // processEmail and the confirm path, and the password composer serves both password
        // fields.
        emailComposer = ValidatorsComposer<String?>(
            arrayOf(
                NonEmptyValidator(resources),
                EmailValidator(inflater.context)
            )
        )
        passwordComposer = ValidatorsComposer<String?>(
            arrayOf(
                NonEmptyValidator(resources),
                PasswordValidator(inflater.context.resources)
            )
        )
        return inflater.inflate(R.layout.fragment_email_confirm, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // findViews comes first because setTvHelp, the field setups and the terms listener all use
        // the views it looks up.
        findViews(view)
        setTvHelp()
        setEmailView(view)
        setPasswordView()
        setConfirmPasswordView()
        setTermSwitcherListener()
    }

    /**
     * Tapping the password hint opens a HelpDialog positioned from that hint view, centred
     * horizontally and dismissed by an outside touch.
     */
    private fun setTvHelp() {
        val tvValidationHint = passwordLayout!!.findViewById<TextView>(R.id.tvValidationHint)
        tvValidationHint.setOnClickListener { v ->
            val context = v.context
            val helpDialog = HelpDialog(context)
                .setLayoutResourceId(R.layout.layout_tip_help_horizontal)
                .setBackgroundColor(context.resources.getColor(R.color.white))
                .setLocationByAttachedView(tvValidationHint)
                .setGravity(Gravity.CENTER_HORIZONTAL)
                .setTouchOutsideDismiss(true)
                .setMatchParent(false)
                .setMarginLeftAndRight(24, 24)
                .setOutsideColor(context.resources.getColor(R.color.outside_color_trans))
            // The hint text is a literal string here, not a string resource.
            helpDialog.setHintString("Password should contain a minimum of 10 characters including 1 special character (eg. &@*), 1 number and 1 Uppercase character.")
            helpDialog.show()
        }
    }

    /**
     * Initializing views, using library R.id for other libraries.
     *
     * @param view the inflated view
     */
    private fun findViews(view: View) {
        // passwordLayout must be found before etSetPassword and etConfirmPassword, because both
        // are looked up inside it.
        passwordLayout = view.findViewById(R.id.passwordLayout)

        btnConfirm = view.findViewById(R.id.btnConfirm)
        // The button is always enabled; gating happens inside confirmAndGoNextFragment.
        btnConfirm!!.isEnabled = true
        btnConfirm!!.setOnClickListener { confirmAndGoNextFragment() }
        etSetPassword = passwordLayout!!.findViewById(R.id.etSetPassword)
        etConfirmPassword = passwordLayout!!.findViewById(R.id.etConfirmPassword)
        // The checkboxes are resolved through com.mm.safer.R ids, which is the other library the
        // doc comment refers to.
        chTerms = view.findViewById(com.mm.safer.R.id.cbTerms)
        cbPromoContent = view.findViewById(com.mm.safer.R.id.cbPromoContent)
    }

    /**
     * Rechecks everything from the raw field text rather than the cached email and password, so a
     * field edited after its hint passed is still validated. If any check fails, it returns
     * without updating any hint.
     */
    private fun confirmAndGoNextFragment() {
        if (!isAllDataValid()) {
            return
        }

        if (
            passwordComposer.isValid(etSetPassword!!.text.toString()) &&
            passwordComposer.isValid(etConfirmPassword!!.text.toString()) &&
            etConfirmPassword!!.text.toString() == etSetPassword!!.text.toString() &&
            emailComposer.isValid(etEmail!!.text.toString().trim())
        ) {
            password = etSetPassword!!.text.toString()
            email = etEmail!!.text.toString().trim()
            val userData = UserData()
            userData.email = email
            userData.password = password
            with(userData) {
                // Hard-coded true is consistent because isAllDataValid already required chTerms to
                // be checked.
                isTermsAccepted = true
                isContentReceiveAccepted = cbPromoContent!!.isChecked
                nextFragmentListener.onCompletingFragment(this)
            }
        }
    }

    /**
     * Initializing email field and set up it`s values
     *
     * @param view is inflated parent view
     */
    private fun setEmailView(view: View) {
        // The field's inner EditText and hint use generic ids (etField, tvValidationHint), so the
        // lookups are scoped to registryField rather than the whole view.
        val registryField: RegistryField = view.findViewById(R.id.rfEmail)
        etEmail = registryField.findViewById(R.id.etField)
        val tvValidationHint = registryField.findViewById<TextView>(R.id.tvValidationHint)
        if (0 != email.length) {
            etEmail!!.setText(email)
        }

        requestFocusTo(etEmail)

        // Done validates and consumes the action by returning true; any other action returns false
        // so the keyboard's default handling still runs.
        etEmail!!.setOnEditorActionListener { _: TextView?, actionId: Int, _: KeyEvent? ->
            val text = etEmail!!.text
            when (actionId) {
                EditorInfo.IME_ACTION_DONE -> {
                    processEmail(tvValidationHint, text)
                    return@setOnEditorActionListener true
                }
                else -> return@setOnEditorActionListener false
            }
        }
        // Validating on focus loss as well means leaving the field by tapping elsewhere still
        // updates the hint.
        registryField.setFocusLostListener {
            val text = etEmail!!.text
            processEmail(tvValidationHint, text)
        }
    }

    private fun setPasswordView() {
        passwordLayout!!.setPassFocusLostListener {
            val text = etSetPassword!!.text
            processPassword(text)
        }
        // Next and Done both validate and return true, which consumes the action, so focus moves
        // only through switchFocus after a pass.
        etSetPassword!!.setOnEditorActionListener { _: TextView?, actionId: Int, _: KeyEvent? ->
            val text = etSetPassword!!.text
            when (actionId) {
                EditorInfo.IME_ACTION_NEXT -> {
                    processPassword(text)
                    return@setOnEditorActionListener true
                }
                EditorInfo.IME_ACTION_DONE -> {
                    processPassword(text)
                    return@setOnEditorActionListener true
                }
                else -> return@setOnEditorActionListener false
            }
        }
    }

    private fun setConfirmPasswordView() {
        passwordLayout!!.setPassConfirmFocusLostListener {
            val text = etConfirmPassword!!.text
            processPassConfirmation(text)
        }
        etConfirmPassword!!.setOnEditorActionListener { _: TextView?, actionId: Int, _: KeyEvent? ->
            val text = etConfirmPassword!!.text
            when (actionId) {
                EditorInfo.IME_ACTION_NEXT -> {
                    processPassConfirmation(text)
                    return@setOnEditorActionListener true
                }
                EditorInfo.IME_ACTION_DONE -> {
                    processPassConfirmation(text)
                    return@setOnEditorActionListener true
                }
                else -> return@setOnEditorActionListener false
            }
        }
    }

    /**
     * @param tvValidationHint the field for showing hints
     * @param email            the email
     */
    private fun processEmail(tvValidationHint: TextView, email: Editable?) {
        val filteredEmail = email.toString().replace(" ", "")
        if (email != null && emailComposer.isValid(filteredEmail)) {
            setValidationHint(tvValidationHint, R.string.valid_email, true)
            // Focus moves to the password field only while terms are unchecked, as decided in
            // switchFocus.
            switchFocus(etSetPassword)
            this.email = filteredEmail
        } else {
            // Clearing the cache on failure keeps a stale valid address from being restored into
            // the field later.
            this.email = ""
            setValidationHint(tvValidationHint, emailComposer.errorMessage, false)
        }
    }

    /**
     * @param password the new password
     */
    private fun processPassword(password: Editable?) {
        val tvSetPasswordValidate =
            passwordLayout!!.findViewById<TextView>(R.id.tvSetPasswordValidate)
        // A null Editable leaves the hint unchanged; this handler does not cache the password.
        if (password != null) {
            if (!passwordComposer.isValid(password.toString())) {
                setValidationHint(tvSetPasswordValidate, passwordComposer.errorMessage, false)
            } else {
                setValidationHint(
                    tvSetPasswordValidate,
                    getString(R.string.password_field_valid),
                    true
                )
                switchFocus(etConfirmPassword)
            }
        }
    }

    /**
     * It`s own by password confirmation software view. Process and send a tip that password are not matches
     *
     * @param password is editable field of user`s input. And used for tip field
     */
    private fun processPassConfirmation(password: Editable?) {
        // Runs the format check first, so a malformed confirmation shows the validator's message
        // rather than a mismatch.
        val tvConfirmPasswordValidate =
            passwordLayout!!.findViewById<TextView>(R.id.tvConfirmPasswordValidate)
        if (password != null) {
            if (!passwordComposer.isValid(password.toString())) {
                setValidationHint(tvConfirmPasswordValidate, passwordComposer.errorMessage, false)
            } else {

                //detect that password are equal or not to show tip in red or green
                val isPasswordEqual = passwordLayout!!.isPasswordsMatch
                if (!isPasswordEqual) {
                    setValidationHint(
                        tvConfirmPasswordValidate,
                        getString(R.string.password_field_error_match),
                        false
                    )
                } else {
                    setValidationHint(
                        tvConfirmPasswordValidate,
                        getString(R.string.password_field_valid),
                        true
                    )
                    // The password is cached only here, after the confirmation both passes
                    // validation and matches.
                    this.password = password.toString()
                    // This is the last text field, so the keyboard is hidden instead of moving
                    // focus.
                    hideKeyboard(passwordLayout!!.findViewById(R.id.etConfirmPassword))
                }
            }
        }
    }

    private fun setTermSwitcherListener() {
        chTerms!!.setOnCheckedChangeListener { _: CompoundButton?, isChecked: Boolean ->
            if (isChecked) {
                switchFocus(cbPromoContent)
            }
            // Refreshes the confirmation hint when the terms box is toggled while that field still
            // holds focus, a case the focus-lost listener does not cover.
            if (etConfirmPassword!!.hasFocus()) {
                processPassConfirmation(etConfirmPassword!!.text)
            }
        }

        // view is non-null here because this runs from onViewCreated.
        val textTerms = view!!.findViewById<TextView>(R.id.textTerms)
        val baseTextToLinkify = getString(R.string.agree_safer)
        setTextViewHTML(textTerms, baseTextToLinkify)

        // The promo label is formatted with the company name from the RegistrationManager_
        // instance.
        val promoContentMessage = getString(R.string.promo_content,
            RegistrationManager_.getInstance_(context).arcCompanyName)

        cbPromoContent!!.text = promoContentMessage
    }

    /**
     * Only the terms checkbox decides this; field contents are checked separately in
     * confirmAndGoNextFragment.
     */
    private fun isAllDataValid(): Boolean {
        return chTerms!!.isChecked
    }

    /**
     * With terms checked it calls confirmButtonEnable and leaves focus where it is; otherwise it
     * focuses the given view, which must be non-null.
     */
    private fun switchFocus(focusedView: View?) {
        if (isAllDataValid()) {
            confirmButtonEnable()
        } else {
            focusedView!!.requestFocus()
        }
    }

    /**
     * Swaps one URLSpan for a ClickableSpan over the same range with the same flags. The href
     * "#terms_and_conditions" opens termsUrl, "#privacy_policy" opens privacyUrl, and any other
     * href does nothing. registrationSettings must be non-null when the link is tapped.
     */
    protected fun makeLinkClickable(
        strBuilder: SpannableStringBuilder,
        span: URLSpan
    ) {
        val start = strBuilder.getSpanStart(span)
        val end = strBuilder.getSpanEnd(span)
        val flags = strBuilder.getSpanFlags(span)
        val clickable: ClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                span.url?.let { url ->
                    when(url) {
                        "#terms_and_conditions" -> openUrl(Session.getInstance().registrationSettings!!.termsUrl)
                        "#privacy_policy" -> openUrl(Session.getInstance().registrationSettings!!.privacyUrl)
                    }
                }
            }
        }
        strBuilder.setSpan(clickable, start, end, flags)
        // Removing the URLSpan keeps its own click handling from acting on the "#..." href
        // alongside the new span.
        strBuilder.removeSpan(span)
    }

    protected fun setTextViewHTML(text: TextView, html: String) {
        // The HTML link tags become URLSpans, which the loop below replaces one by one.
        val sequence = Html.fromHtml(html)
        val strBuilder = SpannableStringBuilder(sequence)
        // getSpans returns an array, so removing spans inside the loop does not disturb the
        // iteration.
        val urls =
            strBuilder.getSpans(0, sequence.length, URLSpan::class.java)
        for (span in urls) {
            makeLinkClickable(strBuilder, span)
        }
        text.text = strBuilder
        // LinkMovementMethod is what routes taps on the text to the ClickableSpans.
        text.movementMethod = LinkMovementMethod.getInstance()
    }

    /**
     * If no app can open the URL, the ActivityNotFoundException is printed and the user sees
     * nothing.
     */
    fun openUrl(url: String) {
        try {
            val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            startActivity(browserIntent)
        } catch (ex: ActivityNotFoundException) {
            ex.printStackTrace()
        }
    }

    private fun confirmButtonEnable() {}
    companion object {
        const val TAG = "EmailConfirmFragment"
    }
}
