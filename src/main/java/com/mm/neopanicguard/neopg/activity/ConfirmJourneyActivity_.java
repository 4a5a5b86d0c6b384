/*
 * Subclass of ConfirmJourneyActivity that binds the journey screen's views, supplies its helper
 * objects and moves chosen methods onto the right thread. onCreate installs helpers in init_, runs
 * the base onCreate, then inflates the layout, and the inflation calls back into onViewChanged to
 * fill the view fields, attach click handlers and run the base setup methods. UI-touching
 * overrides hand the base call to the main thread through UiThreadExecutor, while savePlace,
 * getRoutPoints and sendStartJourney run the base body on BackgroundExecutor. The nested
 * IntentBuilder_ starts this screen from a Context or from either kind of Fragment.
 */
package com.mm.neopanicguard.neopg.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.maps.model.LatLng;
import com.mm.neopanicguard.neopg.R;
import com.mm.neopanicguard.neopg.RemoteConfig_;
import com.mm.neopanicguard.neopg.api.GetDirectionsFromGoogle_;
import com.mm.neopanicguard.neopg.api.ServerApiAction_;
import com.mm.neopanicguard.neopg.objects.DefaultJsonResponse;
import com.mm.neopanicguard.neopg.objects.Place;
import com.mm.neopanicguard.neopg.util.CheckGPSUtils_;
import com.mm.neopanicguard.neopg.view.ProgressWheelWithAlarm;

