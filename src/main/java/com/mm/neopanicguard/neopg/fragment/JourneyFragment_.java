/*
 * Extends JourneyFragment to bind its views, read its arguments and move chosen base methods onto
 * the right thread. During onCreate it reads the message argument and builds the server API
 * helper. Once the view exists, onViewCreated fires onViewChanged, which finds each view by id,
 * attaches click handlers, then runs the map, view and tutorial setup. Activity results for
 * request codes 200 and 100 are unpacked into a string extra and routed to the start or
 * destination handlers. UI updates are posted to the main thread and address or danger-zone
 * lookups to a background executor.
 */
package com.mm.neopanicguard.neopg.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.mm.neopanicguard.neopg.R;
import com.mm.neopanicguard.neopg.api.ServerApiAction_;
import com.mm.neopanicguard.neopg.view.MapWrapperLayout;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class JourneyFragment_
        extends JourneyFragment
        implements HasViews, OnViewChangedListener {

    /**
     * Argument key written by FragmentBuilder_.intentMessage and read back by
     * injectFragmentArguments_ during onCreate.
     */
    public static final String INTENT_MESSAGE_ARG = "message";
    /**
     * Extra key holding the string returned in activity results for both request codes.
     */
    public static final String VALUE_EXTRA = "value";
    /**
     * Per-instance notifier that onViewCreated fires, so onViewChanged runs only once the layout
     * is in place.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Root view from onCreateView; it is null before creation and after onDestroyView, so
     * internalFindViewById returns null in those windows.
     */
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static notifier is swapped in so the registration inside init_ lands on this
        // fragment's notifier; the previous one is restored after super.onCreate so other
        // components keep theirs.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate so intentMessage and apiAction are already set when the base
        // onCreate executes.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked, so the caller's expected view type must match what the layout
        // holds for that id.
        return (contentView_ == null ? null : (T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view returned by the base class takes precedence; the layout is inflated only when it
        // returns null.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself.
            contentView_ = inflater.inflate(R.layout.fragment_jorney, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping every view reference keeps the fragment from holding the destroyed hierarchy
        // while it sits on the back stack; onViewChanged rebinds them for the next view.
        contentView_ = null;
        startTextView = null;
        destinationTextView = null;
        pintPickerView = null;
        startButton = null;
        startEditText = null;
        edJourneyContainer = null;
        mapContainer = null;
        markerView = null;
        mCurrentLocationButton = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        // getActivity() is non-null here because onCreate runs after the fragment is attached.
        apiAction = new ServerApiAction_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Called after super so the base class finishes its own view setup before fields are bound
        // and listeners attached.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup returns null if the id is absent from the layout, so listeners below are
        // attached only to views that were found.
        startTextView = (TextView) hasViews.internalFindViewById(R.id.start_text_view);
        destinationTextView = (TextView) hasViews.internalFindViewById(R.id.destination_text_view);
        pintPickerView = hasViews.internalFindViewById(R.id.point_picker_view);
        startButton = (Button) hasViews.internalFindViewById(R.id.start_button);
        startEditText = (EditText) hasViews.internalFindViewById(R.id.start_edit_text);
        edJourneyContainer = (LinearLayout) hasViews.internalFindViewById(R.id.journey_edittext_container);
        mapContainer = (MapWrapperLayout) hasViews.internalFindViewById(R.id.map_root);
        markerView = (ImageView) hasViews.internalFindViewById(R.id.marker_view);
        mCurrentLocationButton = (ImageButton) hasViews.internalFindViewById(R.id.current_location_button);

        if (destinationTextView != null) {
            destinationTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    JourneyFragment_.this.clickDestination();
                }
            });
        }

        if (startTextView != null) {
            startTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    JourneyFragment_.this.clickStart();
                }
            });
        }

        if (startEditText != null) {
            startEditText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    JourneyFragment_.this.startFindPoint();
                }
            });
        }

        if (mCurrentLocationButton != null) {
            mCurrentLocationButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    JourneyFragment_.this.clickCurrentLocation();
                }
            });
        }

        if (startButton != null) {
            startButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    JourneyFragment_.this.startStopJourney();
                }
            });
        }
        // These run after all fields are bound because they work on the views found above.
        initMap();

        initView();

        initTutorial();
    }

    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        // With no arguments or no message key, intentMessage keeps whatever value the base class
        // gives it.
        if (args != null) {
            if (args.containsKey(INTENT_MESSAGE_ARG)) {
                intentMessage = args.getString(INTENT_MESSAGE_ARG);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Request code 200 goes to onResultStart and 100 to onResultDestination, with resultCode
        // and intent passed unchanged beside the extracted string; any other code reaches only
        // super.
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
            case 200:
                final int resultCode200 = resultCode;
                final Intent data200 = intent;
                String data200String = null;
                // A null intent gives a null string, and an intent without extras is treated as an
                // empty bundle, which also yields null. Example: a request 200 that returns no
                // intent calls onResultStart(resultCode, null, null).
                if (data200 != null) {
                    Bundle extras = data200.getExtras();
                    if (extras == null) {
                        extras = new Bundle();
                    }
                    data200String = extras.getString(VALUE_EXTRA);
                }
                onResultStart(resultCode200, data200, data200String);
                break;
            case 100:
                final int resultCode100 = resultCode;
                final Intent data100 = intent;
                String data100String = null;
                if (data100 != null) {
                    Bundle extras = data100.getExtras();
                    if (extras == null) {
                        extras = new Bundle();
                    }
                    data100String = extras.getString(VALUE_EXTRA);
                }
                onResultDestination(resultCode100, data100, data100String);
                break;
        }
    }

    @Override
    void showErrorLostDataConnection() {
        // Posted to the main thread with zero delay, so the background lookups below can call
        // these UI updates.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                JourneyFragment_.super.showErrorLostDataConnection();
            }
        }, 0L);
    }

    @Override
    void setAddress(final String name, final LatLng location) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                JourneyFragment_.super.setAddress(name, location);
            }
        }, 0L);
    }

    @Override
    protected void sendDangerZoneRequest() {
        // Runs the base request on a background thread; any Throwable is handed to the default
        // uncaught exception handler instead of being swallowed by the executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    JourneyFragment_.super.sendDangerZoneRequest();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void getAddressByCoord(final LatLng location) {
        // Same background dispatch; location is final so the task can capture it.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    JourneyFragment_.super.getAddressByCoord(location);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void getMyCurrentAddressByCoord() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    JourneyFragment_.super.getMyCurrentAddressByCoord();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, JourneyFragment> {

        @Override
        public JourneyFragment build() {
            // Builds the subclass so the binding and threading above apply; args is the bundle
            // collected by the builder.
            JourneyFragment_ fragment_ = new JourneyFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ intentMessage(String intentMessage) {
            // Stored under the same key that injectFragmentArguments_ reads during onCreate.
            args.putString(INTENT_MESSAGE_ARG, intentMessage);
            return this;
        }
    }
}
