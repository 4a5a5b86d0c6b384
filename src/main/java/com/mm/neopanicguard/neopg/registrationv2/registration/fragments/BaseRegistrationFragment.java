package com.mm.neopanicguard.neopg.registrationv2.registration.fragments;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.mm.neopanicguard.neopg.registrationv2.IRegistrationHelper;

/**
 * Base of the registration, login and settings fragments: the host activity is their
 * IRegistrationHelper (it adds, replaces and removes fragments, shows progress and alerts).
 */
public class BaseRegistrationFragment extends Fragment {

    protected IRegistrationHelper registrationHelper;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getActivity() instanceof IRegistrationHelper) {
            registrationHelper = (IRegistrationHelper) getActivity();
        }
    }

    public IRegistrationHelper getRegistrationHelper() {
        return registrationHelper;
    }

    /**
     * Called by the hosts' back-stack listeners when this fragment is on top again.
     */
    public void reload() {
    }
}
