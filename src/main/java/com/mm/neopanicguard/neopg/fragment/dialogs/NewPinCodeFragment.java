/*
 * Shows a full-screen entry for a four-character code and tells the host whether the normal code
 * or the duress code was entered. newInstance stores the mode, the test-alarm flag and the code to
 * check as arguments for the NewPinCodeFragment_ subclass; the session's app PIN is preferred over
 * the DOB passed in. afterViews hides the action bar, fills the name, avatar, hint and colours
 * from Session, and sends each completed entry to validatePIN. A match reports to
 * OnPinEnterListener and removes the fragment; any other four-character entry clears the input and
 * shows an error. onStop shows the action bar again when the host is an ActionActivity.
 */
package com.mm.neopanicguard.neopg.fragment.dialogs;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.mm.neopanicguard.neopg.R;
import com.mm.neopanicguard.neopg.Storage;
import com.mm.neopanicguard.neopg.activity.ActionActivity;
import com.mm.neopanicguard.neopg.cache.Session;
import com.mm.neopanicguard.neopg.registrationv2.views.PinEntryEditTextV2;
import com.mm.neopanicguard.neopg.util.SA;
import com.mm.neopanicguard.neopg.util.Utils;
import com.segment.analytics.Properties;

public class NewPinCodeFragment extends Fragment {

    public interface OnPinEnterListener {
        /**
         * isDuress is true only for a duress code match, and isTestAlarm is then always false;
         * mode is returned as given.
         */
        void onPinListener(boolean isDuress, boolean isTestAlarm, int mode);
    }

    private static final String DOB_ = "DOB";
    private static final String TEST_ALARM_PARAM = "TEST_ALARM";
    private static final String MODE = "MODE";

    private static final String MASK = "+";

    PinEntryEditTextV2 mPinEntry;

    TextView mTextViewTitle;

    View mAvatarRoot;

    ImageView mAvatarImageView;

    TextView mNameTextView;

    TextView mHint;

    boolean isTestAlarm = false;

    int mode = 0;

    /**
     * DOB is the expected code when the login data has no PIN; inputedDOB holds the current entry.
     */
    String DOB = "";
    String inputedDOB = "";

    public static NewPinCodeFragment newInstance(int mode, boolean isTestAlarm, String DOB) {
        NewPinCodeFragment_ fragment = new NewPinCodeFragment_();
        Bundle args = new Bundle();
        args.putInt(MODE, mode);
        // For example, with app PIN "1234" and DOB "0101", "1234" is stored under the DOB key;
        // when there is no app PIN, "0101" is stored.
        String appPin = Session.getInstance().getAppPin();
        String dobToCheck = appPin != null ? appPin : DOB;
        args.putString(DOB_, dobToCheck);
        args.putBoolean(TEST_ALARM_PARAM, isTestAlarm);
        fragment.setArguments(args);
        return fragment;
    }

    public NewPinCodeFragment() {
    }

    void afterViews() {
        SA.INSTANCE.screen(SA.Screen.passcode);
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        if (activity != null) {
            ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
        }
        // Every completed entry goes through validatePIN, which acts only when the entry has
        // exactly four characters.
        mPinEntry.setOnPinEnteredListener(str -> {
            inputedDOB = str.toString();
            validatePIN();
        });

        mNameTextView.setText(Session.getInstance().getLoginResponse().getLoginData().getFirstname());
        boolean loadSuccess = Utils.loadAvatarInto(mAvatarImageView);
        // The avatar area is made invisible rather than gone, so the layout keeps its space.
        if (!loadSuccess) {
            mAvatarRoot.setVisibility(View.INVISIBLE);
        }
        // True when the session is in TRACK state. It selects the exit hint and also decides
        // whether the red background is skipped.
        boolean isExit = Session.appState == Storage.AppState.TRACK;

        /**
         * change hint text if user was in meeting or journey, or is exiting
         */
        if (Session.isJourneyStart){
            mHint.setText(R.string.enter_pin_to_cancel_journey);

        }else if(Session.isMeetingRunning){
            mHint.setText(R.string.enter_pin_to_cancel_meeting);

        }else if(isExit) {

            mHint.setText(R.string.enter_pin_to_exit);
        }

        /**
         * change fragment background if app is not in track state
         */
        if (!isExit) {
            // Applies the red background with white text in every state other than TRACK.
            int color = getResources().getColor(R.color.redExitColor);
            int white = getResources().getColor(R.color.white);
            getView().setBackgroundColor(color);
            mNameTextView.setTextColor(white);
            mTextViewTitle.setTextColor(white);
            mHint.setTextColor(white);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        // The instanceof test also covers a null activity, so the action bar is restored only
        // inside ActionActivity.
        if (activity instanceof ActionActivity) {
            ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.show();
            }
        }
    }

