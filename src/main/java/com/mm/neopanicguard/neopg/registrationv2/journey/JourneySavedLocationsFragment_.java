/*
 * Extends JourneySavedLocationsFragment so that apiAction is built in onCreate and the map is set
 * up after each view creation. The danger zone request, the saved points load and point deletion
 * run on worker threads by calling the base bodies. The load and the deletion share the "places"
 * serial, so they run one after another in the order called. builder() returns this subclass with
 * the builder's arguments.
 */
package com.mm.neopanicguard.neopg.registrationv2.journey;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mm.neopanicguard.neopg.api.ServerApiAction_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class JourneySavedLocationsFragment_
    extends JourneySavedLocationsFragment
    implements HasViews, OnViewChangedListener
{

    private View contentView_;
    /**
     * Listener list for this fragment only; init_ registers the fragment with it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Made current while init_ and the base onCreate run; the earlier notifier is restored
        // afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, because BaseMapFragment.onCreate sets the root url on
        // apiAction.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Null outside the span from onCreateView to onDestroyView.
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
        // Cleared so no lookup searches a destroyed view.
        contentView_ = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        apiAction = new ServerApiAction_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Notifies after the base onViewCreated, which leads to onViewChanged and initMap on a
        // ready view.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The map goes into map_root once the views are bound, as in HomeFragment_.
        initMap();
    }

    public static JourneySavedLocationsFragment_.FragmentBuilder_ builder() {
        return new JourneySavedLocationsFragment_.FragmentBuilder_();
    }

    @Override
    protected void sendDangerZoneRequest() {
        // Returns at once; failures in the base body go to the default uncaught exception handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    JourneySavedLocationsFragment_.super.sendDangerZoneRequest();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void getSavedPoints() {
        // Shares the "places" serial with deleteSavedPoint, so a load queued after a delete starts
        // only once the delete has finished.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "places") {
            @Override
            public void execute() {
                try {
                    JourneySavedLocationsFragment_.super.getSavedPoints();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void deleteSavedPoint(final String id) {
        // id is captured for the task; two deletions in a row also run one at a time.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "places") {
            @Override
            public void execute() {
                try {
                    JourneySavedLocationsFragment_.super.deleteSavedPoint(id);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<JourneySavedLocationsFragment_.FragmentBuilder_, JourneySavedLocationsFragment>
    {


        @Override
        public JourneySavedLocationsFragment build() {
            // Builds this subclass with args from the builder, so the background wrappers apply.
            JourneySavedLocationsFragment_ fragment_ = new JourneySavedLocationsFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
