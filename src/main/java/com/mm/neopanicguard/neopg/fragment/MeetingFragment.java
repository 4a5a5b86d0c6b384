/*
 * Lets the user pick a meeting duration on a 24-hour time picker, optionally switch on man-down
 * and type notes, then reports the choice to a listener. The view fields are filled by the
 * MeetingFragment_ subclass, which calls the setup methods after binding; the picker itself is
 * built in code and added to timePickerRoot. setTimer sends hours, minutes, the toggle state and
 * notes to timerSetListener, which onAttach takes from the host context when none was set.
 * Pressing Enter in the notes field instead hands the notes to the hosting ConfirmJourneyActivity
 * and starts the journey.
 */
package com.mm.neopanicguard.neopg.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.mm.neopanicguard.neopg.R;
import com.mm.neopanicguard.neopg.Storage;
import com.mm.neopanicguard.neopg.activity.ConfirmJourneyActivity;
import com.mm.neopanicguard.neopg.objects.Mandown;
import com.mm.neopanicguard.neopg.util.BottomBarStateListener;
import com.mm.neopanicguard.neopg.util.TutorialHelper;
import com.mm.neopanicguard.neopg.util.Utils;

public class MeetingFragment extends Fragment implements BottomBarStateListener {
    public static final String MEETING_EXTRA = "meetingExtra";

    public static final String MEETING_EXTRA_MANDOWN = "meetingExtraMandown";
    public static final String MEETING_EXTRA_TIME_HOURS = "meetingExtraTimeHours";
    public static final String MEETING_EXTRA_TIME_MINUTES = "meetingExtraTimeMinutes";
    public static final String MEETING_EXTRA_NOTES = "meetingExtraNotes";
    /**
     * Argument key set by newInstance and read in onCreate into disableOk.
     */
    private static final String DISABLE_SUBMIT_EXTRA = "meeting_extra";
    public static final String TAG = "com.mm.neopanicguard.neopg.fragment.MeetingFragment";
    ToggleButton mandown;
    TimePicker timePicker;

    FrameLayout timePickerRoot;
    Button btnSubmit;
    EditText noteField;
    public TimerSetListener timerSetListener;
    /**
     * Set from arguments in onCreate; stays false when no arguments are present.
     */
    boolean disableOk;

    void hideManDownIfNeeded() {
        // Hides the man-down toggle when Mandown reports none for meetings, then closes the
        // keyboard, so noteField must already be bound.
        if (!Mandown.hasMandownInMeeting()) {
            mandown.setVisibility(View.GONE);
        }
        if (getActivity() == null)
            return;
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        imm.hideSoftInputFromWindow(noteField.getWindowToken(), 0);
    }

