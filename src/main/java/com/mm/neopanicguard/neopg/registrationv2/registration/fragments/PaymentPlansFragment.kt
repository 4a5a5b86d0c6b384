/*
 * Shows the payment plans offered during registration, grouped by currency, and sends the user on
 * to the next step for the plan they choose. One radio button is built for each key of the
 * registration manager's paymentPlans map, with the keys sorted. Picking a currency sorts that
 * currency's plans with PAID_FIRST and puts a new PackagesAdapter on the discrete scroll view.
 * Each card shows the plan's HTML in a WebView. Its button stores the plan that is centered in the
 * scroller as selectedPaymentPlan and then calls onProceed, which picks the next screen from the
 * plan's subscription type and price.
 */
package com.mm.neopanicguard.neopg.registrationv2.registration.fragments

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.mm.neopanicguard.neopg.R
import com.mm.neopanicguard.neopg.cache.Session
import com.mm.neopanicguard.neopg.newregistration.RegistrationManager
import com.mm.neopanicguard.neopg.newregistration.RegistrationManager_
import com.mm.neopanicguard.neopg.objects.OrdersHistoryJsonResponse
import com.mm.neopanicguard.neopg.objects.registration.RegistrationSettingsResponse
import com.yarolegovich.discretescrollview.DiscreteScrollView
import com.yarolegovich.discretescrollview.transform.ScaleTransformer

