/*
 * Pairs a Flic button through a single wizard page held in a ViewPager with paging disabled. The
 * page starts FlicManagerPG's scan wizard once its view exists, stops it when the view is
 * destroyed, and shows each status the wizard reports. Success, or the page's next action, shows
 * BluetoothWarningDialog; the activity implements that dialog's callback and finishes on onAccept.
 * An error offers to scan again or to close.
 */
package com.mm.neopanicguard.neopg.activity

import android.app.AlertDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import com.mm.neopanicguard.neopg.R
import com.mm.neopanicguard.neopg.flic.FlicManagerPG
import com.mm.neopanicguard.neopg.flic.WizardListener
import com.mm.neopanicguard.neopg.fragment.dialogs.BluetoothWarningDialog
import com.mm.neopanicguard.neopg.util.SA

import io.flic.poiclib.FlicScanWizard

import kotlinx.android.synthetic.main.activity_in_reach_connect_wizart.*

/**
 * Pairs a Flic (1) button: one page that runs FlicManagerPG's scan wizard, the Flic 1 sibling of
 * Flic2ConnectWizartActivity's first page.
 */
class FlicConnectWizartActivity : AppCompatActivity(), WizardFragmentCallback, BluetoothWarningDialog.BluetoothWarningCallback {

    override fun onAccept() {
        this.finish()
    }

    override fun onBack(fragment: Fragment, arguments: Bundle?) {
        // The only page has no earlier page.
    }

    // With a single page, moving on means leaving the wizard.
    override fun onNext(fragment: Fragment, arguments: Bundle?) {
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_in_reach_connect_wizart)
        findViewById<Toolbar>(R.id.action_bar).visibility = View.GONE
        wizardViewPager.adapter = WizardPagerAdapter(supportFragmentManager)
        wizardViewPager.setPagingEnabled(false)
        SA.screen(SA.Screen.buttonPairing)
    }

    // There is always one page, so getItem ignores position.
    class WizardPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {

        override fun getItem(position: Int): Fragment {
            return WizardPage_0_Fragment()
        }

        override fun getCount(): Int {
            return 1
        }
    }

    // This page passes itself to FlicManagerPG.startWizard as the WizardListener, so scan
    // progress, success and errors come back to it.
    class WizardPage_0_Fragment : Flic2ConnectWizartActivity.WizardPage(), WizardListener {

        override fun updateStatus(status: String) {
            // The status row, hidden when the view is created, appears with the first status text.
            requireView().findViewById<LinearLayout>(R.id.statusRoot).visibility = View.VISIBLE
            val statusText = requireView().findViewById<TextView>(R.id.statusText)
            statusText.text = status
        }

        override fun onSuccess() {
            requireView().findViewById<LinearLayout>(R.id.statusRoot).visibility = View.GONE
            val dialog = BluetoothWarningDialog()
            dialog.show(requireActivity().supportFragmentManager, "WARNING_DIALOG_TAG")
            SA.track(SA.Event.event_button_paired)
        }

        override fun onError(errorCode: Int) {
            requireView().findViewById<LinearLayout>(R.id.statusRoot).visibility = View.GONE
            // The dialog can't be dismissed without a choice. A Bluetooth-off result gets its own
            // message, Try Again restarts the scan with this page as listener, and Cancel closes
            // the activity.
            val builder = AlertDialog.Builder(activity)
            builder.setMessage(
                if (errorCode == FlicScanWizard.RESULT_BLUETOOTH_OFF)
                    "Bluetooth is currently disabled on this device, please enable and try again."
                else "Failed to connect the Flic button, would you like to try again?")
                .setCancelable(false)
                .setPositiveButton("Try Again") { dialog, id -> FlicManagerPG.startWizard(this) }
                .setNegativeButton("Cancel") { dialog, id -> requireActivity().finish() }
            val alert = builder.create()
            alert.setTitle("Error")
            alert.show()
        }

        override fun onNext(view: View) {
            val dialog = BluetoothWarningDialog()
            dialog.show(requireActivity().supportFragmentManager, "WARNING_DIALOG_TAG")
        }

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
            return inflater.inflate(R.layout.fragment_flic_2_wizard_page_0, container, false)
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            // The wizard starts here, once a view exists, because this page's callbacks use
            // requireView, which throws while there is no view.
            view.findViewById<LinearLayout>(R.id.statusRoot).visibility = View.GONE
            FlicManagerPG.startWizard(this)
        }

        override fun onDestroyView() {
            super.onDestroyView()
            // Stopping the scan along with the view ties the scan to the view's lifetime, matching
            // the start in onViewCreated.
            FlicManagerPG.stopWizard()
        }
    }
}
