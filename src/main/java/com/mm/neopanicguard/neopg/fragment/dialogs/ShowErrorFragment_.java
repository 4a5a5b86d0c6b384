/*
 * Fills the error dialog's fields from its arguments before the base onCreate runs, so
 * onCreateDialog sees the message, title and icon flag that were passed. The notifier is swapped
 * in around onCreate, and the created view is kept for internalFindViewById and cleared in
 * onDestroyView. FragmentBuilder_ is a second way to build the same argument bundle as the base
 * class's newInstance methods.
 */
package com.mm.neopanicguard.neopg.fragment.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ShowErrorFragment_ extends ShowErrorFragment
        implements HasViews {

    /**
     * These equal the base class's private key constants, including the mixed case of
     * Error_string; Bundle keys are case-sensitive.
     */
    public final static String ERROR_MESSAGE_ARG = "Error_string";

    public final static String M_ERROR_TITLE_MESSAGE_ARG = "error_title";

    public final static String M_IS_NEED_SHOW_ICON_ARG = "error_show_icon";
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Injection happens before super.onCreate and therefore before onCreateDialog builds the
        // dialog.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (contentView_ == null) ? null : (T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return contentView_ = super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Only arguments are injected; no view listener is registered.
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static ShowErrorFragment_.FragmentBuilder_ builder() {
        return new ShowErrorFragment_.FragmentBuilder_();
    }

    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        if (args != null) {
            // A field is only overridden when its key is present, so a one-argument newInstance
            // bundle changes errorMessage alone. A key stored with a null string sets the field to
            // null.
            if (args.containsKey("Error_string")) {
                errorMessage = args.getString("Error_string");
            }
            if (args.containsKey("error_title")) {
                mErrorTitleMessage = args.getString("error_title");
            }
            if (args.containsKey("error_show_icon")) {
                mIsNeedShowIcon = args.getBoolean("error_show_icon");
            }
        }
    }

    /**
     * builder().errorMessage(m).build() gives the same arguments as newInstance(m). Adding
     * mErrorTitleMessage(t) and mIsNeedShowIcon(b) matches the three-argument newInstance.
     */
    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, ShowErrorFragment> {

        @Override
        public ShowErrorFragment build() {
            ShowErrorFragment_ fragment_ = new ShowErrorFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public ShowErrorFragment_.FragmentBuilder_ errorMessage(String errorMessage) {
            args.putString("Error_string", errorMessage);
            return this;
        }

        public ShowErrorFragment_.FragmentBuilder_ mErrorTitleMessage(String mErrorTitleMessage) {
            args.putString("error_title", mErrorTitleMessage);
            return this;
        }

        public ShowErrorFragment_.FragmentBuilder_ mIsNeedShowIcon(boolean mIsNeedShowIcon) {
            args.putBoolean("error_show_icon", mIsNeedShowIcon);
            return this;
        }

    }

}
