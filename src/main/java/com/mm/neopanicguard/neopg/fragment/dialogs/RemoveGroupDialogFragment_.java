/*
 * Supplies the remove-group dialog's state before the base onCreate runs. GROUP_ID is copied from
 * the arguments into groupId, and a ServerApiAction_ is built and stored in apiAction. The created
 * view is kept for internalFindViewById and cleared on destroy, and the notifier fires after
 * onViewCreated even though nothing registers with it. FragmentBuilder_ writes the single key that
 * injectFragmentArguments_ reads.
 */
package com.mm.neopanicguard.neopg.fragment.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mm.neopanicguard.neopg.api.ServerApiAction_;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RemoveGroupDialogFragment_ extends RemoveGroupDialogFragment implements HasViews {

    /**
     * Same string as the base class's private GROUP_ID constant, so newInstance arguments are read
     * here.
     */
    public final static String GROUP_ID_ARG = "GROUP_ID";
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Must run first, since the base onCreate calls setRootUrl on apiAction.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null whenever no view is stored, before creation or after destruction.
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
        injectFragmentArguments_();
        // Built after the arguments are read and while the fragment is attached, so getActivity()
        // is the host.
        apiAction = new ServerApiAction_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static RemoveGroupDialogFragment_.FragmentBuilder_ builder() {
        return new RemoveGroupDialogFragment_.FragmentBuilder_();
    }

    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        // A missing bundle or key leaves groupId null on a new instance.
        if (args != null) {
            if (args.containsKey("GROUP_ID")) {
                groupId = args.getString("GROUP_ID");
            }
        }
    }

    public static class FragmentBuilder_ extends FragmentBuilder<RemoveGroupDialogFragment_.FragmentBuilder_, RemoveGroupDialogFragment> {

        @Override
        public RemoveGroupDialogFragment build() {
            RemoveGroupDialogFragment_ fragment_ = new RemoveGroupDialogFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * builder().groupId(g).build() produces the same arguments as newInstance(g).
         */
        public RemoveGroupDialogFragment_.FragmentBuilder_ groupId(String groupId) {
            args.putString("GROUP_ID", groupId);
            return this;
        }

    }

}
