/*
 * Lets the user choose a registration payment plan, grouped by currency. One radio button is built
 * for each currency key in RegistrationManager's paymentPlans. Choosing a currency re-sorts that
 * currency's plans with PAID_FIRST and puts a new PackagesAdapter on the carousel. The carousel
 * listener, plus an initial call, disables Next while the centred plan matches the current order.
 * Next stores the chosen plan on the RegistrationManager and passes it to onProceed, which picks
 * the next registration screen. Utils.isHollie decides which layouts are used and how each plan
 * card is drawn.
 */
package com.mm.neopanicguard.neopg.newregistration

import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.mm.neopanicguard.neopg.R
import com.mm.neopanicguard.neopg.cache.Session
import com.mm.neopanicguard.neopg.objects.OrdersHistoryJsonResponse
import com.mm.neopanicguard.neopg.objects.registration.RegistrationSettingsResponse
import com.mm.neopanicguard.neopg.util.Utils
import com.yarolegovich.discretescrollview.DiscreteScrollView
import com.yarolegovich.discretescrollview.transform.ScaleTransformer

class PaymentPlansFragment : BaseRegistrationFragment() {

    var secondHint = false

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(
            if (Utils.isHollie(context)) R.layout.fragment_register_payment_plans_hollie else R.layout.fragment_register_payment_plans,
            container, false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val rm = RegistrationManager_.getInstance_(activity)
        // Keys are sorted in natural String order, so the first one alphabetically is checked by
        // default and its plans are shown first. The map must hold at least one currency, because
        // the initial adapter setup below indexes currencies[0].
        val currencies = rm.paymentPlans.keys.sorted()
        if (Utils.isHollie(context)) {
            requireView().findViewById<Button>(R.id.buttonBack).visibility = View.INVISIBLE
        }
        for (currency in currencies) {
            val radioButton =
                LayoutInflater.from(context).inflate(
                    R.layout.currency_radio_button,
                    requireView().findViewById<RadioGroup>(R.id.radioGroupCurrencies),
                    false
                ) as RadioButton
            // The id is the currency's hashCode, and the checked-change listener maps checkedId
            // back to a currency by comparing hash codes. If two currencies shared a hash code,
            // the first in sorted order would win.
            radioButton.id = currency.hashCode()
            radioButton.text = currency
            requireView().findViewById<RadioGroup>(R.id.radioGroupCurrencies)
                .addView(radioButton)
            // The first button is checked before the listener is attached, so no listener call
            // fills the carousel for it. The default plans are set explicitly further down.
            if (currency == currencies.first()) {
                radioButton.isChecked = true
            }
        }
        requireView().findViewById<RadioGroup>(R.id.radioGroupCurrencies)
            .setOnCheckedChangeListener { _, checkedId ->
                val selectedCurrency =
                    currencies.firstOrNull { it.hashCode() == checkedId }
                if (selectedCurrency != null) {
                    val rm = RegistrationManager_.getInstance_(activity)
                    val currency = currencies[currencies.indexOf(selectedCurrency)]
                    // sortWith reorders the list stored in rm.paymentPlans in place. The adapter
                    // gets a toList copy, so a later re-sort cannot change a list the adapter is
                    // already showing.
                    rm.paymentPlans[currency]?.let {
                        // plans without a price are sorted to the end
                        it.sortWith(RegistrationSettingsResponse.PaymentPlan.PAID_FIRST)

                        requireView().findViewById<DiscreteScrollView>(R.id.packagesScrollView)
                            .adapter = PackagesAdapter(it.toList())
                    }
                }
            }
        requireView().findViewById<DiscreteScrollView>(R.id.packagesScrollView)
            .addOnItemChangedListener { viewHolder, position ->
                updateNextButton(position)
            }
        // The initial adapter has to exist before the final updateNextButton(0) call, which casts
        // the adapter and reads plans[0]. So the first currency needs at least one plan.
        rm.paymentPlans[currencies[0]]?.let {
            it.sortWith(RegistrationSettingsResponse.PaymentPlan.PAID_FIRST)

            requireView().findViewById<DiscreteScrollView>(R.id.packagesScrollView)
                .adapter = PackagesAdapter(it.toList())
        }
        requireView().findViewById<DiscreteScrollView>(R.id.packagesScrollView)
            .setOverScrollEnabled(true)
        requireView().findViewById<DiscreteScrollView>(R.id.packagesScrollView)
            .setItemTransformer(ScaleTransformer.Builder().setMinScale(0.8f).build())
        // Safe calls are used because these arrow buttons may be absent from a layout. Each tap
        // moves one card and is clamped to the range 0 to itemCount - 1.
        requireView().findViewById<ImageButton>(R.id.imageButtonBack)?.setOnClickListener {
            val currentPosition =
                requireView().findViewById<DiscreteScrollView>(R.id.packagesScrollView).currentItem
            if (currentPosition > 0) {
                requireView().findViewById<DiscreteScrollView>(R.id.packagesScrollView)
                    .smoothScrollToPosition(currentPosition - 1)
            }
        }
        requireView().findViewById<ImageButton>(R.id.imageButtonNext)?.setOnClickListener {
            val currentPosition =
                requireView().findViewById<DiscreteScrollView>(R.id.packagesScrollView).currentItem
            if (currentPosition < requireView().findViewById<DiscreteScrollView>(R.id.packagesScrollView).adapter!!.itemCount - 1) {
                requireView().findViewById<DiscreteScrollView>(R.id.packagesScrollView)
                    .smoothScrollToPosition(currentPosition + 1)
            }
        }
        requireView().findViewById<Button>(R.id.buttonBack)?.setOnClickListener {
            activity?.onBackPressed()
        }
        // The plan is read from the adapter's own list at the carousel's current item, so it is
        // the plan currently centred.
        requireView().findViewById<Button>(R.id.buttonNext).setOnClickListener {
            val currentPosition =
                requireView().findViewById<DiscreteScrollView>(R.id.packagesScrollView).currentItem
            val selectedPlan =
                (requireView().findViewById<DiscreteScrollView>(R.id.packagesScrollView).adapter as PackagesAdapter).plans[currentPosition]
            val rm = RegistrationManager_.getInstance_(activity)
            rm.selectedPaymentPlan = selectedPlan
            onProceed(rm, selectedPlan)
        }
        updateNextButton(0)
    }

