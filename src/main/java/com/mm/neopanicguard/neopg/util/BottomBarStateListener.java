package com.mm.neopanicguard.neopg.util;

/**
 * Told when the main screen's bottom bar opens or closes.
 */
public interface BottomBarStateListener {
    void onStateChanged(boolean expanded);
}
