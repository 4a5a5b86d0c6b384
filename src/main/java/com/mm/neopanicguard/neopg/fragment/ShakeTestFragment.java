package com.mm.neopanicguard.neopg.fragment;

import androidx.fragment.app.Fragment;

/**
 * Base of ShakeTestFragment_, which binds nothing. No screen opens it.
 */
public class ShakeTestFragment extends Fragment {
}
