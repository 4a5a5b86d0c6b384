/*
 * Shows a dialog that cannot be cancelled and that asks for a journey note. The confirm button
 * passes the typed text to the host activity through OnNotesSet and then dismisses the dialog; the
 * cancel button only dismisses it. The apiAction and myErrorHandler fields are filled by the
 * JourneyNotesFragment_ subclass in onCreate, which then calls setExceptionHandler. The dialog's
 * own code makes no server call.
 */
package com.mm.neopanicguard.neopg.fragment.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.mm.neopanicguard.neopg.R;
import com.mm.neopanicguard.neopg.api.ServerApiAction;
import com.mm.neopanicguard.neopg.api.ServerApiErrorHandler;

public class JourneyNotesFragment extends DialogFragment {

    private static final String TAG = JourneyNotesFragment.class.getSimpleName();

    EditText notesEditText;

    ServerApiAction apiAction;

    ServerApiErrorHandler myErrorHandler;

    /**
     * Needs both apiAction and myErrorHandler to be set first; the subclass's init_ assigns them
     * before calling this.
     */
    void setExceptionHandler(){
        apiAction.setRestErrorHandler(myErrorHandler);
    }

    public interface OnNotesSet {
        void onNoteTextSet(String text);
    }

    /**
     * Stays null when the host does not implement OnNotesSet, because onAttach only logs the
     * failed cast.
     */
    private OnNotesSet mListener;

    public static DialogFragment newInstance() {
        return new JourneyNotesFragment_();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try{
            // Failing to implement OnNotesSet is logged under TAG and not rethrown.
            mListener = (OnNotesSet) activity;
        }catch (ClassCastException e){
            Log.e(TAG, "casting", e);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflated without a parent, because the AlertDialog places the view through setView.
        View view = LayoutInflater
                .from(getActivity().getApplicationContext())
                .inflate(R.layout.fragment_journey_notes, null);
        // The id comes from the com.mm.safer R class; it must name the EditText inside
        // fragment_journey_notes for the cast to hold.
        notesEditText = (EditText) view.findViewById(com.mm.safer.R.id.editText);

        Dialog dialog = new AlertDialog
                .Builder(getActivity())
                .setIcon(R.drawable.ic_journey)
                .setMessage(getResources().getString(R.string.journey_note_title))
                .setPositiveButton(getResources().getString(R.string.confirm_start_journey), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Reads the text at the moment of the click; an untouched field gives an
                        // empty string.
                        mListener.onNoteTextSet(notesEditText.getText().toString());
                        dismiss();
                    }
                })
                .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dismiss();
                    }
                })
                .setCancelable(false)
                .setView(view)
                .create();

        // Back presses and outside taps do not close the dialog, so only the two buttons end it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
