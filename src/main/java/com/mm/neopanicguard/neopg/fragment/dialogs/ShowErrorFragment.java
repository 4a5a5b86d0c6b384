/*
 * Shows an error message with an optional title and icon and a single OK button. newInstance puts
 * the values into arguments that the subclass copies into the fields before onCreateDialog reads
 * them.
 */
package com.mm.neopanicguard.neopg.fragment.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.mm.neopanicguard.neopg.R;

public class ShowErrorFragment extends DialogFragment {

    /**
     * Defaults used when an argument is missing. For example, the one-argument newInstance sets no
     * title, so mErrorTitleMessage stays null and the icon flag stays true.
     */
    String errorMessage = "Internal error";
    String mErrorTitleMessage = null;
    boolean mIsNeedShowIcon = true;

    private static final String ERROR_TITLE = "error_title";
    private static final String ERROR_SHOW_ICON = "error_show_icon";
    private static final String ERROR_STRING = "Error_string";

    public static DialogFragment newInstance(String errorMessage){
        DialogFragment dialog = new ShowErrorFragment_();
        Bundle args = new Bundle();
        args.putString(ERROR_STRING, errorMessage);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * A null errorTitle is stored as-is and overrides the default title, which is also null.
     */
    public static DialogFragment newInstance(String errorTitle, String errorMessage, boolean isShowIcon){
        DialogFragment dialog = new ShowErrorFragment_();
        Bundle args = new Bundle();
        args.putString(ERROR_STRING, errorMessage);
        args.putString(ERROR_TITLE, errorTitle);
        args.putBoolean(ERROR_SHOW_ICON, isShowIcon);
        dialog.setArguments(args);
        return dialog;
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(mErrorTitleMessage)
                .setMessage(errorMessage)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog, int which) {
                        // Dismisses through getDialog(), the dialog this fragment created, since
                        // the one-button dialog is not cancelable.
                        getDialog().dismiss();
                    }
                }).setCancelable(false);
        // With the default true, the system error icon is shown unless a caller passes false.
        if (mIsNeedShowIcon){
            builder.setIcon(android.R.drawable.stat_notify_error);
        }
        Dialog dialog = builder.create();

        // Neither the back key nor an outside tap closes the dialog, so OK is the only way out.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }
}
