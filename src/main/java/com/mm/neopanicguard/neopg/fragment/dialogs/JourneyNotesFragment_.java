/*
 * Extends the journey notes dialog by supplying its server API helpers and keeping the content
 * view for id lookups. onCreate swaps in its own OnViewChangedNotifier, runs init_, runs the base
 * onCreate, and then puts the previous notifier back. init_ obtains the error handler through
 * ServerApiErrorHandler_.getInstance_, creates a ServerApiAction_ for the activity, and then links
 * the two through setExceptionHandler. The builder takes no arguments of its own and only creates
 * the fragment.
 */
package com.mm.neopanicguard.neopg.fragment.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mm.neopanicguard.neopg.api.ServerApiAction_;
import com.mm.neopanicguard.neopg.api.ServerApiErrorHandler_;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class JourneyNotesFragment_
    extends JourneyNotesFragment
    implements HasViews
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    public static JourneyNotesFragment_.FragmentBuilder_ builder() {
        return new JourneyNotesFragment_.FragmentBuilder_();
    }

    @Override
    @SuppressWarnings({
        "unchecked"
    })
    public <T extends View> T internalFindViewById(int id) {
        // Returns null when no content view is held, that is, before onCreateView or after
        // onDestroyView.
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
        // Keeps the value the base returns; when it is null, lookups through internalFindViewById
        // return null.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the reference once the view is destroyed.
        contentView_ = null;
    }

    private void init_(Bundle savedInstanceState) {
        {
            // Runs inside onCreate, where getActivity already returns the attached activity.
            myErrorHandler = ServerApiErrorHandler_.getInstance_(getActivity());
        }
        {
            apiAction = new ServerApiAction_(getActivity());
        }
        // Must come after both assignments above, because setExceptionHandler dereferences
        // apiAction and passes it myErrorHandler.
        setExceptionHandler();
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<JourneyNotesFragment_.FragmentBuilder_, JourneyNotesFragment>
    {


        @Override
        public JourneyNotesFragment build() {
            // The builder's args bundle becomes the fragment's arguments unchanged.
            JourneyNotesFragment_ fragment_ = new JourneyNotesFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
