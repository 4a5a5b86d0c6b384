/*
 * Subclass of MeetingNoteFragment that inflates fragment_meeting_note, binds the notes field, the
 * submit and back buttons, and copies hour, minute and man-down values from the fragment arguments
 * into inherited fields. During onCreate it installs its own OnViewChangedNotifier. That lets
 * init_ register this fragment as the listener and read the arguments before super.onCreate runs.
 * onViewCreated then fires the notifier, which calls onViewChanged to look up views through
 * internalFindViewById over the stored content view. The nested builder writes the same keys that
 * injectFragmentArguments_ reads, so a fragment built with it arrives with those values set.
 */
package com.mm.neopanicguard.neopg.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.mm.neopanicguard.neopg.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MeetingNoteFragment_
  extends MeetingNoteFragment
  implements HasViews, OnViewChangedListener
{

    /**
     * Argument keys; the builder and injectFragmentArguments_ use the same string literals
     * directly, so a key change has to be made in every place.
     */
    public final static String HOUR_ARG = "HOUR_PARAM";
    public final static String MIN_ARG = "MINUTE_PARAM";
    public final static String MANDOWN_ARG = "MANDOWN_PARAM";

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The previous global notifier is restored after super.onCreate, so the registration in
        // init_ goes only to this instance's notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Null before onCreateView or after onDestroyView, so onViewChanged then leaves every view
        // null and attaches no listener.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view from the superclass wins; only a null result falls back to inflating
        // fragment_meeting_note, not attached to container.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_meeting_note, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the view references so the destroyed hierarchy is not held; onViewChanged rebinds
        // them for the next view.
        contentView_ = null;
        notesEditText = null;
        btnSubmit = null;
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

    public static MeetingNoteFragment_.FragmentBuilder_ builder() {
        return new MeetingNoteFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        notesEditText = ((EditText) hasViews.internalFindViewById(R.id.notes_edit_text));
        btnSubmit = ((Button) hasViews.internalFindViewById(R.id.submit_button));
        // The back button id is taken from the com.mm.safer R class, not this package's R.
        View view_buttonBack = hasViews.internalFindViewById(com.mm.safer.R.id.buttonBack);
        if (btnSubmit!= null) {
            btnSubmit.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MeetingNoteFragment_.this.startMeeting();
                }
            });
        }
        if (view_buttonBack!= null) {
            view_buttonBack.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MeetingNoteFragment_.this.onBack();
                }
            });
        }
        // These run after the lookups above, so they can use notesEditText and btnSubmit.
        initView();
        setupEdittex();
    }

    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        if (args != null) {
            // Each field is set only when its key is present, so a missing key keeps the field's
            // current value.
            if (args.containsKey("HOUR_PARAM")) {
                hour = args.getInt("HOUR_PARAM");
            }
            if (args.containsKey("MINUTE_PARAM")) {
                min = args.getInt("MINUTE_PARAM");
            }
            if (args.containsKey("MANDOWN_PARAM")) {
                mandown = args.getBoolean("MANDOWN_PARAM");
            }
        }
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<MeetingNoteFragment_.FragmentBuilder_, MeetingNoteFragment> {


        @Override
        public MeetingNoteFragment build() {
            // Always creates this subclass, so the view binding and argument injection above apply
            // to the result.
            MeetingNoteFragment_ fragment_ = new MeetingNoteFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public MeetingNoteFragment_.FragmentBuilder_ hour(int hour) {
            args.putInt("HOUR_PARAM", hour);
            return this;
        }

        public MeetingNoteFragment_.FragmentBuilder_ min(int min) {
            args.putInt("MINUTE_PARAM", min);
            return this;
        }

        public MeetingNoteFragment_.FragmentBuilder_ mandown(boolean mandown) {
            args.putBoolean("MANDOWN_PARAM", mandown);
            return this;
        }

    }

}
