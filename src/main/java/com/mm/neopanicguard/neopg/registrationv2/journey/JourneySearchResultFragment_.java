/*
 * Subclass of JourneySearchResultFragment that builder() creates; it keeps the inflated root for
 * internalFindViewById and moves two methods onto fixed threads. getPlaces runs its super call on
 * a background thread, and updateListFromGooglePlaces posts its super call to the main thread. The
 * notifier swap in onCreate and the notify in onViewCreated follow the same lifecycle as the
 * journey map fragments. No listener is registered here, though.
 */
package com.mm.neopanicguard.neopg.registrationv2.journey;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mm.neopanicguard.neopg.objects.AdressesGson;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class JourneySearchResultFragment_
    extends JourneySearchResultFragment
    implements HasViews
{

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Null before onCreateView and after onDestroyView, so lookups in those windows return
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
        // Clears the root so a fragment kept on the back stack does not hold on to its destroyed
        // views, and later lookups return null.
        contentView_ = null;
    }

    /**
     * Empty: unlike the map fragments it sets no apiAction and registers no listener, and this
     * class does not implement OnViewChangedListener.
     */
    private void init_(Bundle savedInstanceState) {
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static JourneySearchResultFragment_.FragmentBuilder_ builder() {
        return new JourneySearchResultFragment_.FragmentBuilder_();
    }

    @Override
    public void updateListFromGooglePlaces(final AdressesGson adressesGson) {
        // The update is queued on the main thread and this method returns before it runs, so a
        // caller on any thread can hand over its result; adressesGson is captured as is.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                JourneySearchResultFragment_.super.updateListFromGooglePlaces(adressesGson);
            }
        }, 0L);
    }

    @Override
    public void getPlaces(final String text) {
        // The place search is a network call, so it runs off the main thread and hands its
        // result to updateListFromGooglePlaces above.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                // A Throwable from the search goes to the default uncaught exception handler
                // rather than being swallowed by the executor.
                try {
                    JourneySearchResultFragment_.super.getPlaces(text);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<JourneySearchResultFragment_.FragmentBuilder_, JourneySearchResultFragment>
    {


        @Override
        public JourneySearchResultFragment build() {
            // Creates the subclass so the thread switches above take effect, and attaches the
            // arguments collected on the builder.
            JourneySearchResultFragment_ fragment_ = new JourneySearchResultFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
