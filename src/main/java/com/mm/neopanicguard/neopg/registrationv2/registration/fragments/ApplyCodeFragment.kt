/*
 * Shows a six-character code entry screen, sends a completed code to the shared registration
 * manager for coupon validation, and shows the result on screen. When the view is created, both
 * result panels are hidden. A listener on the pin field then starts validation once six characters
 * are entered and shows a loading indicator. Each validation callback posts its screen updates to
 * the activity's UI thread. A valid code plays a green animation and shows the valid panel, then
 * returns to the previous step after one second. An invalid code plays red and leaves the screen
 * open for another try.
 */
package com.mm.neopanicguard.neopg.registrationv2.registration.fragments

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import com.mm.neopanicguard.neopg.R
import com.mm.neopanicguard.neopg.newregistration.RegistrationManager
import com.mm.neopanicguard.neopg.newregistration.RegistrationManager_
import com.mm.neopanicguard.neopg.registrationv2.views.PinEntryEditTextV2

class ApplyCodeFragment : BaseRegistrationFragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_apply_code_v2, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Back navigation is passed to the registration helper, which decides which step to show
        // next, rather than being handled by this fragment.
        requireView().findViewById<Button>(R.id.buttonBack).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                registrationHelper.onBack (this@ApplyCodeFragment)
            }

        })


        // Both result panels start hidden, so only the outcome of the latest attempt is ever
        // visible.
        view.findViewById<View>(com.mm.safer.R.id.validCodeRoot).visibility = View.GONE
        view.findViewById<View>(com.mm.safer.R.id.incorrectCodeRoot).visibility = View.GONE
        val v = view.findViewById<View>(com.mm.safer.R.id.txt_pin_entry) as PinEntryEditTextV2
        val pef: PinEntryEditTextV2.OnPinEnteredListener = object : PinEntryEditTextV2.OnPinEnteredListener {
            override fun onPinEntered(s: CharSequence) {
                // Only a full six-character code is submitted. Shorter input changes nothing on
                // screen and sends no request.
                if(s.length == 6) {
                    //hide keyboard
                    val imm = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    // toggleSoftInput flips the keyboard's current visibility. The keyboard is
                    // open while the user types, so this closes it.
                    imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);

                    // The reference is kept so that both the success and the error callbacks can
                    // hide the loading indicator again.
                    var loadingBar = view.findViewById<View>(com.mm.safer.R.id.loadingProgress)
                    loadingBar.visibility = View.VISIBLE

                    val rm = RegistrationManager_.getInstance_(context)
                    rm.performCouponCodeValidation(s.toString(), object : RegistrationManager.Callback{
                        override fun onSuccess() {
                            // View changes must run on the main thread, so they are posted through
                            // the activity. If the fragment has no activity when the callback
                            // arrives, the update is skipped.
                            activity?.runOnUiThread(object: Runnable{
                                override fun run() {
                                    v.playGreen()
                                    // The incorrect panel is hidden here as well, because an
                                    // earlier failed attempt may have left it showing.
                                    view.findViewById<View>(com.mm.safer.R.id.incorrectCodeRoot).visibility = View.GONE
                                    view.findViewById<View>(com.mm.safer.R.id.validCodeRoot).visibility = View.VISIBLE


                                    loadingBar.visibility = View.GONE

                                    // Handler() binds to the current thread's looper, which is the
                                    // UI thread because this runs inside runOnUiThread. The step
                                    // after 1000 ms therefore also runs on the UI thread.
                                    Handler().postDelayed(object : Runnable{
                                        override fun run() {
                                            view.findViewById<View>(com.mm.safer.R.id.validCodeRoot).visibility = View.GONE
                                            registrationHelper.onBack (this@ApplyCodeFragment)
                                        }

                                    }, 1000)
                                }

                            })
                        }

                        // The error text is not shown. The user sees only the red animation and
                        // the incorrect panel.
                        override fun onError(error: String) {
                            activity?.runOnUiThread(object : Runnable{
                                override fun run() {
                                    v.playRed()
                                    view.findViewById<View>(com.mm.safer.R.id.validCodeRoot).visibility = View.GONE
                                    view.findViewById<View>(com.mm.safer.R.id.incorrectCodeRoot).visibility = View.VISIBLE

                                    loadingBar.visibility = View.GONE

                                }

                            })

                        }
                    })


                }
            }
        }
        v.setOnPinEnteredListener(pef)

        requireView().findViewById<Button>(R.id.buttonBack).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                registrationHelper.onBack (this@ApplyCodeFragment)
            }

        })
    }

    companion object {

        @JvmStatic
        fun newInstance(): ApplyCodeFragment {
            return ApplyCodeFragment()
        }
    }
}
