/*
 * Hooks the password reset dialog into the AndroidAnnotations view API. onCreate swaps this
 * fragment's notifier in around super.onCreate. onCreateView stores the view the base class
 * returns, and onViewCreated fires the notifier so registered listeners can find views through
 * internalFindViewById. No arguments are read. builder() only makes a new instance carrying
 * whatever bundle was filled on it.
 */
package com.mm.neopanicguard.neopg.fragment.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PasswordResetDialog_ extends PasswordResetDialog
        implements HasViews {

    private View contentView_;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Null whenever the base onCreateView returned no view or the view has been destroyed.
        return (contentView_ == null) ? null : (T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Stores and returns the base class result unchanged. No layout is inflated here when that
        // result is null.
        return contentView_ = super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static PasswordResetDialog_.FragmentBuilder_ builder() {
        return new PasswordResetDialog_.FragmentBuilder_();
    }

    /**
     * Registers no listener and injects nothing, so the notifier swap in onCreate collects no
     * registrations.
     */
    private void init_(Bundle savedInstanceState) { }

    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, PasswordResetDialog> {

        @Override
        public PasswordResetDialog build() {
            PasswordResetDialog_ fragment_ = new PasswordResetDialog_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