import java.util.ArrayList;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ConfirmJourneyActivity_
    extends ConfirmJourneyActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Per-instance notifier that holds this activity's view-changed listener; each setContentView
     * override fires it so onViewChanged runs after every layout change.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this activity's notifier so the registration made in init_ lands here rather
        // than in whatever notifier was current; the previous one is put back right after the base
        // onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        // The base onCreate runs before any layout is set, so view fields are still null here and
        // only the helpers from init_ are ready.
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Inflating the layout triggers notifyViewChanged, which calls onViewChanged to bind views
        // and finish setup.
        setContentView(R.layout.activity_confirm_journey);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        // Unchecked cast: the caller's expected type decides T, so asking for an id with the wrong
        // view class fails with a ClassCastException at the caller.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        // Registers this activity with the notifier swapped in by onCreate, which is what later
        // routes layout changes to onViewChanged.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mGpsUtils = CheckGPSUtils_.getInstance_(this);
        mRemoteConfig = RemoteConfig_.getInstance_(this);
        apiAction = new ServerApiAction_(this);
        getDirectionsFromGoogle = new GetDirectionsFromGoogle_(this);
        // Runs before the base onCreate and before any view exists, so whatever it does cannot
        // rely on the bound view fields.
        setUpstartLocationIfNeeded();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Calling super first means the views exist when listeners look them up.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Entry points for starting this screen; each returns a builder bound to the given Context or
     * Fragment.
     */
    public static ConfirmJourneyActivity_.IntentBuilder_ intent(Context context) {
        return new ConfirmJourneyActivity_.IntentBuilder_(context);
    }

    public static ConfirmJourneyActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new ConfirmJourneyActivity_.IntentBuilder_(fragment);
    }

    public static ConfirmJourneyActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new ConfirmJourneyActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup may return null when the layout lacks that id, so the listener wiring below
        // checks before attaching.
        progressLayout = ((RelativeLayout) hasViews.internalFindViewById(R.id.progress_layout));
        shakeProgressWheel = ((ProgressWheelWithAlarm) hasViews.internalFindViewById(R.id.shake_progress_build));
        profileNameTextView = ((TextView) hasViews.internalFindViewById(R.id.profile_name_textview));
        startAddressTextview = ((TextView) hasViews.internalFindViewById(R.id.start_address_textview));
        update_your_contacts = ((TextView) hasViews.internalFindViewById(R.id.textView));
        finishAddressTextview = ((TextView) hasViews.internalFindViewById(R.id.finish_address_textview));
        startAddressEditText = ((EditText) hasViews.internalFindViewById(R.id.start_address_edittext));
        finishAddresseEditText = ((EditText) hasViews.internalFindViewById(R.id.finish_address_edittext));
        finishImageView = ((ImageView) hasViews.internalFindViewById(R.id.save_finish_image_view));
        startImageView = ((ImageView) hasViews.internalFindViewById(R.id.save_start_image_view));
        finishMarkerImageView = ((ImageView) hasViews.internalFindViewById(R.id.finish_image_view));
        startMarkerImageView = ((ImageView) hasViews.internalFindViewById(R.id.start_image_view));
        startJourney = ((TextView) hasViews.internalFindViewById(R.id.start_journey));
        start_container = ((LinearLayout) hasViews.internalFindViewById(R.id.start_container));
        dest_container = ((LinearLayout) hasViews.internalFindViewById(R.id.dest_container));
        if (startImageView!= null) {
            startImageView.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ConfirmJourneyActivity_.this.saveStart();
                }

            }
            );
        }
        if (finishImageView!= null) {
            finishImageView.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ConfirmJourneyActivity_.this.saveDestination();
                }

            }
            );
        }
        if (startJourney!= null) {
            startJourney.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ConfirmJourneyActivity_.this.startJourneyClicked();
                }

            }
            );
        }
        // These setup calls run only after every view field above is assigned, in this fixed
        // order, ending with map setup.
        tuneSupportActionBar();
        addAppStateListener();
        updateBrandName();
        setWhiteMarkers();
        hideActionBar();
        initAddressPicker();
        initMap();
    }

    @Override
    protected void showErrorDialog(final String msg) {
        // Posted to the main thread through UiThreadExecutor, so background tasks in this class
        // can report errors without touching views off the UI thread; the same pattern wraps every
        // UI override below.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ConfirmJourneyActivity_.super.showErrorDialog(msg);
            }

        }
        , 0);
    }

    @Override
    protected void showErrorDialog(final String strMessage, final String strResString) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ConfirmJourneyActivity_.super.showErrorDialog(strMessage, strResString);
            }

        }
        , 0);
    }

    @Override
    protected void revertProgress() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ConfirmJourneyActivity_.super.revertProgress();
            }

        }
        , 0);
    }

    @Override
    protected void hideProgrestBar() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ConfirmJourneyActivity_.super.hideProgrestBar();
            }

        }
        , 0);
    }

    @Override
    public void showProgressDialog() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ConfirmJourneyActivity_.super.showProgressDialog();
            }

        }
        , 0);
    }

    @Override
    public void hideProgressDialog() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ConfirmJourneyActivity_.super.hideProgressDialog();
            }

        }
        , 0);
    }

    @Override
    void animateToPoints(final ArrayList<LatLng> routePoints, final boolean zoom) {
        // Route points and the zoom flag are captured as finals and replayed on the main thread,
        // since moving the map must happen there.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ConfirmJourneyActivity_.super.animateToPoints(routePoints, zoom);
            }

        }
        , 0);
    }

    @Override
    void goToHome(final DefaultJsonResponse xmlResponse) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ConfirmJourneyActivity_.super.goToHome(xmlResponse);
            }

        }
        , 0);
    }

    @Override
    void savePlace(final Place placeToSave, final String placeTitle) {
        // Runs the base savePlace off the UI thread on BackgroundExecutor; the caller returns at
        // once and gets no result back.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    ConfirmJourneyActivity_.super.savePlace(placeToSave, placeTitle);
                } catch (Throwable t) {
                    // A throwable from the background body is passed to the default
                    // uncaught-exception handler instead of vanishing inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), t);
                }
            }

        });
    }

    @Override
    void getRoutPoints() {
        // The base route lookup runs in the background; any map update it needs must go through a
        // UI-thread wrapper such as animateToPoints.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    ConfirmJourneyActivity_.super.getRoutPoints();
                } catch (Throwable t) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), t);
                }
            }

        });
    }

    @Override
    void sendStartJourney() {
        // Sends the start-journey request off the UI thread; goToHome, wrapped for the UI thread
        // above, is the kind of follow-up such work can call with the server response.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    ConfirmJourneyActivity_.super.sendStartJourney();
                } catch (Throwable t) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), t);
                }
            }

        });
    }

    /**
     * Builder that starts ConfirmJourneyActivity_ and remembers which Fragment, if any, should
     * receive the result.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<ConfirmJourneyActivity_.IntentBuilder_>
    {

        /**
         * At most one of these is set, depending on which constructor was used; both stay null for
         * the Context constructor.
         */
        private android.app.Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ConfirmJourneyActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            super(fragment.getActivity(), ConfirmJourneyActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), ConfirmJourneyActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Checked in this order: support fragment first, then platform fragment, then an
            // Activity context, so the result goes back to the object that asked for it.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode, lastOptions);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        // A non-Activity context cannot receive a result, so the request code is
                        // dropped and the screen starts as a plain activity.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            // Wraps the context so callers can chain follow-up steps after the launch.
            return new PostActivityStarter(context);
        }

    }

}
