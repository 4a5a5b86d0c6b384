/*
 * Collects first name, last name, phone with country, and birthday for registration, keeping the
 * accepted values in a UserData held by this fragment. Each name and phone field is validated when
 * the keyboard's Done action fires or its RegistryField loses focus. Validation copies non-empty
 * text into userData, or nulls it, and swaps the hint. The birthday text watcher stores the date
 * on every change. The next button re-validates the three text fields, requires all four values,
 * then adds the country details and passes userData to nextFragmentListener. When the view is
 * rebuilt on the same fragment instance, restoreViews refills the widgets from userData.
 */
package com.mm.neopanicguard.neopg.registration.fragment.userdata;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;

import com.hbb20.CountryCodePicker;
import com.mm.neopanicguard.neopg.R;
import com.mm.neopanicguard.neopg.registration.RegistryActivity;
import com.mm.neopanicguard.neopg.registration.UserData;
import com.mm.neopanicguard.neopg.registration.fragment.BaseRegistryFragment;
import com.mm.neopanicguard.neopg.registration.fragment.RegistryField;

import java.util.List;

public class UserDataFragment extends BaseRegistryFragment {
    public static final String TAG = "UserDataFragment";
    private CountryCodePicker ccp;
    private EditText etFirst;
    private EditText etLast;
    private EditText etPhone;
    private EditText etBirthday;
    private TextView tvFirstNameHint;
    private TextView tvLastNameHint;
    private TextView tvPhoneHint;
    private TextView tvBirthdayHint;
    private AppCompatButton btnNext;

    /**
     * Holds the last accepted value of each field, with null or empty meaning not valid.
     * allDataIsValid reads only this object, never the widgets, so typed text counts only after
     * one of the process methods or the birthday watcher has stored it.
     */
    private UserData userData = new UserData();

    public UserDataFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_user_data, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setViews(view);

