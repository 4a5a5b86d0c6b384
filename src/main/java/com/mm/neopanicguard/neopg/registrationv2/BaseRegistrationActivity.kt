/*
 * Runs the shared flow of the registration and login screens: it logs in through
 * RegistrationManager, then makes sure location permission is granted before it opens
 * ActionActivity_. callPermissions asks for foreground location first and background location
 * second, both with request code 10. onRequestPermissionsResult picks up each answer and either
 * moves on, shows a rationale, or sets haveToAskPermissionsOnResume so that onStart tries again.
 * The rationaleShown field and the stored dontShowAgainPermissionChecked flag together decide
 * whether a denial is treated as permanent. Fragment methods stack screens in fragment_container,
 * and the progress and alert helpers hop to the UI thread so network callbacks can call them.
 */
package com.mm.neopanicguard.neopg.registrationv2

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment
import com.lokalise.sdk.LokaliseContextWrapper
import com.mm.neopanicguard.neopg.Const
import com.mm.neopanicguard.neopg.R
import com.mm.neopanicguard.neopg.Storage
import com.mm.neopanicguard.neopg.activity.ActionActivity
import com.mm.neopanicguard.neopg.activity.ActionActivity_
import com.mm.neopanicguard.neopg.cache.Session
import com.mm.neopanicguard.neopg.fragment.dialogs.NewPinCodeFragment
import com.mm.neopanicguard.neopg.newregistration.RegistrationManager
import com.mm.neopanicguard.neopg.newregistration.RegistrationManager_
import com.mm.neopanicguard.neopg.registrationv2.login.fragments.ResetLinkSentFragment
import com.mm.neopanicguard.neopg.registrationv2.registration.fragments.ConfirmPinFragment
import com.mm.neopanicguard.neopg.registrationv2.views.PinEntryEditTextV2
import com.mm.neopanicguard.neopg.util.PermissionUtils
import com.mm.neopanicguard.neopg.util.SA
import com.mm.neopanicguard.neopg.util.Utils
import com.mm.neopanicguard.neopg.video.CameraManager
import com.mm.neopanicguard.neopg.video.CameraManager_
import com.segment.analytics.Traits
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

abstract class BaseRegistrationActivity : AppCompatActivity(), IRegistrationHelper {

    /**
     * Set to true once a rationale has been shown in this activity instance. A later denial that
     * finds it true, while the system no longer offers a rationale, is recorded as a permanent
     * "don't ask again".
     */
    var rationaleShown = false

    /**
     * Once set, onStart re-runs callPermissions and, when it returns true, starts the location
     * service and proceeds. The shown code never resets it to false.
     */
    var haveToAskPermissionsOnResume = false

