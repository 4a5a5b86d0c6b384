package com.mm.neopanicguard.neopg.activity

import android.os.Bundle
import androidx.fragment.app.Fragment

/**
 * The pairing wizard's host: a page asks it to go back or on.
 */
interface WizardFragmentCallback {
    fun onBack(fragment: Fragment, arguments: Bundle?)
    fun onNext(fragment: Fragment, arguments: Bundle?)
}