    /**
     * Non-subscription plans go to StartDateFragment whatever their price. A subscription priced
     * above 0 goes to ConfirmPaymentPlansFragment. A subscription priced 0 or less is paid at once
     * through performPaymentInner with the literal "token", behind a progress indicator. Success
     * opens ConfirmFragment. An error hides the progress, and an alert appears only when the error
     * text is non-null.
     */
    fun onProceed(rm: RegistrationManager, selectedPlan: RegistrationSettingsResponse.PaymentPlan) {
        when {
            selectedPlan.subscriptionType != RegistrationSettingsResponse.SubscriptionType.subscription -> {
                registrationHelper.addFragment(StartDateFragment())
            }
            selectedPlan.price > 0 -> {
                registrationHelper.addFragment(ConfirmPaymentPlansFragment.newInstance())
            }
            else -> {
                registrationHelper.showProgress()
                rm.performPaymentInner("token", object : RegistrationManager.Callback {
                    override fun onSuccess() {
                        registrationHelper.hideProgress()
                        registrationHelper.addFragment(ConfirmFragment.newInstance())
                    }

                    override fun onError(error: String?) {
                        registrationHelper.hideProgress()
                        error?.let {
                            registrationHelper.presentAlert(it)
                        }
                    }
                })
            }
        }
    }

    /**
     * plan is a carousel index, not a plan object. If the plan at that index matches the current
     * order, the button is disabled and shows the disabled string. Otherwise it is enabled and
     * shows next.
     */
    fun updateNextButton(plan: Int) {
        val adapter =
            requireView().findViewById<DiscreteScrollView>(R.id.packagesScrollView).adapter as PackagesAdapter
        val nextButton = requireView().findViewById<Button>(R.id.buttonNext)
        nextButton.isEnabled = !adapter.isCurrent(adapter.plans[plan])
        nextButton.text = if (nextButton.isEnabled) getString(R.string.next) else getString(R.string.disabled)
    }

    /**
     * currentOrder is read once, when the adapter is built. A later change to rm.currentOrder has
     * no effect until a new adapter is created, for example when the user picks a currency.
     */
    inner class PackagesAdapter(val plans: List<RegistrationSettingsResponse.PaymentPlan>) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        val currentOrder: OrdersHistoryJsonResponse.Order?

