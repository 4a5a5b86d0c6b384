/*
 * Shows the currently selected subscription plan from the shared RegistrationManager_ instance,
 * works out its total after any discount code, and routes the user onward from there. reload
 * resets the plan's price to its full price, applies the discount, and writes the labels and
 * total, so the submit handler's zero-price check sees the discounted value. A zero-price plan is
 * paid straight through RegistrationManager, and any other plan opens CardDetailsFragment. The
 * class also builds Google Pay request objects, and when a Google Pay result comes back under the
 * matching request code it turns the payment data into a Stripe PaymentMethod before replacing the
 * screen with ConfirmFragment.
 */
package com.mm.neopanicguard.neopg.registrationv2.registration.fragments

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import com.google.android.gms.common.api.ApiException
import com.google.android.gms.wallet.AutoResolveHelper
import com.google.android.gms.wallet.IsReadyToPayRequest
import com.google.android.gms.wallet.PaymentData
import com.google.android.gms.wallet.PaymentDataRequest
import com.google.android.gms.wallet.PaymentsClient
import com.google.android.gms.wallet.Wallet
import com.google.android.gms.wallet.WalletConstants
import com.mm.neopanicguard.neopg.R
import com.mm.neopanicguard.neopg.cache.Session
import com.mm.neopanicguard.neopg.newregistration.RegistrationManager
import com.mm.neopanicguard.neopg.newregistration.RegistrationManager_
import com.mm.neopanicguard.neopg.objects.registration.RegistrationSettingsResponse
import com.stripe.android.ApiResultCallback
import com.stripe.android.GooglePayConfig
import com.stripe.android.Stripe
import com.stripe.android.model.PaymentMethod
import com.stripe.android.model.PaymentMethodCreateParams

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import kotlin.math.max

class ConfirmPaymentPlansFragment : BaseRegistrationFragment() {

    /**
     * A [PaymentsClient] is the entry point for dealing with the Google Pay API.
     *
     * The [PaymentsClient] is used to check whether the user is ready to pay using Google Pay.
     * It is created in [reload].
     */
    var paymentsClient: PaymentsClient? = null

