/*
 * Final registration screen. It shows the first name passed in its arguments and labels the
 * secondary link according to the enable_user_payments setting. Both buttons go to the activity's
 * onAboutYouFragment, with true for the main button and false for the link.
 */
package com.mm.neopanicguard.neopg.registration.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.mm.neopanicguard.neopg.R;
import com.mm.neopanicguard.neopg.newregistration.RegistrationManager_;

public class CompletingFragment extends BaseRegistryFragment {
    public static final String BUNDLE_TAG = "name";
    public static final String TAG = "CompletingFragment";
    private String firstName = "";

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @NonNull ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            // getString returns null when the "name" key is absent, which replaces the empty
            // default; TextView shows null as empty text.
            firstName = getArguments().getString(BUNDLE_TAG);
        }
        return inflater.inflate(R.layout.fragment_completing, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView tvUserName = view.findViewById(R.id.tvUserName);
        tvUserName.setText(firstName);
        TextView tvGoToApp = view.findViewById(R.id.tvGoToApp);
        // With payments enabled the link reads go_to_app, otherwise later_login.
        int textResId = RegistrationManager_.getInstance_(getActivity())
                .getSettingsData().getData().enable_user_payments ? R.string.go_to_app : R.string.later_login;
        tvGoToApp.setText(textResId);
        view.findViewById(R.id.btnComplete).setOnClickListener(v -> nextFragmentListener.onAboutYouFragment(true));
        view.findViewById(R.id.tvGoToApp).setOnClickListener(v -> nextFragmentListener.onAboutYouFragment(false));
    }
}