        init {
            val rm = RegistrationManager_.getInstance_(activity)
            currentOrder = rm.currentOrder
        }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): RecyclerView.ViewHolder {
            return if (Utils.isHollie(context)) {
                ViewHolder(
                    LayoutInflater.from(Session.context).inflate(
                        R.layout.registration_payment_plan_item_view_hollie,
                        parent,
                        false
                    )
                )
            } else {
                ViewHolder(
                    LayoutInflater.from(Session.context).inflate(
                        R.layout.registration_payment_plan_item_view,
                        parent,
                        false
                    )
                )
            }
        }

        override fun getItemCount(): Int {
            return plans.size
        }

        /**
         * A plan counts as current only if title, price and period all match the order. Example:
         * an order named "Family" with originalPrice 99 and a period that gives 12 after toInt()
         * matches a plan titled "Family" with price 99 and period 12. With no current order, every
         * plan returns false, so Next is never disabled.
         */
        fun isCurrent(plan: RegistrationSettingsResponse.PaymentPlan): Boolean {
            if (currentOrder != null) {
                if (currentOrder.paymentPlanName == plan.title && currentOrder.originalPrice == plan.price) {
                    if (currentOrder.productAttributes.period.toInt() == plan.period) {
                        return true
                    }
                }
            }
            return false
        }

        @SuppressLint("SetJavaScriptEnabled")
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val plan = plans[position]
            if (Utils.isHollie(context)) {
                val webView = holder.itemView.findViewById<WebView>(R.id.webView)
                // The minimal initial scale, overview mode and wide viewport together make the
                // page zoom out to fit the card's width.
                webView.setInitialScale(1)
                webView.settings.javaScriptEnabled = true
                webView.settings.loadWithOverviewMode = true
                webView.settings.useWideViewPort = true
                webView.scrollBarStyle = WebView.SCROLLBARS_OUTSIDE_OVERLAY
                webView.isScrollbarFadingEnabled = true
                webView.isVerticalScrollBarEnabled = false

                // Every "1.1" in the plan's HTML is replaced with the screen density scale times
                // 1.1. For example, a scale of 2.0 turns each "1.1" into "2.2". If html is null,
                // nothing is loaded into the WebView.
                val htmlWithSize = plan.html?.replace("1.1", (Session.screenDensityScale * 1.1).toString())
                if (htmlWithSize != null) {
                    webView.loadDataWithBaseURL(null, htmlWithSize, "text/html; charset=UTF-8;", null, null)
                }

                holder.itemView.findViewById<Button>(com.mm.safer.R.id.buttonNext).text = plan.button
                // This card button reads the carousel's current item rather than this holder's
                // position. Tapping it therefore acts on the centred plan, exactly like the
                // fragment's Next button.
                holder.itemView.findViewById<Button>(com.mm.safer.R.id.buttonNext).setOnClickListener {
                    val currentPosition =
                        requireView().findViewById<DiscreteScrollView>(R.id.packagesScrollView).currentItem
                    val selectedPlan =
                        (requireView().findViewById<DiscreteScrollView>(R.id.packagesScrollView).adapter as PackagesAdapter).plans[currentPosition]
                    val rm = RegistrationManager_.getInstance_(activity)
                    rm.selectedPaymentPlan = selectedPlan
                    onProceed(rm, selectedPlan)
                }
                val promoView = holder.itemView.findViewById<FrameLayout>(R.id.promoView)
                // The promo is hidden first because holders are reused. Without this, a card with
                // no promo could still show the promo of the plan it was last bound to.
                promoView.visibility = View.GONE
                val promo = plan.promo
                if (promo != null) {
                    promoView.visibility = View.VISIBLE

                    val background = promoView.background
                    if (background is GradientDrawable) {
                        // substring(2) drops the first two characters of the colour string before
                        // the "#" is added. For example, "0xFF112233" becomes "#FF112233", which
                        // parseColor reads as alpha then RGB. The background is tinted only if it
                        // is a GradientDrawable.
                        background.setColor(Color.parseColor("#" + promo.asJsonObject.get("bg_color").asString.substring(2)))
                    }
                    promoView.findViewById<TextView>(R.id.promoText).text = promo.asJsonObject.get("text").asString
                    promoView.findViewById<TextView>(R.id.promoText).setTextColor(Color.parseColor("#" + promo.asJsonObject.get("text_color").asString.substring(2)))
                }
            } else {
                (holder.itemView.findViewById<View>(R.id.textViewCurrent) as TextView).visibility =
                    if (isCurrent(plan) && !Utils.isHollie(context)) View.VISIBLE else View.INVISIBLE
                if (!Utils.isHollie(context)) {
                    holder.itemView.findViewById<TextView>(com.mm.safer.R.id.textViewTitle)?.text =
                        plan.title
                }
                // The description is rendered as HTML markup, not as plain text.
                holder.itemView.findViewById<TextView>(com.mm.safer.R.id.textViewSubtitle)?.text =
                    Html.fromHtml(plan.description)
                if (!Utils.isHollie(context)) {
                    // A plan with more than one member, for example 2, gets the family icon. A
                    // plan with 1 member gets the individual icon.
                    holder.itemView.findViewById<ImageView>(com.mm.safer.R.id.imageViewIcon)?.setImageResource(
                        if (plan.numberOfMembers > 1) R.drawable.family_package else R.drawable.individual_package
                    )
                }
            }
        }

        inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view)
    }

    companion object {
        @JvmStatic
        fun newInstance() =
            PaymentPlansFragment()
    }
}
