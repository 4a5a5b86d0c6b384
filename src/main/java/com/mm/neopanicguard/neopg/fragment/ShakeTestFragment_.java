/*
 * Subclass of ShakeTestFragment that keeps the parent's view for lookups and exposes a builder,
 * following the same notifier steps in onCreate as the settings fragment. Its init_ registers no
 * listener, so the notification sent from onViewCreated binds no views in this class. Unlike the
 * settings fragment, onCreateView inflates no fallback layout.
 */
package com.mm.neopanicguard.neopg.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ShakeTestFragment_
    extends ShakeTestFragment
    implements HasViews
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // If the parent returns null, internalFindViewById yields null for every id.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
    }

    private void init_(Bundle savedInstanceState) {
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static ShakeTestFragment_.FragmentBuilder_ builder() {
        return new ShakeTestFragment_.FragmentBuilder_();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<ShakeTestFragment_.FragmentBuilder_, ShakeTestFragment>
    {


        @Override
        public ShakeTestFragment build() {
            // build attaches the builder's arguments bundle to a new ShakeTestFragment_.
            ShakeTestFragment_ fragment_ = new ShakeTestFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
