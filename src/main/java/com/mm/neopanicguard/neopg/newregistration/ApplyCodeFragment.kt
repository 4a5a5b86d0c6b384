/*
 * Lets the user enter a six-digit coupon code, validates it through the registration manager and
 * shows the result before going back to the payment plans screen. Both result banners start
 * hidden. A complete code shows a spinner, and each validation callback switches to the UI thread
 * before it swaps the banners and hides the spinner. On success the valid banner stays up for a
 * second and then the payment plans fragment replaces this one; on error the incorrect banner
 * stays so the user can try again.
 */
package com.mm.neopanicguard.neopg.newregistration

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import com.mm.neopanicguard.neopg.R
import kotlinx.android.synthetic.main.fragment_apply_code.*
import kotlinx.android.synthetic.main.fragment_apply_code.view.*

class ApplyCodeFragment : BaseRegistrationFragment() {

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_apply_code, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        buttonBack.setOnClickListener {
            registrationHelper.replaceFragment(ConfirmPaymentPlansFragment.newInstance())
        }


        view.validCodeRoot.visibility = View.GONE
        view.incorrectCodeRoot.visibility = View.GONE
        val text = view.txt_pin_entry
        // The listener gets the entered text, and only a length of exactly 6 starts validation, so
        // shorter input does nothing.
        text.setOnPinEnteredListener { str ->
            if (str.length == 6) {
                val inputMethodManager = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                // toggleSoftInput flips the keyboard's current state rather than forcing it
                // closed.
                inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0)

                val loading = view.loadingProgress
                loading.visibility = View.VISIBLE
                RegistrationManager_.getInstance_(context)
                        .performCouponCodeValidation(str.toString(), object : RegistrationManager.Callback {
                            override fun onSuccess() {
                                // activity is null once the fragment is detached, and then the
                                // result is dropped without touching the views.
                                activity?.runOnUiThread {
                                    text.playGreen()
                                    view.incorrectCodeRoot.visibility = View.GONE
                                    view.validCodeRoot.visibility = View.VISIBLE
                                    loading.visibility = View.GONE
                                    // This Handler is created inside runOnUiThread, so the delayed
                                    // navigation also runs on the main thread.
                                    Handler().postDelayed({
                                        view.validCodeRoot.visibility = View.GONE
                                        registrationHelper.replaceFragment(ConfirmPaymentPlansFragment.newInstance())
                                    }, 1000)

                                }
                            }

                            override fun onError(error: String) {
                                activity?.runOnUiThread {
                                    text.playRed()
                                    view.validCodeRoot.visibility = View.GONE
                                    view.incorrectCodeRoot.visibility = View.VISIBLE
                                    loading.visibility = View.GONE
                                }
                            }
                        })

            }
        }
    }

    companion object {

        @JvmStatic
        fun newInstance() = ApplyCodeFragment()
    }
}
