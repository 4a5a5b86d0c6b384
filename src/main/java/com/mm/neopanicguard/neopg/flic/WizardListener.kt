package com.mm.neopanicguard.neopg.flic

/**
 * The pairing screen a Flic or Flic 2 scan wizard reports to: progress texts, the paired button,
 * or the wizard's error code.
 */
interface WizardListener {
    fun updateStatus(status: String)
    fun onSuccess()
    fun onError(errorCode: Int)
}
