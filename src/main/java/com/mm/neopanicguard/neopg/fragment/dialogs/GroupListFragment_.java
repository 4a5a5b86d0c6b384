/*
 * Extends the group list dialog so that its ids field is filled from the fragment arguments, and
 * keeps the content view for id lookups. onCreate first installs its own OnViewChangedNotifier,
 * then injects the arguments, then runs the base onCreate, and finally restores the previous
 * notifier. Because of that order, ids is set before the base onCreateDialog reads it.
 * FragmentBuilder_ gives a chained way to set the "ids" argument and build the fragment, as an
 * alternative to newInstance.
 */
package com.mm.neopanicguard.neopg.fragment.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class GroupListFragment_
    extends GroupListFragment
    implements HasViews
{

    /**
     * Holds the same key as the base class's private IDS constant.
     */
    public static final String IDS_ARG = "ids";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    public static GroupListFragment_.FragmentBuilder_ builder() {
        return new GroupListFragment_.FragmentBuilder_();
    }

    @Override
    @SuppressWarnings({
        "unchecked"
    })
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, when no view is held.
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
        // Stores whatever the base returns; when that is null, every lookup through
        // internalFindViewById returns null.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the reference so the destroyed view is no longer held.
        contentView_ = null;
    }

    private void init_(Bundle savedInstanceState) {
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires the notifier installed on this instance once the view exists.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        // When the key is absent, ids keeps its initial empty list and no row is preselected.
        if (args_ != null && args_.containsKey("ids")) {
            ids = args_.getStringArrayList("ids");
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<GroupListFragment_.FragmentBuilder_, GroupListFragment>
    {


        @Override
        public GroupListFragment build() {
            // Builds the subclass so that argument injection still happens in onCreate.
            GroupListFragment_ fragment_ = new GroupListFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public GroupListFragment_.FragmentBuilder_ ids(ArrayList<String> ids) {
            // Writes under the same "ids" key that injectFragmentArguments_ reads.
            args.putStringArrayList("ids", ids);
            return this;
        }

    }

}