    /**
     * Request code that onActivityResult compares against, so only Google Pay sheet results are
     * handled there.
     */
    private val LOAD_PAYMENT_DATA_REQUEST_CODE = 53

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_register_confirm_payment_plans_v2, container, false)
    }

    /**
     * reload runs before the submit listener is attached, so the plan's price has already been
     * discounted by the time the user can press submit.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val applyCodeButton = requireView().findViewById<Button>(R.id.applyCodeButton)
        applyCodeButton.visibility = View.VISIBLE
        reload()
        requireView().findViewById<Button>(R.id.buttonBack).setOnClickListener { registrationHelper.onBack(this)}
        requireView().findViewById<Button>(R.id.buttonSubmit).setOnClickListener {
            // This exact comparison holds when a discount has brought the price to zero, for
            // example a 12.00 amount discount on a 10.00 plan clamps to 0.0, as does a 100 percent
            // discount.
            if (RegistrationManager_.getInstance_(context).selectedPaymentPlan.price == 0.0) {
                registrationHelper.showProgress()
                // The zero-price path sends the literal "token" string. Progress is hidden on both
                // outcomes, and a null error closes the spinner without showing an alert.
                RegistrationManager_.getInstance_(context).performPaymentInner("token", object : RegistrationManager.Callback {
                    override fun onSuccess() {
                        registrationHelper.hideProgress()
                        registrationHelper.addFragment(ConfirmFragment.newInstance())
                    }

                    override fun onError(error: String?) {
                        registrationHelper.hideProgress()
                        if (error != null) {
                            registrationHelper.presentAlert(error)
                        }
                    }
                })
            } else {
                registrationHelper.addFragment(CardDetailsFragment.newInstance())
            }
        }
        val applyCodBtn = requireView().findViewById<Button>(R.id.applyCodeButton)
        applyCodBtn?.setOnClickListener { registrationHelper.addFragment(ApplyCodeFragment.newInstance()) }
    }

    override fun reload() {
        super.reload()
        val plan = RegistrationManager_.getInstance_(context).selectedPaymentPlan
        // Each reload starts from fullPrice, so calling it again applies the discount once instead
        // of stacking it on an already reduced price.
        plan.price = plan.fullPrice
        var monthlyYearly = ""
        var monthlyYearly2 = ""
        // Period 1, 2 and 3 map to month, quarter and year. Any other value leaves both strings
        // empty, so the labels read without a period word.
        when (plan.period) {
            1 -> {
                monthlyYearly = "Monthly"
                monthlyYearly2 = "month"
            }
            2 -> {
                monthlyYearly = "Quarterly"
                monthlyYearly2 = "quarter"
            }
            3 -> {
                monthlyYearly = "Yearly"
                monthlyYearly2 = "year"
            }
        }
        // More than one member shows "Family": 2 gives Family, while 1 or 0 gives Single User.
        requireView().findViewById<TextView>(R.id.singleFamilyLabel).text = if (plan.numberOfMembers.compareTo(1) > 0) "Family" else "Single User"
        if (plan.label != null) {
            requireView().findViewById<TextView>(R.id.monthlyYearlyLabel).text = "${getString(R.string.app_name)} $monthlyYearly Subscription"
        }
        // These labels are written before the discount is applied, so they show the full price,
        // while totalLabel below shows the reduced one. The one-time label prints the Double
        // unformatted, for example 20.0, whereas the recurring label uses two decimals.
        if (plan.subscriptionType == RegistrationSettingsResponse.SubscriptionType.onetime) {
            requireView().findViewById<TextView>(R.id.priceRecurringLabel).text = "One time payment ${plan.currencyCode}${plan.price}"
        } else {
            requireView().findViewById<TextView>(R.id.priceRecurringLabel).text = "${plan.currencyCode}${"%.2f".format(plan.price)} recurring every $monthlyYearly2 until cancelled"
        }

        val reg = RegistrationManager_.getInstance_(context)
        // An amount discount takes precedence over a percentage one. For example, 20.00 with 25
        // percent gives 20 * 75 / 100 = 15.00, and an amount larger than the price is clamped to
        // 0.0 by max.
        if (reg.discountNumber != null) {
            if (reg.discountAmountCurrency != null) {
                plan.price = max(plan.price - reg.discountAmountCurrency!!, 0.0)
            } else {
                plan.price = plan.price * (100 - reg.discountAmountPercents!!) / 100.0
            }
        }

        requireView().findViewById<TextView>(R.id.totalLabel).text = "${plan.currencyCode}${"%.2f".format(plan.price)}"

        // A new client is created on every reload and points at the Google Pay test environment.
        // It has to be assigned before isReadyToPay, which dereferences it with !!.
        paymentsClient = Wallet.getPaymentsClient(
            requireActivity(),
            Wallet.WalletOptions.Builder()
                .setEnvironment(WalletConstants.ENVIRONMENT_TEST)
                .build()
        )
        isReadyToPay()
    }

    /**
     * Determine the user's ability to pay with a payment method supported by your app.
     */
    private fun isReadyToPay() {
        // The completion listener only reads isSuccessful, so nothing on screen depends on the
        // readiness answer.
        val request = createIsReadyToPayRequest()
        val task = paymentsClient!!.isReadyToPay(request)
        task.addOnCompleteListener { task ->
            try {
                task.isSuccessful
            } catch (exception: ApiException) {
            }

        }
    }


    /**
     * Create a [IsReadyToPayRequest] for the Google Pay API.
     *
     * These are modified versions of your configuration, using only the
     * data necessary for the "isReadyToPay" API call.
     *
     * @return [IsReadyToPayRequest] Used to see if the user has a supported card in
     * Google Pay.
     */
    private fun createIsReadyToPayRequest(): IsReadyToPayRequest {
        // Readiness is checked with the same auth methods and card networks that
        // createPaymentDataRequest offers, without billing or tokenization details.
        val isReadyToPayRequest = JSONObject()
            .put(
                "allowedAuthMethods", JSONArray()
                    .put("PAN_ONLY")
                    .put("CRYPTOGRAM_3DS")
            )
            .put(
                "allowedCardNetworks", JSONArray()
                    .put("AMEX")
                    .put("DISCOVER")
                    .put("JCB")
                    .put("MASTERCARD")
                    .put("VISA")
            )
        return IsReadyToPayRequest.fromJson(isReadyToPayRequest.toString())
    }

    @Throws(JSONException::class)
    private fun createPaymentDataRequest(): PaymentDataRequest {
        // The tokenization specification comes from Stripe's GooglePayConfig, so the token Google
        // Pay returns is in the form that PaymentMethodCreateParams.createFromGooglePay reads in
        // onGooglePayResult.
        val cardPaymentMethod = JSONObject()
            .put("type", "CARD")
            .put("parameters",
                JSONObject()
                    .put(
                        "allowedAuthMethods", JSONArray()
                            .put("PAN_ONLY")
                            .put("CRYPTOGRAM_3DS")
                    )
                    .put(
                        "allowedCardNetworks",
                        JSONArray()
                            .put("AMEX")
                            .put("DISCOVER")
                            .put("JCB")
                            .put("MASTERCARD")
                            .put("VISA")
                    ) // require billing address
                    .put("billingAddressRequired", true)
                    .put(
                        "billingAddressParameters",  // require full billing address
                        JSONObject()
                            .put("format", "FULL") // require phone number
                            .put("phoneNumberRequired", true)
                    )
            )
            .put(
                "tokenizationSpecification",
                GooglePayConfig(requireActivity()).tokenizationSpecification
            )
        // totalPrice is Double.toString of the plan price, so 15.0 becomes "15.0". The currency
        // comes from the plan's currency field rather than the currencyCode used in the labels.
        val paymentDataRequestJson = JSONObject()
            .put("apiVersion", 2)
            .put("apiVersionMinor", 0)
            .put("allowedPaymentMethods", JSONArray().put(cardPaymentMethod))
            .put(
                "transactionInfo", JSONObject()
                    .put("totalPrice", RegistrationManager_.getInstance_(requireActivity()).selectedPaymentPlan.price.toString())
                    .put("totalPriceStatus", "FINAL")
                    .put("currencyCode", RegistrationManager_.getInstance_(requireActivity()).selectedPaymentPlan.currency)
            )
            .put(
                "merchantInfo", JSONObject()
                    .put("merchantName", "Example Merchant")
            ) // require email address
            .put("emailRequired", true)
        return PaymentDataRequest.fromJson(paymentDataRequestJson.toString())
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results under other request codes are left to the superclass call above. A RESULT_OK
        // without an intent is ignored.
        if (requestCode == LOAD_PAYMENT_DATA_REQUEST_CODE) {
            when (resultCode) {
                Activity.RESULT_OK -> data?.let { onGooglePayResult(it) }
                Activity.RESULT_CANCELED -> { // Nothing to do here normally - the user simply cancelled without selecting a
                    // payment method.
                }
                AutoResolveHelper.RESULT_ERROR -> {
                    AutoResolveHelper.getStatusFromIntent(data)
                    // Generally, there is no need to show an error to
                    // the user as the Google Pay API will do that.
                }
            }
        }
    }

    /**
     * Handle a resolved activity from the Google Pay payment sheet.
     *
     * @param data the intent that contains the result
     */
    private fun onGooglePayResult(data: Intent) {
        // The payment data is serialised back to JSON for Stripe. A null result from getFromIntent
        // skips the Stripe step entirely, leaving the screen unchanged.
        val paymentData = PaymentData.getFromIntent(data)
        paymentData?.let {
            val params = PaymentMethodCreateParams.createFromGooglePay(JSONObject(paymentData.toJson()))
            // The Stripe client is built from the application-wide Session context and a
            // publishable key stored in string resources, not from this fragment's context.
            val stripe = Stripe(Session.context, Session.context.getString(R.string.stripe_key), null, true)
            stripe.createPaymentMethod(params, callback = object : ApiResultCallback<PaymentMethod> {
                override fun onError(e: Exception) {
                }

                override fun onSuccess(result: PaymentMethod) {
                    // Unlike the free-plan path, which adds ConfirmFragment, this path replaces
                    // the current fragment with it.
                    registrationHelper.replaceFragment(ConfirmFragment.newInstance())
                }
            })
        }

    }

    /**
     * Takes no arguments, because every value the fragment shows comes from the
     * RegistrationManager_ instance when reload runs.
     */
    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment.
         *
         * @return A new instance of fragment ConfirmPaymentPlansFragment.
         */
        @JvmStatic
        fun newInstance() = ConfirmPaymentPlansFragment()
    }
}
