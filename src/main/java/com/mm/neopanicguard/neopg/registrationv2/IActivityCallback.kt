/*
 * Activity hooks for a loading display, error alerts, and forward or back navigation from a given
 * fragment.
 */
package com.mm.neopanicguard.neopg.registrationv2

import androidx.fragment.app.Fragment

interface IActivityCallback {
    fun showLoading(title: String)
    fun hideLoading()
    fun presentAlert(error: String)
    fun onNext(fragment: Fragment, data: Map<String, Any>? = null)
    fun onBack(fragment: Fragment)
}
