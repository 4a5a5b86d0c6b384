/*
 * Completes MandownSettingsActivity at runtime. onCreate prepares helper objects and inflates the
 * layout; setting the layout fires onViewChanged, which binds every view field, attaches the click
 * and seek bar listeners and then calls hideActionBar. The dialog and progress methods are
 * overridden to post the parent's version to the main thread, so they can be called from any
 * thread. The static intent methods return a builder that starts this screen from a context, a
 * platform fragment or a support fragment.
 */
package com.mm.neopanicguard.neopg.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.core.app.ActivityCompat;

import com.mm.neopanicguard.neopg.R;
import com.mm.neopanicguard.neopg.RemoteConfig_;
import com.mm.neopanicguard.neopg.api.ServerApiAction_;
import com.mm.neopanicguard.neopg.util.CheckGPSUtils_;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MandownSettingsActivity_
    extends MandownSettingsActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Collects listeners registered during init_ and is fired by each setContentView override.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static notifier is swapped in so objects created in init_ register with this
        // activity's notifier, then the previous one is restored once super.onCreate returns.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout after super.onCreate fires onViewChanged, so the view fields stay
        // null until this line.
        setContentView(R.layout.activity_mandown_settings);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Lets onViewChanged look views up through the HasViews interface.
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        // Registers this activity so its own onViewChanged runs when the layout is set.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Fills helper fields inherited from the base class: two obtained through getInstance_ and
        // a fresh ServerApiAction_ for this activity.
        mGpsUtils = CheckGPSUtils_.getInstance_(this);
        mRemoteConfig = RemoteConfig_.getInstance_(this);
        apiAction = new ServerApiAction_(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each overload notifies listeners after the content is set, so every way of setting
        // content triggers view binding.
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
     * Entry points for callers; the chosen overload decides which component startForResult
     * launches from.
     */
    public static MandownSettingsActivity_.IntentBuilder_ intent(Context context) {
        return new MandownSettingsActivity_.IntentBuilder_(context);
    }

    public static MandownSettingsActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new MandownSettingsActivity_.IntentBuilder_(fragment);
    }

    public static MandownSettingsActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new MandownSettingsActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Lookups return null for ids absent from the layout; the listener blocks below check for
        // that before attaching.
        progressLayout = hasViews.internalFindViewById(R.id.progress_layout);
        shakeProgressWheel = hasViews.internalFindViewById(R.id.shake_progress_build);
        profileNameTextView = hasViews.internalFindViewById(R.id.profile_name_textview);
        sensitivitySeekBar = hasViews.internalFindViewById(R.id.sensitivity_seek_bar);
        nonMovementSeekBar = hasViews.internalFindViewById(R.id.non_movement_seek_bar);
        fallingTimeSeekBar = hasViews.internalFindViewById(R.id.falling_time);
        fallingEnableCheckBox = hasViews.internalFindViewById(R.id.falling_enable);
        nonmovementEnableCheckBox = hasViews.internalFindViewById(R.id.nonmovement_enable);
        impactRoot = hasViews.internalFindViewById(R.id.impactRoot);
        impactEnable = hasViews.internalFindViewById(R.id.impact_enable);
        View view_reset = hasViews.internalFindViewById(R.id.reset_button);
        View view_save = hasViews.internalFindViewById(R.id.save_button);
        // Reset only moves the bars and writes nothing until the user saves.
        if (view_reset!= null) {
            view_reset.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    MandownSettingsActivity_.this.resset();
                }

            }
            );
        }
        // Save writes the preferences and closes the screen.
        if (view_save!= null) {
            view_save.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    MandownSettingsActivity_.this.saveBtn();
                }

            }
            );
        }
        // Forwards every change, from the user or from setProgress, to onProgress; fromUser is not
        // checked.
        if (sensitivitySeekBar!= null) {
            sensitivitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {


                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    MandownSettingsActivity_.this.onProgress(progress);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) { }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) { }
            });
        }
        // Progress set by loadSettings and resset also reaches this listener, since fromUser is
        // ignored.
        if (nonMovementSeekBar!= null) {
            nonMovementSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    MandownSettingsActivity_.this.onNonMovementProgress(progress);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) { }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) { }
            });
        }
        tuneSupportActionBar();
        addAppStateListener();
        // Must come after the lookups above, because it sets converters on the seek bars and hides
        // views by id.
        hideActionBar();
    }

    @Override
    protected void showErrorDialog(final String errorMessage) {
        // Posts the parent's dialog call to the main-thread handler with no delay and returns at
        // once; an empty id means the task is not registered for cancellation.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                MandownSettingsActivity_.super.showErrorDialog(errorMessage);
            }
        }
        , 0);
    }

    @Override
    protected void showErrorDialog(final String errorTitle, final String errorMessage) {
        // Same main-thread posting, for the overload that takes a title and a message.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                MandownSettingsActivity_.super.showErrorDialog(errorTitle, errorMessage);
            }
        }
        , 0);
    }

    @Override
    protected void revertProgress() {
        // The progress and dialog helpers below post the same way, so their effect lands after the
        // current main-thread task finishes.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                MandownSettingsActivity_.super.revertProgress();
            }
        }
        , 0);
    }

    @Override
    protected void hideProgrestBar() {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                MandownSettingsActivity_.super.hideProgrestBar();
            }
        }
        , 0);
    }

    @Override
    public void showProgressDialog() {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                MandownSettingsActivity_.super.showProgressDialog();
            }
        }
        , 0);
    }

    @Override
    public void hideProgressDialog() {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                MandownSettingsActivity_.super.hideProgressDialog();
            }
        }
        , 0);
    }

    /**
     * Builds the intent for MandownSettingsActivity_ and remembers which fragment, if any, it was
     * made from.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<MandownSettingsActivity_.IntentBuilder_>
    {

        private android.app.Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, MandownSettingsActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            // Uses the fragment's activity as context; getActivity() is null before the fragment
            // is attached.
            super(fragment.getActivity(), MandownSettingsActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), MandownSettingsActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Launch order is support fragment, then platform fragment, then the context if it is
            // an Activity, so the result returns to the component the builder was created from.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode, lastOptions);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        // A non-Activity context cannot receive results, so the screen is started
                        // plainly and requestCode is dropped.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            // Returned so callers can chain a transition after the start.
            return new PostActivityStarter(context);
        }

    }

}
