/*
 * Wires the PIN code fragment into the AndroidAnnotations view API. onCreate copies the MODE, DOB
 * and TEST_ALARM arguments into inherited fields and registers this object with a notifier.
 * onCreateView keeps the root view, and onViewCreated makes the notifier call onViewChanged.
 * onViewChanged looks up the child views, attaches the delete click handler and then runs
 * afterViews. onDestroyView clears the root and the looked-up view fields. FragmentBuilder_ writes
 * the same three keys into an argument bundle, so builder values reach the fields on the next
 * onCreate.
 */
package com.mm.neopanicguard.neopg.fragment.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mm.neopanicguard.neopg.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class NewPinCodeFragment_ extends NewPinCodeFragment
        implements HasViews, OnViewChangedListener {

    /**
     * Argument keys. The string literals in injectFragmentArguments_ and in the builder must stay
     * equal to these, or values are written under one key and read under another.
     */
    public final static String MODE_ARG = "MODE";

    public final static String DOB_ARG = "DOB";

    public final static String IS_TEST_ALARM_ARG = "TEST_ALARM";

    private View contentView_;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Making this fragment's notifier current lets the registration in init_ attach to it. The
        // previous notifier is put back after super.onCreate, so later registrations go to
        // whatever was current before.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Gives null before onCreateView and after onDestroyView, so any lookup made then leaves
        // its field null.
        return (contentView_ == null) ? null : (T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // If the base class returns no view, fragment_pin_code is inflated with attachToRoot false
        // because the fragment manager adds the returned view to container itself.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_pin_code, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // Nulling the view fields releases the destroyed hierarchy while the fragment object may
        // still live, for example on the back stack. onViewChanged assigns them again when a new
        // view is created.
        mAvatarImageView = null;
        mAvatarRoot = null;
        mNameTextView = null;
        mTextViewTitle = null;
        mHint = null;
        mPinEntry = null;
    }

    private void init_(Bundle savedInstanceState) {
        // This only reaches onViewChangedNotifier_ because onCreate made it current first. Without
        // this registration, onViewChanged and afterViews would never run.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Calls onViewChanged on each listener registered with this notifier, here this fragment,
        // and passes this fragment as the source of views.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static NewPinCodeFragment_.FragmentBuilder_ builder() {
        return new NewPinCodeFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Three ids come from this app's R and three from com.mm.safer.R. An id missing from the
        // inflated layout leaves its field null.
        mAvatarImageView = hasViews.internalFindViewById(R.id.imageViewAvatar);
        mAvatarRoot = hasViews.internalFindViewById(R.id.avatarRoot);
        mNameTextView = hasViews.internalFindViewById(R.id.textViewName);
        mTextViewTitle = hasViews.internalFindViewById(com.mm.safer.R.id.textViewTitle);
        mHint = hasViews.internalFindViewById(com.mm.safer.R.id.textViewHint);
        mPinEntry = hasViews.internalFindViewById(com.mm.safer.R.id.pinEntryView);
        View view_delete_button = hasViews.internalFindViewById(R.id.delete_button);
        // The click handler is only set when the layout contains a delete button.
        if (view_delete_button != null) {
            view_delete_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NewPinCodeFragment_.this.deleteClicked();
                }
            });
        }
        // Runs last, so every field above is already assigned when afterViews uses it.
        afterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        if (args != null) {
            // A field is only overwritten when its key is present, so a missing key keeps that
            // field's existing value.
            if (args.containsKey("TEST_ALARM")) {
                isTestAlarm = args.getBoolean("TEST_ALARM");
            }
            if (args.containsKey("MODE")) {
                mode = args.getInt("MODE");
            }
            if (args.containsKey("DOB")) {
                DOB = args.getString("DOB");
            }
        }
    }

    /**
     * Fluent builder. Each setter stores a value under the key that injectFragmentArguments_ reads
     * and returns this for chaining. For example, builder().mode(m).DOB(d).build() yields a new
     * instance whose mode and DOB are set in onCreate, while isTestAlarm keeps its default.
     */
    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, NewPinCodeFragment> {

        @Override
        public NewPinCodeFragment build() {
            NewPinCodeFragment_ fragment_ = new NewPinCodeFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public NewPinCodeFragment_.FragmentBuilder_ isTestAlarm(boolean isTestAlarm) {
            args.putBoolean("TEST_ALARM", isTestAlarm);
            return this;
        }

        public NewPinCodeFragment_.FragmentBuilder_ mode(int mode) {
            args.putInt("MODE", mode);
            return this;
        }

        public NewPinCodeFragment_.FragmentBuilder_ DOB(String DOB) {
            args.putString("DOB", DOB);
            return this;
        }

    }

}
