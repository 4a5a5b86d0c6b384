package com.mm.neopanicguard.neopg.fragment.dialogs;

/**
 * Host of SetPasswordDialog: gets the new password once both fields match and it is valid.
 */
public interface SetPasswordListener {
    void onPasswordSet(String password);
}
