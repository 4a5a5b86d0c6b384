/*
 * Shows the signed-in user's current subscription and order history, and offers plan changes and
 * cancellation. onCreate sets up the buttons. onResume asks RegistrationManager for the order
 * history behind a progress dialog. On success it fills the plan description and history list from
 * currentOrder and orders. Cancelling asks for confirmation, calls Utils.logout, then shows an
 * end-date alert whose OK closes the screen. progressDialog is shared by showProgress and
 * onDestroy, so at most one dialog stays open.
 */
package com.mm.neopanicguard.neopg.newregistration.freemium

import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.Html
import android.util.TypedValue
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.mm.neopanicguard.neopg.R
import com.mm.neopanicguard.neopg.cache.Session
import com.mm.neopanicguard.neopg.newregistration.NewRegistrationActivity
import com.mm.neopanicguard.neopg.newregistration.RegistrationManager
import com.mm.neopanicguard.neopg.newregistration.RegistrationManager_
import com.mm.neopanicguard.neopg.objects.registration.RegistrationSettingsResponse
import com.mm.neopanicguard.neopg.util.Utils

class ManageSubscriptionActivity : AppCompatActivity() {

    /**
     * Set only by showProgress and cleared on hide or destroy, so a non-null value means a dialog
     * is on screen.
     */
    var progressDialog: ProgressDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_manage_subscription)
        supportActionBar?.hide()

        val session = Session.getInstance()
        val loginResponse = session.loginResponse

        val skipPayment = loginResponse.loginData.skipPayment
        // Only the exact value 1 hides the button. Null or any other number leaves it usable.
        // INVISIBLE keeps the button's space in the layout.
        if (skipPayment != null && skipPayment == 1) {
            val button = findViewById<Button>(R.id.buttonManageSubscription)
            button.visibility = View.INVISIBLE
        }

        findViewById<Button>(R.id.buttonManageSubscription).setOnClickListener {
            val intent = Intent(this, NewRegistrationActivity::class.java)
            // The payment-plans choice is passed as the enum's ordinal under the FRAGMENT key, so
            // it depends on FRAGMENT_TYPE's declaration order.
            intent.putExtra(NewRegistrationActivity.FRAGMENT, NewRegistrationActivity.FRAGMENT_TYPE.PAYMENT_PLANS.ordinal)
            startActivity(intent)
        }

        var view = findViewById<TextView>(R.id.textViewCancelPlan)
        // The cancel link starts hidden. The click listener below only matters while the link is
        // visible.
        view.visibility = View.INVISIBLE

        findViewById<TextView>(R.id.textViewCancelPlan).setOnClickListener {
            val builder = AlertDialog.Builder(this)
                    .setMessage(R.string.are_you_sure_to_cancel_plan)
                    .setNegativeButton(R.string.cancel) { _: DialogInterface?, _: Int -> }
                    .setPositiveButton(R.string.ok) { _: DialogInterface?, _: Int ->
                        Utils.logout(true, Session.context)

                        // Handler() binds to the looper of the click thread, the main thread. The
                        // end-date alert is queued 100 ms after logout instead of shown inside the
                        // dialog callback.
                        Handler().postDelayed({
                            showYourSubscriptionWillEndAlert()
                        }, 100)
                    }
            builder.create().show()
        }

    }

    internal fun showYourSubscriptionWillEndAlert() {
        val rm = RegistrationManager_.getInstance_(this)
        val order = rm.currentOrder

        // Nothing is shown when there is no current order or no end date, and the activity stays
        // open in that case.
        if (order != null && order.subscriptionActiveUntil.isNotEmpty()) {
            val msg = getString(R.string.your_subscription_canceled) + "<b>" + Utils.convertDate(order.subscriptionActiveUntil) + "</b><br/>"

            val builder = AlertDialog.Builder(this)
                    .setMessage(Html.fromHtml(msg))
                    .setPositiveButton(R.string.ok) { _: DialogInterface?, _: Int ->
                        finish()
                    }
            builder.create().show()
        }
    }

    /**
     * Showing dismisses any existing dialog first, so repeated show calls never stack dialogs.
     * Hiding is a no-op when nothing is showing.
     */
    fun showProgress(show: Boolean) {
        if (show) {
            progressDialog?.dismiss()
            progressDialog = ProgressDialog.show(this,
                    getString(R.string.loading),
                    getString(R.string.please_wait), true)
        } else if (progressDialog != null) {
            if (progressDialog != null) {
                progressDialog?.dismiss()
                progressDialog = null
            }
        }
    }

    /**
     * Dismissing here keeps an open dialog from outliving the activity's window.
     */
    override fun onDestroy() {
        progressDialog?.dismiss()
        progressDialog = null
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()

        // The fetch runs on every resume, so coming back from the payment-plans screen shows the
        // refreshed order.
        val rm = RegistrationManager_.getInstance_(this)

        showProgress(true)

        // Both callbacks hop to runOnUiThread, so views are touched on the main thread whatever
        // thread RegistrationManager calls back on.
        rm.getOrdersHistory(object : RegistrationManager.Callback {
            override fun onSuccess() {
                this@ManageSubscriptionActivity.runOnUiThread {
                    this@ManageSubscriptionActivity.runOnUiThread { showProgress(false) }

                    val order = rm.currentOrder
                    if (order != null) {
                        val msg = StringBuilder()

                        // A null or non-zero plan type shows the name and, when present, the
                        // expiry. Type 0 shows the name with the recurring period. The period must
                        // parse as an integer for toInt.
                        if (order.paymentPlanType == null || order.paymentPlanType != 0) {
                            msg.append("<b>" + order.paymentPlanName + "</b><br/>")

                            if (order.subscriptionActiveUntil.isNotEmpty()) {
                                msg.append("Expiring on <b>" + Utils.convertDate(order.subscriptionActiveUntil) + "</b><br/>")
                            }
                        } else {

                            msg.append("<b>"+ order.paymentPlanName + " (recurring " + RegistrationSettingsResponse.periodFromIntForUI(order.productAttributes.period.toInt())+")</b><br/>")
                        }

                        // The activation line is added only when subscriptionActiveFrom is
                        // non-null and non-empty.
                        if (!order.subscriptionActiveFrom.isNullOrEmpty()) {
                            msg.append(getString(R.string.plan_activated_on) + " <b>" + Utils.convertDate(order.subscriptionActiveFrom) + "</b><br/>")
                        }

                        findViewById<TextView>(R.id.textViewPlanDescription).text =
                                Html.fromHtml(msg.toString())

                        // An order whose original price is exactly 0.0 keeps the cancel link
                        // hidden.
                        if (order.originalPrice == 0.0) {
                            val view = findViewById<TextView>(R.id.textViewCancelPlan)
                            view.visibility = View.INVISIBLE
                        }
                    }

                    val layout = findViewById<LinearLayout>(R.id.historyLinearLayout)
                    // Clearing first keeps repeated resumes from appending duplicate history rows.
                    layout.removeAllViews()

                    rm.orders?.let {
                        for (ord in it) {
                            val tv = TextView(this@ManageSubscriptionActivity)
                            tv.text = Html.fromHtml("<b>" + Utils.convertDate(ord.createdAt) + "</b> " + ord.paymentPlanName)

                            layout.addView(tv)
                            // The params exist only after addView, when the LinearLayout parent
                            // has assigned its own LayoutParams, which is why the cast works. 20
                            // dp becomes pixels for the device density, e.g. 40 px at density 2.0.
                            val params = tv.layoutParams as LinearLayout.LayoutParams
                            params.bottomMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20.toFloat(), resources.displayMetrics).toInt()
                            tv.layoutParams = params
                        }
                    }
                }
            }

            // On failure only the progress dialog goes away. The description and history keep
            // whatever they showed before.
            override fun onError(e: String) {
                this@ManageSubscriptionActivity.runOnUiThread {
                    showProgress(false)
                }
            }
        })
    }
}
