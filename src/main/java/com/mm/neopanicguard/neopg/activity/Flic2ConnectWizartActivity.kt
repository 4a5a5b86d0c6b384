/*
 * Runs a four-page wizard for pairing a button over Bluetooth. The activity hosts a pager that
 * cannot be swiped, so pages move only when a page fragment reports Back or Next through the
 * WizardFragmentCallback it finds in onAttach; the activity then picks the target index from the
 * fragment's type. Page 0 runs Flic2ManagerPG's wizard while its view exists and shows
 * BluetoothWarningDialog, whose acceptance closes the activity. Page 2 collects devices from
 * ACTION_FOUND broadcasts and pairs the chosen one through InReachManagerPG before it advances.
 */
package com.mm.neopanicguard.neopg.activity

import android.app.AlertDialog
import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import com.zendevan.inreachapp.service.InReachManagerPG
import com.mm.neopanicguard.neopg.R
import com.mm.neopanicguard.neopg.flic.WizardListener
import com.mm.neopanicguard.neopg.flic2.Flic2ManagerPG
import com.mm.neopanicguard.neopg.fragment.dialogs.BluetoothWarningDialog
import com.mm.neopanicguard.neopg.inreach.InreachDeviceAdapter
import com.mm.neopanicguard.neopg.inreach.InreachDevicesListDialog
import com.mm.neopanicguard.neopg.util.SA
import com.mm.neopanicguard.neopg.view.WizardViewPager

import kotlinx.android.synthetic.main.activity_in_reach_connect_wizart.*

import java.security.InvalidParameterException
import java.util.ArrayList
import java.util.HashMap

class Flic2ConnectWizartActivity : AppCompatActivity(), WizardFragmentCallback, BluetoothWarningDialog.BluetoothWarningCallback {

    /**
     * Called by BluetoothWarningDialog when it is accepted; it ends the whole wizard, so accepting
     * the warning on page 0 closes the activity without visiting the later pages.
     */
    override fun onAccept(){
        this.finish()
    }

    /**
     * Maps each page to the page before it: pages 0 and 1 both lead to 0, page 2 to 1, and page 3
     * to 2. A fragment of any other type also falls through to index 0.
     */
    override fun onBack(fragment: Fragment, arguments: Bundle?) {
        var pageId = 0
        when (fragment) {
            is WizardPage_0_Fragment -> {
                pageId = 0
            }
            is WizardPage_1_Fragment -> {
                pageId = 0
            }
            is WizardPage_2_Fragment -> {
                pageId = 1
            }
            is WizardPage_3_Fragment -> {
                pageId = 2
            }
        }
        wizardViewPager.currentItem = pageId
    }


