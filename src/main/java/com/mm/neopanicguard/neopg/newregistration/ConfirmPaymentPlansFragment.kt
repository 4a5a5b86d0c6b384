/*
 * Shows the summary of the payment plan chosen during registration and takes payment for it. On
 * view creation it reads the selected plan from RegistrationManager_, fills the period,
 * single/family, recurring and total labels, and writes any stored discount into that same plan
 * object's price. It then builds a Google Pay client whose readiness check can hide the Google Pay
 * button. Confirm requires the terms checkbox, then either finishes a zero-price registration
 * through performPaymentInner or moves on to card entry. The Google Pay button opens the payment
 * sheet, and a successful result is turned into a Stripe payment method before moving to
 * ConfirmFragment.
 */
package com.mm.neopanicguard.neopg.newregistration

import android.app.Activity.RESULT_CANCELED
import android.app.Activity.RESULT_OK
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
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.gms.wallet.AutoResolveHelper
import com.google.android.gms.wallet.IsReadyToPayRequest
import com.google.android.gms.wallet.PaymentData
import com.google.android.gms.wallet.PaymentDataRequest
import com.google.android.gms.wallet.PaymentsClient
import com.google.android.gms.wallet.Wallet
import com.google.android.gms.wallet.WalletConstants
import com.mm.neopanicguard.neopg.R
import com.mm.neopanicguard.neopg.registrationv2.registration.fragments.CardDetailsFragment
import com.mm.neopanicguard.neopg.cache.Session
import com.mm.neopanicguard.neopg.objects.registration.RegistrationSettingsResponse
import com.stripe.android.ApiResultCallback
import com.stripe.android.GooglePayConfig
import com.stripe.android.PaymentConfiguration
import com.stripe.android.Stripe
import com.stripe.android.model.PaymentMethod
import com.stripe.android.model.PaymentMethodCreateParams
import org.json.JSONArray
import org.json.JSONObject

class ConfirmPaymentPlansFragment : BaseRegistrationFragment() {

    /**
     * Stays null until onViewCreated assigns it inside the plan block, just before isReadyToPay
     * runs. The Google Pay click handler dereferences it with !!, so it has to be set by the time
     * that button is tapped.
     */
    var paymentsClient: PaymentsClient? = null
    /**
     * Passed to AutoResolveHelper.resolveTask and matched again in onActivityResult, so both
     * places must use this same value.
     */
    private val LOAD_PAYMENT_DATA_REQUEST_CODE = 53

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_register_confirm_payment_plans, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val btnApplyCode: Button = requireView().findViewById(R.id.applyCodeButton)
        btnApplyCode.visibility = View.VISIBLE

