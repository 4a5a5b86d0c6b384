/*
 * Custom ConstraintLayout that inflates a password field and a confirm-password field, each with a
 * visibility switcher and an underline view that grows from 1 to 5 px and turns grey while its
 * field has focus. When a field loses focus, the matching FocusLostListener is called if one was
 * set, so the caller can validate after the user leaves a field. isPasswordsMatch compares the two
 * texts. Two separate flags track whether each field is currently shown and are flipped after
 * every switcher click.
 */
package com.mm.neopanicguard.neopg.registration.fragment.emailconfirm;

import android.content.Context;
import android.graphics.Color;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.mm.neopanicguard.neopg.R;
import com.mm.neopanicguard.neopg.registration.fragment.FocusLostListener;
import com.mm.neopanicguard.neopg.zecureregistration.views.CheckableImageButton;

public class PasswordLayout extends ConstraintLayout {
    private CheckableImageButton ibPassSwitcher, ibConfirmPassSwitcher;
    private EditText etConfirmPassword, etSetPassword;
    /**
     * Optional callbacks run when the respective field loses focus; when one is null, nothing is
     * called.
     */
    public FocusLostListener blockForPass, blockForConfirmPass;

    public void setPassFocusLostListener(FocusLostListener block) {
        this.blockForPass = block;
    }

    public void setPassConfirmFocusLostListener(FocusLostListener block) {
        this.blockForConfirmPass = block;
    }

    public PasswordLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public PasswordLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context,
                attrs,
                defStyle);
        init(context, attrs);
    }

    /**
     * Both flags start false, which togglePassVisibility reads as "currently hidden", so the first
     * click on a switcher reveals that field's text.
     */
    private boolean isPassVisible, isConfirmPassVisible;

    private void init(Context context,
                      AttributeSet attrs) {

        View v = View.inflate(context, R.layout.layout_password_layout, this);

        TextView tvSetPassword = v.findViewById(R.id.tvSetPassword);
        View vSetPassword = v.findViewById(R.id.vSetPassword);
        vSetPassword.setBackgroundColor(Color.DKGRAY);
        // Only the set-password underline is set to 1 px here; the confirm underline keeps its
        // layout height until its field first loses focus.
        setLineViewHeight(vSetPassword, 1);
        TextView tvConfirmLabel = v.findViewById(R.id.tvConfirmLabel);
        View vConfirmPassword = v.findViewById(R.id.vConfirmPassword);
        vConfirmPassword.setBackgroundColor(Color.DKGRAY);

        setPassViews(v);
        setConfirmPassViews(v);

        setFocusBehavior(etSetPassword, etConfirmPassword,
                tvSetPassword, vSetPassword, tvConfirmLabel, vConfirmPassword);
    }

    private void setConfirmPassViews(View v) {
        etConfirmPassword = v.findViewById(R.id.etConfirmPassword);
        ibConfirmPassSwitcher = v.findViewById(R.id.ivConfirmPassVisibilitySwitcher);
        ibConfirmPassSwitcher.setOnClickListener((View vClick) -> {
            ibConfirmPassSwitcher.toggle();
            togglePassVisibility(etConfirmPassword, isConfirmPassVisible);
            // setText in togglePassVisibility may have moved the cursor to the start, so it is
            // placed back after the last character.
            if (etConfirmPassword.getText() != null)
                etConfirmPassword.setSelection(etConfirmPassword.getText().length());
            isConfirmPassVisible = !isConfirmPassVisible;
        });
    }

    private void setPassViews(View v) {
        etSetPassword = v.findViewById(R.id.etSetPassword);
        ibPassSwitcher = v.findViewById(R.id.ivPassVisibilitySwitcher);
        ibPassSwitcher.setOnClickListener((View vClick) -> {
            ibPassSwitcher.toggle();
            togglePassVisibility(etSetPassword, isPassVisible);
            if (etSetPassword.getText() != null)
                etSetPassword.setSelection(etSetPassword.getText().length());
            isPassVisible = !isPassVisible;
        });
    }

    /**
     * Gaining focus gives a white label and a grey 5 px underline. Losing focus restores a dark
     * grey label and a 1 px underline, then calls the listener.
     */
    private void setFocusBehavior(EditText etSetPassword,
                                  EditText etConfirmPassword,
                                  TextView tvSetPassword,
                                  View vSetPassword,
                                  TextView tvConfirmLabel,
                                  View vConfirmPassword) {
        etSetPassword.setOnFocusChangeListener((view, b) -> {
            if (b) {
                tvSetPassword.setTextColor(Color.WHITE);
                vSetPassword.setBackgroundColor(Color.GRAY);
                setLineViewHeight(vSetPassword, 5);
            } else {
                tvSetPassword.setTextColor(Color.DKGRAY);
                vSetPassword.setBackgroundColor(Color.DKGRAY);
                setLineViewHeight(vSetPassword, 1);
                if (blockForPass != null) blockForPass.onFocusLost();
            }
        });

        etConfirmPassword.setOnFocusChangeListener((view, b) -> {
            if (b) {
                tvConfirmLabel.setTextColor(Color.WHITE);
                vConfirmPassword.setBackgroundColor(Color.GRAY);
                setLineViewHeight(vConfirmPassword, 5);
            } else {
                tvConfirmLabel.setTextColor(Color.DKGRAY);
                vConfirmPassword.setBackgroundColor(Color.DKGRAY);
                setLineViewHeight(vConfirmPassword, 1);
                if (blockForConfirmPass != null) blockForConfirmPass.onFocusLost();
            }
        });
    }

    /**
     * Casts to ConstraintLayout params, so the line view must sit directly inside a
     * ConstraintLayout; otherwise the cast throws.
     */
    private void setLineViewHeight(View vField, int height) {
        ConstraintLayout.LayoutParams params = (LayoutParams) vField.getLayoutParams();
        params.height = height;
        vField.setLayoutParams(params);
    }

    /**
     * Exact, case-sensitive comparison; two empty fields count as a match.
     */
    public boolean isPasswordsMatch() {
        return etSetPassword.getText() != null
                && etConfirmPassword.getText() != null
                && etSetPassword.getText().toString()
                .equals(etConfirmPassword.getText().toString());
    }

    /**
     * isVisible is the state before the click: true masks the text again, and false shows it as
     * plain text.
     */
    private void togglePassVisibility(EditText et, boolean isVisible) {
        if (et.getText() == null) return;

        if (isVisible) {
            String text = et.getText().toString();
            et.setTransformationMethod(PasswordTransformationMethod.getInstance());
            // Re-sets the same text so the field is redrawn under the masking transformation; this
            // also resets the cursor, which the callers then move to the end.
            et.setText(text);
        } else {
            // HideReturnsTransformationMethod shows characters as typed and hides only carriage
            // returns.
            et.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            et.invalidate();
        }
    }
}
