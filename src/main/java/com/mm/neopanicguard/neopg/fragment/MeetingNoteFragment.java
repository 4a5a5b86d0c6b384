/*
 * Collects free-text notes for a meeting whose hours, minutes and man-down flag were chosen
 * earlier, and starts the meeting through the host. The submit button is enabled only while the
 * field has text, and Enter also calls startMeeting, which rejects blank notes with an error
 * dialog and otherwise notifies the OnMeetingStart host once. onResume registers the fragment with
 * MainActivity so bottom-bar changes move the submit button. newInstance returns a
 * MeetingNoteFragment_, and the fields here must be set before these methods run.
 */
package com.mm.neopanicguard.neopg.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.mm.neopanicguard.neopg.R;
import com.mm.neopanicguard.neopg.activity.MainActivity;
import com.mm.neopanicguard.neopg.util.BottomBarStateListener;
import com.mm.neopanicguard.neopg.util.SA;
import com.mm.neopanicguard.neopg.util.Utils;

public class MeetingNoteFragment extends Fragment implements BottomBarStateListener {
    /**
     * Argument keys under which newInstance stores the chosen time and man-down flag.
     */
    private static final String HOUR_PARAM = "HOUR_PARAM";
    private static final String MINUTE_PARAM = "MINUTE_PARAM";
    private static final String MANDOWN = "MANDOWN_PARAM";

    int hour;
    int min;
    boolean mandown;
    /**
     * Becomes true on the first accepted start and stays true, so later clicks or Enter presses
     * neither start a second meeting nor show the error.
     */
    boolean meetingStartclicked = false;

    Button btnSubmit;

    EditText notesEditText;

    private OnMeetingStart meetingStart;

    void startMeeting() {
        // Trimmed, so notes made only of spaces count as empty; "  " shows the please-add-notes
        // dialog.
        String notes = notesEditText.getText().toString().trim();
        if (notes.equals("") && !meetingStartclicked) {
            if (getActivity() != null)
                Utils.showErrorDialog(getActivity(), getActivity().getString(R.string.please_add_meeting_notes));
        } else if(!meetingStartclicked){
            meetingStartclicked = true;
            // meetingStart is null after onDetach, so this must run while attached.
            meetingStart.onMeetingStartEvent(hour, min, mandown, notes);
        }
    }

    void onBack() {
        // requireActivity throws if the fragment is detached.
        requireActivity().getSupportFragmentManager().popBackStack();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The host must be MainActivity; re-registering on each resume makes the bottom bar report
        // to the visible fragment.
        if (getActivity() != null)
            ((MainActivity) getActivity()).setBottomBarStateListener(this);
    }

    void initView() {
        if(getActivity()==null)
            return;
        ActionBar supportActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if(supportActionBar!=null)
            supportActionBar.hide();
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // SHOW_FORCED opens the keyboard for the notes field as soon as the view is set up.
            imm.toggleSoftInputFromWindow(notesEditText.getApplicationWindowToken(),
                    InputMethodManager.SHOW_FORCED,
                    0);
        }
        SA.INSTANCE.screen(SA.Screen.meetingNotes);
    }

    void setupEdittex() {
        notesEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                // Keeps the button disabled while the field is empty; spaces still enable it, and
                // startMeeting then rejects them.
                btnSubmit.setEnabled(notesEditText.getText().length() > 0);
            }
        });
        notesEditText.setOnKeyListener((view, keyCode, event) -> {
            if(getActivity()==null)
                return false;
            // Only the Enter key-up is consumed; other keys return false and reach the field.
            if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    if (imm != null)
                        imm.hideSoftInputFromWindow(notesEditText.getWindowToken(), 0);
                    startMeeting();
                    return true;
                }
            }
            return false;
        });
    }

    public MeetingNoteFragment() {
    }

    public static Fragment newInstance(int hours, int minutes, boolean mandown) {
        // Values go into arguments so they survive recreation of the fragment.
        Fragment meetingNoteFragment = new MeetingNoteFragment_();
        Bundle arguments = new Bundle();
        arguments.putInt(HOUR_PARAM, hours);
        arguments.putInt(MINUTE_PARAM, minutes);
        arguments.putBoolean(MANDOWN, mandown);
        meetingNoteFragment.setArguments(arguments);
        return meetingNoteFragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host must implement OnMeetingStart, otherwise attaching fails with a
            // ClassCastException.
            meetingStart = (OnMeetingStart) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the detached fragment holds no reference to the old activity.
        meetingStart = null;
    }

    @Override
    public void onStateChanged(boolean expanded) {
        int marginBottom = getResources().getDimensionPixelSize(R.dimen.btn_submit_meeting_margin_bottom);
        // Both sticky margins read the same dimension; the call is skipped when no view is bound.
        int marginTopExpanded = getResources().getDimensionPixelSize(R.dimen.btn_done_margin_bottom_sticky);
        int marginTopCollapsed = getResources().getDimensionPixelSize(R.dimen.btn_done_margin_bottom_sticky);
        if (null == btnSubmit)
            return;
        Utils.animateButton(btnSubmit, expanded, marginBottom, marginTopExpanded, marginTopCollapsed);
    }

    public interface OnMeetingStart {
        void onMeetingStartEvent(int hours, int minutes, boolean mandown,String note);
    }
}