        // This object is shared through the RegistrationManager_ singleton. The price written to
        // it below is what the confirm handler and createPaymentDataRequest read later.
        val plan: RegistrationSettingsResponse.PaymentPlan = RegistrationManager_.getInstance_(activity!!).selectedPaymentPlan
        plan?.let {
            // The price starts again from fullPrice on every visit, so a discount is never applied
            // on top of one already applied. Without this, reopening the screen after applying a
            // code would compound the discount.
            plan.price = plan.fullPrice
            val monthlyYearly: String
            var displayedPlan: String

            // Period codes 1, 2 and 3 map to month, quarter and year. Any other value leaves both
            // strings empty, so the labels read with a blank period.
            when (it.period) {
                1 -> {
                    monthlyYearly = "Monthly"
                    displayedPlan = "month"
                }
                2 -> {
                    monthlyYearly = "Quarterly"
                    displayedPlan = "quarter"
                }
                3 -> {
                    monthlyYearly = "Yearly"
                    displayedPlan = "year"
                }
                else -> {
                    monthlyYearly = ""
                    displayedPlan = ""
                }
            }

            val singleFamilyLabel: TextView = requireView().findViewById(R.id.singleFamilyLabel)

            // Two or more members shows "Family"; one or zero shows "Single User".
            val family = plan.numberOfMembers > 1

            singleFamilyLabel.text = if (family) "Family" else "Single User"

            // The label is only checked for null here; the text shown is built from the app name
            // and the period word, not from the label.
            plan.label?.let {
                val monthlyYearlyLabel: TextView = requireView().findViewById(R.id.monthlyYearlyLabel)
                monthlyYearlyLabel.text = getString(R.string.app_name) + " " + monthlyYearly + " Subscription"
            }

            // These labels are set before the discount is applied, so they always show the
            // undiscounted price. The one-time text prints the raw Double, while the recurring
            // text uses two decimals: currencyCode "USD" and price 9.5 give "USD9.50 recurring
            // every month until cancelled".
            if (plan.subscriptionType == RegistrationSettingsResponse.SubscriptionType.onetime) {
                val priceRecurringLabel: TextView = requireView().findViewById(R.id.priceRecurringLabel)
                priceRecurringLabel.text = "One time payment ${plan.currencyCode}${plan.price}"
            } else {
                val priceRecurringLabel: TextView = requireView().findViewById(R.id.priceRecurringLabel)
                priceRecurringLabel.text = "${plan.currencyCode}${String.format("%.2f", plan.price)} recurring every $displayedPlan until cancelled"
            }

            val manager = RegistrationManager_.getInstance_(context)

            // A non-null discountNumber means a code was applied. A fixed currency amount takes
            // precedence over a percentage, and discountAmountPercents must be non-null when there
            // is no amount. Example: price 10.0 with amount 15 gives -5, clamped to 0.0. Price
            // 20.0 with 25 percent gives 20 * 75 / 100 = 15.0.
            if(manager.discountNumber != null){
                if(manager.discountAmountCurrency != null){
                    val discountVal = plan.price - manager.discountAmountCurrency!!
                    plan.price = if(discountVal < 0) 0.0 else discountVal
                } else{
                    plan.price = plan.price * (100 - manager.discountAmountPercents!!) / 100
                }
            }

            // Unlike the labels above, the total shows the price after the discount.
            val totalLabel: TextView = requireView().findViewById(R.id.totalLabel)
            totalLabel.text = "${plan.currencyCode}${String.format("%.2f", plan.price)}"

            // The client is created only when a plan was selected. isReadyToPay needs it, so it
            // must be called after this assignment.
            paymentsClient = Wallet.getPaymentsClient(requireActivity(), Wallet.WalletOptions.Builder().setEnvironment(WalletConstants.ENVIRONMENT_TEST).build())
            isReadyToPay()
        }

        val termsTextView: TextView = requireView().findViewById(R.id.termsTextView)
        // Anchor links in this HTML string are turned into in-app handlers by setTextViewHTML.
        setTextViewHTML(termsTextView, getString(R.string.agree_safer))

        requireView().findViewById<ImageButton>(R.id.buttonGooglePay).setOnClickListener {
            // Stripe's configuration is initialised before createPaymentDataRequest runs, because
            // that method builds GooglePayConfig, which reads this configuration. The sheet's
            // outcome comes back under LOAD_PAYMENT_DATA_REQUEST_CODE.
            PaymentConfiguration.init(requireActivity(), getString(R.string.stripe_key))
            val task = paymentsClient!!.loadPaymentData(createPaymentDataRequest())
            AutoResolveHelper.resolveTask(task, requireActivity(), LOAD_PAYMENT_DATA_REQUEST_CODE)
        }

        requireView().findViewById<Button>(R.id.buttonBack).setOnClickListener {
            registrationHelper!!.replaceFragment(PaymentPlansFragment.newInstance())
        }

        requireView().findViewById<Button>(R.id.buttonConfirm).setOnClickListener {
            val cbTerms: AppCompatCheckBox = requireView().findViewById(R.id.cbTerms)

            if(!cbTerms.isChecked){
                registrationHelper!!.presentAlert("You have to agree to the terms and conditions")
            } else{
                // This is an exact comparison with 0.0. It is reached by a free plan, by the clamp
                // above, or by a 100 percent discount (price * 0 / 100). Such plans skip card
                // entry entirely.
                if(RegistrationManager_.getInstance_(context).selectedPaymentPlan.price == 0.0){
                    registrationHelper!!.showProgress()
                    // The progress indicator is shown first and hidden in both callbacks. A
                    // success adds ConfirmFragment on top of this screen, while the Google Pay
                    // path replaces this screen instead.
                    RegistrationManager_.getInstance_(context).performPaymentInner("token", object: RegistrationManager.Callback {
                        override fun onSuccess() {
                            registrationHelper!!.hideProgress()
                            registrationHelper!!.addFragment(ConfirmFragment.newInstance())
                        }
                        override fun onError(error: String?) {
                            registrationHelper!!.hideProgress()
                            // A null error hides the progress indicator without showing any alert.
                            error?.let { it1 ->
                                registrationHelper!!.presentAlert(it1)
                            }
                        }
                    })
                } else{
                    // Any non-zero price, including a partly discounted one, goes to card entry.
                    registrationHelper!!.replaceFragment(CardDetailsFragment.newInstance())
                }

            }
        }