    void initTimerPicker() {
        // The themed context styles the picker; it is created in code and placed inside
        // timePickerRoot, which must be bound first.
        timePicker = new TimePicker(new ContextThemeWrapper(getActivity(), R.style.Theme_TimePicker));
        timePickerRoot.addView(timePicker);
        timePicker.setBackgroundColor(getResources().getColor(R.color.transparent));
        timePicker.setIs24HourView(true);
        // Starts at 0:10; in this 24-hour view hour 0 means zero hours of duration.
        timePicker.setCurrentHour(0);
        // Blocking descendant focus keeps the picker's inner fields from taking keyboard focus, so
        // values change only by scrolling.
        timePicker.setDescendantFocusability(FrameLayout.FOCUS_BLOCK_DESCENDANTS);
        timePicker.setCurrentMinute(10);
        // skip 0:00 so the meeting time never ends up zero
        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            // Remembers the last minute so the listener can tell the scroll direction when it
            // lands on 0:00.
            private int prevMin = timePicker.getCurrentMinute();

            @Override
            public void onTimeChanged(TimePicker view, int hour, int min) {
                // Example: stepping down from 0:01 to 0:00 sets the minute to 59, giving 0:59;
                // stepping up from 0:59 and wrapping to 0:00 sets it to 1, giving 0:01. Any other
                // time just records the minute.
                if (hour == 0 && min == 0 && (prevMin == 1 || prevMin == 0)) {
                    view.setCurrentMinute(59);
                    prevMin = min;
                }else if(hour==0 && min==0 && (prevMin==59||prevMin==0)){
                    view.setCurrentMinute(1);
                    prevMin = min;
                }
                else {
                    prevMin = min;
                }
            }
        });
        // The action bar is hidden only when the host is attached and has a support action bar.
        if(getActivity()==null)
            return;
        ActionBar supportActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (supportActionBar == null)
            return;
        supportActionBar.hide();
    }

    public void setTimer() {
        // With no listener, as when the host did not implement TimerSetListener, submit does
        // nothing.
        if (timerSetListener != null) {
            String meetingNotes = "";
            // Notes are read only when the fragment was created with the disable flag set;
            // otherwise an empty string is passed.
            if (disableOk) {
                meetingNotes = noteField.getText().toString();
            }
            boolean withManDown = mandown.isChecked();
            timerSetListener.onTimerSet(timePicker.getCurrentHour(), timePicker.getCurrentMinute(), withManDown, meetingNotes);
        }
    }

    void setupEdittex() {

        noteField.setOnKeyListener((view, i, keyEvent) -> {
            // Only the key-up of Enter is handled, so the journey starts once per press rather
            // than on both down and up.
            if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
                    if(getActivity()==null)
                        return false;
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    if (imm == null)
                        return false;
                    // After the keyboard closes, the notes go to the host, which must be a
                    // ConfirmJourneyActivity for the cast to succeed, and the journey is started
                    // directly.
                    imm.hideSoftInputFromWindow(noteField.getWindowToken(), 0);
                    ((ConfirmJourneyActivity) getActivity()).setJourneyNotes(noteField.getText().toString());
                    ((ConfirmJourneyActivity) getActivity()).startJourney();
                    return true;
                }
            }
            // Returning false for other keys lets the EditText process them normally.
            return false;
        });
    }

    public Bundle getMeetingData() {
        int hours = timePicker.getCurrentHour();
        int minutes = timePicker.getCurrentMinute();
        Bundle bundle = new Bundle();
        bundle.putBoolean(MEETING_EXTRA, true);
        bundle.putInt(MEETING_EXTRA_TIME_HOURS, hours);
        bundle.putInt(MEETING_EXTRA_TIME_MINUTES, minutes);
        // The man-down flag comes from stored settings rather than the toggle, and the notes are
        // always empty here; getActivity() must be non-null.
        bundle.putBoolean(MEETING_EXTRA_MANDOWN, Storage.getInstance(getActivity().getApplicationContext()).getMandownEnabled());
        bundle.putString(MEETING_EXTRA_NOTES, "");
        return bundle;
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment MeetingFragment.
     */
    public static MeetingFragment newInstance(boolean disableSubmitButton) {
        // Returns the MeetingFragment_ subclass so views get bound; the flag travels in arguments
        // so it survives recreation.
        MeetingFragment meetingFragment = new MeetingFragment_();
        Bundle bundle = new Bundle();
        bundle.putBoolean(DISABLE_SUBMIT_EXTRA, disableSubmitButton);
        meetingFragment.setArguments(bundle);
        return meetingFragment;
    }

    public static Fragment newInstance() {
        // Same as creating the fragment with the submit flag off.
        return newInstance(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            disableOk = getArguments().getBoolean(DISABLE_SUBMIT_EXTRA);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A listener set beforehand is kept; otherwise the host is cast, and a host that does not
        // implement the interface leaves it null after the stack trace is printed.
        if (timerSetListener == null)
            try {
                timerSetListener = (TimerSetListener) context;
            } catch (Exception e) {
                e.printStackTrace();
            }
    }

    @Override
    public void onStateChanged(boolean expanded) {
        // Both sticky margins read the same dimension; the call is skipped when btnSubmit is
        // unbound, before the view exists or after it is destroyed.
        int marginBottom = getResources().getDimensionPixelSize(R.dimen.btn_submit_meeting_margin_bottom);
        int marginTopExpanded = getResources().getDimensionPixelSize(R.dimen.btn_submit_meeting_margin_bottom_sticky);
        int marginTopCollapsed = getResources().getDimensionPixelSize(R.dimen.btn_submit_meeting_margin_bottom_sticky);
        if (null == btnSubmit)
            return;
        Utils.animateButton(btnSubmit, expanded, marginBottom, marginTopExpanded, marginTopCollapsed);
    }

    public interface TimerSetListener {
        void onTimerSet(int hrs, int mins, boolean hasMandown, String notes);
    }

    void initTutorial() {
        // The tutorial appears only while TutorialHelper reports it is still needed for the
        // meeting type.
        if (TutorialHelper.needShowTutorial(getActivity(), TutorialHelper.TutorialType.MEETING)) {
            new TutorialHelper(getActivity(), TutorialHelper.TutorialType.MEETING).showTutorial();
        }
    }

    public String getNotesText() {
        // noteField is null when no view exists, so call this only while the view is alive.
        return noteField.getText().toString();
    }
}
