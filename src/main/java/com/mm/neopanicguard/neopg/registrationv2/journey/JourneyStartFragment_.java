/*
 * Subclass of JourneyStartFragment that builder() creates, wiring apiAction and the map start and
 * running chosen methods on fixed threads. onCreate makes this fragment's notifier current while
 * init_ registers the fragment on it and creates a ServerApiAction_, then restores the old
 * notifier. onViewCreated later fires it, so onViewChanged starts the map. sendDangerZoneRequest
 * and sendStartJourney run their super calls on a background thread, while goToHome posts its
 * super call to the main thread. onCreateView and onDestroyView keep and clear the root that
 * internalFindViewById searches.
 */
package com.mm.neopanicguard.neopg.registrationv2.journey;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mm.neopanicguard.neopg.api.ServerApiAction_;
import com.mm.neopanicguard.neopg.objects.DefaultJsonResponse;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class JourneyStartFragment_
    extends JourneyStartFragment
    implements HasViews, OnViewChangedListener
{

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, because BaseMapFragment.onCreate sets the root url on
        // apiAction.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // No root is stored before onCreateView or after onDestroyView, so lookups then return
        // null; the cast to T is unchecked.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so a fragment kept on the back stack holds no destroyed view tree.
        contentView_ = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        apiAction = new ServerApiAction_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The map goes into map_root once the views are bound, as in HomeFragment_.
        initMap();
    }

    public static JourneyStartFragment_.FragmentBuilder_ builder() {
        return new JourneyStartFragment_.FragmentBuilder_();
    }

    @Override
    protected void sendDangerZoneRequest() {
        // The base request runs on a background thread and this method returns at once; failures
        // reach the default uncaught exception handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    JourneyStartFragment_.super.sendDangerZoneRequest();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void sendStartJourney() {
        // Same pattern: the caller gets control back immediately, the base work runs off the main
        // thread, and a Throwable is handed to the default uncaught exception handler rather than
        // dropped.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    JourneyStartFragment_.super.sendStartJourney();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void goToHome(final DefaultJsonResponse xmlResponse) {
        // Queued on the main thread, so a background caller can pass its response straight in;
        // xmlResponse is captured unchanged and reaches the base method only after this method has
        // returned.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                JourneyStartFragment_.super.goToHome(xmlResponse);
            }
        }, 0L);
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<JourneyStartFragment_.FragmentBuilder_, JourneyStartFragment>
    {


        @Override
        public JourneyStartFragment build() {
            // Creates the subclass so the thread switches and map hook apply, and passes on the
            // builder's args.
            JourneyStartFragment_ fragment_ = new JourneyStartFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
