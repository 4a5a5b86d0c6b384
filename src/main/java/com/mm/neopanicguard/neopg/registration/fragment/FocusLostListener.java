package com.mm.neopanicguard.neopg.registration.fragment;

/**
 * Called when a registration field loses focus, to check what was typed.
 */
public interface FocusLostListener {
    void onFocusLost();
}
