/*
 * Binds MeetingFragment's views and runs its setup once the layout exists. onCreate registers this
 * fragment on its own view notifier; after onViewCreated the notifier calls onViewChanged, which
 * finds the toggle, picker container, submit button and notes field, wires the button to setTimer
 * and runs the setup methods in order. onDestroyView clears those references, and a builder
 * creates instances with their arguments.
 */
package com.mm.neopanicguard.neopg.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ToggleButton;

import com.mm.neopanicguard.neopg.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MeetingFragment_
        extends MeetingFragment
        implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping the static notifier makes the registration in init_ attach to this instance's
        // notifier; the previous one is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (contentView_ == null ? null : (T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // The meeting layout is inflated only if the base class returned no view; the
            // container attaches it later.
            contentView_ = inflater.inflate(R.layout.fragment_meeting, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the bound views releases the destroyed hierarchy; timePicker is reassigned when
        // initTimerPicker runs for the next view.
        contentView_ = null;
        mandown = null;
        timePickerRoot = null;
        btnSubmit = null;
        noteField = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Lookups return null for ids missing from the layout.
        mandown = (ToggleButton) hasViews.internalFindViewById(R.id.mandown_check_box);
        timePickerRoot = (FrameLayout) hasViews.internalFindViewById(R.id.time_picker_root);
        btnSubmit = (Button) hasViews.internalFindViewById(R.id.submit_meting_button);
        noteField = (EditText) hasViews.internalFindViewById(R.id.notes_edit_text);

        if (btnSubmit != null) {
            btnSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MeetingFragment_.this.setTimer();
                }
            });
        }
        // Order matters: hideManDownIfNeeded uses mandown and noteField, initTimerPicker needs
        // timePickerRoot and setupEdittex needs noteField, so all run after the lookups.
        hideManDownIfNeeded();
        initTimerPicker();
        setupEdittex();
        initTutorial();
    }

    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, MeetingFragment> {

        @Override
        public MeetingFragment build() {
            // Without the disable key in args, MeetingFragment.onCreate leaves disableOk false.
            MeetingFragment_ fragment_ = new MeetingFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
