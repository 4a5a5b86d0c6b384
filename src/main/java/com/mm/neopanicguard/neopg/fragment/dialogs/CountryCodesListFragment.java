package com.mm.neopanicguard.neopg.fragment.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.mm.neopanicguard.neopg.cache.CountryCacheManager;

import java.util.ArrayList;
import java.util.List;

/**
 * List of the cached countries with their dialling prefixes. The tapped prefix goes to the host
 * activity's OnCodeChecked.
 */
public class CountryCodesListFragment extends DialogFragment {

    public interface OnCodeChecked {
        void phoneCodePickedUp(String code);
    }

    private OnCodeChecked mListener;

    public static CountryCodesListFragment newInstance() {
        return new CountryCodesListFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement OnCodeChecked, or this cast throws ClassCastException.
        mListener = (OnCodeChecked) activity;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String[] names = CountryCacheManager.INSTANCE.getCountryNames();
        String[] codes = CountryCacheManager.INSTANCE.getCountryCodes();
        // The cache may end in empty slots for countries whose prefix could not be read.
        final List<String> shownCodes = new ArrayList<>();
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < codes.length; i++) {
            if (codes[i] != null) {
                shownCodes.add(codes[i]);
                labels.add(names[i] + " (" + codes[i] + ")");
            }
        }
        return new AlertDialog.Builder(getActivity())
                .setItems(labels.toArray(new String[0]), (dialogInterface, which) -> {
                    mListener.phoneCodePickedUp(shownCodes.get(which));
                    dismiss();
                })
                .create();
    }
}