        // This must follow setViews because it writes into the widgets found there. Its setText
        // calls fire the text watchers, so a restored birthday is stored again and can re-enable
        // the button.
        restoreViews();
    }

    private void setViews(@NonNull View view) {
        // The button is looked up first because the focus and Done handlers of the other fields
        // call into btnNext. setPhoneView runs before setBirthdayView because the birthday watcher
        // reads etPhone.
        setBtnNext(view);
        setFirstNameView(view);
        setLastNameView(view);
        setPhoneView(view);
        setBirthdayView(view);


        etFirst.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        etLast.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);

        // The button starts enabled, so tapping it on a blank form still runs validation and shows
        // every not-valid hint.
        btnNext.setEnabled(true);
    }

    private void setBtnNext(View view) {
        btnNext = view.findViewById(R.id.btnNext);
        btnNext.setOnClickListener(v -> {
            // The three fields are processed again in case the user never pressed Done or left a
            // field. The birthday is not re-read here; its value comes only from the birthday
            // watcher.
            processFirstName(etFirst);
            processLastName(etLast);
            processPhone(etPhone);

            if (!allDataIsValid()) {
                return;
            }
            // Disabling the button stops a second tap from sending again. It is re-enabled by a
            // process method or the birthday watcher once all four values are present.
            btnNext.setEnabled(false);
            // The country details are read from the picker only at this moment and are not
            // validated.
            userData.countryName = ccp.getSelectedCountryEnglishName();
            userData.countryNameCode = ccp.getSelectedCountryNameCode();
            userData.code = ccp.getSelectedCountryCode();
            nextFragmentListener.onEmailConfirmFragment(userData);
        });
    }

    private void setFirstNameView(View view) {
        RegistryField rfFirstName = view.findViewById(R.id.rfFirstName);

        etFirst = rfFirstName.findViewById(R.id.etField);
        tvFirstNameHint = rfFirstName.findViewById(R.id.tvValidationHint);

        // For Done, returning true marks the action handled. Other actions return false, so their
        // default handling still runs.
        etFirst.setOnEditorActionListener((v, actionId, event) -> {
            boolean handled = false;
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                processFirstName(etFirst);
                handled = true;
            }
            return handled;
        });
        rfFirstName.setFocusLostListener(() -> processFirstName(etFirst));
        // Only emptiness is reacted to live, to show the not-valid hint. Non-empty text is not
        // stored until Done, focus loss or a Next tap.
        etFirst.addTextChangedListener(new EditFieldWatcher() {

            @Override
            public void afterTextChanged(Editable editable) {
                if (TextUtils.isEmpty(editable.toString())) {
                    setFirstNameNotValidHint();
                }
            }
        });
    }

    private void setLastNameView(View view) {
        RegistryField rfLastName = view.findViewById(R.id.rfLastName);
        etLast = rfLastName.findViewById(R.id.etField);
        tvLastNameHint = rfLastName.findViewById(R.id.tvValidationHint);

        etLast.setOnEditorActionListener((v, actionId, event) -> {
            boolean handled = false;
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                processLastName(etLast);
                handled = true;
            }
            return handled;
        });
        rfLastName.setFocusLostListener(() -> processLastName(etLast));
        etLast.addTextChangedListener(new EditFieldWatcher() {

            @Override
            public void afterTextChanged(Editable editable) {
                if (TextUtils.isEmpty(editable.toString())) {
                    setLastNameNotValidHint();
                }
            }
        });
    }

    private void setPhoneView(View view) {
        RegistryField rfPhone = view.findViewById(R.id.rfPhone);
        // The picker's id comes from a different R class than the other ids in this layout.
        ccp = rfPhone.findViewById(com.mm.safer.R.id.ccp);
        // Picking a country moves focus to the phone field. etPhone is assigned on the next line,
        // before this listener can run.
        ccp.setOnCountryChangeListener(() -> etPhone.requestFocus());
        etPhone = rfPhone.findViewById(R.id.etField);
        tvPhoneHint = rfPhone.findViewById(R.id.tvValidationHint);

        setCustomCountryListToPicker(rfPhone);

        etPhone.setOnEditorActionListener((v, actionId, event) -> {
            boolean handled = false;
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                processPhone(v);
                handled = true;
            }
            return handled;
        });
        rfPhone.setFocusLostListener(() -> processPhone(etPhone));
        etPhone.addTextChangedListener(new EditFieldWatcher() {

            @Override
            public void afterTextChanged(Editable editable) {
                if (TextUtils.isEmpty(editable.toString())) {
                    setPhoneNotValidHint();
                }
            }
        });
    }

    /**
     * Builds a comma-joined list from the host activity's codes, so ["US","DE"] becomes "US,DE,",
     * and uses it as the picker's master country list. This casts the host to RegistryActivity.
     * With no activity attached, or an empty list, the picker's country list is left unchanged.
     */
    private void setCustomCountryListToPicker(RegistryField rfPhone) {

        CountryCodePicker ccp = rfPhone.findViewById(com.mm.safer.R.id.ccp);
        ccp.setAutoDetectedCountry(true);
        if (getActivity() != null) {
            List<String> countryCodes = ((RegistryActivity) getActivity()).getCountryCodes();
            if (!countryCodes.isEmpty()) {
                StringBuilder ccpBuilder = new StringBuilder();
                for (String countryCode : countryCodes) {
                    ccpBuilder.append(countryCode).append(",");
                }
                ccp.setCustomMasterCountries(ccpBuilder.toString());
            } else {
                Log.d(TAG, "setCustomCountryListToPicker: countryCodes is empty");
            }
        }
    }

    private void setBirthdayView(View view) {
        RegistryField rfBirthday = view.findViewById(R.id.rfBirthday);

        etBirthday = rfBirthday.findViewById(R.id.etField);
        tvBirthdayHint = rfBirthday.findViewById(R.id.tvValidationHint);

        etBirthday.addTextChangedListener(new EditFieldWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                // If the birthday changes while the phone field still has focus, the phone is
                // validated first, so its value is stored even though focus never left it.
                if (etPhone.hasFocus()) {
                    processPhone(etPhone);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                String dobText = editable.toString();
                // Both an empty field and the placeholder pattern count as no date.
                if (TextUtils.isEmpty(dobText) || dobText.equals(" -- / -- / ----")) {
                    userData.dateOfBirth = null;
                    setBirthdayNotValidHint();
                    return;
                }
                if (etBirthday.getText() != null) {
                    userData.dateOfBirth = etBirthday.getText().toString();
                }
                setBirthdayValidHint();
                // Entering the birthday can be the last missing value, so the button is enabled
                // and focused here.
                if (allDataIsValid()) {
                    btnNext.setEnabled(true);
                    btnNext.requestFocus();
                }
            }
        });
    }

    /**
     * Accepts any non-empty text. When the form is still incomplete, focus moves on to the last
     * name field.
     */
    private void processFirstName(EditText view) {
        CharSequence firstName = view.getText();
        if (firstName != null && !TextUtils.isEmpty(firstName.toString())) {
            userData.firstName = firstName.toString();
            setFirstNameValidHint();
            if (allDataIsValid()) {
                btnNext.setEnabled(true);
                btnNext.requestFocus();
            } else {
                etLast.requestFocus();
            }
        } else {
            userData.firstName = null;
            setFirstNameNotValidHint();
        }
    }

    /**
     * Works like processFirstName, but it moves focus to the phone field, and on a complete form
     * it only enables the button without focusing it.
     */
    private void processLastName(EditText view) {
        CharSequence lastName = view.getText();
        if (lastName != null && !TextUtils.isEmpty(lastName)) {
            userData.lastName = lastName.toString();
            setLastNameValidHint();
            if (allDataIsValid()) {
                btnNext.setEnabled(true);
            } else {
                etPhone.requestFocus();
            }
        } else {
            userData.lastName = null;
            setLastNameNotValidHint();
        }
    }

    /**
     * TextUtils.isEmpty treats null as empty, so a null text goes to the else branch. A valid
     * phone hides the keyboard. If the form is incomplete, focus is left where it is.
     */
    private void processPhone(TextView view) {
        CharSequence phone = view.getText();
        if (!TextUtils.isEmpty(phone)) {
            userData.phone = phone.toString();
            setPhoneValidHint();
            InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            if (allDataIsValid()) {
                btnNext.setEnabled(true);
                btnNext.requestFocus();
            }
        } else {
            userData.phone = null;
            setPhoneNotValidHint();
        }
    }

    /**
     * Only non-emptiness is checked, so a value of a single space counts as valid.
     */
    private boolean allDataIsValid() {
        return !TextUtils.isEmpty(userData.firstName)
                && !TextUtils.isEmpty(userData.lastName)
                && !TextUtils.isEmpty(userData.phone)
                && !TextUtils.isEmpty(userData.dateOfBirth);
    }

    /**
     * Focus is requested on the first name field before the stored values are refilled. Each
     * setSelection puts the cursor at the end of the text, so "Anna" leaves it at position 4. The
     * country is restored from its name code, not from the dialing code.
     */
    private void restoreViews() {
        requestFocusTo(etFirst);
        if (!TextUtils.isEmpty(userData.firstName)) {
            etFirst.setText(userData.firstName);
            etFirst.setSelection(userData.firstName.length());
        }
        if (!TextUtils.isEmpty(userData.lastName)) {
            etLast.setText(userData.lastName);
            etLast.setSelection(userData.lastName.length());
        }
        if (!TextUtils.isEmpty(userData.phone)) {
            etPhone.setText(userData.phone);
            etPhone.setSelection(userData.phone.length());
        }
        if (!TextUtils.isEmpty(userData.countryNameCode)) {
            ccp.setCountryForNameCode(userData.countryNameCode);
        }
        if (!TextUtils.isEmpty(userData.dateOfBirth)) {
            etBirthday.setText(userData.dateOfBirth);
            etBirthday.setSelection(userData.dateOfBirth.length());
        }
    }

    /**
     * The eight hint helpers come in valid and not-valid pairs, one pair per field. They differ
     * only in the string resource and the flag passed to setValidationHint.
     */
    private void setFirstNameNotValidHint() {
        setValidationHint(tvFirstNameHint, R.string.not_validated_first_name, false);
    }

    private void setFirstNameValidHint() {
        setValidationHint(tvFirstNameHint, R.string.validated_first_name, true);
    }

    private void setLastNameNotValidHint() {
        setValidationHint(tvLastNameHint, R.string.not_validated_last_name, false);
    }

    private void setLastNameValidHint() {
        setValidationHint(tvLastNameHint, R.string.validated_last_name, true);
    }

    private void setPhoneNotValidHint() {
        setValidationHint(tvPhoneHint, R.string.not_validated_phone, false);
    }

    private void setPhoneValidHint() {
        setValidationHint(tvPhoneHint, R.string.validated_phone, true);
    }

    private void setBirthdayNotValidHint() {
        setValidationHint(tvBirthdayHint, R.string.not_validated_date, false);
    }

    private void setBirthdayValidHint() {
        setValidationHint(tvBirthdayHint, R.string.validated_date, true);
    }
}