    /**
     * Returns true only when foreground location is granted and either the device is below Q or
     * background location is also granted. Otherwise it sends exactly one permission request and
     * returns false, and the answer arrives in onRequestPermissionsResult. The background request
     * is only sent after foreground location is already granted.
     */
    fun callPermissions(): Boolean {
        if (!PermissionUtils.isPermissionsGranted(
                this,
                PermissionUtils.getLocationPermissions()
            )
        ) {
            ActivityCompat.requestPermissions(
                this,
                PermissionUtils.getLocationPermissions(),
                10
            )
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q ||
            PermissionUtils.isPermissionsGranted(this, PermissionUtils.getLocationBackgroundPermission())
        ) {
            return true
        } else {
            ActivityCompat.requestPermissions(
                this,
                PermissionUtils.getLocationBackgroundPermission(),
                10
            )
        }
        return false
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            // Both the foreground and the background requests use code 10, so this branch checks
            // the live grant state instead of relying on which request produced the answer.
            10 -> {
                if (PermissionUtils.isPermissionsGranted(this, PermissionUtils.getLocationPermissions())) {   // foreground location granted
                    // This reset only runs for a result carrying exactly two permissions with both
                    // granted. A single-permission background result never clears the stored flag
                    // here.
                    if (permissions.size == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                        Storage.getInstance(this).dontShowAgainPermissionChecked = false
                        rationaleShown = false
                        SA.identify(Traits().putValue(SA.IdentifyField.location_allowed.value, true))
                    }
                    // Below Q there is no separate background permission, so the foreground grant
                    // is enough. When the settings require a login footprint, the service is
                    // started but proceedToNextActivity is not called from this branch.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                        val settingsData = RegistrationManager_.getInstance_(this).settingsData
                        if (settingsData != null && settingsData.data != null && settingsData.data!!.requireLoginFootprint)
                            Utils.startLocationListenerService(this)
                        else proceedToNextActivity()
                    } else if (PermissionUtils.isPermissionsGranted(this, PermissionUtils.getLocationBackgroundPermission())) { // background location granted
                        val settingsData = RegistrationManager_.getInstance_(this).settingsData
                        if (settingsData != null && settingsData.data != null && settingsData.data!!.requireLoginFootprint)
                            Utils.startLocationListenerService(this)
                        else proceedToNextActivity()
                        return
                    } else { // background location denied
                        // This is the first background denial seen in this instance, so a
                        // rationale is shown and the flag is set.
                        if (permissions.size == 1 && grantResults[0] == PackageManager.PERMISSION_DENIED && !rationaleShown) {
                            PermissionUtils.showRationale(
                                this,
                                PermissionUtils.getLocationBackgroundPermission()
                            )
                            rationaleShown = true
                        } else if (Storage.getInstance(this).dontShowAgainPermissionChecked) {
                            PermissionUtils.showRationale(
                                this,
                                PermissionUtils.getLocationBackgroundPermission()
                            )
                            haveToAskPermissionsOnResume = true
                        } else if (ActivityCompat.shouldShowRequestPermissionRationale(
                                this,
                                PermissionUtils.getLocationBackgroundPermission()[0]
                            )
                        ) {
                            PermissionUtils.showRationale(
                                this,
                                PermissionUtils.getLocationBackgroundPermission()
                            )
                            rationaleShown = true
                        } else if (rationaleShown) {
                            Storage.getInstance(this).dontShowAgainPermissionChecked = true
                            PermissionUtils.showRationale(
                                this,
                                PermissionUtils.getLocationBackgroundPermission()
                            )
                            haveToAskPermissionsOnResume = true
                        } else {
                            // When none of the above apply, callPermissions is called again. Since
                            // foreground location is granted, it asks for background location
                            // again.
                            callPermissions()
                        }
                    }
                } else {    // foreground location denied
                    // There is no final else here. If none of these conditions hold, a foreground
                    // denial does nothing further.
                    if (Storage.getInstance(this).dontShowAgainPermissionChecked) {
                        PermissionUtils.showRationale(
                            this,
                            PermissionUtils.getLocationPermissions()
                        )
                        haveToAskPermissionsOnResume = true
                    } else if (ActivityCompat.shouldShowRequestPermissionRationale(
                            this,
                            PermissionUtils.getLocationPermissions()[0]
                        )
                    ) {
                        PermissionUtils.showRationale(
                            this,
                            PermissionUtils.getLocationPermissions()
                        )
                        rationaleShown = true
                    } else if (rationaleShown) {
                        Storage.getInstance(this).dontShowAgainPermissionChecked = true
                        PermissionUtils.showRationale(
                            this,
                            PermissionUtils.getLocationPermissions()
                        )
                        haveToAskPermissionsOnResume = true
                    }
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()
        val context = this
        // This is the deferred retry set during permission handling. When everything is granted
        // now, the service is started and the flow continues.
        if (haveToAskPermissionsOnResume) {
            if (callPermissions()) {
                Utils.startLocationListenerService(context)
                proceedToNextActivity()
            }
        } else {
            // Without a pending retry, permissions are only checked when the settings require a
            // login footprint, and even then this check can send a permission request.
            val settingsData = RegistrationManager_.getInstance_(context).settingsData
            if (settingsData != null && settingsData.data != null
                && settingsData.data!!.requireLoginFootprint
                && callPermissions()
            ) {
                Utils.startLocationListenerService(context)
            }
        }
    }

    protected var fakeExit = false
    protected var fakeExitFromAlarm = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both extras default to false when they are missing from the intent.
        fakeExit = intent.getBooleanExtra("ALARM", false)
        fakeExitFromAlarm = intent.getBooleanExtra("FROM_ALARM", false)

        if (fakeExit || fakeExitFromAlarm) {
            val cameraManager =
                CameraManager_.getInstance_(this)

            // The camera is initialised only when it is stopped, so a recording that is already
            // running is not re-initialised.
            if (cameraManager.recordingState == CameraManager.RECORDING_STATE_STOPPED) {
                cameraManager.init(Session.PROFILE_VIDEORECORDING && Const.VIDEO_RECORDING)
            }
        }
    }