    /**
     * Maps each page to the page after it: 1 goes to 2 and 2 goes to 3. Page 0 maps to itself,
     * because its own Next override shows the warning dialog instead of reporting here.
     */
    override fun onNext(fragment: Fragment, arguments: Bundle?) {
        var pageId = 0
        when (fragment) {
            is WizardPage_0_Fragment -> {
                pageId = 0
            }
            is WizardPage_1_Fragment -> {
                pageId = 2
            }
            is WizardPage_2_Fragment -> {
                pageId = 3
            }
            is WizardPage_3_Fragment -> {
                finish()
                // Returns straight away so the pager is not moved after finish() has been called.
                return
            }
        }
        wizardViewPager.currentItem = pageId

    }



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_in_reach_connect_wizart)
        findViewById<Toolbar>(R.id.action_bar).visibility = View.GONE
        // The adapter supplies the four pages, and turning paging off makes onBack and onNext the
        // only way to change pages.
        wizardViewPager.adapter = WizardPagerAdapter(supportFragmentManager)
        wizardViewPager.setPagingEnabled(false)
        SA.screen(SA.Screen.buttonPairing)
    }

    /**
     * Closes the wizard at once, wherever the pager is.
     */
    fun onExit(view: View) {
        finish()
    }

    /**
     * The fm!! throws if no FragmentManager is passed. getItem builds a new page for positions 0
     * to 3 and throws InvalidParameterException for any other position; getCount keeps the pager
     * inside that range.
     */
    class WizardPagerAdapter(fm: FragmentManager?) : FragmentPagerAdapter(fm!!) {

        override fun getItem(position: Int): Fragment {
            when (position) {
                0 -> {
                    return WizardPage_0_Fragment()
                }
                1 -> {
                    return WizardPage_1_Fragment()
                }
                2 -> {
                    return WizardPage_2_Fragment()
                }
                3 -> {
                    return WizardPage_3_Fragment()
                }
                else -> throw InvalidParameterException()
            }
        }

        override fun getCount(): Int {
            return 4
        }
    }


    open class WizardPage : Fragment() {

        /**
         * Set in onAttach; the !! in onBack and onNext throws if a button fires before the
         * fragment is attached.
         */
        protected var listener: WizardFragmentCallback? = null

        open fun onBack(view: View) {
            listener!!.onBack(this, null)
        }

        open fun onNext(view: View) {
            listener!!.onNext(this, null)
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            // The ?. lets a page whose layout lacks buttonBack or buttonNext skip wiring that
            // button.
            val buttonBack = requireView().findViewById<Button>(com.mm.safer.R.id.buttonBack)
            buttonBack?.setOnClickListener { view -> onBack(view) }

            val buttonNext = requireView().findViewById<Button>(com.mm.safer.R.id.buttonNext)
            buttonNext?.setOnClickListener { view -> onNext(view) }

        }

        /**
         * The host must implement WizardFragmentCallback, otherwise attaching the page throws a
         * RuntimeException.
         */
        override fun onAttach(context: Context) {
            super.onAttach(context)
            if (context is WizardFragmentCallback) {
                listener = context
            } else {
                throw RuntimeException(context.toString() + " must implement OnFragmentInteractionListener")
            }
        }
    }

    /**
     * Acts as the WizardListener for Flic2ManagerPG: status messages show the status panel, and
     * success or failure hides it again before showing a dialog.
     */
    class WizardPage_0_Fragment : WizardPage(), WizardListener {

        override fun updateStatus(status: String) {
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
            // The dialog cannot be cancelled, so the user must choose: Try Again restarts the
            // wizard with this page as the listener, and Cancel finishes the activity.
            val builder = AlertDialog.Builder(activity)
            builder.setMessage(
                // 4: Bluetooth is disabled
                if (errorCode == 4)
                    "Bluetooth is currently disabled on this device, please enable and try again."
                else "Failed to connect the Flic button, would you like to try again?")
                .setCancelable(false)
                .setPositiveButton("Try Again") { dialog, id -> Flic2ManagerPG.startWizard(this) }
                .setNegativeButton("Cancel") { dialog, id -> requireActivity().finish() }
            val alert = builder.create()
            alert.setTitle("Error")
            alert.show()
        }

         /**
          * Shows the same warning dialog that a successful pairing shows instead of reporting Next
          * to the activity, so accepting it ends the wizard.
          */
         override fun onNext(view: View) {
            val dialog = BluetoothWarningDialog()
            dialog.show(requireActivity().supportFragmentManager, "WARNING_DIALOG_TAG")
        }

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
            val view = inflater.inflate(R.layout.fragment_flic_2_wizard_page_0, container, false)

            return view
        }

        /**
         * The status panel starts hidden until the first updateStatus call. Because the wizard
         * starts here and stops in onDestroyView, a pairing run lasts only as long as this view
         * and starts again whenever the view is recreated.
         */
        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            view.findViewById<LinearLayout>(R.id.statusRoot).visibility = View.GONE
            Flic2ManagerPG.startWizard(this)
        }

        override fun onDestroyView() {
            super.onDestroyView()
            Flic2ManagerPG.stopWizard()
        }
    }

    class WizardPage_1_Fragment : WizardPage() {
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
            return inflater.inflate(R.layout.fragment_wizard_page_1, container, false)
        }
    }

    class WizardPage_3_Fragment : WizardPage() {

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
            return inflater.inflate(R.layout.fragment_wizard_page_3, container, false)
        }

    }

    class WizardPage_2_Fragment : WizardPage() {

        /**
         * Rebuilt, empty, in each onViewCreated, so devices found before a recreation are not
         * carried over.
         */
        var scannedDeviceAdapter: InreachDeviceAdapter? = null
        val devicesMap = HashMap<String, BluetoothDevice>()

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
            return inflater.inflate(R.layout.fragment_wizard_page_2, container, false)

        }

        /**
         * The !! requires onViewCreated to have built the adapter first. The dialog lists the
         * scanned devices; choosing one tries to pair it, and on success the dialog closes and the
         * wizard moves to page 3. On failure a toast appears and the dialog stays open for another
         * choice.
         */
        override fun onNext(view: View) {

            val dialog = InreachDevicesListDialog()
            dialog.setAdapter(scannedDeviceAdapter!!)

            val callback = object : InreachDevicesListDialog.InreachDialogCallback {
                override fun onDismissBluetoothDialog() {
                    dialog.dismiss()
                }

                override fun onDeviceSelected(device: BluetoothDevice?) {
                    // The !! throws if the dialog reports a null device.
                    val result = InReachManagerPG.pairDevice(device!!)
                    if (result) {
                        dialog.dismiss()
                        // The super@ qualifier calls WizardPage's onNext, which reports to the
                        // activity; an unqualified onNext here would run this page's override and
                        // open a second dialog.
                        super@WizardPage_2_Fragment.onNext(view)
                    } else {
                        Toast.makeText(activity, "Failed to connect", Toast.LENGTH_SHORT).show()
                    }
                }

            }
            dialog.setCallback(callback)
            dialog.setCancelable(false)
            // The retained instance keeps the dialog across configuration changes, and
            // onViewCreated then replaces it with one bound to the recreated page.
            dialog.retainInstance = true
            // onViewCreated looks up this "tag" to find a dialog that outlived the page.
            dialog.show(requireActivity().supportFragmentManager, "tag")
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)


            scannedDeviceAdapter = InreachDeviceAdapter(requireActivity(), R.layout.listitem_device, ArrayList<BluetoothDevice>())

            // A dialog still showing under "tag" holds the old page's adapter and callback, so it
            // is dismissed and reopened against the new ones.
            val shownDialog = requireActivity().supportFragmentManager.findFragmentByTag("tag") as? InreachDevicesListDialog
            if (shownDialog != null) {
                shownDialog.dismiss()
                onNext(view)
            }

            // The receiver only listens for ACTION_FOUND broadcasts and does not start discovery
            // itself; it is unregistered in onDestroy.
            val filter = IntentFilter(BluetoothDevice.ACTION_FOUND)
            requireActivity().registerReceiver(mReceiver, filter)

        }

        override fun onDestroy() {

            super.onDestroy()
            requireActivity().unregisterReceiver(mReceiver)
        }

        // Create a BroadcastReceiver for ACTION_FOUND.
        private val mReceiver = object : BroadcastReceiver() {
            // Checks the action again before reading EXTRA_DEVICE. The ?. drops any device that
            // arrives while no adapter exists.
            override fun onReceive(context: Context, intent: Intent) {
                val action = intent.action
                if (BluetoothDevice.ACTION_FOUND == action) {
                    // Discovery has found a device. Get the BluetoothDevice
                    // object and its info from the Intent.
                    val device = intent.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE)

                    scannedDeviceAdapter?.update(device)
                }
            }
        }

    }


}
