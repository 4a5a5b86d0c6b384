/*
 * Lets the user replace the account's mobile number: a digits-only local number plus a country
 * code picked from a dialog are combined and sent to the server through apiAction.updateMobile.
 * done validates input and builds the number, doUpdate sends it, and doFinish either stores the
 * "+"-prefixed number in the Session login data and closes the screen, or shows the server's error
 * message. View fields are filled, and setup methods run, by the subclass once the layout is set.
 */
package com.mm.neopanicguard.neopg.activity;

import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.mm.neopanicguard.neopg.R;
import com.mm.neopanicguard.neopg.cache.CountryCacheManager;
import com.mm.neopanicguard.neopg.cache.Session;
import com.mm.neopanicguard.neopg.fragment.dialogs.CountryCodesListFragment;
import com.mm.neopanicguard.neopg.objects.DefaultJsonResponse;
import com.mm.neopanicguard.neopg.objects.login.LoginResponse;
import com.mm.neopanicguard.neopg.util.Utils;

import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

/**
 * A {@link BaseActivity} containing the screen where the user can change the phone
 */
public class ConfirmNumberActivity extends BaseActivity  implements CountryCodesListFragment.OnCodeChecked {

    /**
     * Shows the number currently held in the session, or a prompt string when none is stored.
     */
    TextView oldPhone;

    /**
     * Holds the chosen country code; done reads its text directly, so an empty value blocks
     * submission.
     */
    TextView countryCodes;

    TextView currentPhone;

    /**
     * Local part of the new number; restricted to digits by PhoneNumberInputFilter and capped at
     * ten characters by textChange.
     */
    EditText editText;

    TextView header;


    /**
     * Removes every character that isCharAllowed rejects from each edit, keeping the allowed ones
     * in their order.
     */
    private class PhoneNumberInputFilter implements InputFilter {

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            StringBuilder builder = new StringBuilder(end - start);
            boolean onlyAllowedChars = true;

            for (int i = start; i < end; i++) {
                char currentChar = source.charAt(i);
                if (isCharAllowed(currentChar))
                    builder.append(currentChar);
                else
                    onlyAllowedChars = false;
            }

