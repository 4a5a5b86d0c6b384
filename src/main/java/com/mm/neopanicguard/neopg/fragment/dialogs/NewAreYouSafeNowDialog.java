/*
 * Returns the user's yes or no together with the mode the dialog was opened in, so a single
 * listener can tell which prompt was answered. newInstance stores the mode under EXIT_MODE_PARAM
 * and returns the NewAreYouSafeNowDialog_ subclass. That subclass copies the mode into exitMode
 * during onCreate, before onCreateDialog chooses the message. A caller may set
 * onUserAnswerListener directly before the fragment is attached; otherwise onAttach takes the host
 * activity as the listener.
 */
package com.mm.neopanicguard.neopg.fragment.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.mm.neopanicguard.neopg.R;

/**
 * yes/no dialog
 * asks "are you safe now", or confirms logout when exiting the app
 */
public class NewAreYouSafeNowDialog extends DialogFragment {

    /**
     * Of these modes, only MODE_EXIT_FROM_APP changes the message; the others matter only to the
     * listener, which gets the mode back.
     */
    public static final int MODE_CLOSE_ALERT = 0;
    public static final int MODE_CANCEL_MEETING = 1;
    public static final int MODE_CANCEL_JOURNEY = 2;
    public static final int MODE_EXIT_FROM_APP = 3;
    public static final int MODE_CLOSE_TEST_ALERT = 4;
    public static final int MODE_EXIT_FROM_APP_AND_REQUEST = 5;
    public static final int MODE_CANCEL_JOURNEY_MEETING = 6;

    public static final int MODE_END_JOURNEY = 21;

    /**
     * This key must match EXIT_MODE_ARG and the literal key that the subclass reads.
     */
    private static final String EXIT_MODE_PARAM = "EXIT_MODE_PARAM";

    public interface OnUserAnswerListener {

        void onUserAnswer(boolean isYesAnswer, int exitMode);
    }

    /**
     * Stays at MODE_CLOSE_ALERT when no mode argument is supplied.
     */
    int exitMode = MODE_CLOSE_ALERT;

    public OnUserAnswerListener onUserAnswerListener;

    public static NewAreYouSafeNowDialog newInstance(int exitMode) {
        final NewAreYouSafeNowDialog_ dialog = new NewAreYouSafeNowDialog_();
        Bundle args = new Bundle();
        args.putInt(EXIT_MODE_PARAM, exitMode);
        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A listener set beforehand is kept; otherwise the host must implement
        // OnUserAnswerListener, or the cast throws ClassCastException.
        if(onUserAnswerListener == null)
            onUserAnswerListener = (OnUserAnswerListener) activity;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        int stringToShow;
        // For example, mode 3 shows logout_message, while mode 2 or 21 falls to the default and
        // shows are_you_safe.
        switch (exitMode) {
            case MODE_EXIT_FROM_APP:
                stringToShow = R.string.logout_message;
                break;
            default:
                stringToShow = R.string.are_you_safe;
        }

        final String message = getResources().getString(stringToShow);


        Dialog dialog = new AlertDialog.Builder(getActivity())
                .setCancelable(false)
                .setMessage(message)
                .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The listener is called before the dismissal and gets the mode unchanged.
                        onUserAnswerListener.onUserAnswer(true, exitMode);
                        getDialog().dismiss();
                    }
                })
                .setNegativeButton(getActivity().getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A "no" answer still reports the mode, so the listener can tell which
                        // prompt was declined.
                        onUserAnswerListener.onUserAnswer(false, exitMode);
                        getDialog().dismiss();
                    }
                }).create();

        // Makes the fragment itself non-cancelable, so back presses do not close the dialog.
        // Together with the next line, this forces the user to pick one of the two buttons.
        setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

}
