/*
 * Shows a list of the enabled button integrations, one row each, and sends a tap to either a
 * connect wizard or the settings screen. ButtonsAdapter reads Session.getInstance().enabledButtons
 * for both the row count and each row's type, so the list order and size follow that session list.
 * Each row reads its connection state once, when it is bound. That state sets the subtitle, the
 * settings icon, the green or gray background and where a tap leads. onCreate attaches the layout
 * manager and the adapter, hides the action bar, fills the header texts and makes the back button
 * close the screen. attachBaseContext wraps the context with LokaliseContextWrapper before any
 * resources are read.
 */
package com.mm.neopanicguard.neopg.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.zendevan.inreachapp.service.InReachManagerPG
import com.google.gson.Gson
import com.lokalise.sdk.LokaliseContextWrapper
import com.mm.neopanicguard.neopg.R
import com.mm.neopanicguard.neopg.cache.Session
import com.mm.neopanicguard.neopg.cache.Session.ButtonTypes
import com.mm.neopanicguard.neopg.flic.FlicManagerPG
import com.mm.neopanicguard.neopg.flic2.Flic2ManagerPG
import com.vsnmobil.vsnconnect.adapter.ScannedDevice
import com.vsnmobil.vsnconnect.utils.BluetoothStateUtil

class BluetoothSetupActivity : AppCompatActivity() {

    /**
     * Takes an Activity rather than a plain Context because each row's click handler calls
     * startActivity and then finish on it.
     */
    class ButtonsAdapter(val context: Activity) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        /**
         * Looks up the four views of a bluetooth_info_button row once, when the row is inflated,
         * so that binding a row does no further lookups.
         */
        class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

