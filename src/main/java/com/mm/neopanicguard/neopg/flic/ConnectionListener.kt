package com.mm.neopanicguard.neopg.flic

/**
 * Told when a Flic or Flic 2 button connects, becomes ready, disconnects or fails to connect.
 */
interface ConnectionListener {
    fun onConnectionStateChange()
}
