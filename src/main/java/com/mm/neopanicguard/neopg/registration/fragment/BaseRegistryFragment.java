/*
 * Shared base for the registration-flow fragments. On attach it keeps the host as the
 * OnFragmentToggle listener that subclasses call to switch steps. It also gives them helpers to
 * focus a field with the soft keyboard shown, to hide the keyboard, and to flash a coloured
 * validation message that then fades out.
 */
package com.mm.neopanicguard.neopg.registration.fragment;

import android.animation.Animator;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.mm.neopanicguard.neopg.R;
import com.mm.neopanicguard.neopg.registration.RegistryActivity;
import com.mm.neopanicguard.neopg.registration.interfaces.OnFragmentToggle;

public class BaseRegistryFragment extends Fragment {
    /**
     * Set only when the host is a RegistryActivity; it stays null under any other host.
     */
    public OnFragmentToggle nextFragmentListener;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof RegistryActivity) {
            nextFragmentListener = (RegistryActivity) context;
        }
    }

    public void requestFocusTo(EditText editText) {
        editText.requestFocus();
        showKeyboard(editText);
    }

    private void showKeyboard(EditText editText) {
        // Does nothing when the fragment is detached, since getActivity() is then null, or when no
        // input method service is returned.
        if (getActivity() != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm == null) return;
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public void hideKeyboard(View view) {
        if (getActivity() != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm == null) return;
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public void setValidationHint(TextView tvValidationHint, int textId, boolean isValid) {
        // Resolves the string resource, then uses the same display path as the String overload.
        setValidationHint(tvValidationHint, getString(textId), isValid);
    }

    public void setValidationHint(TextView tvValidationHint, String message, boolean isValid) {
        int colorId = isValid ? R.color.man_down_selected_button_colour : R.color.red_alert;
        // Cancelling a fade still pending from an earlier message and resetting alpha lets a new
        // message appear fully opaque at once.
        tvValidationHint.animate().cancel();
        tvValidationHint.setAlpha(1.0f);
        tvValidationHint.setTextColor(ContextCompat.getColor(tvValidationHint.getContext(), colorId));
        tvValidationHint.setText(message);
        addAnimation(tvValidationHint);
    }

    private void addAnimation(TextView tvValidationHint) {
        // The message stays visible for 1500 ms, then fades to alpha 0 over the animator's default
        // duration; setListener replaces the listener from the previous call.
        tvValidationHint.animate()
                .setStartDelay(1500L)
                .alpha(0.0f)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                        tvValidationHint.setAlpha(1.0f);
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        // Alpha goes back to 1 while the text is cleared, so the view is hidden
                        // only by being empty and the next message starts opaque.
                        tvValidationHint.setAlpha(1.0f);
                        tvValidationHint.setText("");
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {
                        tvValidationHint.setAlpha(1.0f);
                    }
                });
    }
}