            val icon = view.findViewById<ImageView>(R.id.imageViewIcon)
            val title = view.findViewById<TextView>(R.id.textViewTitle)
            val subtitle = view.findViewById<TextView>(R.id.textViewSubtitle)
            val settingsIcon = view.findViewById<ImageView>(R.id.imageViewSettings)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // attachToRoot is false because the RecyclerView adds the row to the parent itself.
            val view = LayoutInflater.from(context).inflate(R.layout.bluetooth_info_button, parent, false)
            return ViewHolder(view)
        }

        override fun getItemCount(): Int {

            // Read from the session singleton on every call; onBindViewHolder indexes the same
            // list, so row positions match enabledButtons positions.
            return Session.getInstance().enabledButtons.size
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, index: Int) {
            val btn = Session.getInstance().enabledButtons[index]

            // A val given a value once in each branch; the click lambdas capture it, so a tap acts
            // on the state seen at bind time, not the state at tap time.
            val isConnected: Boolean
            val defaultButtonIcon = R.drawable.product_inreach_se

            // Only the four listed types get a branch; a row of any other type stays as it was
            // inflated.
            when (btn) {
                ButtonTypes.inreach -> {
                    // Smart-casts the holder, since onCreateViewHolder only ever returns this
                    // ViewHolder type.
                    holder as ViewHolder
                    holder.icon.setImageDrawable(ContextCompat.getDrawable(context, defaultButtonIcon))
                    holder.title.text = "Garmin InReach Device"
                    isConnected = InReachManagerPG.isConnected()
                    holder.subtitle.text = if (isConnected) context.getString(R.string.bluetooth_connected_status) else context.getString(R.string.menu_connect)
                    holder.settingsIcon.visibility = if (isConnected) View.VISIBLE else View.GONE

                    holder.itemView.background = ContextCompat.getDrawable(context, if (isConnected) R.drawable.bluetooth_info_button_background_green else R.drawable.bluetooth_info_button_background_gray)
                    holder.itemView.setOnClickListener {
                        context.startActivity(Intent(context, Flic2ConnectWizartActivity::class.java))
                        context.finish()
                    }
                }
                ButtonTypes.flic -> {
                    holder as ViewHolder
                    holder.icon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.flic_icon))
                    holder.title.text = "Flic Button"
                    isConnected = FlicManagerPG.isConnected()
                    holder.subtitle.text = if (isConnected) context.getString(R.string.bluetooth_connected_status) else context.getString(R.string.menu_connect)
                    holder.settingsIcon.visibility = if (isConnected) View.VISIBLE else View.GONE

                    holder.itemView.background = ContextCompat.getDrawable(context, if (isConnected) R.drawable.bluetooth_info_button_background_green else R.drawable.bluetooth_info_button_background_gray)
                    holder.itemView.setOnClickListener {
                        // Opens the wizard only when this binding saw no connection and
                        // FlicManagerPG.hasConnectedButton also reports none; otherwise opens
                        // settings. For example, a button that is known but disconnected goes to
                        // settings.
                        if (!isConnected && !FlicManagerPG.hasConnectedButton())
                            context.startActivity(Intent(context, FlicConnectWizartActivity::class.java))
                        else {
                            context.startActivity(Intent(context, PanicButtonSettingsActivity_::class.java))
                        }
                        // Finishing after either launch takes this list off the back stack, so
                        // pressing back on the next screen does not return here.
                        context.finish()

                    }
                }
                ButtonTypes.flic2 -> {
                    holder as ViewHolder
                    holder.icon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.flic_icon))
                    holder.title.text = "Flic2 Button"
                    isConnected = Flic2ManagerPG.isConnected()
                    holder.subtitle.text = if (isConnected) context.getString(R.string.bluetooth_connected_status) else context.getString(R.string.menu_connect)
                    holder.settingsIcon.visibility = if (isConnected) View.VISIBLE else View.GONE

                    holder.itemView.background = ContextCompat.getDrawable(context, if (isConnected) R.drawable.bluetooth_info_button_background_green else R.drawable.bluetooth_info_button_background_gray)
                    holder.itemView.setOnClickListener {
                        // Same rule as the Flic row, but checked against Flic2ManagerPG.
                        if (!isConnected && !Flic2ManagerPG.hasConnectedButton()) {
                            context.startActivity(Intent(context, Flic2ConnectWizartActivity::class.java))
                        } else {
                            context.startActivity(Intent(context, PanicButtonSettingsActivity_::class.java))
                        }
                        context.finish()

                    }
                }
                ButtonTypes.vsn -> {
                    holder as ViewHolder
                    // Shadows the outer defaultButtonIcon, so this row shows the panic_button
                    // drawable instead.
                    var defaultButtonIcon = R.drawable.panic_button
                    holder.icon.setImageDrawable(ContextCompat.getDrawable(context, defaultButtonIcon))
                    var pairedBluetoothDevice: ScannedDevice? = null
                    // The paired device is kept as JSON under PAIRED_DEVICE_EXTRA in a private
                    // preferences file; without that key the row counts as disconnected and
                    // Bluetooth state is never queried.
                    isConnected = if ((context.getSharedPreferences("com.mm.neopanicguard.neopg.activity.PAIRED_DEVICE_PREF", Context.MODE_PRIVATE).contains("com.mm.neopanicguard.neopg.activity.PAIRED_DEVICE_EXTRA"))) {
                        val jsonScannedDevice = context.getSharedPreferences("com.mm.neopanicguard.neopg.activity.PAIRED_DEVICE_PREF", Context.MODE_PRIVATE).getString("com.mm.neopanicguard.neopg.activity.PAIRED_DEVICE_EXTRA", "")
                        // The parsed device is kept in pairedBluetoothDevice so the click handler
                        // can tell a paired but disconnected button from one that was never
                        // paired.
                        pairedBluetoothDevice = Gson().fromJson(jsonScannedDevice, ScannedDevice::class.java)
                        // The safe call passes a null MAC through when parsing yields no device.
                        BluetoothStateUtil.checkConnectionState(context, pairedBluetoothDevice?.deviceMac)
                    } else {
                        false
                    }


                    holder.title.text = "Bluetooth Panic Button"
                    holder.subtitle.text = if (isConnected) context.getString(R.string.bluetooth_connected_status) else context.getString(R.string.menu_connect)
                    holder.settingsIcon.visibility = if (isConnected) View.VISIBLE else View.GONE

                    holder.itemView.background = ContextCompat.getDrawable(context, if (isConnected) R.drawable.bluetooth_info_button_background_green else R.drawable.bluetooth_info_button_background_gray)
                    holder.itemView.setOnClickListener {
                        // Unlike the Flic rows, a stored paired device alone is enough to open
                        // settings, even if it is not connected.
                        if (isConnected || pairedBluetoothDevice != null) {
                            context.startActivity(Intent(context, PanicButtonSettingsActivity_::class.java))
                        } else {
                            context.startActivity(Intent(context, BluetoothConnectWizardActivity_::class.java))
                        }
                        context.finish()

                    }
                }
            }
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bluetooth_setup)
        // The layout supplies its own title and back button, so the action bar is hidden.
        if (supportActionBar != null)
            supportActionBar!!.hide()
        findViewById<RecyclerView>(R.id.recyclerView)?.let {
            it.layoutManager = LinearLayoutManager(this)

        }
        findViewById<RecyclerView>(R.id.recyclerView)?.let {

            it.adapter = ButtonsAdapter(this)
        }

        findViewById<TextView>(R.id.textViewTitle)?.also {
            // The app_name string is inserted into fixed text with explicit line breaks.
            it.text = "${getString(R.string.app_name)} can connect with your\ndevices and services"

        }
            findViewById<TextView>(R.id.textViewSubtitle)?.also {
                it.text = "Below is a list of available device\nintegrations with your ${getString((R.string.app_name))} app"

            }
        // Back only finishes this activity; it starts nothing else.
        findViewById<Button>(R.id.buttonBack)?.also {
            it.setOnClickListener {
                finish()
            }
        }
    }

    override fun attachBaseContext(newBase: Context?) {
        // newBase!! throws if the system passes a null context; otherwise every resource lookup in
        // this activity goes through the wrapped context.
        super.attachBaseContext(LokaliseContextWrapper.wrap(newBase!!));
    }

}
