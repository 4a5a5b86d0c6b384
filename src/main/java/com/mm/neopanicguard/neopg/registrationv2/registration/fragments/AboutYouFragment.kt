/*
 * Collects the user's first name, last name, email and terms acceptance, and renders the terms
 * text with in-app links. Submitting runs validate, then asks the registration manager to check
 * the email. Only on success are the four values copied into the manager's user data and the
 * fragment handed to removeFragment. Both callback branches switch to the UI thread before
 * touching views or the progress indicator. The terms text is parsed as HTML, and each link is
 * rewired so its href selects a URL from the session's registration settings.
 */
package com.mm.neopanicguard.neopg.registrationv2.registration.fragments

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Html
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import com.mm.neopanicguard.neopg.R
import com.mm.neopanicguard.neopg.cache.Session
import com.mm.neopanicguard.neopg.newregistration.RegistrationManager
import com.mm.neopanicguard.neopg.newregistration.RegistrationManager_
import com.mm.neopanicguard.neopg.util.EmailValidation
import kotlin.jvm.JvmStatic

class AboutYouFragment : BaseRegistrationFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?
    {
        return inflater.inflate(R.layout.fragment_about_you_reg, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<Button>(R.id.buttonSubmit).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Local checks run first, so no email request is made until every field passes.
                if (validate()) {
                    registrationHelper.showProgress()

                    val manager = RegistrationManager_.getInstance_(context)
                    manager.performEmailValidation(
                        requireView().findViewById<EditText>(R.id.editTextEmailAddress).text.toString(),
                        object : RegistrationManager.Callback {

                            override fun onSuccess() {
                                // The callback can arrive off the main thread, so view and
                                // progress updates are posted to the UI thread through the
                                // activity.
                                activity?.runOnUiThread(object : Runnable {
                                    override fun run() {
                                        registrationHelper.hideProgress()

                                        val manager = RegistrationManager_.getInstance_(context)
                                        // Values are read again from the views here, so any edits
                                        // made while the request was running are what gets stored.
                                        manager.userData.firstName = requireView().findViewById<EditText>(R.id.editTextFirstName).text.toString()
                                        manager.userData.lastName = requireView().findViewById<EditText>(R.id.editTextLastName).text.toString()
                                        manager.userData.email = requireView().findViewById<EditText>(R.id.editTextEmailAddress).text.toString()
                                        manager.userData.isTermsAccepted = requireView().findViewById<AppCompatCheckBox>(R.id.cbTerms).isChecked
                                        registrationHelper.removeFragment(this@AboutYouFragment)
                                    }
                                })
                            }

                            override fun onError(error: String?) {
                                activity?.runOnUiThread(object : Runnable {
                                    override fun run() {
                                        registrationHelper.hideProgress()

                                        // A null error only hides the progress indicator and shows
                                        // no alert.
                                        if (error != null)
                                            registrationHelper.presentAlert(error)
                                    }
                                })
                            }
                        })
                }
            }
        })

        var tv = requireView().findViewById<TextView>(R.id.termsTextView)
        val string = getString(R.string.reg_agree_t_and_c_android)
        setTextViewHTML(tv,string)

        view.findViewById<Button>(R.id.buttonBack).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                registrationHelper.onBack(this@AboutYouFragment)
            }
        })
    }


    /**
     * Replaces one URLSpan with a ClickableSpan that keeps the same start, end and flags. The href
     * is used only as a key. "#terms_and_conditions" opens the session's termsUrl,
     * "#privacy_policy" opens privacyUrl, and any other href does nothing when tapped.
     */
    protected fun makeLinkClickable(strBuilder: SpannableStringBuilder, span: URLSpan) {
        val start = strBuilder.getSpanStart(span)
        val end = strBuilder.getSpanEnd(span)
        val flags = strBuilder.getSpanFlags(span)
        val clickable: ClickableSpan = object : ClickableSpan() {
            override fun onClick(view: View) {
                val url = span.getURL()
                when (url) {
                    "#terms_and_conditions" -> {
                        var url: String = Session.getInstance().getRegistrationSettings()!!.termsUrl
                        openUrl(url)
                    }
                    "#privacy_policy" -> {
                        val url: String = Session.getInstance().getRegistrationSettings()!!.privacyUrl
                        openUrl(url)
                    }
                }
            }
        }
        strBuilder.setSpan(clickable, start, end, flags)
        // Removing the original span leaves the new one as the only link on that range, so the
        // anchor href itself is never opened as a URL.
        strBuilder.removeSpan(span)
    }

    /**
     * ActivityNotFoundException, thrown when no installed app handles the view intent, is only
     * logged, so the tap has no visible effect.
     */
    fun openUrl(url: String) {
        try {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (ex: ActivityNotFoundException) {
            ex.printStackTrace()
        }
    }

    /**
     * Links are collected over the whole parsed text and each is rewired by makeLinkClickable.
     * LinkMovementMethod is needed for the TextView to pass taps on to the clickable spans.
     */
    protected fun setTextViewHTML(text: TextView, html: String) {
        val sequence = Html.fromHtml(html)
        val strBuilder = SpannableStringBuilder(sequence)
        val urls = strBuilder.getSpans(0, sequence.length, URLSpan::class.java)
        for (span in urls) {
            makeLinkClickable(strBuilder, span)
        }
        text.text = strBuilder
        text.movementMethod = LinkMovementMethod.getInstance()
    }

    /**
     * Checks stop at the first failure, in this order: terms checkbox (shown as an alert), first
     * name, last name, then email format. Each failing field is flashed through playRed. For
     * example, an unticked box with empty names shows only the terms alert.
     */
    fun validate(): Boolean {

        if(!requireView().findViewById<AppCompatCheckBox>(R.id.cbTerms).isChecked)
        {
                registrationHelper.presentAlert("You have to accept Terms & Conditions")
            return false
        }

        if (requireView().findViewById<EditText>(R.id.editTextFirstName).text == null || requireView().findViewById<EditText>(R.id.editTextFirstName)!!.text.length == 0) {
            registrationHelper.playRed(requireView().findViewById(R.id.editTextFirstName))
            return false
        }

        if (requireView().findViewById<EditText>(R.id.editTextLastName)!!.text == null || requireView().findViewById<EditText>(R.id.editTextLastName)!!.text.length == 0) {
            registrationHelper.playRed(requireView().findViewById(R.id.editTextLastName))
            return false
        }

        // Only the email's format is checked here. Whether the address is accepted is decided by
        // performEmailValidation on submit.
        if (requireView().findViewById<EditText>(R.id.editTextEmailAddress)!!.text == null || !EmailValidation.isValidEmail(requireView().findViewById<EditText>(
            R.id.editTextEmailAddress)!!.text)) {
            registrationHelper.playRed(requireView().findViewById(R.id.editTextEmailAddress))
            return false
        }

        return true
    }

    companion object {
        @JvmStatic
        fun newInstance() = AboutYouFragment()

    }

}