    void deleteClicked() {

        removeOneNumber();
    }

    @Override
    public void onResume() {
        super.onResume();
        Handler handler = new Handler();
        // The Handler is bound to the looper of the calling thread, so focus moves half a second
        // later on that thread.
        handler.postDelayed(() -> mPinEntry.focus(), 500);
    }

    private void removeOneNumber() {
        // Does nothing on empty input, so repeated deletes never throw.
        if (inputedDOB.length() > 0) {
            inputedDOB = inputedDOB.substring(0, inputedDOB.length() - 1);
        }
    }

    private void validatePIN() {
        Integer storedDuressPin = Session.getInstance().getDuressPin();
        // Uses 9999 when the session has no duress PIN stored.
        int duressPin = storedDuressPin != null ? storedDuressPin : 9999;
        String loginPin = Session.getInstance().getLoginResponse().getLoginData().getPin();
        // The login PIN takes priority; the DOB field is used only when the login data has no PIN.
        String pinToVerify = loginPin == null ? DOB : loginPin;

        // Entries shorter or longer than four characters are ignored here.
        if (inputedDOB.length() == 4) {

            // The normal code is checked first and compared without regard to case. Example with
            // code "1234" and duress 5678: "1234" succeeds; "5678" counts as duress unless this is
            // a test alarm, where it falls to the error branch; "12a4" fails isDigitsOnly and
            // shows the error.
            if (inputedDOB.equalsIgnoreCase(pinToVerify)) {
                // success, call listener. duress - false
                Properties properties = new Properties();
                properties.putValue(SA.Property.confirmed.getValue(), true);
                SA.INSTANCE.track(SA.Event.event_passcode_entered, properties);

                // The listener is called before the fragment removes itself.
                onPinEnterListener.onPinListener(false,  isTestAlarm, mode);
                hideSelf();

            } else if (!isTestAlarm && TextUtils.isDigitsOnly(inputedDOB) && Integer.parseInt(inputedDOB) == duressPin) {
                //duress success
                onPinEnterListener.onPinListener(true, false, mode);
                hideSelf();
            } else {
                // error, clear text, start error animation
                inputedDOB = "";
                // Only the entry text is reset here, so the next four characters are validated
                // from scratch.
                Utils.showErrorDialog(getActivity(), getActivity().getString(R.string.wrong_password));
                mPinEntry.playRed();
            }
        }
    }

    private boolean isPin() {
        return Session.getInstance().getAppPin() != null
                || Session.getInstance().getLoginResponse().getLoginData().getPin() != null
                || Utils.isSLCare(requireContext());
    }

    void hideSelf() {
        // Hides the keyboard before removal. The null check covers a fragment that is already
        // detached, and commitAllowingStateLoss lets the removal go through even after the
        // activity state has been saved.
        Utils.hideKeyboard(getView());
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.getSupportFragmentManager()
                    .beginTransaction()
                    .remove(this)
                    .commitAllowingStateLoss();
        }
    }


    /**
     * Public so that a caller can set it before attach; onAttach then keeps it.
     */
    public OnPinEnterListener onPinEnterListener;

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        // Without a preset listener, the host must implement OnPinEnterListener, or the cast
        // throws ClassCastException.
        if (onPinEnterListener == null)
            onPinEnterListener = (OnPinEnterListener) context;
    }
}
