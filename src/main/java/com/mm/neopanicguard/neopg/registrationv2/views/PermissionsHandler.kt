/*
 * Runs the location permission flow for a registration activity. Foreground location is asked for
 * first, then the background permission on Android Q and later, with both requests using code 10.
 * The activity must forward onStart and onRequestPermissionsResult to this handler.
 * callPermissions requests whatever is missing and returns true only when all needed access is
 * already held. The result handler then starts the location listener service, tells the listener
 * to move on, or shows a rationale. rationaleShown, haveToAskPermissionsOnResume and a stored
 * don't-show-again flag carry refusals between calls.
 */
package com.mm.neopanicguard.neopg.registrationv2.views

import android.app.Activity
import android.content.pm.PackageManager
import android.os.Build

import androidx.core.app.ActivityCompat

import com.mm.neopanicguard.neopg.Storage
import com.mm.neopanicguard.neopg.newregistration.RegistrationManager_
import com.mm.neopanicguard.neopg.util.PermissionUtils.getLocationBackgroundPermission
import com.mm.neopanicguard.neopg.util.PermissionUtils.getLocationPermissions
import com.mm.neopanicguard.neopg.util.PermissionUtils.isPermissionsGranted
import com.mm.neopanicguard.neopg.util.PermissionUtils.showRationale
import com.mm.neopanicguard.neopg.util.SA
import com.mm.neopanicguard.neopg.util.Utils.startLocationListenerService
import com.segment.analytics.Traits

class PermissionsHandler (val context:Activity, val handlerListener:PermissionHandlerListener) {

    var rationaleShown = false

    /**
     * Set when the user is sent to a rationale after a lasting refusal. It makes the next onStart
     * ask again and, once access is granted, move to the next activity.
     */
    var haveToAskPermissionsOnResume = false

    interface PermissionHandlerListener {
        fun proceedToNextActivity()
    }

    /**
     * With no retry pending, permissions are asked for only when the settings require a login
     * footprint. Success then only starts the service and does not leave the screen.
     */
    fun onStart() {
        if (haveToAskPermissionsOnResume) {

            if (callPermissions()) {
                startLocationListenerService(context)

                handlerListener.proceedToNextActivity()
            }
        } else {
            RegistrationManager_.getInstance_(context).settingsData?.data?.let {
                if (it.requireLoginFootprint) {
                    if (callPermissions()) {
                        startLocationListenerService(context)
                    }

                }
            }
        }
    }

    /**
     * Returns false whenever it fires a request, so any follow-up happens in
     * onRequestPermissionsResult. Below Q there is no separate background permission, so
     * foreground access is enough.
     */
    fun callPermissions(): Boolean {
        if (!isPermissionsGranted(context, getLocationPermissions())) {
            ActivityCompat.requestPermissions(context, getLocationPermissions(), 10)
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || isPermissionsGranted(context, getLocationBackgroundPermission())) {
            return true

        } else {
            ActivityCompat.requestPermissions(context, getLocationBackgroundPermission(), 10)
        }

        return false
    }

    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (requestCode == 10) {
            if (isPermissionsGranted(context, getLocationPermissions())) {
                // A two-entry result with both entries granted means the foreground request was
                // just accepted. The refusal state is reset and analytics records that location is
                // allowed.
                if (permissions.size == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    Storage.getInstance(context).dontShowAgainPermissionChecked = false
                    rationaleShown = false

                    val traits: Traits = Traits().putValue(SA.IdentifyField.location_allowed.value, true)
                    SA.identify(traits)
                }
                // Access is complete here. The service starts when a login footprint is required;
                // otherwise the activity moves on.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    if (RegistrationManager_.getInstance_(context).settingsData?.data?.requireLoginFootprint == true) {
                        startLocationListenerService(context)

                    } else {
                        handlerListener.proceedToNextActivity()
                    }
                } else if (isPermissionsGranted(context, getLocationBackgroundPermission())) {
                    if (RegistrationManager_.getInstance_(context).settingsData?.data?.requireLoginFootprint == true) {
                        startLocationListenerService(context)

                    } else {
                        handlerListener.proceedToNextActivity()
                    }
                } else if (Storage.getInstance(context).dontShowAgainPermissionChecked) {
                    showRationale(context, getLocationBackgroundPermission())
                    haveToAskPermissionsOnResume = true
                } else if (ActivityCompat.shouldShowRequestPermissionRationale(context, getLocationBackgroundPermission()[0])) {
                    showRationale(context, getLocationBackgroundPermission())
                    rationaleShown = true
                } else if (rationaleShown) {
                    Storage.getInstance(context).dontShowAgainPermissionChecked = true

                    showRationale(context, getLocationBackgroundPermission())
                    haveToAskPermissionsOnResume = true
                } else if (permissions.size == 1) {
                    // The background request itself was refused, so the rationale is shown and the
                    // request waits for resume.
                    showRationale(context, getLocationBackgroundPermission())
                    haveToAskPermissionsOnResume = true
                } else {
                    // The foreground grant just came in, so the background request is issued next.
                    callPermissions()
                }
            } else {                    // Location permission was refused: show the rationale and, once it was
                // already shown, remember that the user chose not to be asked again.
                if (Storage.getInstance(context).dontShowAgainPermissionChecked) {
                    showRationale(context, getLocationPermissions())
                    haveToAskPermissionsOnResume = true
                } else if (ActivityCompat.shouldShowRequestPermissionRationale(context, getLocationPermissions()[0])) {
                    showRationale(context, getLocationPermissions())
                    rationaleShown = true
                } else if (rationaleShown) {
                    Storage.getInstance(context).dontShowAgainPermissionChecked = true

                    showRationale(context, getLocationPermissions())
                    haveToAskPermissionsOnResume = true
                }
            }
        }

    }
}