            // Returning null tells Android to accept the source unchanged; otherwise the filtered
            // text replaces it, e.g. pasting "12-34" inserts "1234".
            if (onlyAllowedChars)
                return null;
            else if (source instanceof Spanned) {
                // Keeps spans from a styled source on the filtered text so formatting is not lost
                // when characters are dropped.
                SpannableString spannableString = new SpannableString(builder);
                TextUtils.copySpansFrom((Spanned) source, start, start + builder.length(), null, spannableString, 0);
                return spannableString;
            } else {
                return builder;
            }
        }
    }

    private boolean isCharAllowed(char c) {
        // Character.isDigit accepts any Unicode decimal digit, not only ASCII 0-9.
        return Character.isDigit(c);
    }

    @Override
    protected void onPause() {
        super.onPause();
        countryCodes.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        countryCodes.setVisibility(View.VISIBLE);
        // Country data is reloaded on each resume, so the list seen by the picker reflects the
        // latest cache state.
        CountryCacheManager.INSTANCE.reloadCountryInformation(this);
    }

    void setUpCountryCodes() {
        CountryCodesListFragment countryCodesListFragment = CountryCodesListFragment.newInstance();
        // The picked code comes back through phoneCodePickedUp, which writes it into countryCodes.
        countryCodesListFragment.show(getSupportFragmentManager(), "");
    }

    void textChange(TextView tv) {
        String s = tv.getText().toString();
        // Trims input over ten characters, e.g. "12345678901" becomes "1234567890"; the resulting
        // setText fires the watcher again, but at length ten it stops there.
        if (s.length() > 10) {
            tv.setText(s.substring(0, 10));
            EditText et = (EditText) findViewById(R.id.phone_2_edittext);
            // Replacing the text resets the cursor, so it is moved back to the end.
            et.setSelection(et.getText().length());
        }
    }

    void addFilterToEditText() {
        PhoneNumberInputFilter phoneNumberInputFilter = new PhoneNumberInputFilter();
        editText.setFilters(new InputFilter[] { phoneNumberInputFilter });
    }

    void hideActionBar() {
        getSupportActionBar().hide();
    }

    void setOldPhone(){
        if (Session.getInstance().getLoginResponse().getLoginData().getMobileNumber()==null){
            oldPhone.setText(getString(R.string.type_current_number));
        }else
            oldPhone.setText(Session.getInstance().getLoginResponse().getLoginData().getMobileNumber());
    }

    void updateBrandName() {
        String brandName = getString(R.string.app_name);
        String text = getString(R.string.phone_screen_1);
        text = text.replace("{brandname}", brandName);
        header.setText(text);
    }

    void done() {
        // Returns silently when offline; any message is left to isNetworkAvailable.
        if (!isNetworkAvailable()) {
            return;
        }

        // Both fields empty means the user changed nothing, so the screen just closes without a
        // request.
        if (editText.getText().toString().equals("") && countryCodes.getText().toString().equals("")) {
            finish();
            return;
        }

        if (editText.getText().toString().equals("")) {
            showErrorDialog(getString(R.string.enter_your_phone));
            return;
        }

        if (countryCodes.getText().toString().equals("")) {
            showErrorDialog(getString(R.string.choose_county_code));
            return;
        }

        showProgressDialog();

        String phoneNumber = editText.getText().toString();

        String editTextString =  phoneNumber;
        // Strips exactly one leading zero, e.g. "0123456789" with code "+44" is sent as
        // "+44123456789"; a lone "0" is kept and "00123" becomes "0123".
        if (editTextString.startsWith("0") && editTextString.length() > 1) { // start with one zero
            editTextString = editTextString.substring(1); //remove it
        }

        String cc = countryCodes.getText().toString();
        doUpdate(cc + editTextString, cc);
    }

    void doUpdate(String completePhone, String cc) {
        // The combined number goes through Utils.clearPhoneClearPlus before being sent as
        // mobile_number, while the raw code is sent separately.
        String phone1 = Utils.clearPhoneClearPlus(completePhone);

        MultiValueMap<String, String> params = new LinkedMultiValueMap<>();
        params.add("mobile_number", phone1);
        params.add("mobile_country_code", cc);

        // Blocking server call; the subclass runs this method off the UI thread and posts doFinish
        // back to it.
        DefaultJsonResponse res = apiAction.updateMobile(params);
        doFinish(res);
    }

    void doFinish(DefaultJsonResponse res) {
        hideProgressDialog();

        if (res.isSuccess()) {
            // Rebuilds the number from the fields with the same zero stripping as done, then
            // forces a leading "+", e.g. code "44" and "0123" give "+44123".
            String editTextString = editText.getText().toString();
            if (editTextString.startsWith("0") && editTextString.length() > 1) { // start with one zero
                editTextString = editTextString.substring(1); //remove it
            }
            String fullNum = countryCodes.getText().toString() + editTextString;
            if (!fullNum.startsWith("+"))
                fullNum = "+" + fullNum;

            LoginResponse lr = Session.getInstance().getLoginResponse();
            // The updated login response is written back into the Session so later screens see the
            // new number.
            lr.getLoginData().setMobile(fullNum);
            Session.getInstance().setLoginResponse(lr);
            finish();
        } else {
            showErrorDialog(res.message);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        onCrash();
    }

    @Override
    public void phoneCodePickedUp(String code) {
        countryCodes.setText(code);

    }

    void setDefaultCountryCode() {
        header.setText(header.getText().toString().replace("{brandname}", getResources().getString(R.string.app_name)));
        // Prefills the code from the country cache so the user only needs to open the picker to
        // change it.
        countryCodes.setText(CountryCacheManager.INSTANCE.getDefaultCountryPrefix());
    }
}