class PaymentPlansFragment : BaseRegistrationFragment() {
    
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_register_payment_plans_v2, container, false)
    }
    
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        
        val regManager: RegistrationManager = RegistrationManager_.getInstance_(activity)
        // The sorted order decides which currency is checked first and which plans are shown when
        // the screen opens.
        val currencies = regManager.paymentPlans.keys.sorted()
        
        requireView().findViewById<RadioGroup?>(R.id.radioGroupCurrencies)?.apply {
            currencies.forEach { currency ->
                addView((LayoutInflater.from(this@PaymentPlansFragment.context).inflate(R.layout.currency_radio_button, this, false) as RadioButton).apply {
                    // The id is the currency string's hashCode, so the listener can turn checkedId
                    // back into a currency by finding the key with that same hash.
                    id = currency.hashCode();
                    text = currency
                    if (currency == currencies.first()) {
                        isChecked = true
                    }
                })
            }
            // The listener is set after the first button is checked, so that initial check never
            // reaches it. The first currency's plans are loaded separately below.
            setOnCheckedChangeListener { group, checkedId ->
                currencies.firstOrNull { it.hashCode() == checkedId }?.let { currency ->
                    val regManager: RegistrationManager = RegistrationManager_.getInstance_(activity)
                    // Looking up currencies[indexOf(currency)] gives back the same currency
                    // string, so this is simply the plan list for the selected currency.
                    val plans = regManager.paymentPlans[currencies[currencies.indexOf(currency)]]
                    
                    // sortWith reorders the manager's own list in place, so the sort persists.
                    // toList then hands the adapter a separate snapshot.
                    plans?.let { currencyPlans ->
                        // Free plans (price 0) are ordered after the paid ones
                        currencyPlans.sortWith(RegistrationSettingsResponse.PaymentPlan.PAID_FIRST)
                        requireView().findViewById<DiscreteScrollView>(R.id.packagesScrollView).adapter = PackagesAdapter(currencyPlans.toList())
                    }
                }
            }
        }
        
        // Does the same as the listener for the preselected first currency, so cards are visible
        // before the user taps anything.
        regManager.paymentPlans[currencies[0]]?.let { currencyPlans ->
            currencyPlans.sortWith(RegistrationSettingsResponse.PaymentPlan.PAID_FIRST)

            requireView().findViewById<DiscreteScrollView>(R.id.packagesScrollView).adapter = PackagesAdapter(currencyPlans.toList())
        }

        requireView().findViewById<DiscreteScrollView>(R.id.packagesScrollView).setOverScrollEnabled(true)
        // Cards away from the center shrink, down to 80% of full size.
        requireView().findViewById<DiscreteScrollView?>(R.id.packagesScrollView)!!.setItemTransformer(ScaleTransformer.Builder()
            .setMinScale(0.8f)
            .build())

        requireView().findViewById<ImageButton?>(R.id.imageButtonBack)?.setOnClickListener {
            val index = requireView().findViewById<DiscreteScrollView>(R.id.packagesScrollView).currentItem
            // Stops at the first card. The next button checks itemCount - 1 in the same way, so
            // scrolling never targets a position outside the adapter.
            if (index > 0)
                requireView().findViewById<DiscreteScrollView>(R.id.packagesScrollView).smoothScrollToPosition(index - 1)
        }

        requireView().findViewById<ImageButton?>(R.id.imageButtonNext)?.setOnClickListener {
            val index = requireView().findViewById<DiscreteScrollView>(R.id.packagesScrollView).currentItem
            if (index < requireView().findViewById<DiscreteScrollView>(R.id.packagesScrollView).adapter!!.itemCount - 1)
                requireView().findViewById<DiscreteScrollView>(R.id.packagesScrollView).smoothScrollToPosition(index + 1)
        }

        requireView().findViewById<Button>(R.id.buttonBack)?.setOnClickListener {
            activity?.onBackPressed()
        }
    }
    
    /**
     * A plan that is not a subscription goes to StartDateFragment. A subscription with price > 0
     * goes to ConfirmPaymentPlansFragment. A subscription with price 0 runs performPaymentInner
     * straight away, with progress shown until the callback arrives, and goes to ConfirmFragment
     * only on success.
     */
    fun onProceed(rm: RegistrationManager, selectedPlan: RegistrationSettingsResponse.PaymentPlan) {
        if (selectedPlan.subscriptionType != RegistrationSettingsResponse.SubscriptionType.subscription) {
            getRegistrationHelper().addFragment(fragment = StartDateFragment())
        } else {
            if (selectedPlan.price > 0) {
                getRegistrationHelper().addFragment(fragment = ConfirmPaymentPlansFragment.newInstance())
            } else {
                getRegistrationHelper().showProgress()
                rm.performPaymentInner("token", object : RegistrationManager.Callback {
                    override fun onSuccess() {
                        getRegistrationHelper().hideProgress()
                        getRegistrationHelper().addFragment(fragment = ConfirmFragment.newInstance())
                    }
                    
                    // Progress is always hidden. A null error shows no alert, and the user stays
                    // on this screen.
                    override fun onError(error: String?) {
                        getRegistrationHelper().hideProgress()
                        if (error != null)
                            getRegistrationHelper().presentAlert(errorMessage = error)
                    }
                })
            }
        }
    }
    
    
    /**
     * Holds one currency's plans. The fragment builds a new instance each time the currency
     * changes.
     */
    inner class PackagesAdapter(val plans: List<RegistrationSettingsResponse.PaymentPlan>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        
        inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view)
        
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            ViewHolder(LayoutInflater.from(Session.context)
                .inflate(R.layout.registration_payment_plan_item_view_v2, parent, false))
        
        override fun getItemCount() = plans.size
        
        /**
         * True only when the order from currentOrder matches the plan's title, original price and
         * period (the order's period after toInt). It returns false when there is no current
         * order.
         */
        fun isCurrent(plan: RegistrationSettingsResponse.PaymentPlan): Boolean {
            currentOrder?.apply {
                if (paymentPlanName == plan.title && originalPrice == plan.price) {
                    if (productAttributes.period.toInt() == plan.period) {
                        return true
                    }
                }
            }
            return false
        }
        
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val plan = plans[position]
            
            holder.itemView.findViewById<WebView>(R.id.webView).apply {
                // The plan's html must be non-null for the !! to pass. It is loaded as a string
                // with no base URL.
                settings.javaScriptEnabled = true
                scrollBarStyle = WebView.SCROLLBARS_OUTSIDE_OVERLAY;
                isScrollbarFadingEnabled = true
                isVerticalScrollBarEnabled = false
                loadDataWithBaseURL(null, plan.html!!, "text/html; charset=UTF-8;", null, null)
            }
            
            holder.itemView.findViewById<Button>(com.mm.safer.R.id.buttonNext).apply {
                text = plan.button
                setOnClickListener {
                    // Reads the plan from the scroller's current item, not from position. So the
                    // stored plan is whichever card is centered at the moment of the click.
                    val currentItem = requireView().findViewById<DiscreteScrollView>(R.id.packagesScrollView).currentItem
                    val plan = (requireView().findViewById<DiscreteScrollView>(R.id.packagesScrollView).adapter!! as PackagesAdapter).plans[currentItem]
                    
                    val regManager: RegistrationManager = RegistrationManager_.getInstance_(activity)
                    regManager.selectedPaymentPlan = plan
                    onProceed(regManager, plan)
                }
            }
            holder.itemView.findViewById<FrameLayout>(R.id.promoView).apply {
                // The promo view is reset to GONE on every bind, because views are recycled.
                // Without this, a card without a promo could keep a promo shown by an earlier
                // plan.
                visibility = View.GONE
                plan.promo?.let {
                    visibility = View.VISIBLE
                    // Promo colors carry a two-character prefix before the hex value
                    (background as? GradientDrawable)?.apply {
                        // The first two characters are dropped and "#" is added in front. Six hex
                        // digits left after the cut parse as RGB and eight as ARGB; any other
                        // string makes Color.parseColor throw.
                        setColor(Color.parseColor("#" + it.asJsonObject.get("bg_color").asString.substring(startIndex = 2)))
                    }
                    ((findViewById<TextView?>(R.id.promoText))!!).text = it.asJsonObject.get("text").asString
                    (findViewById<TextView?>(R.id.promoText))!!.setTextColor(Color.parseColor("#" + it.asJsonObject.get("text_color").asString.substring(startIndex = 2)))
                }
            }
        }
        
        
        /**
         * Fetched once, when the adapter is constructed, so each currency switch reads the current
         * order again.
         */
        val currentOrder: OrdersHistoryJsonResponse.Order? = RegistrationManager_.getInstance_(activity).getCurrentOrder()
    }
    
    
    companion object {
        /**
         * Creates the fragment with no arguments. All of its data comes from the
         * RegistrationManager_ instance.
         */
        @JvmStatic
        fun newInstance() = PaymentPlansFragment()
    }
}
