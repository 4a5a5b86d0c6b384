/*
 * Subclass of ReportsFragment that inflates fragment_reports, binds the reports RecyclerView and
 * then runs initViews. onCreate briefly installs its own OnViewChangedNotifier so init_ registers
 * this fragment with it. onViewCreated fires that notifier, which calls onViewChanged to find the
 * list through internalFindViewById over the stored content view. The builder adds no arguments of
 * its own and always returns this subclass.
 */
package com.mm.neopanicguard.neopg.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.mm.neopanicguard.neopg.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ReportsFragment_ extends ReportsFragment implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The previous notifier is restored right after super.onCreate, so the swap covers only
        // this registration.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Null outside the view lifecycle, and reportsList then stays null.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated only when the superclass supplies no view, with attachToRoot
        // false.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_reports, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Dropping the RecyclerView reference lets the destroyed view be released; onViewChanged
        // binds it again next time.
        super.onDestroyView();
        contentView_ = null;
        reportsList = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static ReportsFragment_.FragmentBuilder_ builder() {
        return new ReportsFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        reportsList = ((RecyclerView) hasViews.internalFindViewById(R.id.reports_list));
        // initViews uses reportsList, so it has to run after this lookup.
        initViews();
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<ReportsFragment_.FragmentBuilder_, ReportsFragment> {


        @Override
        public ReportsFragment build() {
            // Uses whatever the builder's args hold; no keys are added here.
            ReportsFragment_ fragment_ = new ReportsFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