    override fun attachBaseContext(newBase: Context?) {
        // The base context is wrapped by the Lokalise SDK so that the activity's string resources
        // come from it.
        super.attachBaseContext(LokaliseContextWrapper.wrap(newBase))
    }

    override fun onResume() {
        super.onResume()
        // The safe call lets layouts without the loading image skip the animation.
        findViewById<ImageView>(R.id.imageViewLoading)?.startAnimation(
            AnimationUtils.loadAnimation(
                this,
                R.anim.reg_loading_rotate
            )
        )
    }

    override fun presentAlert(error: String) {
        // Posting to the UI thread lets background callbacks call this method. The finishing and
        // destroyed checks avoid showing a dialog on a window that is going away.
        runOnUiThread {
            if (!isFinishing && !isDestroyed) {
                AlertDialog
                    .Builder(this@BaseRegistrationActivity)
                    .apply {
                        setTitle("Warning")
                        setMessage(error)
                        setPositiveButton("Ok") { di, _ -> di.dismiss() }
                    }
                    .create()
                    .show()
            }
        }
    }

    override fun showProgress(title: String?) {
        runOnUiThread {
            // Both views are looked up without null checks, so every layout using this helper must
            // contain textViewLoadingTitle and viewLoading.
            findViewById<TextView>(R.id.textViewLoadingTitle).text = title
            findViewById<ConstraintLayout>(R.id.viewLoading).visibility = View.VISIBLE
        }
    }

    override fun hideProgress() {
        runOnUiThread {
            findViewById<ConstraintLayout>(R.id.viewLoading).visibility = View.GONE
        }
    }

    override fun onBackPressed() {
        // super is never called, so the system back action neither pops fragments nor finishes the
        // activity.
        supportFragmentManager.findFragmentById(R.id.fragment_container)
    }

    /**
     * Each added fragment is pushed on the back stack under its class simple name, which
     * removeFragment relies on when it pops. commitAllowingStateLoss permits calls after the state
     * has been saved, but the change may be lost on restore.
     */
    override fun addFragment(fragment: Fragment) {
        supportFragmentManager.beginTransaction()
            .add(R.id.fragment_container, fragment)
            .addToBackStack(fragment.javaClass.simpleName)
            .commitAllowingStateLoss()
    }

    /**
     * Replacing does not touch the back stack, and commit throws if the activity state has already
     * been saved.
     */
    override fun replaceFragment(fragment: Fragment) {
        supportFragmentManager.beginTransaction()
            .replace(R.id.fragment_container, fragment)
            .commit()
    }

    /**
     * The number of pops assumes how many entries addFragment pushed to reach each screen.
     * ConfirmPinFragment pops two entries and ResetLinkSentFragment pops three. On an empty stack
     * popBackStackImmediate returns false and does not throw.
     */
    override fun removeFragment(fragment: Fragment) {
        when (fragment) {
            is ConfirmPinFragment -> {
                supportFragmentManager.popBackStackImmediate()
                supportFragmentManager.popBackStackImmediate()
            }
            is ResetLinkSentFragment -> {
                supportFragmentManager.popBackStackImmediate()
                supportFragmentManager.popBackStackImmediate()
                supportFragmentManager.popBackStackImmediate()
            }
            else -> {
                supportFragmentManager.popBackStackImmediate()
            }
        }
    }

