/*
 * Supplies the remove-contact dialog's state before the base onCreate runs. It copies GROUP_ID and
 * CONTACT_ID from the arguments into groupId and contactId and creates the ServerApiAction_ held
 * in apiAction, so the base onCreate can set its root URL. The view bookkeeping follows the
 * AndroidAnnotations pattern, although no view listener is registered. FragmentBuilder_ writes the
 * same two keys as the base class's newInstance.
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

public final class RemoveContactDialogFragment_ extends RemoveContactDialogFragment
        implements HasViews {

    /**
     * These equal the base class constants GROUP_ID and CONTACT_ID, so arguments from newInstance
     * and from the builder both reach injectFragmentArguments_.
     */
    public final static String GROUP_ID_ARG = "GROUP_ID";

    public final static String CONTACT_ID_ARG = "CONTACT_ID";
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Must come before super.onCreate, because the base onCreate calls setRootUrl on
        // apiAction.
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
        // Stores whatever the base returns; AlertDialog content comes from onCreateDialog, not
        // from this view.
        return contentView_ = super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
    }

    private void init_(Bundle savedInstanceState) {
        injectFragmentArguments_();
        // In onCreate the fragment is already attached, so getActivity() gives the host activity
        // here.
        apiAction = new ServerApiAction_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static RemoveContactDialogFragment_.FragmentBuilder_ builder() {
        return new RemoveContactDialogFragment_.FragmentBuilder_();
    }

    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        // Without arguments, or with a key missing, the matching id keeps its previous value,
        // which is null on a new instance.
        if (args != null) {
            if (args.containsKey("GROUP_ID")) {
                groupId = args.getString("GROUP_ID");
            }
            if (args.containsKey("CONTACT_ID")) {
                contactId = args.getString("CONTACT_ID");
            }
        }
    }

    /**
     * builder().groupId(g).contactId(c).build() gives the same arguments as newInstance(g, c).
     */
    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, RemoveContactDialogFragment> {

        @Override
        public RemoveContactDialogFragment build() {
            RemoveContactDialogFragment_ fragment_ = new RemoveContactDialogFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public RemoveContactDialogFragment_.FragmentBuilder_ groupId(String groupId) {
            args.putString("GROUP_ID", groupId);
            return this;
        }

        public RemoveContactDialogFragment_.FragmentBuilder_ contactId(String contactId) {
            args.putString("CONTACT_ID", contactId);
            return this;
        }

    }

}
