/*
 * Runs a five-second countdown screen that, unless cancelled, sends a check-in with the location
 * stored in Session to the server. onCreate starts the timer and creates the geocoder. Each tick
 * lowers the visible counter. onFinish hides the counter and the cancel control, then on a
 * coroutine turns the location into an address, builds form parameters and calls the server.
 * Success shows a sent label and closes the screen a second later; failure shows an alert whose OK
 * button closes it.
 */
package com.mm.neopanicguard.neopg.registrationv2.checkin

import android.location.Geocoder
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.text.TextUtils
import android.util.Log
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.maps.model.LatLng
import com.mm.neopanicguard.neopg.R
import com.mm.neopanicguard.neopg.api.ServerApiAction
import com.mm.neopanicguard.neopg.api.ServerApiAction_
import com.mm.neopanicguard.neopg.cache.Session
import com.mm.neopanicguard.neopg.fragment.JourneyFragment
import com.mm.neopanicguard.neopg.util.RootUrlUtils
import java.io.IOException
import kotlinx.android.synthetic.main.activity_checkin.*
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.springframework.util.LinkedMultiValueMap
import org.springframework.util.MultiValueMap

class CheckinActivity : AppCompatActivity() {

    /**
     * Each onTick lowers this by one and shows it; it is never reset, so the screen runs a single
     * countdown.
     */
    var countdown = 5

    var geocoder: Geocoder? = null

    /**
     * Built on first use, inside onFinish's coroutine, with its root URL taken from RootUrlUtils;
     * with returns the configured instance.
     */
    val serverApiAction: ServerApiAction by lazy {
        with(ServerApiAction_(this)) {
            rootUrl = RootUrlUtils(this@CheckinActivity).getRootUrl()
            this
        }
    }


    /**
     * Created with the activity but only started in onCreate: 5001 ms in total, ticking every 1000
     * ms.
     */
    var timer: CountDownTimer = object : CountDownTimer(5001, 1000) {

        override fun onTick(millisUntilFinished: Long) {

            countdown--
            countdownLabel.text = countdown.toString()
        }

        override fun onFinish() {
            // Hiding the cancel control means the check-in can no longer be cancelled once sending
            // begins.
            runOnUiThread {
                countdownLabel.visibility = View.GONE
                textViewCancel.visibility = View.GONE
            }

            // Geocoding and the network call block, so they run off the main thread; views are
            // touched only through runOnUiThread.
            GlobalScope.launch {

                var address: String? = null
                // If geocoding throws IOException, it is logged and the check-in is still sent
                // without an address.
                try {
                    address = getAddress(LatLng(Session.lastLocation.latitude, Session.lastLocation.longitude))

                } catch (e: IOException) {
                    Log.d(JourneyFragment.TAG, "getAddressByCoord: e = " + e.message)
                }

                val params: MultiValueMap<String, String> = LinkedMultiValueMap()

                // Only a failed lookup (null) drops location_address; the empty string returned
                // for no match is still sent.
                address?.let {
                    params.add("location_address", it)
                }

                params.add("latitude", Session.lastLocation.latitude.toString())
                params.add("longitude", Session.lastLocation.longitude.toString())

                val response = serverApiAction.checkin(params)

                // A null response counts as a failure.
                if (response?.isSuccess ?: false) {
                    runOnUiThread {
                        textViewCancel.visibility = View.VISIBLE
                        textViewCancel.setText(R.string.sent)
                        textViewCancel.setTextColor(resources.getColor(R.color.checkin_green))
                    }
                    runOnUiThread {
                        //close the screen after a short delay
                        Handler().postDelayed({ this@CheckinActivity.finish() }, 1000)
                    }
                } else {
                    //server api error
                    runOnUiThread {
                        // The activity may have closed while the request ran, so no dialog is
                        // shown then.
                        if (isFinishing || isDestroyed) return@runOnUiThread
                        val dlgAlert = AlertDialog.Builder(this@CheckinActivity)
                        dlgAlert.setTitle("Warning")
                        dlgAlert.setMessage(response?.flatError())
                        dlgAlert.setPositiveButton(R.string.ok) { dialog, _ -> //dismiss the dialog
                            this@CheckinActivity.finish()
                            dialog.dismiss()
                        }
                        dlgAlert.show()
                    }
                }

            }

        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_checkin)
        // Cancelling the timer before finishing keeps onFinish from sending the check-in.
        textViewCancel.setOnClickListener {
            timer.cancel()
            finish()
        }
        timer.start()
        geocoder = Geocoder(this)

    }

    override fun onDestroy() {
        // Stops a pending onFinish from sending after the screen leaves, but does not stop a
        // request already launched.
        timer.cancel()
        super.onDestroy()
    }

    /**
     * Asks for at most one match and joins all of its address lines with the system line
     * separator, so lines A and B become "A", separator, "B". Returns an empty string when nothing
     * matches. Needs the geocoder that onCreate sets.
     */
    @Throws(IOException::class)
    fun getAddress(latLng: LatLng): String {
        val results = geocoder!!.getFromLocation(latLng.latitude, latLng.longitude, 1)
        if (results.isNotEmpty()) {
            val address = results[0]
            val addressFragments: ArrayList<String?> = ArrayList()

            (0..address.maxAddressLineIndex).forEach {
                addressFragments.add(address.getAddressLine(it))
            }

            return TextUtils.join(System.getProperty("line.separator"), addressFragments)
        }
        return ""
    }

}
