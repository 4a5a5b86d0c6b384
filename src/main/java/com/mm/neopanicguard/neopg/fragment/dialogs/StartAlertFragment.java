package com.mm.neopanicguard.neopg.fragment.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.mm.neopanicguard.neopg.R;

/**
 * Asks whether an alert should be sent. Yes and No both go to the host activity's OnUserAnswer,
 * with true for Yes.
 */
public class StartAlertFragment extends DialogFragment {

    public interface OnUserAnswer {
        void startAlert(boolean sendAlert);
    }

    private OnUserAnswer mListener;

    public static StartAlertFragment newInstance() {
        return new StartAlertFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement OnUserAnswer, or this cast throws ClassCastException.
        mListener = (OnUserAnswer) activity;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new AlertDialog.Builder(getActivity())
                .setMessage(R.string.start_alert_question)
                .setPositiveButton(R.string.yes, (dialogInterface, which) -> {
                    dismiss();
                    mListener.startAlert(true);
                })
                .setNegativeButton(R.string.no, (dialogInterface, which) -> {
                    dismiss();
                    mListener.startAlert(false);
                })
                .setCancelable(false)
                .create();
        // Only Yes or No closes it, so the host always gets an answer.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        setCancelable(false);
        return dialog;
    }
}
