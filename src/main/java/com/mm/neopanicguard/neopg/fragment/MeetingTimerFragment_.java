/*
 * Subclass of MeetingTimerFragment that inflates fragment_meeting_timer and binds the three timer
 * text views, their container and the done button. It wires the extend, cancel and done buttons to
 * the superclass actions and loads the man-down flag, hour and minute from the arguments. onCreate
 * installs its own OnViewChangedNotifier while init_ registers this fragment and reads the
 * arguments, then restores the previous notifier. onViewCreated fires that notifier, so
 * onViewChanged binds the views via internalFindViewById and finishes by calling initViews.
 * onDestroyView clears every bound field until the next view is created.
 */
package com.mm.neopanicguard.neopg.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.mm.neopanicguard.neopg.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MeetingTimerFragment_ extends MeetingTimerFragment implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * Keys shared with MeetingTimerFragment.newInstance and the builder below.
     */
    public static final String MANDOWN_FLAG_ARG = "MANDOWN_PARAM";
    public static final String HOUR_PARAM_ARG = "HOUR_PARAM";
    public static final String MINUTE_PARAM_ARG = "MINUTE_PARAM";

    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap is limited to init_, so registerOnViewChangedListener attaches this fragment to
        // its own notifier and not to one that was active before.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Null before onCreateView or after onDestroyView; onViewChanged then leaves the fields
        // null and skips each listener.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view from the superclass takes priority; fragment_meeting_timer is inflated only when
        // it returns null, with attachToRoot false.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_meeting_timer, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Clears the bound views so the destroyed hierarchy is not kept; onViewChanged assigns
        // them again for the next view.
        super.onDestroyView();
        contentView_ = null;
        timerTextViewHours = null;
        timerTextViewMinutes = null;
        timerTextViewSeconds = null;
        timerTextRoot = null;
        btnDone = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static MeetingTimerFragment_.FragmentBuilder_ builder() {
        return new MeetingTimerFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // An id missing from the layout yields null here, and the matching listener below is then
        // skipped.
        timerTextViewHours = ((TextView) hasViews.internalFindViewById(R.id.textViewHours));
        timerTextViewMinutes = ((TextView) hasViews.internalFindViewById(R.id.textViewMinutes));
        timerTextViewSeconds = ((TextView) hasViews.internalFindViewById(R.id.textViewSeconds));
        timerTextRoot = hasViews.internalFindViewById(R.id.timerRoot);
        btnDone = ((Button) hasViews.internalFindViewById(R.id.done_button));
        View view_add5m_button = hasViews.internalFindViewById(R.id.add5m_button);
        View view_add15m_button = hasViews.internalFindViewById(R.id.add15m_button);
        View view_add1h_button = hasViews.internalFindViewById(R.id.add1h_button);
        View view_button_cancel_meeting = hasViews.internalFindViewById(R.id.button_cancel_meeting);
        // Each button only delegates; the network check, the 24-hour cap and the listener call are
        // in the superclass methods.
        if (view_add5m_button != null) {
            view_add5m_button.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MeetingTimerFragment_.this.add5Min();
                }
            });
        }
        if (view_add15m_button != null) {
            view_add15m_button.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MeetingTimerFragment_.this.add15min();
                }
            });
        }
        if (view_add1h_button != null) {
            view_add1h_button.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MeetingTimerFragment_.this.add1hour();
                }
            });
        }
        if (view_button_cancel_meeting != null) {
            view_button_cancel_meeting.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MeetingTimerFragment_.this.cancelMeeting();
                }
            });
        }
        if (btnDone != null) {
            btnDone.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MeetingTimerFragment_.this.goToHome();
                }
            });
        }
        // Runs last, after all lookups and listeners, to adjust the host window and action bar.
        initViews();
    }

    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        if (args != null) {
            // Absent keys leave the field defaults, false and 0.
            if (args.containsKey("MANDOWN_PARAM")) {
                mandownFlag = args.getBoolean("MANDOWN_PARAM");
            }
            if (args.containsKey("HOUR_PARAM")) {
                hourParam = args.getInt("HOUR_PARAM");
            }
            if (args.containsKey("MINUTE_PARAM")) {
                minuteParam = args.getInt("MINUTE_PARAM");
            }
        }
    }

    /**
     * Its setters write the same keys that injectFragmentArguments_ reads; build always returns
     * this subclass carrying those arguments.
     */
    public static class FragmentBuilder_
            extends FragmentBuilder<FragmentBuilder_, MeetingTimerFragment> {


        @Override
        public MeetingTimerFragment build() {
            MeetingTimerFragment_ fragment_ = new MeetingTimerFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public MeetingTimerFragment_.FragmentBuilder_ mandownFlag(boolean mandownFlag) {
            args.putBoolean("MANDOWN_PARAM", mandownFlag);
            return this;
        }

        public MeetingTimerFragment_.FragmentBuilder_ hourParam(int hourParam) {
            args.putInt("HOUR_PARAM", hourParam);
            return this;
        }

        public MeetingTimerFragment_.FragmentBuilder_ minuteParam(int minuteParam) {
            args.putInt("MINUTE_PARAM", minuteParam);
            return this;
        }

    }

}
