/*
 * Extends the safety dialog so that its exitMode field is filled from the fragment arguments, and
 * keeps the content view for id lookups. onCreate installs its own OnViewChangedNotifier, injects
 * the arguments, runs the base onCreate, and then restores the previous notifier. Because of that
 * order, exitMode holds the requested mode before the base onCreateDialog chooses its message.
 * FragmentBuilder_ offers a chained exitMode setter that writes the same key as newInstance.
 */
package com.mm.neopanicguard.neopg.fragment.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class NewAreYouSafeNowDialog_
    extends NewAreYouSafeNowDialog
    implements HasViews
{

    /**
     * Holds the same key as the base class's private EXIT_MODE_PARAM constant.
     */
    public static final String EXIT_MODE_ARG = "EXIT_MODE_PARAM";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    public static NewAreYouSafeNowDialog_.FragmentBuilder_ builder() {
        return new NewAreYouSafeNowDialog_.FragmentBuilder_();
    }

    @Override
    @SuppressWarnings({
        "unchecked"
    })
    public <T extends View> T internalFindViewById(int id) {
        // No content view is held outside the span between onCreateView and onDestroyView, so
        // lookups return null then.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Stores the value returned by the base; when it is null, later lookups return null.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the destroyed view so it is not kept.
        contentView_ = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Runs before the base onCreate, so the injected mode is already in place for
        // onCreateDialog.
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        // When the key is absent, exitMode keeps MODE_CLOSE_ALERT; a value stored under another
        // type also reads back as 0 from getInt.
        if (args_ != null && args_.containsKey("EXIT_MODE_PARAM")) {
            exitMode = args_.getInt("EXIT_MODE_PARAM");
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<NewAreYouSafeNowDialog_.FragmentBuilder_, NewAreYouSafeNowDialog>
    {


        @Override
        public NewAreYouSafeNowDialog build() {
            // Creates the subclass, so build goes through the same argument injection as
            // newInstance.
            NewAreYouSafeNowDialog_ fragment_ = new NewAreYouSafeNowDialog_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public NewAreYouSafeNowDialog_.FragmentBuilder_ exitMode(int exitMode) {
            // Writes under the key that injectFragmentArguments_ reads.
            args.putInt("EXIT_MODE_PARAM", exitMode);
            return this;
        }

    }

}
