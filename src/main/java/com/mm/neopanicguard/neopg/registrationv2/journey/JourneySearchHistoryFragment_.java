/*
 * Subclass of JourneySearchHistoryFragment that tracks its content view for the AndroidAnnotations
 * view lookup and notifies view listeners once the view exists. The view returned by the base
 * onCreateView is kept until onDestroyView. builder() creates instances with arguments attached.
 */
package com.mm.neopanicguard.neopg.registrationv2.journey;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class JourneySearchHistoryFragment_
    extends JourneySearchHistoryFragment
    implements HasViews
{

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This instance's notifier is current only during init_ and the base onCreate; the
        // previous one is then restored.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Before onCreateView or after onDestroyView there is no view, so lookups return null
        // instead of failing.
        if (contentView_ == null) {
            return null;
        }
        return (T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Keeps the view the base class returned so internalFindViewById can search it.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared after the base teardown so lookups stop reaching the destroyed hierarchy.
        contentView_ = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires after the base onViewCreated and reaches the listeners that registered on this
        // notifier during onCreate.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static JourneySearchHistoryFragment_.FragmentBuilder_ builder() {
        return new JourneySearchHistoryFragment_.FragmentBuilder_();
    }

    private void init_(Bundle savedInstanceState) {
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<JourneySearchHistoryFragment_.FragmentBuilder_, JourneySearchHistoryFragment>
    {


        @Override
        public JourneySearchHistoryFragment build() {
            // Creates this subclass so the behaviour above applies, and attaches the arguments the
            // builder collected.
            JourneySearchHistoryFragment_ fragment_ = new JourneySearchHistoryFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }

}