    override fun loginToApp(withPhoneAndPin: Boolean, pinEntry: PinEntryEditTextV2?) {
        // In fake-exit mode the stored PIN is re-entered instead of logging in. A non-duress entry
        // ends tracking and opens ActionActivity.
        if(this.fakeExit) {
            val pPinListener: NewPinCodeFragment.OnPinEnterListener =
                NewPinCodeFragment.OnPinEnterListener { isDuress: Boolean, iSTestAlert: Boolean, iMode: Int ->
                    if (isDuress) {
                        return@OnPinEnterListener
                    }
                    finish()
                    val canceledAlertId = Session.EVENT_ID
                    Session.appState = Storage.AppState.TRACK
                    // The camera teardown runs in a coroutine on GlobalScope, off the UI thread,
                    // and it is not tied to this activity's lifecycle.
                    GlobalScope.launch {
                        val cameraManager =
                            CameraManager_.getInstance_(this@BaseRegistrationActivity)
                        cameraManager.setObserver(null)
                        cameraManager.stopRecording()
                        cameraManager.releaseCamera()
                    }
                    Utils.closeAlert(RegistrationManager_.getInstance_(this@BaseRegistrationActivity).apiAction)
                    // The alert is closed through apiAction before the event id is refreshed.
                    Session.updateEventID()
                    val pNextActivityIntent = ActionActivity.newIntent(
                        this@BaseRegistrationActivity.applicationContext,
                        true,
                        true,
                        true
                    )
                    startActivity(pNextActivityIntent)
                    Session.REGULAR_LOGOUT = false
                }

            // The PIN stored on the device is passed to the fragment, which checks what the user
            // enters against it.
            val pin = Storage.getInstance(this.applicationContext).pin
            NewPinCodeFragment.newInstance(
                33,
                false, pin
            )
                .apply {
                    this.onPinEnterListener = pPinListener
                }
                .also {
                    addFragment(it)
                }
        }
        else{
            // Both outcomes switch to the UI thread because RegistrationManager may deliver them
            // from another thread.
            val callback = object : RegistrationManager.Callback {
                override fun onSuccess() {
                    runOnUiThread {
                        hideProgress()
                        // A false result means a permission request is pending, so moving on is
                        // left to onRequestPermissionsResult.
                        if (callPermissions()) {
                            proceedToNextActivity()
                        }
                    }
                }

                override fun onError(error: String?) {
                    runOnUiThread {
                        hideProgress()
                        error?.let {
                            presentAlert(error)
                            // Only the exact text "Invalid login" clears the PIN field. Other
                            // errors just show the alert.
                            if (error == "Invalid login" && pinEntry != null) {
                                pinEntry.setText("")
                            }
                        }
                    }
                }
            }

            showProgress()
            // The credentials are read from the Session singleton, so earlier screens must have
            // filled them in before this call.
            if (withPhoneAndPin) {
                RegistrationManager_.getInstance_(this).loginToAppWithPhone(
                    Session.getInstance().countryCode,
                    Session.getInstance().phoneNumber,
                    Session.getInstance().pin,
                    callback
                )
            } else {
                RegistrationManager_.getInstance_(this).loginToAppWithEmail(
                    Session.getInstance().email,
                    Session.getInstance().password,
                    callback
                )
            }
        }
    }

    protected open fun proceedToNextActivity() {
        val intent = Intent()
        intent.setClass(this, ActionActivity_::class.java)
        // Clearing the task removes the registration screens, so Back from ActionActivity_ cannot
        // return to them.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
    }

    override fun playRed(view: View) {
        view.also { v ->
            val background = v.background
            v.background = resources.getDrawable(R.drawable.main_registration_red_background)
            // The original background is captured first and restored after 1000 ms. Handler()
            // binds to the calling thread's looper, so this must be called on a looper thread such
            // as the UI thread.
            Handler().postDelayed({ v.background = background }, 1000)
        }
    }

    override fun onSwitchLoginWay(fragment: Fragment) {
        TODO()
    }
}