        // This is the same button made visible at the top of this method. ApplyCodeFragment is
        // added on top of this screen rather than replacing it.
        val applyCodeButton = view.findViewById<Button>(R.id.applyCodeButton)
        applyCodeButton?.setOnClickListener {
            registrationHelper?.addFragment(ApplyCodeFragment.newInstance())
        }
    }

    /**
     * If no app can handle the URL, the exception is only printed and the user sees nothing.
     */
    fun openUrl(url: String) {
        val openUrlIntent = Intent(Intent.ACTION_VIEW)
        openUrlIntent.data = Uri.parse(url)
        try {
            startActivity(openUrlIntent)
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
        }
    }

    /**
     * Copies the URLSpan's start, end and flags onto a new ClickableSpan, then removes the
     * original. This way only this handler runs when the link is tapped. Only the two fragment
     * hrefs below do anything, and both need Session's registrationSettings to be loaded.
     */
    protected fun makeLinkClickable(strBuilder: SpannableStringBuilder, span: URLSpan) {
        val start = strBuilder.getSpanStart(span)
        val end = strBuilder.getSpanEnd(span)
        val flags = strBuilder.getSpanFlags(span)
        strBuilder.setSpan(object : ClickableSpan() {
            override fun onClick(view: View) {
                val url = span.url
                if (url != null) {
                    when(url){
                        "#terms_and_conditions" -> {
                            openUrl(Session.getInstance().registrationSettings!!.termsUrl)
                        }

                        "#privacy_policy" -> {
                            openUrl(Session.getInstance().registrationSettings!!.privacyUrl)
                        }
                    }
                }
            }
        }, start, end, flags)
        strBuilder.removeSpan(span)
    }

    protected fun setTextViewHTML(text: TextView, html: String) {
        val sequence = Html.fromHtml(html)
        val strBuilder = SpannableStringBuilder(sequence)
        // Collects every URLSpan over the whole text, and each one is then replaced by
        // makeLinkClickable.
        val urls = strBuilder.getSpans(0, sequence.length, URLSpan::class.java)
        for (span in urls) {
            makeLinkClickable(strBuilder, span)
        }
        text.text = strBuilder
        // Without LinkMovementMethod the TextView does not pass taps to the ClickableSpans.
        text.movementMethod = LinkMovementMethod.getInstance()
    }

    /**
     * Hides the "or" text and the Google Pay button only when the task fails. The Boolean result
     * of a successful task is not checked.
     */
    private fun isReadyToPay() {
        val task = paymentsClient!!.isReadyToPay(createIsReadyToPayRequest())
        task.addOnCompleteListener(object : OnCompleteListener<Boolean?> {
            override fun onComplete(task: Task<Boolean?>) {
                try {
                    val result = task.isSuccessful
                    if (!result) {
                        val btnGooglePay: TextView = requireView().findViewById(R.id.textViewOr)
                        btnGooglePay.visibility = View.GONE
                        val imBtnGooglePay: ImageButton = requireView().findViewById(R.id.buttonGooglePay)
                        imBtnGooglePay.visibility = View.GONE
                    }
                } catch (exception: ApiException) {
                    // Do nothing in the exception case
                }
            }
        })
    }

    /**
     * Keep these auth methods and card networks the same as the card parameters in
     * createPaymentDataRequest.
     */
    private fun createIsReadyToPayRequest(): IsReadyToPayRequest {
        return IsReadyToPayRequest.fromJson(JSONObject()
                .put("allowedAuthMethods", JSONArray()
                        .put("PAN_ONLY")
                        .put("CRYPTOGRAM_3DS"))
                .put("allowedCardNetworks", JSONArray()
                        .put("AMEX")
                        .put("DISCOVER")
                        .put("JCB")
                        .put("MASTERCARD")
                        .put("VISA"))
                .toString())
    }

    /**
     * Builds a Google Pay API version 2.0 request with one CARD method that requires a full
     * billing address, a phone number and an email. Tokenization comes from Stripe's
     * GooglePayConfig. totalPrice uses Double.toString on the discounted price, so 15.0 is sent as
     * "15.0". The currency comes from the plan's currency field, not the currencyCode used for the
     * labels.
     */
    private fun createPaymentDataRequest() : PaymentDataRequest {
        val json = JSONObject()
                .put("apiVersion", 2)
                .put("apiVersionMinor", 0)
                .put("allowedPaymentMethods", JSONArray().put(JSONObject()
                        .put("type", "CARD")
                        .put(
                                "parameters",
                                JSONObject()
                                        .put("allowedAuthMethods",
                                                JSONArray()
                                                        .put("PAN_ONLY")
                                                        .put("CRYPTOGRAM_3DS"))
                                        .put("allowedCardNetworks", JSONArray()
                                                .put("AMEX")
                                                .put("DISCOVER")
                                                .put("JCB")
                                                .put("MASTERCARD")
                                                .put("VISA"))

                                        // require billing address
                                        .put("billingAddressRequired", true)
                                        .put(
                                                "billingAddressParameters",
                                                JSONObject()

                                                        // require full billing address
                                                        .put("format", "FULL")

                                                        // require phone number
                                                        .put("phoneNumberRequired", true)
                                        ))
                        .put("tokenizationSpecification",
                                GooglePayConfig(requireActivity()).tokenizationSpecification)
                ))
                .put("transactionInfo", JSONObject()
                        .put("totalPrice", RegistrationManager_.getInstance_(requireActivity()).selectedPaymentPlan.price.toString())
                        .put("totalPriceStatus", "FINAL")
                        .put("currencyCode", RegistrationManager_.getInstance_(requireActivity()).selectedPaymentPlan.currency)
                )
                .put("merchantInfo", JSONObject().put("merchantName", "Example Merchant"))
                .put("emailRequired", true)
        return PaymentDataRequest.fromJson(json.toString())
    }

    /**
     * Handle a resolved activity from the Google Pay payment sheet.
     *
     * @param requestCode the request code originally supplied to AutoResolveHelper
     * @param resultCode the result code returned by the Google Pay API
     * @param data an Intent from the Google Pay API containing payment or error data
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only LOAD_PAYMENT_DATA_REQUEST_CODE is handled. Cancel, error and any other result leave
        // the screen unchanged.
        when (requestCode) {
            LOAD_PAYMENT_DATA_REQUEST_CODE -> {
                when (resultCode) {
                    // An OK result with a null Intent is ignored.
                    RESULT_OK ->
                        data?.let { intent ->
                            onGooglePayResult(intent)
                        }
                    RESULT_CANCELED -> {}
                    AutoResolveHelper.RESULT_ERROR -> {
                        AutoResolveHelper.getStatusFromIntent(data)
                    }
                    else -> {
                        // Do nothing.
                    }
                }
            }

            else -> {
            }
        }
    }

    private fun onGooglePayResult(data: Intent) {
        // If no PaymentData can be read from the Intent, the method returns without any message.
        val paymentData = PaymentData.getFromIntent(data) ?: return

        // Stripe builds its payment-method parameters directly from the Google Pay response JSON.
        val params = PaymentMethodCreateParams.createFromGooglePay(
            JSONObject(paymentData.toJson())
        )

        val stripe = Stripe(Session.context,
            Session.context.getString(R.string.stripe_key),
            null,
            true)
        // On success the screen is replaced by ConfirmFragment. The created PaymentMethod is not
        // passed to RegistrationManager_ here.
        stripe.createPaymentMethod(params, callback = object: ApiResultCallback<PaymentMethod> {
            override fun onSuccess(result: PaymentMethod) {
                registrationHelper!!.replaceFragment(ConfirmFragment.newInstance())
            }
            override fun onError(e: Exception) {

            }
        })
    }


    companion object {
        /**
         * Returns a new fragment with no arguments. All the data it shows comes from
         * RegistrationManager_ and Session when its view is created.
         */
        @JvmStatic
        fun newInstance(): ConfirmPaymentPlansFragment {
            return ConfirmPaymentPlansFragment()
        }
    }
}
