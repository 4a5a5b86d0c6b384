/*
 * Collects the first registration step's input (phone number with country code, date of birth,
 * password and its confirmation, and the terms and promotional-content checkboxes), checks it and
 * sends it for registration. Tapping Next runs validate(), which writes the values into the shared
 * RegistrationManager user data only when every check passes. Those same user data are then handed
 * to performRegistration, and success moves on to the payment plans. The date of birth field opens
 * a date picker dialog whose result comes back through onDateSet. Links in the terms text are
 * rewired so that two anchor targets open URLs taken from the session's registration settings.
 */
package com.mm.neopanicguard.neopg.newregistration

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Html
import android.text.InputType
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.DatePicker
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatEditText
import androidx.fragment.app.FragmentActivity
import com.hbb20.CountryCodePicker
import com.mm.neopanicguard.neopg.R
import com.mm.neopanicguard.neopg.cache.Session
import com.mm.neopanicguard.neopg.newregistration.views.RegistrationTextInputView
import com.mm.neopanicguard.neopg.registration.fragment.userdata.DatePickerFragment
import com.mm.neopanicguard.neopg.registration.interfaces.OnDateSetListener
import com.mm.neopanicguard.neopg.registration.validator.PasswordValidator
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * The first registration step.
 */
class RegisterStep1Fragment : BaseRegistrationFragment(), OnDateSetListener {

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?,
  ) = inflater.inflate(R.layout.fragment_register_step_1, container, false)

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    // Hyperlink support for terms of use.

    val termsTextView = requireView().findViewById<TextView>(R.id.termsTextView)
    val s: String = getString(R.string.agree_safer)
    // Turns the HTML string into styled text whose links are handled by makeLinkClickable, so they
    // do not open their raw href.
    setTextViewHTML(termsTextView, s)

    requireView().findViewById<AppCompatCheckBox>(R.id.cbPromoContent).text =
      getString(R.string.promo_content, resources.getString(R.string.app_name))

    requireView().findViewById<Button>(R.id.buttonNext).setOnClickListener {
      // validate() shows its own alert on failure, so a false result just leaves the user on this
      // screen with nothing sent.
      if (validate()) {
        // The progress indicator is hidden again on both the success and the error path, so it
        // never stays on screen after a reply.
        registrationHelper.showProgress()
        RegistrationManager_.getInstance_(activity).performRegistration(
          object : RegistrationManager.Callback {
            override fun onSuccess() {
              registrationHelper.hideProgress()
              registrationHelper.replaceFragment(PaymentPlansFragment.newInstance())
            }

            override fun onError(error: String) {
              registrationHelper.hideProgress()
              registrationHelper.presentAlert(error)
            }
          },
          RegistrationManager_.getInstance_(activity).userData
        )
      }
    }

    requireView().findViewById<Button>(R.id.buttonBack).setOnClickListener { activity!!.finish() }

    // Phone number has to be numeric only.
    requireView().findViewById<RegistrationTextInputView>(R.id.phoneNumberView)
      .findViewById<AppCompatEditText>(R.id.editText).inputType = InputType.TYPE_CLASS_NUMBER

    val dobView = requireView().findViewById<RegistrationTextInputView>(R.id.dobView)
    dobView.findViewById<AppCompatEditText>(R.id.editText).isFocusableInTouchMode = false
    // This placeholder text is treated by validate() as an empty date of birth until a real date
    // is picked.
    dobView.findViewById<AppCompatEditText>(R.id.editText).setText("-- / -- / ----")
    // Typing is blocked by the focus setting above, so this click listener is the only way to
    // enter a date.
    dobView.findViewById<AppCompatEditText>(R.id.editText).setOnClickListener { showDatePicker(activity!!) }
  }

  /**
   * Checks fields in a fixed order and stops at the first failure with one alert: phone, date of
   * birth, password rules, password match, terms checkbox. User data are written only after all
   * checks pass, so a failed attempt leaves earlier stored values unchanged.
   */
  fun validate(): Boolean {
    val phoneNumberView = requireView().findViewById<RegistrationTextInputView>(R.id.phoneNumberView)
    val dobView = requireView().findViewById<RegistrationTextInputView>(R.id.dobView)
    val passwordView = requireView().findViewById<RegistrationTextInputView>(R.id.passwordView)
    val confirmPasswordView = requireView().findViewById<RegistrationTextInputView>(R.id.confirmPasswordView)

    val phoneNumberEditText = phoneNumberView.findViewById<AppCompatEditText>(R.id.editText)
    val dobEditText = dobView.findViewById<AppCompatEditText>(R.id.editText)
    val passwordEditText = passwordView.findViewById<AppCompatEditText>(R.id.editText)
    val confirmPasswordEditText = confirmPasswordView.findViewById<AppCompatEditText>(R.id.editText)

    if (phoneNumberEditText.text!!.isEmpty()) {
      registrationHelper.presentAlert("Phone number can't be empty")
      return false
    }

    // An untouched field still holds the placeholder, so it counts as empty here just like blank
    // text.
    if (dobEditText.text!!.isEmpty() || dobEditText.text!!.toString() == "-- / -- / ----") {
      registrationHelper.presentAlert("Date of birth can't be empty")
      return false
    }

    val passwordValidator = PasswordValidator(activity!!.resources)
    if (!passwordValidator.isValid(passwordEditText.text.toString())) {
      registrationHelper.presentAlert(passwordValidator.errorMessage)
      return false
    }

    val password = passwordEditText.text.toString()
    val confirmPassword = confirmPasswordEditText.text.toString()
    if (password != confirmPassword) {
      registrationHelper.presentAlert("The passwords doesn't match")
      return false
    }

    if (!requireView().findViewById<AppCompatCheckBox>(R.id.cbTerms).isChecked) {
      registrationHelper.presentAlert("You have to agree to the terms and conditions")
      return false
    }

    // Save user data.
    val userData =
      RegistrationManager_.getInstance_(activity!!).userData
    // Only the selected country code is stored here; the number itself goes into phone separately.
    userData.code = phoneNumberView.findViewById<CountryCodePicker>(R.id.ccp).selectedCountryCode
    userData.dateOfBirth = dobEditText.text.toString()
    userData.password = passwordEditText.text.toString()
    userData.phone = phoneNumberEditText.text.toString()
    userData.isContentReceiveAccepted =
      requireView().findViewById<AppCompatCheckBox>(R.id.cbPromoContent).isChecked

    return true
  }

  private fun showDatePicker(context: Context) {
    val datePickerFragment = DatePickerFragment()
    datePickerFragment.setListener(this)

    // With any other kind of context the picker is not shown and the tap has no effect.
    if (context is FragmentActivity) {
      datePickerFragment.show(context.supportFragmentManager, "datePicker")
    }
  }

  override fun onDateSet(
    view: DatePicker,
    year: Int,
    month: Int,
    dayOfMonth: Int,
  ) {
    val dateFormat = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())
    val date = Calendar.getInstance(Locale.getDefault())
    // Sets year, month and day together; DatePicker and Calendar both count months from zero.
    // Picking 5 March 1990 gives month 2, formatted below as "05/03/1990" in dd/MM/yyyy.
    date[year, month] = dayOfMonth

    requireView().findViewById<RegistrationTextInputView>(R.id.dobView)
      .findViewById<AppCompatEditText>(R.id.editText)?.let {
        it.isEnabled = true
        it.setText(dateFormat.format(date.time))
      }
  }

  override fun onDismiss() {}

  companion object {
    @JvmStatic
    fun newInstance() = RegisterStep1Fragment()
  }

  /**
   * If no installed app can open the URL, the exception is printed and the tap does nothing else.
   */
  fun openUrl(
    url: String,
  ) {
    try {
      startActivity(Intent(Intent.ACTION_VIEW).apply {
        data = Uri.parse(url)
      })
    } catch (e: ActivityNotFoundException) {
      e.printStackTrace()
    }
  }

  /**
   * Puts a ClickableSpan over the same range and with the same flags as the given URLSpan, then
   * drops the URLSpan. Only the "#privacy_policy" and "#terms_and_conditions" targets do anything
   * when tapped; any other href is ignored.
   */
  protected fun makeLinkClickable(
    strBuilder: SpannableStringBuilder,
    span: URLSpan,
  ) {
    val start = strBuilder.getSpanStart(span)
    val end = strBuilder.getSpanEnd(span)
    val flags = strBuilder.getSpanFlags(span)
    strBuilder.setSpan(
      object : ClickableSpan() {
        override fun onClick(view: View) {
          span.url?.let { url ->
            when (url) {
              "#privacy_policy" -> {
                openUrl(Session.getInstance().registrationSettings!!.privacyUrl)
              }

              "#terms_and_conditions" -> {
                openUrl(Session.getInstance().registrationSettings!!.termsUrl)
              }
            }
          }
        }
      }, start, end, flags
    )
    // Without this removal both spans would cover the text, and the original would still respond
    // to taps with its raw href.
    strBuilder.removeSpan(span)
  }

  protected fun setTextViewHTML(
    text: TextView,
    html: String,
  ) {
    val sequence = Html.fromHtml(html)
    val strBuilder = SpannableStringBuilder(sequence)
    // The span list is read once before the loop, so replacing spans during the loop does not
    // change what is visited.
    val urls = strBuilder.getSpans(0, sequence.length, URLSpan::class.java)
    for (span in urls) {
      makeLinkClickable(strBuilder, span)
    }
    text.text = strBuilder
    // Spans only get taps once this movement method is set; without it the links would show but
    // never react.
    text.movementMethod = LinkMovementMethod.getInstance()
  }

}
